/*
 * Stand-in for the Huawei ads SDK's native loader (com.huawei.hms:ads-lite, not served): loads the
 * creative published under its ad id from HwAds, or fails with no fill.
 */
package com.huawei.hms.ads.nativead;

import android.content.Context;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;

/**
 * Unlike the Huawei SDK's loader, which requests from its ad network honouring AdParam and
 * options, this ignores both (setNativeAdOptions discards its configuration) and asks HwAds.serve.
 */
public class NativeAdLoader {
    private final String adId;
    private final NativeAd.NativeAdLoadedListener loadedListener;
    private final AdListener adListener;

    NativeAdLoader(Builder builder) {
        adId = builder.adId;
        loadedListener = builder.loadedListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdParam param) {
        HwAds.serve(adId, creative -> {
            if (creative == null) {
                if (adListener != null) adListener.onAdFailed(HwAds.NO_AD);
                return;
            }
            if (adListener != null) adListener.onAdLoaded();
            if (loadedListener != null) loadedListener.onNativeAdLoaded(new NativeAd(creative, adListener));
        });
    }

    public static class Builder {
        private final String adId;
        private NativeAd.NativeAdLoadedListener loadedListener;
        private AdListener adListener;

        public Builder(Context context, String adId) {
            this.adId = adId;
        }

        public Builder setNativeAdLoadedListener(NativeAd.NativeAdLoadedListener listener) {
            this.loadedListener = listener;
            return this;
        }

        public Builder setAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder setNativeAdOptions(NativeAdConfiguration configuration) {
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(this);
        }
    }
}
