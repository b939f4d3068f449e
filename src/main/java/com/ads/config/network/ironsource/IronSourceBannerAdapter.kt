package com.ads.config.network.ironsource

import android.content.Context
import android.view.View
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdSizeProvider

class IronSourceBannerAdapter(context: Context, options: IronSourceAdapterFactory.IronSourceOptions)
  : AdLoader(options), AdSizeProvider {
  override val adType: Int get() = 100
  override fun getAdView(): View? = null

  /**
   * Every load ends in onError with a fixed message, so no ad is loaded and getAdView stays null.
   */
  override fun doLoad() {
    onError("IronSource not support...")
  }

  override fun destroyObject(obj: Any?) {
  }
}
