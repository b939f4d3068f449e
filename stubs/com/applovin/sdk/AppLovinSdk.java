/*
 * Stand-in for the AppLovin SDK instance and its ad server (com.applovin:applovin-sdk; the served
 * versions lack the native and carousel classes the code calls). Nothing is fetched: banner and
 * native loads are answered later on the main thread with the creative that publish offers (fields
 * title, description, cta, icon, image, rating, click), or with no fill (204) when none is.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.nativeAds.AppLovinNativeAdService;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class AppLovinSdk {
    public static final int NO_FILL = 204;
    private static final Map<String, AppLovinSdk> instances = new HashMap<>();
    private static Map<String, String> creative;

    private final String sdkKey;
    private final AppLovinNativeAdService nativeAdService = new AppLovinNativeAdService();

    private AppLovinSdk(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, Context context) {
        AppLovinSdk sdk = instances.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk(sdkKey);
            instances.put(sdkKey, sdk);
        }
        return sdk;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public AppLovinNativeAdService getNativeAdService() {
        return nativeAdService;
    }

    /** Offers one creative to every load: pairs of field name and value; none withdraws it. */
    public static void publish(String... fields) {
        if (fields.length == 0) {
            creative = null;
            return;
        }
        creative = new HashMap<>();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            creative.put(fields[i], fields[i + 1]);
        }
    }

    /** Hands the creative on offer (null: no fill) to answer, later on the main thread. */
    public static void serve(Consumer<Map<String, String>> answer) {
        Map<String, String> offered = creative;
        new Handler(Looper.getMainLooper()).post(() -> answer.accept(offered));
    }
}
