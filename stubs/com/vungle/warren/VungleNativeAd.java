/*
 * Stand-in for the Vungle SDK's in-feed (MREC) ad (com.vungle:publisher-sdk-android, not served): one
 * view that starts when first made visible, and a tap on it ends it with the call to action taken.
 */
package com.vungle.warren;

import android.view.View;
import android.widget.FrameLayout;

public class VungleNativeAd {
    private final String placementId;
    private PlayAdCallback callback;
    private FrameLayout view;
    private boolean started;

    VungleNativeAd(String placementId, PlayAdCallback callback) {
        this.placementId = placementId;
        this.callback = callback;
    }

    public View renderNativeView() {
        if (view == null && callback != null) {
            view = new FrameLayout(Vungle.context);
            view.setOnClickListener(v -> {
                if (callback != null) callback.onAdEnd(placementId, false, true);
            });
        }
        return view;
    }

    public void setAdVisibility(boolean visible) {
        if (visible && !started && callback != null) {
            started = true;
            callback.onAdStart(placementId);
        }
    }

    public void finishDisplayingAd() {
        callback = null;
        view = null;
    }
}
