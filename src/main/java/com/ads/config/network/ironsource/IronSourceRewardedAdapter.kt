package com.ads.config.network.ironsource

import android.content.Context
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.OguryCapable

class IronSourceRewardedAdapter(context: Context, options: IronSourceAdapterFactory.IronSourceOptions)
  : AdLoader(options), OguryCapable {
  override val adType: Int get() = 103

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
