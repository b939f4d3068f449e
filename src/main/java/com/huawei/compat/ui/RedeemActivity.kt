/*
 * Shows the redeem screen for a signed-in account and signs the user in first when needed.
 * onCreate reads the stored account. If there is one, it inflates the redeem layout and fills it;
 * otherwise it shows a centered spinner and posts the sign-in request through TaskRunner. The
 * sign-in result comes back in onActivityResult, which hands it to HWAccount, reads the account
 * again and either shows the layout or closes the screen. An enter event is logged on each
 * creation.
 */
package com.huawei.compat.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.android.absbase.utils.TaskRunner
import com.android.hw.compat.R
import com.hw.account.AccountInfo
import com.hw.account.HWAccount
import com.milevio.StatisticsReporter

class RedeemActivity : Activity() {
    companion object {
        private var RC_SIGN_IN = 9001
        fun startSelf(context: Context) {
            val intent = Intent(context, RedeemActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val accountInfo = HWAccount.getAccount(this)
        if (accountInfo == null) {
            login()
        } else {
            initAccountInfo(accountInfo)
        }
        StatisticsReporter.instance.logEvent("redeem", "enter", "1")
    }

    private fun initAccountInfo(accountInfo: AccountInfo) {
        //已登陆华为账号，显示当前华为账号信息
        setContentView(R.layout.hw_layout_redeem)
        val redeemLayout = findViewById<RedeemLayout>(R.id.account_view)
        // setData can reach its child views because RedeemLayout binds them in onFinishInflate
        // during setContentView.
        redeemLayout.setData(accountInfo)
        redeemLayout.setOnRedeemClickListener(object : RedeemLayout.OnRedeemClickListener {
            override fun onBack() {
                this@RedeemActivity.finish()
            }
        })
    }

    private fun login() {
        //没有登陆华为账号，跳转登陆
        val root = RelativeLayout(this)
        val progressBar = ProgressBar(this)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        root.addView(progressBar, params)
        setContentView(root)
        TaskRunner.post({
            HWAccount.signInForResult(this@RedeemActivity, RC_SIGN_IN)
        }, 0L, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RC_SIGN_IN -> {
                // The result goes to HWAccount before the account is read again; when that second
                // read still finds no account, the activity finishes instead of showing the
                // layout.
                HWAccount.onActivityResult(this, requestCode, resultCode, data)
                val account = HWAccount.getAccount(this)
                if (account != null) {
                    initAccountInfo(account)
                } else {
                    this@RedeemActivity.finish()
                }
            }
        }

    }
}
