/*
 * Reads boolean resource resId from ResourceHelper's cached Resources on every invocation.
 */
package com.android.absbase.utils

private class BooleanResourceLoader(private val resId: Int) : () -> Boolean {

  override operator fun invoke(): Boolean {
    return ResourceHelper.getResources().getBoolean(resId)
  }

}
