/*
 * Custom view that lets a signed-in user enter a redeem code and then shows the redeemed state.
 * Child views are bound in onFinishInflate, so setData and clicks only reach views once the layout
 * is inflated. A redeem click validates the code. On success it stores the code, its day count and
 * an end timestamp in RedeemCodeStore. refreshView then picks the input look or the redeemed look
 * only from whether a stored code exists. The back button is forwarded to the
 * OnRedeemClickListener set by the host.
 */
package com.huawei.compat.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.hw.compat.R
import com.hw.huawei.RedeemCodeStore
import com.hw.account.AccountInfo
import com.milevio.StatisticsReporter

import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

class RedeemLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle), View.OnClickListener {
    private var ivBack: ImageView? = null
    private var ivLogo: ImageView? = null
    private var userNameView: TextView? = null
    private var tvErrorView: TextView? = null
    private var editRedeemCode: EditText? = null
    private var tvRedeem: TextView? = null
    private var tvGifGot: TextView? = null
    private var redeemClickListener: OnRedeemClickListener? = null

    companion object {
        const val DEFAULT_DAY_COUNT = 7
        const val MAX_LENGTH = 16
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    fun initView() {
        ivLogo = findViewById(R.id.iv_gift)
        userNameView = findViewById(R.id.tv_user_name)
        editRedeemCode = findViewById<EditText>(R.id.edit_redeem_code)
        tvErrorView = findViewById(R.id.tv_error)
        tvGifGot = findViewById(R.id.tv_gif_got)
        tvRedeem = findViewById(R.id.tv_redeem)
        ivBack = findViewById(R.id.iv_back)
        ivBack?.setOnClickListener(this)
        tvRedeem?.setOnClickListener(this)
        tvGifGot?.text = context.getString(R.string.hw_redeem_code_got_tip, RedeemCodeStore.getRedeemCodeValidDay())
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> {
                redeemClickListener?.onBack()
            }

            R.id.tv_redeem -> {
                StatisticsReporter.instance.logEvent("redeem", "click", "2")
                // A missing view or text falls back to an empty string, which validRedeemCode
                // rejects.
                var redeemCode = editRedeemCode?.text?.toString() ?: ""
                if (validRedeemCode(redeemCode)) {
                    StatisticsReporter.instance.logEvent("redeem", "success", "3")
                    tvErrorView?.visibility = View.GONE
                    RedeemCodeStore.setRedeemCode(redeemCode)
                    val day = getRedeemCodeValidTime(redeemCode)
                    RedeemCodeStore.setRedeemCodeValidDay(day.toString())
                    // The end time is now plus day calendar days, and Calendar handles any month
                    // rollover.
                    val cal: Calendar = Calendar.getInstance()
                    val date = Date()
                    cal.time = date
                    cal.add(Calendar.DAY_OF_MONTH, day)
                    RedeemCodeStore.setRedeemTime(cal.timeInMillis)
                } else {
                    tvErrorView?.visibility = View.VISIBLE
                }
                // Runs on both outcomes, so after a success the input hides and the gift text
                // shows the newly stored day count.
                refreshView()
            }
        }
    }

    /**
     * Returns 0 for an empty code, a wrong length or any character outside lowercase hex.
     * Otherwise it returns the two digits after a 'd' at position 7, with 7 as the fallback.
     * Examples: abc123d30fedcba9 gives 30, abc123d00fedcba9 gives 7 because 00 parses to 0, and
     * 0123456789abcdef gives 7 because the day pattern does not match.
     */
    private fun getRedeemCodeValidTime(redeemCode: String): Int {
        if (redeemCode.isEmpty()) {
            return 0
        }
        //兑换码为16位，格式：6位十六进制字符+"d"+2位有效天数+7位十六进制字符
        if (redeemCode.length != MAX_LENGTH) {
            return 0
        }
        var day = 0
        try {
            val regex = Pattern.compile("[a-f0-9]{16}")
            val matcher = regex.matcher(redeemCode)
            if (matcher.find()) {
                // 6 + 1 + 2 + 7 characters is exactly 16, so this pattern can only match the whole
                // code; 'd' is itself a hex letter, so such codes pass the first check.
                val dayRegex = Pattern.compile("([a-f0-9]{6})d([0-9]{2})([a-f0-9]{7})")
                val dayMatcher = dayRegex.matcher(redeemCode)
                if (dayMatcher.find() && dayMatcher.groupCount() == 3) {
                    day = dayMatcher.group(2)?.toIntOrNull() ?: DEFAULT_DAY_COUNT
                }
                if (day == 0) {
                    day = DEFAULT_DAY_COUNT
                }
            }
        } catch (e: Exception) {
        }
        return day
    }

    /**
     * Accepts exactly 16 characters from a-f and 0-9, so uppercase letters fail; because the
     * length is fixed, find covers the whole string.
     */
    private fun validRedeemCode(redeemCode: String): Boolean {
        if (redeemCode.isEmpty()) {
            return false
        }
        //兑换码须为16位十六进制字符
        if (redeemCode.length != MAX_LENGTH) {
            return false
        }
        try {
            val regex = Pattern.compile("[a-f0-9]{16}")
            val matcher = regex.matcher(redeemCode)
            return matcher.find()
        } catch (e: Exception) {
            return false
        }
    }

    fun setData(accountInfo: AccountInfo) {
        val email = accountInfo.email
        val openId = accountInfo.openId
        val displayName = accountInfo.displayName
        var userName = email
        when {
            // The name comes from email, then openId, then displayName; for example, a null email
            // and openId u1 gives u1.
            userName.isNullOrEmpty() -> userName = if(!openId.isNullOrEmpty()) openId else if(!displayName.isNullOrEmpty()) displayName else ""
        }
        userName = userName ?: ""
        userNameView?.let {
            if (TextUtils.isEmpty(userName)) {
                it.visibility = View.GONE
            } else {
                it.text = userName
            }
        }
        refreshView()
    }

    private fun refreshView() {
        // The gift text shows the day count from the store, not from the edit field.
        if (RedeemCodeStore.getRedeemCode().isEmpty()) {
            editRedeemCode?.visibility = View.VISIBLE
            tvRedeem?.visibility = View.VISIBLE
            tvGifGot?.visibility = View.GONE
            ivLogo?.setImageResource(R.drawable.icon_redeem_gift)
        } else {
            editRedeemCode?.visibility = View.GONE
            tvRedeem?.visibility = View.GONE
            tvGifGot?.visibility = View.VISIBLE
            ivLogo?.setImageResource(R.drawable.icon_redeem_vip)
        }
        tvGifGot?.text = context.getString(R.string.hw_redeem_code_got_tip, RedeemCodeStore.getRedeemCodeValidDay())
    }

    fun setOnRedeemClickListener(clickListener: OnRedeemClickListener) {
        this.redeemClickListener = clickListener
    }

    interface OnRedeemClickListener {
        fun onBack()
    }
}
