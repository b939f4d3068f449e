/*
 * Small banner for type 14 that inherits all behaviour from FacebookBannerAd except the reported
 * adType.
 */
package com.ads.config.core.facebook

import android.content.Context
import com.ads.config.loader.base.AdSizeProvider

class FacebookSmallBannerAd(context: Context,
                            options: FacebookAdFactory.FacebookAdOptions) : FacebookBannerAd(context, options), AdSizeProvider {
    override val adType: Int get() {
        return 14
    }
}
