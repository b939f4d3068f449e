package com.ads.config.network.smaato

import android.content.Context
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.ShowGuard

class SmaatoInterstitialAdapter(context: Context, private val options: SmaatoAdapterFactory.SmaatoOptions)
  : AdLoader(options), ShowGuard {
  override val adType: Int get() {
    return 113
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
