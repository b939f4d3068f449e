/*
 * Reads dimension resId as whole pixels through ResourceHelper, truncating the fraction.
 */
package com.android.absbase.utils

private class DimensionPixelOffsetLoader(private val resId: Int)
  : () -> Int {

  override operator fun invoke(): Int {
    return ResourceHelper.getResources().getDimensionPixelOffset(resId)
  }

}
