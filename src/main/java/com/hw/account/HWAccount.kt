/*
 * Wraps Huawei ID sign-in around one process-wide cached AccountInfo. signInForResult launches the
 * SDK sign-in intent, and the caller must forward the matching activity result to
 * onActivityResult. That method parses the result, fills the cache and reports an analytics event.
 * getAccount lazily fills the cache from the SDK's stored auth result, while signOut and a failed
 * cancelAuthorization clear it. login, sendLoginBroadcast and isSignedIn sit beside this flow and
 * do not touch the cache.
 */
package com.hw.account

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.absbase.helper.log.ErrorLogger
import com.android.absbase.utils.ContextUtils
import com.huawei.compat.ui.LoginActivity
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper
import com.huawei.hms.support.hwid.result.AuthHuaweiId
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService
import com.hw.analytics.AnalyticsManager

object HWAccount {
    private val TAG: String = HWAccount::class.java.name
    /**
     * Stays null until a sign-in result is parsed or getAccount finds a stored auth result, and is
     * reset to null after sign-out or a failed authorization cancel.
     */
    private var cachedAccount: AccountInfo? = null

    /**
     * A null result is ignored, so an earlier cached account survives a parse that yields nothing.
     */
    private fun cacheAuthResult(result: AuthHuaweiId?) {
        if (result != null) {
            cachedAccount = AccountInfo.fromHuaweiId(result)
        }
    }

    private fun getService(context: Context?): HuaweiIdAuthService {

        // Fresh params are built on every call, asking for an ID token on top of the default auth
        // request.
        val authParams = HuaweiIdAuthParamsHelper(
                HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setIdToken()
                .createParams()
        return HuaweiIdAuthManager.getService(context, authParams)
    }

    /**
     * Only reports "hw_login" and opens LoginActivity with one flag set to false; it does not
     * start the SDK sign-in itself.
     */
    fun login(context: Context){
        AnalyticsManager.reportEventPairs("hw_login")
        val args = Bundle().apply {
            putBoolean("ikaaths_dkkfk", false)
        }
        LoginActivity.startActivity(context, args)
    }

    /**
     * The result comes back to the caller's onActivityResult under requestCode and must be passed
     * on to HWAccount.onActivityResult to be cached.
     */
    fun signInForResult(context: Activity, requestCode: Int){
        val service = getService(context)
        context.startActivityForResult(service.signInIntent, requestCode)
    }

    /**
     * Once filled, the same cached instance is returned until signOut or a failed
     * cancelAuthorization clears it. Returns null when nothing is cached and the SDK holds no auth
     * result.
     */
    fun getAccount(context: Context): AccountInfo? {
        if (cachedAccount == null) {
            val cache = HuaweiIdAuthManager.getAuthResult()
            if (cache != null) {
                cachedAccount = AccountInfo.fromHuaweiId(cache)
            }
        }
        return cachedAccount
    }

    abstract class AccountBroadcastReceiver : BroadcastReceiver()

    fun signOut(context: Context){
        /**
         * The failure and completion listeners are empty, so a failed sign-out leaves both the
         * cache and the authorization as they were.
         */
        val task = getService(context).signOut()
        task.addOnFailureListener { }
                .addOnCompleteListener { }
                .addOnSuccessListener {
                    // Revocation runs asynchronously, and the cache is cleared right away without
                    // waiting for its outcome.
                    cancelAuthorization(context)
                    cachedAccount = null
                }
    }

    /**
     * Builds an intent with action "hw_action_login" and carries backupId as an extra, which may
     * be null.
     */
    private fun createLoginIntent(backupId: String?)=
            Intent().apply {
                setAction("hw_action_login")
                putExtra("hw_login_success_finish_then_go_id", backupId)
            }

    /**
     * Only receivers registered with LocalBroadcastManager in this process get it. The returned
     * Boolean tells whether any receiver matched.
     */
    fun sendLoginBroadcast(context: Context, backupId: String?) =
            LocalBroadcastManager.getInstance(context).sendBroadcast(createLoginIntent(backupId))

    /**
     * Checks the SDK's stored auth result rather than cachedAccount, so it can be true before
     * getAccount has filled the cache.
     */
    fun isSignedIn(context: Context): Boolean = HuaweiIdAuthManager.getAuthResult() != null

    fun cancelAuthorization(context: Context) {
        // On success it only logs. On failure it clears the cache and logs the exception message
        // and status code.
        getService(context).cancelAuthorization().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                ErrorLogger.info(TAG, "onSuccess: ")
            } else {
                cachedAccount = null
                val e = task.exception as? ApiException
                ErrorLogger.info(TAG, StringBuilder().append("onFailure: ").append(e?.message).append(" (")
                        .append(e?.statusCode).toString())
            }
        }
    }

    fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?) {
        // The data Intent is parsed whatever requestCode and resultCode hold.
        val signInHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data)
        val authHuaweiId: AuthHuaweiId?
        val state: String
        if (signInHuaweiIdTask.isSuccessful) {
            authHuaweiId = signInHuaweiIdTask.result
            cacheAuthResult(authHuaweiId)
            state = "ok"
        } else {
            val e = signInHuaweiIdTask.exception as? ApiException
            // Only status code 7004 triggers ContextUtils.revokeAccess before the failure is
            // logged.
            if (e?.statusCode == 7004) {
                ContextUtils.revokeAccess(context, "Revoke access")
            }
            // For example, message "x" with code 5 gives "x (5)". A missing ApiException gives
            // "null (null)".
            state = StringBuilder().append(e?.message).append(" (").append(e?.statusCode).append(')').toString()
            ErrorLogger.error(TAG, "sign in failed: $state")
        }

        // After a failure this can still return an earlier cached or stored account, so email and
        // name may be reported alongside an error state.
        val account = getAccount(context)

        // Reports "hw_login_ret" with state "ok" or the error text, and adds email and userName
        // only when an account exists.
        val eventParams = Bundle().apply {
            putString("state", state)
            if (account != null) {
                putString("email", account.email)
                putString("userName", account.displayName)
            }
        }
        AnalyticsManager.reportEvent("hw_login_ret", eventParams)
    }
}
