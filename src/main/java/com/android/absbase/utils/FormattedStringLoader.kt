/*
 * Formats string resId with args spread as format arguments, for example "%d items" with 3 gives
 * "3 items".
 */
package com.android.absbase.utils

private class FormattedStringLoader(private val resId: Int,
                                    private val args: Array<out Any?>)
  : () -> String {

  override fun invoke(): String {
    return ResourceHelper.getResources().getString(resId, *args)
  }

}
