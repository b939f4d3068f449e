/*
 * Looks up a drawable by name among packageName's drawable resources on each call, then loads it
 * with the unthemed getDrawable; an unmatched name yields id 0, which getDrawable rejects.
 */
package com.android.absbase.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable

private class IdentifierDrawableLoader(private val resources: Resources,
                                       private val packageName: String,
                                       private val name: String)
  : () -> Drawable? {

  override fun invoke(): Drawable? {
    return resources.getDrawable(
        resources.getIdentifier(name, "drawable", packageName))
  }

}
