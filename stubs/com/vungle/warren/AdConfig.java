/* Stand-in for the Vungle SDK's play settings (com.vungle:publisher-sdk-android, not served): kept, not acted on. */
package com.vungle.warren;

public class AdConfig {
    public enum AdSize { BANNER, VUNGLE_MREC }

    private boolean muted;
    private AdSize adSize;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Drops its argument and the next three setters drop theirs too, unlike Vungle's AdConfig,
     * which keeps each setting for the ad player.
     */
    public void setBackButtonImmediatelyEnabled(boolean enabled) {
    }

    public void setImmersiveMode(boolean immersive) {
    }

    public void setTransitionAnimationEnabled(boolean enabled) {
    }

    public void setAdOrientation(int orientation) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }
}
