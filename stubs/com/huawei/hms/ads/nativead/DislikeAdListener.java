/* Stand-in for the Huawei ads SDK's native "not interested" listener (com.huawei.hms:ads-lite, not served). */
package com.huawei.hms.ads.nativead;

public interface DislikeAdListener {
    void onAdDisliked();
}
