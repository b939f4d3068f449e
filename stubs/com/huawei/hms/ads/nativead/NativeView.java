/*
 * Stand-in for the Huawei ads SDK's native ad view (com.huawei.hms:ads-lite, not served): a
 * RelativeLayout around the app's views; once its ad is set, it reports the impression when attached
 * to a window and a click on the call-to-action view.
 */
package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class NativeView extends RelativeLayout {
    private NativeAd nativeAd;
    private View callToActionView;

    public NativeView(Context context) {
        super(context);
    }

    public void setTitleView(View view) {
    }

    public void setDescriptionView(View view) {
    }

    public void setIconView(View view) {
    }

    public void setChoicesView(View view) {
    }

    public void setMediaView(MediaView view) {
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
        if (callToActionView != null) callToActionView.setOnClickListener(v -> ad.click());
        if (isAttachedToWindow()) ad.impression();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) nativeAd.impression();
    }

    public void destroy() {
        if (callToActionView != null) callToActionView.setOnClickListener(null);
        nativeAd = null;
    }
}
