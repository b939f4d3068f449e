/* Stand-in for the Huawei ads SDK's native image asset (com.huawei.hms:ads-lite, not served): its address; no drawable is fetched. */
package com.huawei.hms.ads;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public class Image {
    private final Uri uri;

    public Image(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public Drawable getDrawable() {
        return null;
    }
}
