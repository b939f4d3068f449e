/*
 * Stand-in for the Huawei ads SDK's entry point and ad server (com.huawei.hms:ads-lite, not served).
 * Nothing is fetched: a load is answered later on the main thread with the creative published under
 * its ad id (publish), or with no fill (error code 3) when none is. The full-screen ad on screen
 * takes the user's click and close (userClick, userClose).
 */
package com.huawei.hms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class HwAds {
    public static final int NO_AD = 3;

    /** A full-screen ad while it is on screen. */
    public interface Screen {
        void click();

        void close();
    }

    private static final Map<String, Map<String, String>> inventory = new HashMap<>();
    private static boolean initialized;
    private static Screen onScreen;

    private HwAds() {
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Offers a creative under adId: pairs of field name and value (title, description, cta, icon, image, rating, reward, amount). */
    public static void publish(String adId, String... fields) {
        Map<String, String> creative = new HashMap<>();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            creative.put(fields[i], fields[i + 1]);
        }
        inventory.put(adId, creative);
    }

    public static void withdraw(String adId) {
        inventory.remove(adId);
    }

    /** Hands the creative of adId (null: no fill) to answer, later on the main thread. */
    public static void serve(String adId, Consumer<Map<String, String>> answer) {
        Map<String, String> creative = adId == null ? null : inventory.get(adId);
        new Handler(Looper.getMainLooper()).post(() -> answer.accept(creative));
    }

    public static void show(Screen screen) {
        onScreen = screen;
    }

    public static void userClick() {
        if (onScreen != null) onScreen.click();
    }

    public static void userClose() {
        Screen screen = onScreen;
        onScreen = null;
        if (screen != null) screen.close();
    }
}
