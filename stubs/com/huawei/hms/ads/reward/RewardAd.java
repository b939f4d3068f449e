/*
 * Stand-in for the Huawei ads SDK's rewarded ad (com.huawei.hms:ads-lite, not served): loads the
 * creative published under its ad id from HwAds; show puts it on screen, and the user's close after
 * watching it grants the creative's reward (fields reward and amount).
 */
package com.huawei.hms.ads.reward;

import android.content.Context;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;

import java.util.Map;

public class RewardAd implements HwAds.Screen {
    private final String adId;
    private RewardAdListener listener;
    private Map<String, String> creative;

    public RewardAd(Context context, String adId) {
        this.adId = adId;
    }

    public void setImmersive(boolean immersive) {
    }

    public void setRewardAdListener(RewardAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdParam param, RewardAdLoadListener loadListener) {
        HwAds.serve(adId, creative -> {
            this.creative = creative;
            if (creative == null) {
                loadListener.onRewardAdFailedToLoad(HwAds.NO_AD);
                return;
            }
            loadListener.onRewardedLoaded();
            if (listener != null) listener.onRewardAdLoaded();
        });
    }

    public void show() {
        if (creative == null) throw new IllegalStateException("ad not loaded");
        HwAds.show(this);
        if (listener != null) {
            listener.onRewardAdOpened();
            listener.onRewardAdStarted();
        }
    }

    @Override
    public void click() {
        if (listener != null) listener.onRewardAdLeftApp();
    }

    @Override
    public void close() {
        if (listener == null || creative == null) return;
        String amount = creative.get("amount");
        listener.onRewardAdCompleted();
        listener.onRewarded(new Reward(creative.get("reward"), amount == null ? 1 : Integer.parseInt(amount)));
        listener.onRewardAdClosed();
        creative = null;
    }

    public void destroy() {
        listener = null;
        creative = null;
    }
}
