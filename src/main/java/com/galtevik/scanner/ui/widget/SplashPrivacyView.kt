/*
 * Shows a privacy consent panel with a checkbox icon, a link text that opens the privacy page, and
 * an agree button. In right-to-left layouts the two text views swap strings, and the underlined,
 * clickable link moves to the other view. Toggling the icon flips checked and restyles the button.
 * Agree notifies the listener and then hides the panel.
 */
package com.galtevik.scanner.ui.widget

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.galtevik.scanner.R
import com.galtevik.scanner.ad.AdManager

class SplashPrivacyView : RelativeLayout, View.OnClickListener {
    private lateinit var checkIcon: ImageView
    private lateinit var checkText: TextView
    private lateinit var messageText: TextView
    private lateinit var agreeButton: Button
    /**
     * Starts as true. The button and icon only change through updateCheckState, which runs on each
     * toggle.
     */
    private var checked = true
    private var privacyListener: OnPrivacyViewClickListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        checkIcon = findViewById(R.id.iv_check_privacy)
        checkText = findViewById(R.id.tv_check_privacy)
        messageText = findViewById(R.id.tv_privacy_pre)
        agreeButton = findViewById(R.id.btn_privacy_check)
        if (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            messageText.setText(R.string.privacy_message)
            checkText.setText(R.string.privacy_message_pre)
            messageText.paint.flags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            messageText.setOnClickListener(this)
        } else {
            checkText.paint.flags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            checkText.setOnClickListener(this)
        }
        checkIcon.setOnClickListener(this)
        agreeButton.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_privacy_check -> {
                // With no listener set, agree does nothing and the panel stays visible.
                if (privacyListener != null) {
                    privacyListener!!.onAgree()
                    visibility = View.GONE
                }
            }
            R.id.iv_check_privacy -> {
                checked = !checked
                updateCheckState()
            }
            R.id.tv_check_privacy, R.id.tv_privacy_pre -> {
                AdManager.openPrivacyPage(context)
            }
        }
    }

    private fun updateCheckState() {
        // An unchecked box makes the button non-clickable and switches it to the disabled
        // background.
        agreeButton.isClickable = checked
        agreeButton.setBackgroundResource(if (checked) R.drawable.button_bg_normal else R.drawable.button_bg_disabled)
        checkIcon.setImageResource(if (checked) R.drawable.privacy_icon_choose else R.drawable.privacy_icon_choose_bg)
    }

    fun setOnPrivacyViewClickListener(onPrivacyViewClickListener: OnPrivacyViewClickListener) {
        privacyListener = onPrivacyViewClickListener
    }

    interface OnPrivacyViewClickListener {
        fun onAgree()
    }
}
