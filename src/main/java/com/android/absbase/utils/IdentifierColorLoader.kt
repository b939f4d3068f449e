/*
 * Resolves a color by resource name within packageName on each call; an unknown name yields
 * identifier 0, which getColor rejects with NotFoundException.
 */
package com.android.absbase.utils

import android.content.res.Resources

private class IdentifierColorLoader(private val resources: Resources,
                                    private val packageName: String,
                                    private val name: String)
  : () -> Int {

  override fun invoke(): Int {
    return resources.getColor(
        resources.getIdentifier(name, "color", packageName))
  }

}
