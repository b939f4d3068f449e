/*
 * Shows a purchase screen whose layouts are chosen by resource ids passed in as intent extras, and
 * keeps that screen in step with BillingManager. onCreate reads the ids, registers the activity as
 * a billing listener and calls init, which first makes sure the user is signed in to HWAccount,
 * then shows either the VIP layout or a billing layout rooted in a BaseBillingLayout. Billing
 * callbacks arrive in onResult and go through updateLayout to swap or refresh the screen. finish
 * is intercepted so that a retention dialog can appear at most once per calendar day before the
 * activity really closes and optionally launches a follow-up activity.
 */
package com.huawei.compat.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import com.android.absbase.utils.Prefs
import com.android.absbase.utils.TimeUtils
import com.android.hw.compat.R
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.PurchaseResultInfo
import com.hw.account.HWAccount
import com.hw.billing.BillingManager
import com.hw.billing.IapBilling
import java.io.Serializable

class BillingActivity : NoBarBaseActivity(), IapBilling.ResultListener {

    /**
     * Matches the sign-in result in onActivityResult.
     */
    private val REQUEST_CODE_SIGN_IN = 1000

    /**
     * Each id stays -1 when the starting intent lacks its extra.
     */
    internal var billingLayoutId = -1
    private var vipLayoutId = -1
    private var viQuitId = -1
    private var retentionLayoutId = -1
    internal var retentionQuitId = -1
    internal var retentionBuyId = -1
    /**
     * Tracks the screen in front; finish only considers the retention dialog while this equals
     * billingLayoutId.
     */
    internal var currentLayoutId = -1
    /**
     * Activity launched after the real finish, if the caller supplied one.
     */
    private var mResultActivityClass: Class<out Activity>? = null
    private var progressLayout: ViewGroup? = null

    companion object {
        /**
         * Holds the time the retention dialog was last shown, so finish can limit it to once per
         * day.
         */
        internal const val SP_KEY_LAST_SHOW_RETENTION_TIME = "sk_lsrt_fkkf"

        val INTENT_KEY_BILLING_LAYOUT_ID = "ikbli_dfkef"
        val INTENT_KEY_VIP_LAYOUT_ID = "ikvli_adfeff"
        val INTENT_KEY_VIP_QUIT_ID = "ikvli_fdthtfff"
        val INTENT_KEY_RETENTION_LAYOUT_ID = "ikrli_Ssdfwef"
        val INTENT_KEY_RETENTION_QUIT_ID = "ikrqi_dkfkke"
        val INTENT_KEY_RETENTION_BUY_ID = "ikrbi_dkfkekf"
        private const val INTENT_RESULT_ACTIVITY_CLASS = "irac_asdwzxc"

        fun startActivity(context: Context, bundle: Bundle) {
            val intent = Intent(context, BillingActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        /**
         * The Class is put in as a Serializable extra and read back with a safe cast in onCreate.
         */
        fun startActivityAndResult(context: Context, bundle: Bundle, resultActivityClass: Class<out Activity>) {
            val intent = Intent(context, BillingActivity::class.java)
            intent.putExtra(INTENT_RESULT_ACTIVITY_CLASS, resultActivityClass as Serializable)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val intent = intent
        // The safe cast yields null when the extra is missing or of another type.
        mResultActivityClass = if (null == intent) null else intent.getSerializableExtra(INTENT_RESULT_ACTIVITY_CLASS) as? Class<out Activity>
        billingLayoutId = intent.getIntExtra(INTENT_KEY_BILLING_LAYOUT_ID, billingLayoutId)
        vipLayoutId = intent.getIntExtra(INTENT_KEY_VIP_LAYOUT_ID, vipLayoutId)
        viQuitId = intent.getIntExtra(INTENT_KEY_VIP_QUIT_ID, viQuitId)
        retentionLayoutId = intent.getIntExtra(INTENT_KEY_RETENTION_LAYOUT_ID, retentionLayoutId)
        retentionQuitId = intent.getIntExtra(INTENT_KEY_RETENTION_QUIT_ID, retentionQuitId)
        retentionBuyId = intent.getIntExtra(INTENT_KEY_RETENTION_BUY_ID, retentionBuyId)
        // Registered before init calls BillingManager.refresh, and removed again in onDestroy.
        BillingManager.addListener(this)
        init()
    }

    private fun init() {
        // Also re-entered from onActivityResult once sign-in succeeds; the overlay added here is
        // removed by showProgressBar(false) on that second pass.
        if (!HWAccount.isSignedIn(this)) {
            showProgressBar(true)
            HWAccount.signInForResult(this, REQUEST_CODE_SIGN_IN)
        } else {
            showProgressBar(false)
            // When refresh reports not ready, the billing layout is shown under the progress
            // overlay until a callback reaches updateLayout with BillingManager ready.
            val ready: Boolean = BillingManager.refresh()
            if (ready && BillingManager.hasYearlyPurchase()) {
                currentLayoutId = vipLayoutId
                setContentView(currentLayoutId)
                // With currentLayoutId set to the VIP id, this finish skips the retention check.
                window.findViewById<View>(viQuitId)?.setOnClickListener { finish() }
            } else {
                if (!ready) {
                    showProgressBar(true)
                }
                currentLayoutId = billingLayoutId
                setContentView(currentLayoutId)
                initBillingLayout()
            }
        }
    }

    private fun showProgressBar(isShow: Boolean) {
        if (isShow) {
            // Inflated once and reused.
            progressLayout = progressLayout ?: layoutInflater.inflate(R.layout.layout_progress, null) as ViewGroup
            // LayoutParams are picked to match the decor view's type so the overlay fills and
            // centres over it.
            val viewParent = window.decorView
            var layoutParams: ViewGroup.LayoutParams? = null
            if (viewParent is FrameLayout) {
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                layoutParams.gravity = Gravity.CENTER
            } else if (viewParent is RelativeLayout) {
                layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            if (viewParent is ViewGroup) {
                viewParent.addView(progressLayout, layoutParams)
            }
        } else {
            // A no-op when the overlay was never added.
            val parent: ViewParent? = progressLayout?.parent
            if (parent is ViewGroup) {
                parent.removeView(progressLayout)
            }
        }
    }

    // 获取计费布局
    internal fun getBillingLayout(): BaseBillingLayout? {
        // Returns null when the content view is empty or its first child is not a
        // BaseBillingLayout, such as the VIP layout.
        return (findViewById<View>(android.R.id.content) as? ViewGroup)?.let {
            if (it.childCount > 0) it.getChildAt(0) as? BaseBillingLayout else null
        }
    }

    private fun initBillingLayout() {
        val layout = getBillingLayout()
        if (layout != null) {
            layout.updateUI()
        }
    }

    private fun initRetentionLayout() {
        // While the dialog is up, currentLayoutId differs from billingLayoutId, so its quit button
        // reaches the real finish.
        currentLayoutId = retentionLayoutId
        showAlertDialog(
            this@BillingActivity, retentionLayoutId, true
        ) { dlg, window ->
            // 记录显示挽留的时间
            Prefs.store().putLong(SP_KEY_LAST_SHOW_RETENTION_TIME, System.currentTimeMillis())
            window.findViewById<View>(retentionBuyId)?.setOnClickListener {
                // Buying is delegated to the billing layout behind the dialog; the dialog stays
                // open.
                getBillingLayout()?.buy()
            }
            window.findViewById<View>(retentionQuitId)?.setOnClickListener { finish() }
            // The shown time is already stored, so a later finish on the same day closes without
            // the dialog.
            dlg.setOnDismissListener { currentLayoutId = billingLayoutId }
        }
    }

    /**
     * Does nothing until billing is ready or a purchase was just confirmed, so the progress
     * overlay stays up meanwhile.
     */
    private fun updateLayout(isBought: Boolean = false) {
        val ready: Boolean = BillingManager.isReady()
        if (isBought || ready) {
            showProgressBar(false)
            // The purchase flag is passed on to decide between the VIP screen and refreshing the
            // billing layout.
            if (BillingManager.hasYearlyPurchaseOr(isBought)) {
                currentLayoutId = vipLayoutId
                setContentView(vipLayoutId)
                window.findViewById<View>(viQuitId)?.setOnClickListener { finish() }
            } else {
                initBillingLayout()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BillingManager.removeListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_SIGN_IN -> {
                // currentLayoutId is still -1 here, so a failed sign-in only shows the retention
                // dialog if billingLayoutId is also -1.
                HWAccount.onActivityResult(this, requestCode, resultCode, data)
                if (!HWAccount.isSignedIn(this)) {
                    Toast.makeText(this@BillingActivity, R.string.hw_account_toast_no_login, Toast.LENGTH_SHORT).show()
                    finish()
                } else init()
            }
            else -> {
            }
        }
    }

    override fun finish() {
        // A missing value reads as 0, which is never today, so the first finish with no purchase
        // info on the billing screen shows the dialog.
        val lastTime: Long = Prefs.store().getLong(SP_KEY_LAST_SHOW_RETENTION_TIME, 0)
        if (!BillingManager.hasPurchaseInfos()
            && billingLayoutId == currentLayoutId
            && !TimeUtils.isSameDay(lastTime, System.currentTimeMillis())) {
            // 显示挽留弹窗
            initRetentionLayout()
        } else {
            super.finish()
            // Started after super.finish, using this activity as the context.
            mResultActivityClass?.also { startActivity(Intent(this@BillingActivity, it)) }
        }
    }

    /**
     * The first two actions are ignored and most others refresh the layout; a purchase result
     * changes the screen only when it succeeds with ORDER_STATE_SUCCESS.
     */
    override fun onResult(action: String, result: Result<Any?>) {
        val success: Boolean = result.isSuccess
        when (action) {
            "agcp_fkekfd", "agph_dkefkdkf" -> {
            }
            "aibs_fkdkfkdf" -> updateLayout()
            "agsd_dfkkekf" -> updateLayout()
            "agbi_deifkdf" -> {
                if (success) {
                    val info = result.getOrNull() as? PurchaseResultInfo
                    if (info != null && info.returnCode == OrderStatusCode.ORDER_STATE_SUCCESS) {
                        updateLayout(true)
                        return
                    }
                }
            }
            "agp_dkfkkef" -> updateLayout()
        }
    }
}
