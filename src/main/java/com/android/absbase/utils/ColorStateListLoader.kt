/*
 * Loads a ColorStateList from the app context's Resources, fetched again on every call instead of
 * using ResourceHelper's cached instance.
 */
package com.android.absbase.utils

import android.content.res.ColorStateList
import android.content.res.Resources
import android.os.Build
import com.android.absbase.AppContext

private class ColorStateListLoader(private val resId: Int,
                                   private val theme: Resources.Theme?)
  : () -> ColorStateList {

  override fun invoke(): ColorStateList {
    return when {
      // The themed overload exists only from API 23, so theme is ignored on older devices.
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
        AppContext.getContext().resources.getColorStateList(resId, theme)
      else -> AppContext.getContext().resources.getColorStateList(resId)
    }
  }

}
