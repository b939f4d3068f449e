/* Stand-in for HMS account's HuaweiIdAuthService (com.huawei.hms:hwid, not served): sign-in, sign-out. */
package com.huawei.hms.support.hwid.service;

import android.content.Context;
import android.content.Intent;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.ui.HuaweiIdSignInActivity;

public class HuaweiIdAuthService {
    private final Context context;

    public HuaweiIdAuthService(Context context) {
        this.context = context;
    }

    /** Opens the sign-in screen; start it for a result and parse that with the manager. */
    public Intent getSignInIntent() {
        return new Intent(context, HuaweiIdSignInActivity.class);
    }

    public Task<Void> signOut() {
        return HuaweiIdAuthManager.signOut();
    }

    /** Takes back the app's authorization, which signs the account out as well. */
    public Task<Void> cancelAuthorization() {
        return HuaweiIdAuthManager.signOut();
    }
}
