/*
 * Shows the signed-in HWAccount or starts sign-in. onCreate reads options from the Intent. With an
 * existing account, it fills an AccountLayout; otherwise login shows a centred ProgressBar and
 * posts signInForResult with RC_SIGN_IN. onActivityResult passes the result to HWAccount, sends
 * the login broadcast with the optional go-to value, then finishes or shows the account screen.
 * Logout and account change go through a confirm dialog that calls logout or changeAccount;
 * changeAccount signs out and restarts login.
 */
package com.huawei.compat.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.android.displaycutout.NotchHelper
import com.android.absbase.utils.ThreadUtils
import com.android.hw.compat.R
import com.hw.huawei.HuaweiAppHelper
import com.hw.account.AccountInfo
import com.hw.account.HWAccount
import com.hw.account.OnHeadClickListener

class LoginActivity : Activity(){
    companion object{
        const val LOGIN_KEY_LOGIN_SUCCESS_FINISH_ID        = "hw_login_success_finish_id"
        const val LOGIN_KEY_LOGIN_SUCCESS_FINISH_THEN_GO_ID= "hw_login_success_finish_then_go_id"
        const val LOGIN_KEY_HIDE_MUNE_ID                   = "hw_hide_mune_id"

        const val FACE_DIY_AVATAR   = "hw_nmeibni_dinnenvf"
        const val FACE_DIY_CALLBACK = "hw_orhwbhcbn_mnei"

        const val INTENT_KEY_ALLOW_ACCESS_TO_HUAWEI_SETTINGS = "ikaaths_dkkfk"

        private const val RC_SIGN_IN = 9001

        fun startActivity(context:Context,extras:Bundle? = null){
            context.startActivity(Intent(context,LoginActivity::class.java).apply{extras?.also{putExtras(extras)}})
        }
    }


    /**
     * This value is passed to sendLoginBroadcast after sign-in. It is read from the extras in
     * login and cleared before logout or account change.
     */
    private var loginSuccessFinishThenGo:String? = null

    /**
     * When true, a sign-in that leaves an account finishes the activity instead of showing the
     * account screen.
     */
    private var loginSuccessFinishOrNot = false
    private var accountView:AccountLayout?=null
    private var faceDiyAvatar:String? = null
    private var onHeadClickListener:OnHeadClickListener? = null

    /**
     * When true, changing account opens the Huawei ID startup screen instead of the confirm
     * dialog.
     */
    private var allowAccess2HuaweiSettings = false

    //***** life cycle methods declaration ********************************************************************//
    override fun onCreate(savedInstanceState:Bundle?){
        super.onCreate(savedInstanceState)
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            NotchHelper.applyNotchMode(window,applicationContext)
        intent.apply{
            allowAccess2HuaweiSettings = getBooleanExtra(INTENT_KEY_ALLOW_ACCESS_TO_HUAWEI_SETTINGS,allowAccess2HuaweiSettings)
            faceDiyAvatar = getStringExtra(FACE_DIY_AVATAR)
            // Any extra that is not an OnHeadClickListener becomes null, and head clicks then do
            // nothing.
            onHeadClickListener = getSerializableExtra(FACE_DIY_CALLBACK) as? OnHeadClickListener
        }
        // An existing account gets its idToken overwritten with the avatar extra before it is
        // shown; with no account, sign-in starts.
        HWAccount.getAccount(this)
                ?.also{initAccountInfo(it.apply{idToken = faceDiyAvatar})}
                ?: login()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the avatar on every resume. It does nothing until initAccountInfo has set
        // accountView.
        accountView?.apply{ updateAvatar(faceDiyAvatar,HWAccount.getAccount(this@LoginActivity)?.avatarUri) }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initAccountInfo(accountInfo:AccountInfo) {
        // Navigation is hidden unless the extra is explicitly false; a missing extra or a missing
        // bundle counts as true.
        if (intent.extras?.getBoolean(LOGIN_KEY_HIDE_MUNE_ID, true) != false)
            hideNavigation(this)
        setContentView(R.layout.hw_layout_account)
        accountView = findViewById(R.id.account_view)
        accountView?.setData(accountInfo)
        // Logout and account change clear the post-login options first, so a later sign-in neither
        // finishes early nor broadcasts a stale value.
        accountView?.apply { setOnLogoutClickListener(object: AccountLayout.OnLogoutClickListener {
            override fun onBack() {
                finish()
            }
            override fun onLogoutClick() {
                loginSuccessFinishThenGo = null
                loginSuccessFinishOrNot = false
                showConfirmDialog(R.id.tv_logout)
            }
            override fun onChangeAccountClick() {
                loginSuccessFinishThenGo = null
                loginSuccessFinishOrNot = false
                if(allowAccess2HuaweiSettings) HuaweiAppHelper.openHwidStartup(this@LoginActivity)
                else showConfirmDialog(R.id.iv_exchange)
            }
            override fun onHeadClick() {
                this@LoginActivity.onHeadClickListener?.onHeadClick(this@LoginActivity)
            }
        })}
    }

    private fun login() {
        // Reads the post-login options; with no extras bundle at all, navigation is still hidden.
        intent.extras?.also {
            loginSuccessFinishOrNot = it.getBoolean(LOGIN_KEY_LOGIN_SUCCESS_FINISH_ID,false)
            loginSuccessFinishThenGo = it.getString(LOGIN_KEY_LOGIN_SUCCESS_FINISH_THEN_GO_ID)
            if(it.getBoolean(LOGIN_KEY_HIDE_MUNE_ID,true)) hideNavigation(this)
        }?:hideNavigation(this)
        setContentView(RelativeLayout(this).apply {
            addView(ProgressBar(context),RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT).apply { addRule(RelativeLayout.CENTER_IN_PARENT) })
        })
        // Sign-in starts from a posted task, after the progress view has been set.
        ThreadUtils.post({
            HWAccount.signInForResult(this@LoginActivity,RC_SIGN_IN)
        },0L,1)
    }

    private fun logout() {
        HWAccount.signOut(this)
        finish()
    }

    private fun changeAccount() {
        loginSuccessFinishThenGo = null
        loginSuccessFinishOrNot = false
        HWAccount.signOut(this)
        login()
    }

    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the sign-in request is handled. The broadcast is sent whatever the result, and if
        // no account exists afterwards the activity finishes.
        if(requestCode == RC_SIGN_IN){
            HWAccount.onActivityResult(this@LoginActivity,requestCode,resultCode,data)
            HWAccount.sendLoginBroadcast(this@LoginActivity,loginSuccessFinishThenGo)
            HWAccount.getAccount(this)?.also{ if(loginSuccessFinishOrNot) finish() else initAccountInfo(it) }?:finish()
        }
    }

    private fun showConfirmDialog(id:Int){
        // The message is chosen by the clicked view id, with -1 for any other id. The first
        // listener is empty, and the second runs changeAccount or logout for the same ids.
        showAlertDialog(this, when(id){
                            R.id.iv_exchange -> R.string.hw_account_dlg_exchange_msg
                            R.id.tv_logout -> R.string.hw_account_dlg_logout_msg
                            else -> -1
                        }, R.string.hw_account_dlg_sure, R.string.hw_account_dlg_cancel,
                        R.string.hw_account_dlg_title, View.OnClickListener{

                        }, View.OnClickListener{
                            when(id){
                                R.id.iv_exchange -> changeAccount()
                                R.id.tv_logout -> logout()
                            }
                        }
        )
    }

    /**
     * The flags depend on the API level. At API 19 and above, the window gets immersive-sticky
     * fullscreen flags. At API 28 and above, cutout mode is also enabled; at API 26–27, the vendor
     * notch is applied. From API 26, a detected notch adds translucent status and navigation
     * flags. At API 12–18, only HIDE_NAVIGATION is set. Below API 12, nothing changes. For
     * example, API 27 gets immersive flags plus applyVendorNotch.
     */
    fun hideNavigation(activity:Activity) {
        if (Build.VERSION_CODES.HONEYCOMB_MR1 > Build.VERSION.SDK_INT || Build.VERSION_CODES.JELLY_BEAN_MR2 < Build.VERSION.SDK_INT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    NotchHelper.enableCutoutMode(activity.window)
                } else if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT && Build.VERSION_CODES.P > Build.VERSION.SDK_INT) {
                    NotchHelper.applyVendorNotch(activity.window,activity.applicationContext)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && NotchHelper.isNotchDetected()) {
                    activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                }
            }
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }
}
