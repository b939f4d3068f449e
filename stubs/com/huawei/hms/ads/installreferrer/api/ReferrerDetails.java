/* Stand-in for HMS ads' ReferrerDetails (com.huawei.hms:ads-installreferrer, not served): how the app was installed. */
package com.huawei.hms.ads.installreferrer.api;

public class ReferrerDetails {
    private final String installReferrer;
    private final long referrerClickTimestampMillisecond;
    private final long installBeginTimestampMillisecond;

    public ReferrerDetails(String installReferrer, long referrerClickTimestampMillisecond, long installBeginTimestampMillisecond) {
        this.installReferrer = installReferrer;
        this.referrerClickTimestampMillisecond = referrerClickTimestampMillisecond;
        this.installBeginTimestampMillisecond = installBeginTimestampMillisecond;
    }

    public String getInstallReferrer() { return installReferrer; }

    public long getReferrerClickTimestampMillisecond() { return referrerClickTimestampMillisecond; }

    public long getInstallBeginTimestampMillisecond() { return installBeginTimestampMillisecond; }
}
