/*
 * Reads dimension resId as whole pixels, rounded, with nonzero values at least 1.
 */
package com.android.absbase.utils

private class DimensionPixelSizeLoader(private val resId: Int)
  : () -> Int {

  override operator fun invoke(): Int {
    return ResourceHelper.getResources().getDimensionPixelSize(resId)
  }

}
