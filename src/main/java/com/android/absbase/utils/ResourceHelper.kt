/*
 * Offers static resource lookups that pass each read to SafeExecutor.execute together with a
 * per-type default, so callers supply only an id. Text, string and dimension reads use the
 * Resources captured on first use. Color and drawable reads pick a themed overload by API level.
 * Every result except the drawable result is force-unwrapped.
 */
package com.android.absbase.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import com.android.absbase.AppContext

object ResourceHelper {

  /**
   * Captured once, on first use of the object; getColor and getDrawable instead fetch resources
   * from AppContext on every call.
   */
  private val resources = AppContext.getContext().resources

  fun getResources(): Resources {
    return resources
  }

  @JvmStatic
  fun getText(id: Int): CharSequence = SafeExecutor.execute({ getResources().getText(id) }, "")!!

  @JvmStatic
  fun getString(id: Int): String = SafeExecutor.execute({ getResources().getString(id) }, "")!!

  /**
   * The value is in pixels after density scaling; 0f is the default handed to SafeExecutor.
   */
  @JvmStatic
  fun getDimension(id: Int): Float = SafeExecutor.execute({ getResources().getDimension(id) }, 0f)!!

  @JvmStatic
  fun getColor(id: Int,
                fallback: Int = 0,
                theme: Resources.Theme? = null): Int = SafeExecutor.execute({
    // theme is honoured only from API 23; earlier releases resolve the color without it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      AppContext.getContext().resources.getColor(id, theme)
    else
      AppContext.getContext().resources.getColor(id)
  }, fallback)!!

  @JvmStatic
  fun getDrawable(id: Int,
                   fallback: Drawable? = null,
                   theme: Resources.Theme? = null): Drawable? = SafeExecutor.execute({
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      AppContext.getContext().resources.getDrawable(id, theme)
    }
    else {
      AppContext.getContext().resources.getDrawable(id)
    }
  }, fallback)

  @JvmStatic
  fun getDrawable(id: Int): Drawable? {
    // Without @JvmOverloads, Java callers see only the three-argument form, so this overload gives
    // them a one-argument call.
    return getDrawable(id, null, null)
  }
}
