/*
 * Reads string-array resId through ResourceHelper's cached Resources, once per invocation.
 */
package com.android.absbase.utils

private class StringArrayLoader(private val resId: Int)
  : () -> Array<String> {

  override fun invoke(): Array<String> {
    return ResourceHelper.getResources().getStringArray(resId)
  }

}
