/* Stand-in for HMS account's HuaweiIdAuthParamsHelper (com.huawei.hms:hwid, not served): builds sign-in parameters. */
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParamsHelper {
    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams params) {
    }

    /** The local account has no ID token to give, so asking for one changes nothing. */
    public HuaweiIdAuthParamsHelper setIdToken() {
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams();
    }
}
