/*
 * Reuses every banner behavior, passes test as true, and reports adType 112 instead of 111.
 */
package com.ads.config.network.smaato

import android.content.Context

class SmaatoBannerTestAdapter(context: Context, options: SmaatoAdapterFactory.SmaatoOptions)
  : SmaatoBannerAdapter(context, options, true) {
  override val adType: Int get() {
    return 112
  }

}
