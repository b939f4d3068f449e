package com.galtevik.scanner.dialog

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.android.absbase.ui.dialog.BaseDialog
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.ui.widget.CountDownView
import com.milevio.StatisticsReporter

/**
 * The public setters act on views that initView assigns; before that the fields are null and the
 * setters do nothing.
 */
class RetainDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    private var titleView: TextView? = null
    private var descriptionView: TextView? = null
    private var premiumImage1: ImageView? = null
    private var premiumImage2: ImageView? = null
    private var premiumImage3: ImageView? = null
    private var premiumImage4: ImageView? = null
    private var closeView: ImageView? = null
    private var tryForFreeButton: Button? = null
    private var quitButton: Button? = null
    private var listener: Listener? = null
    private var timeTipView: TextView? = null
    private var countDownView: CountDownView? = null

    override fun initView(context: Context) {
        super.initView(context)
        setContentView(R.layout.dialog_retain)
        titleView = findViewById(R.id.tv_retain_title)
        descriptionView = findViewById(R.id.tv_retain_description)
        premiumImage1 = findViewById(R.id.iv_premium_dialog_01)
        premiumImage2 = findViewById(R.id.iv_premium_dialog_02)
        premiumImage3 = findViewById(R.id.iv_premium_dialog_03)
        premiumImage4 = findViewById(R.id.iv_premium_dialog_04)
        tryForFreeButton = findViewById(R.id.btn_try_for_free)
        closeView = findViewById(R.id.iv_close)
        // A firstContentStyle of 1 selects gp_retain_try_for_free; any other value selects
        // gp_retain_try_for_free_test.
        if (ScannerPrefs.instance.firstContentStyle == 1) {
            tryForFreeButton?.text = context.getString(R.string.gp_retain_try_for_free)
        } else {
            tryForFreeButton?.text = context.getString(R.string.gp_retain_try_for_free_test)
        }
        quitButton = findViewById(R.id.btn_quit)
        tryForFreeButton?.setOnClickListener(this)
        quitButton?.setOnClickListener(this)
        closeView?.setOnClickListener(this)
        // The back key and outside touches cannot close it, so the three buttons are the only way
        // out.
        setCancelable(false)
        // Animations and the countdown start once all views above are bound, since both read those
        // fields.
        startAnimations()
        updateCountDown()
        StatisticsReporter.instance.logEvent(
            "iab_rt_show",
            "style", ScannerPrefs.instance.firstStyle.toString()
        )
    }

    private fun updateCountDown() {
        timeTipView = findViewById(R.id.time_count_tip)
        countDownView = findViewById(R.id.countDownView)
        // counts down to 24 hours after lastTimestamp
        val endTime = ScannerPrefs.instance.lastTimestamp + 1440 * 60 * 1000
        // Milliseconds left before the 86,400,000 ms window ends, e.g. a lastTimestamp one hour
        // ago leaves 82,800,000.
        val surplusTime = endTime - System.currentTimeMillis()
        // At zero or below the window has passed, so the tip is hidden and the countdown is never
        // started.
        if (surplusTime > 0) {
            timeTipView?.visibility = View.VISIBLE
            countDownView?.setCountDown(surplusTime)
            countDownView?.start()
        } else {
            timeTipView?.visibility = View.GONE
        }
    }

    private fun startAnimations() {
        // One set of holders is shared by all four animators, each with its own target; scale
        // overshoots to 1.1 before settling at 1.
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.1f, 1f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.1f, 1f)
        val duration = 500L
        val animator1 = ObjectAnimator.ofPropertyValuesHolder(premiumImage1, alpha, scaleX, scaleY)
        animator1.setDuration(duration).start()
        val animator2 = ObjectAnimator.ofPropertyValuesHolder(
            premiumImage2, alpha, scaleX, scaleY
        ).setDuration(duration)
        // Delays of 0, 500, 1000 and 1500 ms make the images appear in turn, the last finishing at
        // 2000 ms.
        animator2.startDelay = duration
        animator2.start()
        val animator3 = ObjectAnimator.ofPropertyValuesHolder(premiumImage3, alpha, scaleX, scaleY).setDuration(duration)
        animator3.startDelay = 2 * duration
        animator3.start()
        val animator4 = ObjectAnimator.ofPropertyValuesHolder(premiumImage4, alpha, scaleX, scaleY).setDuration(duration)
        animator4.startDelay = 3 * duration
        animator4.start()
    }

    /**
     * A null title keeps the current text, but visibility is always applied, e.g. setTitle(null,
     * View.GONE) just hides it.
     */
    fun setTitle(title: String?, visibility: Int) {
        title?.let { titleView?.text = it }
        titleView?.visibility = visibility
    }

    fun setDescription(description: String?, visibility: Int) {
        description?.let { descriptionView?.text = it }
        descriptionView?.visibility = visibility
    }

    fun setTryForFreeButton(text: String?, visibility: Int) {
        text?.let { tryForFreeButton?.text = it }
        tryForFreeButton?.visibility = visibility
    }

    fun setQuitButton(text: String?, visibility: Int) {
        text?.let { quitButton?.text = it }
        quitButton?.visibility = visibility
    }

    /**
     * Quit and close both report onClose and try-for-free reports onTryForFree, always before
     * dismiss; other ids are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_quit -> {
                listener?.onClose()
                dismiss()
            }

            R.id.btn_try_for_free -> {
                listener?.onTryForFree()
                dismiss()
            }

            R.id.iv_close -> {
                listener?.onClose()
                dismiss()
            }
        }
    }

    /**
     * Skips showing when the context is an Activity that is finishing; a context that is not an
     * Activity always shows.
     */
    override fun show() {
        val activity: Activity? = context as? Activity
        if (activity != null && activity.isFinishing) return
        super.show()
    }

    /**
     * Every button path ends here, so the countdown started in updateCountDown is stopped whenever
     * the dialog closes.
     */
    override fun dismiss() {
        countDownView?.stop()
        super.dismiss()
    }

    interface Listener {
        fun onTryForFree()

        fun onClose()
    }
}
