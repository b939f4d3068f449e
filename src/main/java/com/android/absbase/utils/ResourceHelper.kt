package com.android.absbase.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import com.android.absbase.AppContext

object ResourceHelper {

  /**
   * Captured once, on first use of the object; getColor2 and getDrawable3 instead fetch resources
   * from AppContext on every call.
   */
  private val resources = AppContext.getContext().resources

  fun getResources2(): Resources {
    return resources
  }

  @JvmStatic
  fun getText2(id: Int): CharSequence = SafeExecutor.execute({ getResources2().getText(id) }, "")!!

  @JvmStatic
  fun getString2(id: Int): String = SafeExecutor.execute({ getResources2().getString(id) }, "")!!

  @JvmStatic
  fun getDimension2(id: Int): Float = SafeExecutor.execute({ getResources2().getDimension(id) }, 0f)!!

  @JvmStatic
  fun getColor2(id: Int,
                fallback: Int = 0,
                theme: Resources.Theme? = null): Int = SafeExecutor.execute({
    // The overload taking a theme exists only from API 23; older devices ignore the theme
    // argument.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      AppContext.getContext().resources.getColor(id, theme)
    else
      AppContext.getContext().resources.getColor(id)
  }, fallback)!!

  @JvmStatic
  fun getDrawable3(id: Int,
                   fallback: Drawable? = null,
                   theme: Resources.Theme? = null): Drawable? = SafeExecutor.execute({
    // The theme overload exists from API 21; below that the theme is dropped.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      AppContext.getContext().resources.getDrawable(id, theme)
    }
    else {
      AppContext.getContext().resources.getDrawable(id)
    }
  }, fallback)

  @JvmStatic
  fun getDrawable2(id: Int): Drawable? {
    return getDrawable3(id, null, null)
  }
}
