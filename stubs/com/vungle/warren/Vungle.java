/*
 * Stand-in for the Vungle SDK (com.vungle:publisher-sdk-android, not served) and its ad server.
 * Nothing is fetched: init succeeds later on the main thread; a load is answered later on the main
 * thread with a fill for a placement that publish offers, else with a no-fill error. playAd plays a
 * loaded ad (started) until the user closes it (userClose: watched to the end, call to action taken).
 */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public final class Vungle {
    private static final Set<String> inventory = new HashSet<>();
    private static final Set<String> loaded = new HashSet<>();
    private static boolean initialized;
    static Context context;
    private static String playing;
    private static PlayAdCallback playCallback;

    private Vungle() {
    }

    public static void publish(String placementId) {
        inventory.add(placementId);
    }

    public static void withdraw(String placementId) {
        inventory.remove(placementId);
    }

    public static void init(String appId, Context context, InitCallback callback) {
        Vungle.context = context.getApplicationContext();
        post(() -> {
            initialized = true;
            callback.onSuccess();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        post(() -> {
            if (!initialized) {
                callback.onError(placementId, new VungleException("Vungle is not initialized"));
            } else if (inventory.contains(placementId)) {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            } else {
                callback.onError(placementId, new VungleException("no serve: " + placementId));
            }
        });
    }

    static boolean take(String placementId) {
        return loaded.remove(placementId);
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        if (!take(placementId)) {
            callback.onError(placementId, new VungleException("not loaded: " + placementId));
            return;
        }
        playing = placementId;
        playCallback = callback;
        callback.onAdStart(placementId);
    }

    public static VungleNativeAd getNativeAd(String placementId, AdConfig config, PlayAdCallback callback) {
        return take(placementId) ? new VungleNativeAd(placementId, callback) : null;
    }

    public static void userClose(boolean completed, boolean ctaClicked) {
        PlayAdCallback callback = playCallback;
        String placementId = playing;
        playCallback = null;
        playing = null;
        if (callback != null) callback.onAdEnd(placementId, completed, ctaClicked);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
