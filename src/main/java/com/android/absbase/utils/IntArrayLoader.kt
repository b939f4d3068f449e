/*
 * Reads integer-array resId through ResourceHelper's cached Resources on every invocation.
 */
package com.android.absbase.utils

private class IntArrayLoader(private val resId: Int)
  : () -> IntArray {

  override fun invoke(): IntArray {
    return ResourceHelper.getResources().getIntArray(resId)
  }

}
