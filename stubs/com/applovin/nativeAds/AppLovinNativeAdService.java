/* Stand-in for the AppLovin SDK's native ad service (see AppLovinSdk): loads the creative on offer, once per requested ad. */
package com.applovin.nativeAds;

import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.List;

public class AppLovinNativeAdService {
    public void loadNativeAds(int count, AppLovinNativeAdLoadListener listener) {
        AppLovinSdk.serve(creative -> {
            if (creative == null) {
                listener.onNativeAdsFailedToLoad(AppLovinSdk.NO_FILL);
                return;
            }
            List<AppLovinNativeAd> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) ads.add(new AppLovinNativeAd(creative));
            listener.onNativeAdsLoaded(ads);
        });
    }
}
