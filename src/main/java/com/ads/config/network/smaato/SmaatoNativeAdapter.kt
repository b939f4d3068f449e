/*
 * Provides the native-ad adapter for this network, reporting adType 114. Registration,
 * unregistration and click handling are forwarded unchanged to AdLoader, while every load ends in
 * onError, so no native content is ever produced.
 */
package com.ads.config.network.smaato

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.ads.config.loader.base.AdLoader
import com.ads.config.loader.base.NativeAdRenderer
import com.ads.config.loader.base.NativeAdViewHolder

class SmaatoNativeAdapter(context: Context, private val options: SmaatoAdapterFactory.SmaatoOptions)
  : AdLoader(options), NativeAdRenderer {

  override val adType: Int get() {
    return 114
  }

  /**
   * The parameter names differ from the banner override, but the same four arguments reach
   * AdLoader in the same order.
   */
  override fun registerView(
      parentView: View,
      iconView: View?,
      clickableAssets: List<View>?,
      nonClickableAssets: NativeAdViewHolder?
  ) {
    super.registerView(parentView, iconView, clickableAssets, nonClickableAssets)
  }

  override fun unregisterView() {
    super.unregisterView()
  }

  override fun onUserClick() {
    super.onUserClick()
  }

  /**
   * Every load reports failure through onError with a fixed message.
   */
  override fun doLoad() {
    onError("smaato not support...")
  }

  override fun destroyObject(obj: Any?) {
  }

}
