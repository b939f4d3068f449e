/* Stand-in for the Huawei ads SDK's request parameters (com.huawei.hms:ads-lite, not served): none are needed here. */
package com.huawei.hms.ads;

public final class AdParam {
    public static final class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
