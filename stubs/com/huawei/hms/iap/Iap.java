/* Stand-in for HMS IAP's entry point (com.huawei.hms:iap, not served): hands out the store client. */
package com.huawei.hms.iap;

import android.content.Context;

public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Context context) {
        return new IapClient();
    }
}
