/*
 * Stand-in for the Vungle SDK's banner view (com.vungle:publisher-sdk-android, not served): starts
 * when first made visible, and a tap ends it with the call to action taken.
 */
package com.vungle.warren;

import android.widget.FrameLayout;

public class VungleBanner extends FrameLayout {
    private final String placementId;
    private PlayAdCallback callback;
    private boolean started;

    VungleBanner(String placementId, PlayAdCallback callback) {
        super(Vungle.context);
        this.placementId = placementId;
        this.callback = callback;
        setOnClickListener(v -> {
            if (this.callback != null) this.callback.onAdEnd(placementId, false, true);
        });
    }

    public void setAdVisibility(boolean visible) {
        if (visible && !started && callback != null) {
            started = true;
            callback.onAdStart(placementId);
        }
    }

    public void destroyAd() {
        callback = null;
    }
}
