/*
 * Provides the banner adapter for this network. Every load ends through onError, getAdView returns
 * null, and view registration passes straight to AdLoader. The class is open so the test variant
 * can reuse all of it and change only adType.
 */
package com.ads.config.network.smaato

import android.content.Context
import android.view.View
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.AdSizeProvider
import com.ads.config.loader.base.NativeAdViewHolder

open class SmaatoBannerAdapter(context: Context, private val options: SmaatoAdapterFactory.SmaatoOptions, test: Boolean = false)
  : AdLoader(options), AdSizeProvider {
  override val adType: Int get() {
    return 111
  }

  override fun getAdView(): View? {
    return null
  }

  /**
   * Every load reports failure through onError with a fixed message.
   */
  override fun doLoad() {
    onError("smaato not support...")
  }

  override fun registerView(parentView: View, glView: View?, clickable: List<View>?, clickListener: NativeAdViewHolder?) {
    super.registerView(parentView, glView, clickable, clickListener)
  }

  override fun unregisterView() {
    super.unregisterView()
  }

  override fun destroyObject(obj: Any?) {
  }

}
