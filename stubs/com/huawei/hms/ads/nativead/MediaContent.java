/* Stand-in for the Huawei ads SDK's native media content (com.huawei.hms:ads-lite, not served): the ad's main image. */
package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.Image;

public class MediaContent {
    private final Image image;

    public MediaContent(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }
}
