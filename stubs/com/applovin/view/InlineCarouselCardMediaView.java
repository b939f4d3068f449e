/* Stand-in for the AppLovin SDK's native media view (see AppLovinSdk): shows nothing; a tap is its "learn more". */
package com.applovin.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinSdk;

public class InlineCarouselCardMediaView extends FrameLayout {
    private AppLovinNativeAd ad;

    public InlineCarouselCardMediaView(Context context) {
        super(context);
    }

    public void setAd(AppLovinNativeAd ad) {
        this.ad = ad;
    }

    public void setCardState(InlineCarouselCardState state) {
    }

    public void setSdk(AppLovinSdk sdk) {
    }

    public void setUiHandler(Handler handler) {
    }

    public void setUpView() {
    }

    public void setLearnMoreClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    /**
     * Has an empty body, so nothing plays; the SDK's media view starts the ad's video.
     */
    public void autoplayVideo() {
    }

    public void destroy() {
        ad = null;
        setOnClickListener(null);
    }
}
