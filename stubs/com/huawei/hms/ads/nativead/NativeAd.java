/*
 * Stand-in for the Huawei ads SDK's native ad (com.huawei.hms:ads-lite, not served): the assets of
 * the creative it was served (title, description, cta, icon, image, rating); its NativeView reports
 * the impression and clicks to the loader's AdListener.
 */
package com.huawei.hms.ads.nativead;

import android.net.Uri;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.Image;
import com.huawei.hms.ads.VideoOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unlike the Huawei SDK's native ad, which may carry video and several images, this one holds at
 * most one image and a VideoOperator that never reports video.
 */
public class NativeAd {
    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    private final Map<String, String> creative;
    private AdListener adListener;
    private DislikeAdListener dislikeAdListener;
    private final VideoOperator videoOperator = new VideoOperator();

    NativeAd(Map<String, String> creative, AdListener adListener) {
        this.creative = creative;
        this.adListener = adListener;
    }

    public void setDislikeAdListener(DislikeAdListener listener) {
        this.dislikeAdListener = listener;
    }

    public String getTitle() {
        return creative.get("title");
    }

    public String getDescription() {
        return creative.get("description");
    }

    public String getCallToAction() {
        return creative.get("cta");
    }

    public Double getRating() {
        String rating = creative.get("rating");
        return rating == null ? null : Double.valueOf(rating);
    }

    public Image getIcon() {
        String icon = creative.get("icon");
        return icon == null ? null : new Image(Uri.parse(icon));
    }

    public List<Image> getImages() {
        List<Image> images = new ArrayList<>();
        String image = creative.get("image");
        if (image != null) images.add(new Image(Uri.parse(image)));
        return images;
    }

    public MediaContent getMediaContent() {
        List<Image> images = getImages();
        return new MediaContent(images.isEmpty() ? null : images.get(0));
    }

    public VideoOperator getVideoOperator() {
        return videoOperator;
    }

    void impression() {
        if (adListener != null) adListener.onAdImpression();
    }

    void click() {
        if (adListener != null) adListener.onAdClicked();
    }

    public void destroy() {
        adListener = null;
        dislikeAdListener = null;
    }
}
