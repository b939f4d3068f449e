/* Stand-in for HMS account's HuaweiIdAuthParams (com.huawei.hms:hwid, not served): what a sign-in asks for. */
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams();
}
