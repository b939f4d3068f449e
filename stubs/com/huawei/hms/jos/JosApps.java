/* Stand-in for HMS JOS's JosApps (com.huawei.hms:appservice, not served): hands out the update client. */
package com.huawei.hms.jos;

import android.app.Activity;

public final class JosApps {
    private JosApps() {
    }

    public static AppUpdateClient getAppUpdateClient(Activity activity) {
        return new AppUpdateClient();
    }
}
