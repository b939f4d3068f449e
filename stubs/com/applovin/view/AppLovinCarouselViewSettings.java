/* Stand-in for the AppLovin SDK's carousel settings (see AppLovinSdk). */
package com.applovin.view;

public final class AppLovinCarouselViewSettings {
    public static boolean USE_VIDEO_SCREENSHOTS_AS_IMAGES = true;

    private AppLovinCarouselViewSettings() {
    }
}
