/*
 * Loads a drawable at a chosen density, using the richest Resources overload that the running API
 * level offers and returning the caller's fallback when there is none.
 */
package com.android.absbase.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import com.android.absbase.AppContext

private class DrawableForDensityLoader(private val resId: Int,
                                       private val theme: Resources.Theme?,
                                       private val density: Int,
                                       private val fallback: Drawable?)
  : () -> Drawable? {

  override operator fun invoke(): Drawable? {
    return when {
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ->
        AppContext.getContext().resources.getDrawableForDensity(resId, density, theme)
      // Between API 15 and 20 theme is dropped, and below 15 nothing is loaded, so fallback comes
      // back unchanged.
      Build.VERSION.SDK_INT >= 15 ->
        AppContext.getContext().resources.getDrawableForDensity(resId, density)
      else -> fallback
    }
  }

}
