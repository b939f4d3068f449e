/*
 * Builds the retain screen as an inflated LinearLayout rather than a dialog. Once its children are
 * inflated it binds them, sets a fixed try-for-free label, sets the close button's opacity from
 * BillingManager, starts the staggered image animations and the countdown, and logs a show event
 * that also carries the banner style. Clicks on any of the three buttons only stop the countdown.
 */
package com.galtevik.scanner.dialog

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.function.billing.BillingManager
import com.galtevik.scanner.ui.widget.CountDownView
import com.milevio.StatisticsReporter

class RetainDialogLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private var titleView: TextView? = null
    private var descriptionView: TextView? = null
    private var premiumImage1: ImageView? = null
    private var premiumImage2: ImageView? = null
    private var premiumImage3: ImageView? = null
    private var premiumImage4: ImageView? = null
    private var closeButton: ImageView? = null
    private var tryForFreeButton: Button? = null
    private var quitButton: Button? = null
    private var timeTipView: TextView? = null
    private var countDownView: CountDownView? = null

    /**
     * Binding waits for onFinishInflate because the children from XML do not exist yet during the
     * constructor.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews()
    }

    private fun initViews() {
        titleView = findViewById(R.id.tv_retain_title)
        descriptionView = findViewById(R.id.tv_retain_description)
        premiumImage1 = findViewById(R.id.iv_premium_dialog_01)
        premiumImage2 = findViewById(R.id.iv_premium_dialog_02)
        premiumImage3 = findViewById(R.id.iv_premium_dialog_03)
        premiumImage4 = findViewById(R.id.iv_premium_dialog_04)
        tryForFreeButton = findViewById(R.id.btn_try_for_free)
        closeButton = findViewById(R.id.iv_close)
        // Unlike RetainDialog, the label here is always gp_retain_try_for_free, whatever
        // firstContentStyle holds.
        tryForFreeButton?.text = context.getString(R.string.gp_retain_try_for_free)
        quitButton = findViewById(R.id.btn_quit)
        tryForFreeButton?.setOnClickListener(this)
        quitButton?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)
        // maxShowCount is read as a percentage of opacity, e.g. 50 gives alpha 0.5 and 100 gives a
        // fully opaque close button.
        closeButton?.alpha = BillingManager.instance.maxShowCount / 100f
        startAnimations()
        updateCountDown()
        // The same show event as the dialog, plus an ageBannerStyle parameter from
        // subscriptionBannerStyle.
        StatisticsReporter.instance.logEvent(
            "iab_rt_show",
            "style", ScannerPrefs.instance.firstStyle.toString(),
            "ageBannerStyle", ScannerPrefs.instance.subscriptionBannerStyle.toString()
        )
    }

    private fun updateCountDown() {
        timeTipView = findViewById(R.id.time_count_tip)
        countDownView = findViewById(R.id.countDownView)
        // counts down to 24 hours after lastTimestamp
        val endTime = ScannerPrefs.instance.lastTimestamp + 1440 * 60 * 1000
        // Time left before 24 hours after lastTimestamp; if that is zero or less the tip is hidden
        // and no countdown starts.
        val surplusTime = endTime - System.currentTimeMillis()
        if (surplusTime > 0) {
            timeTipView?.visibility = VISIBLE
            countDownView?.setCountDown(surplusTime)
            countDownView?.start()
        } else {
            timeTipView?.visibility = GONE
        }
    }

    private fun startAnimations() {
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.1f, 1f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.1f, 1f)
        val duration = 500L
        // Each image scales from 0 through 1.1 to 1 while fading in, starting 500 ms after the one
        // before.
        val animator1 = ObjectAnimator.ofPropertyValuesHolder(premiumImage1, alpha, scaleX, scaleY)
        animator1.setDuration(duration).start()
        val animator2 = ObjectAnimator.ofPropertyValuesHolder(
            premiumImage2, alpha, scaleX, scaleY
        ).setDuration(duration)
        animator2.startDelay = duration
        animator2.start()
        val animator3 = ObjectAnimator.ofPropertyValuesHolder(
            premiumImage3, alpha, scaleX, scaleY
        ).setDuration(duration)
        animator3.startDelay = 2 * duration
        animator3.start()
        val animator4 = ObjectAnimator.ofPropertyValuesHolder(
            premiumImage4, alpha, scaleX, scaleY
        ).setDuration(duration)
        animator4.startDelay = 3 * duration
        animator4.start()
    }

    /**
     * The view has no dismiss or listener of its own, so a click on any of the three ids only
     * stops the countdown and other ids are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_quit, R.id.btn_try_for_free, R.id.iv_close -> {
                stopCountDown()
            }
        }
    }

    private fun stopCountDown() {
        countDownView?.stop()
    }
}
