/*
 * Stand-in for the Huawei ads SDK's interstitial (com.huawei.hms:ads-lite, not served): loads from
 * HwAds' inventory; show puts it on screen (opened, impression) until the user closes it.
 */
package com.huawei.hms.ads;

import android.content.Context;

/**
 * Unlike the Huawei SDK, which requests ads from its ad network using the context and AdParam,
 * this ignores both and takes HwAds.serve's creative.
 */
public class InterstitialAd implements HwAds.Screen {
    private String adId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdParam param) {
        HwAds.serve(adId, creative -> {
            loaded = creative != null;
            if (adListener == null) return;
            if (loaded) adListener.onAdLoaded();
            else adListener.onAdFailed(HwAds.NO_AD);
        });
    }

    public void show() {
        if (!loaded) throw new IllegalStateException("ad not loaded");
        loaded = false;
        HwAds.show(this);
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdImpression();
        }
    }

    @Override
    public void click() {
        if (adListener != null) adListener.onAdClicked();
    }

    @Override
    public void close() {
        if (adListener != null) adListener.onAdClosed();
    }
}
