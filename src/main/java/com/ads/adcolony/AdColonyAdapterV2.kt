/*
 * Keeps all of AdColonyAdapter's behaviour but reports type 74, which the provider uses for slot
 * 3.
 */
package com.ads.adcolony

import android.content.Context

class AdColonyAdapterV2(context: Context, adOption: AdColonyProvider.AdColonyOptions) :
    AdColonyAdapter(context, adOption) {

    override val adType: Int
        get() = 74

}
