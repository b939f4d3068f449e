package com.ads.config.network.smaato

import android.content.Context
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.OguryCapable

class SmaatoRewardedAdapter(context: Context, private val options: SmaatoAdapterFactory.SmaatoOptions)
  : AdLoader(options), OguryCapable {
  override val adType: Int get() {
    return 115
  }

  override fun onReady() {
  }

  /**
   * Every load reports failure through onError with a fixed message, so no ad is loaded.
   */
  override fun doLoad() {
    onError("smaato not support...")
  }

  override fun destroyObject(obj: Any?) {
  }

}
