/* Stand-in for the AppLovin SDK's native ad (see AppLovinSdk): the assets of the creative it was served. */
package com.applovin.nativeAds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.applovin.sdk.AppLovinPostbackListener;

import java.util.Map;

public class AppLovinNativeAd {
    private final Map<String, String> creative;

    AppLovinNativeAd(Map<String, String> creative) {
        this.creative = creative;
    }

    public String getTitle() {
        return creative.get("title");
    }

    public String getDescriptionText() {
        return creative.get("description");
    }

    public String getCtaText() {
        return creative.get("cta");
    }

    public String getIconUrl() {
        return creative.get("icon");
    }

    public String getImageUrl() {
        return creative.get("image");
    }

    public float getStarRating() {
        String rating = creative.get("rating");
        return rating == null ? 0f : Float.parseFloat(rating);
    }

    /** Opens the creative's click address, if it has one. */
    public void launchClickTarget(Context context) {
        String click = creative.get("click");
        if (click != null) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(click)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Reports success at once, with "impression" as the url, and sends nothing; the SDK fires the
     * ad's impression postback over the network.
     */
    public void trackImpression(AppLovinPostbackListener listener) {
        listener.onPostbackSuccess("impression");
    }
}
