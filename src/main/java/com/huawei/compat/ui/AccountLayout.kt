/*
 * Shows an account's details in an inflated layout and forwards its button clicks. onFinishInflate
 * calls initView, which looks up the child views by id and registers this layout as click handler
 * on four of them. onClick then routes each click to whichever OnLogoutClickListener is set.
 * setData fills each text row from AccountInfo or hides the row, then hands the avatar to
 * updateAvatar. Before initView has run, every view field is null, so setData skips all rows and
 * loads no avatar.
 */
package com.huawei.compat.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.hw.compat.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.hw.account.AccountInfo
import java.io.File

class AccountLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private var userIdLayout: ViewGroup? = null
    private var emailLayout: ViewGroup? = null
    private var phoneLayout: ViewGroup? = null
    private var nicknameLayout: ViewGroup? = null
    private var emailView: TextView? = null
    private var phoneView: TextView? = null
    private var userIdView: TextView? = null
    private var nicknameView: TextView? = null
    private var ivHead: ImageView? = null
    private var tvLogout: TextView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    fun initView() {
        userIdLayout = findViewById(R.id.user_id_layout)
        emailLayout = findViewById(R.id.email_layout)
        phoneLayout = findViewById(R.id.phone_layout)
        nicknameLayout = findViewById(R.id.nickname_layout)
        emailView = findViewById(R.id.tv_email)
        phoneView = findViewById(R.id.tv_phone)
        userIdView = findViewById(R.id.tv_userId)
        nicknameView = findViewById(R.id.tv_nickname)
        ivHead = findViewById(R.id.iv_head)
        tvLogout = findViewById(R.id.tv_logout)
        ivChangeAccount = findViewById(R.id.iv_exchange)
        ivBack = findViewById(R.id.iv_back)
        ivHead?.setOnClickListener(this)
        ivBack?.setOnClickListener(this)
        tvLogout?.setOnClickListener(this)
        ivChangeAccount?.setOnClickListener(this)
    }

    /**
     * Clicks from any other id are ignored, and with no listener set every click does nothing.
     */
    override fun onClick(view: View) {
        when(view.id) {
            R.id.iv_exchange -> logoutClickListener?.onChangeAccountClick()
            R.id.tv_logout -> logoutClickListener?.onLogoutClick()
            R.id.iv_back -> logoutClickListener?.onBack()
            R.id.iv_head -> logoutClickListener?.onHeadClick()
        }
    }

    /**
     * TextUtils.isEmpty is true for null as well as "", so either hides the row. No branch sets
     * VISIBLE, so a row hidden by one call stays hidden even if a later call has a value.
     */
    fun setData(accountInfo: AccountInfo) {
        if (userIdView != null) {
            if (TextUtils.isEmpty(accountInfo.openId)) {
                userIdLayout?.visibility = GONE
            } else {
                userIdView?.text = accountInfo.openId
            }
        }
        if (emailView != null) {
            if (TextUtils.isEmpty(accountInfo.email)) {
                emailLayout?.visibility = GONE
            } else {
                emailView?.text = accountInfo.email
            }
        }
        if (phoneView != null) {
            // The account holds no phone number, so its row stays hidden.
            phoneLayout?.visibility = GONE
        }
        if (nicknameView != null) {
            if (TextUtils.isEmpty(accountInfo.displayName)) {
                nicknameLayout?.visibility = GONE
            } else {
                nicknameView?.text = accountInfo.displayName
            }
        }
        // The idToken value is passed as the local avatar path. When it is empty or names no
        // existing file, avatarUri is loaded instead.
        updateAvatar(accountInfo.idToken, accountInfo.avatarUri)
    }

    // Uses the local file when it exists, otherwise the remote URL; the timestamp signature skips Glide's cache.
    fun updateAvatar(localAvatar: String?, netAvatarUrl: String?) {
        // Does nothing when there is no iv_head view. For example, localAvatar "" leads to
        // netAvatarUrl being loaded, with the placeholder icon shown until it arrives.
        ivHead?.let { avatarView ->
            Glide.with(context)
                    .load(if (localAvatar.isNullOrEmpty() || !File(localAvatar).exists()) netAvatarUrl else localAvatar)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .placeholder(R.drawable.hw_account_icon_user)
                    .signature(ObjectKey(System.currentTimeMillis()))
                    .into(avatarView)
        }
    }

    /**
     * Each callback matches one clickable view in onClick: iv_exchange, tv_logout, iv_back and
     * iv_head.
     */
    interface OnLogoutClickListener {
        fun onLogoutClick()
        fun onChangeAccountClick()
        fun onBack()
        fun onHeadClick()
    }

    private var logoutClickListener: OnLogoutClickListener? = null
    private var ivChangeAccount: ImageView? = null
    private var ivBack: ImageView? = null
    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    fun setOnLogoutClickListener(onLogoutClickListener: OnLogoutClickListener) {
        this.logoutClickListener = onLogoutClickListener
    }
}
