/*
 * Stand-in for HMS account's HuaweiIdAuthManager (com.huawei.hms:hwid, not served; sign-in is not
 * rebuilt): nobody is signed in until the sign-in screen (HuaweiIdSignInActivity) answers with its
 * local account and that answer is parsed; sign-out and cancelling authorization end it.
 */
package com.huawei.hms.support.hwid;

import android.content.Context;
import android.content.Intent;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public final class HuaweiIdAuthManager {
    /** Status code of a sign-in that was left without an account. */
    public static final int SIGN_IN_CANCELLED = 2012;

    private static AuthHuaweiId signedIn;

    private HuaweiIdAuthManager() {
    }

    public static HuaweiIdAuthService getService(Context context, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(context);
    }

    /** The signed-in account, or null. */
    public static synchronized AuthHuaweiId getAuthResult() {
        return signedIn;
    }

    static synchronized void setAuthResult(AuthHuaweiId account) {
        signedIn = account;
    }

    /** Reads the sign-in screen's answer; an answer without an account fails. */
    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        TaskCompletionSource<AuthHuaweiId> source = new TaskCompletionSource<>();
        if (data != null && data.hasExtra("openId")) {
            AuthHuaweiId account = new AuthHuaweiId(data.getStringExtra("openId"), data.getStringExtra("displayName"),
                    data.getStringExtra("email"), data.getStringExtra("avatar"));
            setAuthResult(account);
            source.setResult(account);
        } else {
            source.setException(new ApiException(new Status(SIGN_IN_CANCELLED, "sign in cancelled", null)));
        }
        return source.getTask();
    }

    /** For the service: ends the sign-in. */
    public static Task<Void> signOut() {
        setAuthResult(null);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
