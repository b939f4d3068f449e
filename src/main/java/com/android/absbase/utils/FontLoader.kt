/*
 * Loads a font resource through ResourceHelper; Resources has no getFont before API 26, so callers
 * there get null.
 */
package com.android.absbase.utils

import android.graphics.Typeface
import android.os.Build

private class FontLoader(private val resId: Int) : () -> Typeface? {

  override operator fun invoke(): Typeface? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      ResourceHelper.getResources().getFont(resId)
    } else null
  }

}
