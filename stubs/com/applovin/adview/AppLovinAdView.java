/*
 * Stand-in for the AppLovin SDK's banner view (see AppLovinSdk): loadNextAd loads the creative on
 * offer; a rendered ad is displayed when the view is attached to a window and clicked when tapped.
 */
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAd ad;

    /**
     * The sdk and size arguments are ignored here; the SDK's view sizes itself to the size it is
     * given.
     */
    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        super(context);
        setOnClickListener(v -> {
            if (ad != null && clickListener != null) clickListener.adClicked(ad);
        });
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    /**
     * The listener is dropped and never called; the SDK's view reports the playback of video ads
     * to it.
     */
    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
    }

    public void loadNextAd() {
        AppLovinSdk.serve(creative -> {
            if (loadListener == null) return;
            if (creative != null) loadListener.adReceived(new AppLovinAd() { });
            else loadListener.failedToReceiveAd(AppLovinSdk.NO_FILL);
        });
    }

    public void renderAd(AppLovinAd ad, String zoneId) {
        this.ad = ad;
        if (isAttachedToWindow() && displayListener != null) displayListener.adDisplayed(ad);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ad != null && displayListener != null) displayListener.adDisplayed(ad);
    }

    public void destroy() {
        ad = null;
    }
}
