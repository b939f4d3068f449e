/*
 * Reads integer resource resId from ResourceHelper's cached Resources on every invocation.
 */
package com.android.absbase.utils

private class IntegerResourceLoader(private val resId: Int)
  : () -> Int {

  override operator fun invoke(): Int {
    return ResourceHelper.getResources().getInteger(resId)
  }

}
