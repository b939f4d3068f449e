package com.ads.config.network.ironsource

import android.content.Context
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.ShowGuard

class IronSourceInterstitialAdapter(context: Context, options: IronSourceAdapterFactory.IronSourceOptions)
  : AdLoader(options), ShowGuard {
  override val adType: Int get() = 101

  override fun onReady() {
  }

  /**
   * Every load reports failure through onError with a fixed message, so no ad is loaded.
   */
  override fun doLoad() {
    onError("IronSource not support...")
  }

  override fun destroyObject(obj: Any?) {
  }
}
