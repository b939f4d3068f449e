/* Stand-in for the Vungle SDK's banner loading (com.vungle:publisher-sdk-android, not served): loads like Vungle.loadAd; a loaded banner is handed out once. */
package com.vungle.warren;

public final class Banners {
    private Banners() {
    }

    public static void loadBanner(String placementId, AdConfig.AdSize size, LoadAdCallback callback) {
        Vungle.loadAd(placementId, callback);
    }

    public static VungleBanner getBanner(String placementId, AdConfig.AdSize size, PlayAdCallback callback) {
        return Vungle.take(placementId) ? new VungleBanner(placementId, callback) : null;
    }
}
