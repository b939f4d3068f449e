/* Stand-in for the Huawei ads SDK's native request options (com.huawei.hms:ads-lite, not served). */
package com.huawei.hms.ads.nativead;

/**
 * Only choicesPosition is kept; the Huawei SDK's also sets media options.
 */
public class NativeAdConfiguration {
    private final int choicesPosition;

    NativeAdConfiguration(int choicesPosition) {
        this.choicesPosition = choicesPosition;
    }

    public int getChoicesPosition() {
        return choicesPosition;
    }

    public static class Builder {
        private int choicesPosition;

        public Builder setChoicesPosition(int position) {
            this.choicesPosition = position;
            return this;
        }

        public NativeAdConfiguration build() {
            return new NativeAdConfiguration(choicesPosition);
        }
    }
}
