/*
 * Shows a two-row subscription picker whose rows stand for the monthly and yearly products, with
 * their top/bottom order swapped by BillingManager.isFreeMode, plus a buy button, legal links and
 * looping animations. onFinishInflate picks a default product, binds views and fills texts with
 * BillingManager.maskValue placeholders; updateUI later puts real prices from each product's
 * skuDetail in their place. Each row's tag holds its sku, the key updateSkuVisibility uses for
 * BillingManager's purchase and product maps. Row clicks restyle the rows and set the inherited
 * currentSkuInfo, which the buy click passes to buy.
 */
package com.galtevik.scanner.function.billing

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.android.absbase.utils.ResourceHelper
import com.android.absbase.utils.ScreenUtils
import com.huawei.compat.ui.BaseBillingLayout
import com.hw.billing.IapBilling
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.ad.AdManager
import com.galtevik.scanner.ui.widget.CarouselView
import com.milevio.StatisticsReporter

/**
 * Depends on onFinishInflate, so it must be inflated from XML holding the ids looked up here. Most
 * lookups stay nullable and are used through safe calls, but adjustTopMargin dereferences its
 * lookups directly.
 */
class HwBillingView1 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseBillingLayout(context, attrs, defStyleAttr), View.OnClickListener {

    var llTop: LinearLayout? = null
    var llBottom: LinearLayout? = null
    private var monthCheck: CheckBox? = null
    private var buyButton: TextView? = null
    private var buyLayout: FrameLayout? = null
    private var yearCheck: CheckBox? = null
    var titleTop: TextView? = null
    var titleBottom: TextView? = null
    var despTop: TextView? = null
    var despBottom: TextView? = null
    var mArrow: ImageView? = null
    var mBottomTip: TextView? = null
    /**
     * Entry label sent with the click events; it is never assigned in this class, and if it is
     * still null the log gets the text "null".
     */
    var enter: String? = null
    var mClose: ImageView? = null
    private var privacyLink: TextView? = null
    private var memberAgreementLink: TextView? = null
    private var privacyPre: TextView? = null
    /**
     * Kept so onDetachedFromWindow can cancel them. shineAnimator's listener starts the two fade
     * animators.
     */
    private var shineAnimator: ObjectAnimator? = null
    private var fadeOutAnimator: ObjectAnimator? = null
    private var fadeInAnimator: ObjectAnimator? = null
    private var arrowAnimator: ObjectAnimator? = null

    private var light: ImageView? = null

    private var bottomSelected = true
    private var carouselView: CarouselView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Keeps a product already assigned before inflation. The default matches the bottom row's
        // tag from bindViews (monthly in free mode, yearly otherwise), which is also the row
        // highlighted by default.
        if (currentSkuInfo == null) {
            currentSkuInfo = if (BillingManager.isFreeMode) BillingManager.monthlyProduct else BillingManager.yearlyProduct
        }
        // bindViews must run before setClickListeners, which reads the fields it fills. In the
        // other order, listeners would be attached to nulls and the rows could not be clicked.
        bindViews()
        setClickListeners()
        adjustTopMargin()
        bindPrivacyLinks()
    }

    fun bindPrivacyLinks() {
        privacyLink = findViewById(R.id.tv_check_privacy)
        memberAgreementLink = findViewById(R.id.tv_check_member_agreement)
        privacyPre = findViewById(R.id.tv_privacy_pre)
        // Assigns rather than adds flags, so each paint ends with exactly underline and
        // anti-aliasing set.
        privacyLink?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        memberAgreementLink?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

        privacyLink?.setOnClickListener(this)
        memberAgreementLink?.setOnClickListener(this)
    }

    private fun initCarousel() {
        carouselView = findViewById(R.id.carouselView)

        // Only screens taller than 680 dp get the larger banner height. The new params carry no
        // rules or margins, so any set for the carousel in XML are replaced.
        if (ScreenUtils.getScreenHeightDp() > 680) {
            val height = ResourceHelper.getDimension(R.dimen.billing_banner_height_adapter).toInt()
            val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            carouselView?.layoutParams = layoutParams
        }

        carouselView?.start()

    }

    fun bindViews() {
        llTop = findViewById(R.id.ll_btn_top)
        llBottom = findViewById(R.id.ll_btn_bottom)
        monthCheck = findViewById(R.id.cb_month)
        buyButton = findViewById(R.id.btn_continue_buy)
        buyLayout = findViewById(R.id.ll_buy)
        yearCheck = findViewById(R.id.cb_year)
        titleTop = findViewById(R.id.tv_top_title)
        titleBottom = findViewById(R.id.tv_bottom_title)
        despTop = findViewById(R.id.tv_top_desp)
        despBottom = findViewById(R.id.tv_bottom_desp)
        mArrow = findViewById(R.id.iv_arrow)
        mClose = findViewById(R.id.iv_close)
        light = findViewById(R.id.iv_light)
        mBottomTip = findViewById(R.id.tv_bottom_tip)
        // Texts set here use maskValue where the prices go; updateUI overwrites them once a
        // product's skuDetail is available.
        despTop?.visibility = View.GONE

        if (BillingManager.isFreeMode) {
            titleBottom?.text = context.getString(R.string.vip_month_tip, BillingManager.maskValue)
            despBottom?.text = context.getString(R.string.vip_month_tip2, BillingManager.maskValue)
            titleTop?.text = context.getString(R.string.premium_new_buy_year, BillingManager.maskValue)
            mBottomTip?.text = context.getString(R.string.premium_b_gp_bottom_tip,
                    ResourceHelper.getString(R.string.iabilling_subscript_monthly), BillingManager.maskValue,
                    ResourceHelper.getString(R.string.iabilling_subscript_month), BillingManager.maskValue
                    )
        } else {
            titleTop?.text = context.getString(R.string.vip_month_tip, BillingManager.maskValue)
            titleBottom?.text = context.getString(R.string.premium_new_buy_year, BillingManager.maskValue)
            despBottom?.text = context.getString(R.string.premium_b_btn_desp, BillingManager.maskValue)
            mBottomTip?.text = context.getString(R.string.premium_b_gp_bottom_tip,
                    ResourceHelper.getString(R.string.iabilling_subscript_yearly), BillingManager.maskValue,
                    ResourceHelper.getString(R.string.iabilling_subscript_year), BillingManager.maskValue
                    )
        }

        // The splash flag overrides the bottom row's title and description after the mode-specific
        // texts, so it wins in both modes.
        if (BillingManager.splashEnabledFlag) {
            despTop?.visibility = View.GONE
            titleBottom?.text = context.getString(R.string.premium_b_btn_title)
            despBottom?.text = context.getString(R.string.premium_b_btn_desp)
        }

        // 默认选中底部
        llBottom?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected)

        // Needs a width of exactly 1080 px and a height above 1920 px. For example, 1080x2340
        // shows the separator, while 1080x1920 and 1440x2960 do not.
        if (ScreenUtils.getScreenWidth() == 1080 && ScreenUtils.getScreenHeight() > 1920) {
            val view = findViewById<View>(R.id.bottom_separate)
            view?.visibility = View.VISIBLE
        }

        // These tags are the skus updateSkuVisibility looks up. Free mode puts yearly on top and
        // monthly below, the reverse of the other mode, matching the titles set above.
        if (BillingManager.isFreeMode) {
            llTop?.tag = BillingManager.yearlyProduct.sku
            llBottom?.tag = BillingManager.monthlyProduct.sku
        } else {
            llTop?.tag = BillingManager.monthlyProduct.sku
            llBottom?.tag = BillingManager.yearlyProduct.sku
        }

        // Starts the arrow wiggle, the carousel and the light sweep, then applies subscription
        // state, which returns at once for users who are not subscribed.
        startArrowAnimation()
        initCarousel()
        // 初始化动画
        initAnimators()

        // 初始化选中状态
        updateSkuVisibility(llBottom)
    }

    /**
     * Sweeps the light image from left to right every 3000 ms without end, jumping back at each
     * restart. Each start and each repeat relaunches both fades. fadeIn takes alpha from 0 to 1
     * over the first 300 ms, and fadeOut, delayed 2700 ms, takes it from 1 to 0 over ms 2700 to
     * 3000, so the light appears and vanishes within each pass. Does nothing if iv_light is
     * absent.
     */
    private fun initAnimators() {
        light?.let { lightImage ->
            // 位移动画：从左到右
            val translateAnim = ObjectAnimator.ofFloat(
                lightImage,
                "translationX",
                -146f + ScreenUtils.dp2px(30f),
                ScreenUtils.getScreenWidth() - (ResourceHelper.getDimension(R.dimen.billing_1_buy_margin) + 438f)
            ).apply {
                duration = 3000
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.RESTART
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        fadeOutAnimator?.start()
                        fadeInAnimator?.start()
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                        super.onAnimationRepeat(animation)
                        fadeOutAnimator?.start()
                        fadeInAnimator?.start()
                    }
                })
            }

            // 淡出动画
            fadeOutAnimator = ObjectAnimator.ofFloat(lightImage, "alpha", 1f, 0f).apply {
                duration = 300
                startDelay = 2700         // 延迟 2.7s，等最后 300ms 执行
            }

            fadeInAnimator = ObjectAnimator.ofFloat(lightImage, "alpha", 0f, 1f).apply {
                duration = 300
            }

            shineAnimator = translateAnim

            // start() comes after both fades are assigned, so the listener's null-safe start calls
            // do not fall through.
            shineAnimator!!.start()
        }
    }

    /**
     * Screens under 600 dp tall hide the v_space1 spacer and give the buy block a 20 dp top
     * margin; taller screens give the privacy row a 10 dp top margin instead. Both views must
     * exist, and their params must be MarginLayoutParams, or the lookup or the cast fails.
     */
    private fun adjustTopMargin() {
        if (ScreenUtils.getScreenHeightDp() < 600) {
            findViewById<View>(R.id.v_space1).visibility = GONE
            val llBuy = findViewById<FrameLayout>(R.id.ll_buy)
            llBuy.layoutParams?.let {
                (it as ViewGroup.MarginLayoutParams).topMargin = ScreenUtils.dp2px(20f)
            }
        } else {
            val privacyRow = findViewById<LinearLayout>(R.id.ll_bottom_privacy)
            privacyRow.layoutParams?.let {
                (it as ViewGroup.MarginLayoutParams).topMargin = ScreenUtils.dp2px(10f)
            }
        }
    }

    /**
     * Moves the arrow 15 px right, back, 15 px left and back to rest over 800 ms at constant
     * speed.
     */
    private fun startArrowAnimation() {
        val animator = ObjectAnimator.ofFloat(mArrow, "translationX", 0f, 15f, 0f, -15f, 0f).apply {
            duration = 800
            interpolator = LinearInterpolator()
        }
        arrowAnimator = animator
        animator.start()
        animator.repeatCount = ValueAnimator.INFINITE
    }

    // The endless animations end with the view.
    override fun onDetachedFromWindow() {
        listOf(shineAnimator, fadeOutAnimator, fadeInAnimator, arrowAnimator).forEach { it?.cancel() }
        super.onDetachedFromWindow()
    }

    /**
     * Every listed view routes to onClick, and nulls from missing ids are skipped. The privacy
     * links are wired separately in bindPrivacyLinks.
     */
    fun setClickListeners() {
        val views = listOf(llTop, llBottom, monthCheck, yearCheck, mClose, buyLayout)
        views.forEach { it?.setOnClickListener(this) }
    }

    /**
     * Acts only for subscribed users. It shows both rows, then hides each row whose sku has an
     * auto-renewing purchase. The top row is highlighted when the bottom one is hidden, and the
     * bottom row otherwise. If exactly one row is hidden, currentSkuInfo moves to the other row's
     * product and that row replaces the argument. If both or neither are hidden, the argument row
     * is kept. Finally the buy text is chosen from that row's purchase and product data.
     */
    private fun updateSkuVisibility(layoutParam: LinearLayout?) {
        var layoutParam = layoutParam
        if (!BillingManager.isSubscribed) return

        llBottom?.visibility = View.VISIBLE
        llTop?.visibility = View.VISIBLE

        var bottomSubed = false
        var topSubed = false

        listOf(llBottom, llTop).forEach { layout ->
            val purchase = BillingManager.billingInfoByKey[layout?.tag]
            if (purchase?.purchaseData?.autoRenewing == true) {
                layout?.visibility = View.GONE

                if (layout === llTop) {
                    topSubed = true
                } else if (layout === llBottom) {
                    bottomSubed = true
                }
            }
        }

        if (bottomSubed) {
            selectMonthPlan()
        } else {
            selectYearPlan()
        }


        // Example in free mode: the bottom (monthly) row is auto-renewing and the top is not, so
        // currentSkuInfo becomes the yearly product and llTop decides the button text.
        if (!topSubed && bottomSubed) {
            currentSkuInfo = if (BillingManager.isFreeMode) {
                BillingManager.yearlyProduct
            } else {
                BillingManager.monthlyProduct
            }
            layoutParam = llTop
        }

        if (topSubed && !bottomSubed) {
            currentSkuInfo = if (BillingManager.isFreeMode) {
                BillingManager.monthlyProduct
            } else {
                BillingManager.yearlyProduct
            }
            layoutParam = llBottom
        }

        // 更新按钮文本或行为
        val sku = layoutParam?.tag
        val purchase = BillingManager.billingInfoByKey[sku]

        // Any purchase for the row's sku, auto-renewing or not, gives the renew text.
        purchase?.let {
            buyButton?.text = ResourceHelper.getString(R.string.premium_start_renew)
        }

        // With no purchase, the text depends on whether any billing item's product has a longer
        // subPeriodDays than this row's; a missing period counts as 0. Example: with the row at 30
        // days, one item at 365 gives a non-empty list and the try-for-free text, while only
        // 30-day items give the upgrade text. If the row's product details are missing, the text
        // is left as is.
        if (purchase == null) {
            val currentSku = BillingManager.productDetailByKey[sku]
            if (currentSku != null) {
                var periodSkus: List<IapBilling.Purchase>? = null
                periodSkus = BillingManager.billingItems?.filter {
                    val subPeriodDays = BillingManager.productDetailByKey[it.sku]?.subPeriodDays ?: 0
                    subPeriodDays > (currentSku.subPeriodDays ?: 0)
                }

                if (periodSkus.isNullOrEmpty()) {
                    buyButton?.text = ResourceHelper.getString(R.string.premium_start_upgrade)
                } else {
                    buyButton?.text = ResourceHelper.getString(R.string.gp_retain_try_for_free_test)
                }
            }

        }

    }

    /**
     * Puts real prices where the maskValue placeholders were, after first running
     * updateSkuVisibility with the bottom row. Each text is overwritten only when the matching
     * product's skuDetail is non-null, so placeholders stay for products whose details have not
     * loaded. Rows follow the same mode-dependent order as bindViews.
     */
    override fun updateUI() {
        val freeMode = BillingManager.isFreeMode

        updateSkuVisibility(llBottom)

        val monthDetail = BillingManager.monthlyProduct
        val yearDetail = BillingManager.yearlyProduct

        if (freeMode) {
            titleBottom?.apply {
                monthDetail.skuDetail?.let {
                    text = context.getString(R.string.vip_month_tip, it.monthlyPrice)
                }
            }

            // The tip's arguments are the period's short label, the per-period price, the long
            // label and the daily price, in that order.
            mBottomTip?.apply {
                val detail = monthDetail.skuDetail
                detail?.let {
                    val periodUnit = detail.getPeriodUnit()
                    val shortLabel = detail.getPeriodLabel(periodUnit, true)
                    val longLabel = detail.getPeriodLabel(periodUnit)
                    text = context.getString(
                        R.string.premium_b_gp_bottom_tip,
                        shortLabel,
                        detail.monthlyPrice,
                        longLabel,
                        detail.dailyPrice
                    )
                }
            }

            titleTop?.apply {
                yearDetail.skuDetail?.let {
                    text = context.getString(R.string.premium_new_buy_year, it.price)
                }
            }


        } else {
            titleBottom?.apply {
                yearDetail.skuDetail?.let {
                    text = context.getString(R.string.premium_new_buy_year, it.price)
                }
            }

            mBottomTip?.apply {
                val detail = yearDetail.skuDetail
                detail?.let {
                    val periodUnit = detail.getPeriodUnit()
                    val shortLabel = detail.getPeriodLabel(periodUnit, true)
                    val longLabel = detail.getPeriodLabel(periodUnit)
                    text = context.getString(
                        R.string.premium_b_gp_bottom_tip,
                        shortLabel,
                        detail.yearlyPrice,
                        longLabel,
                        detail.dailyPrice
                    )
                }
            }

            titleTop?.apply {
                monthDetail.skuDetail?.let {
                    text = context.getString(R.string.vip_month_tip, it.monthlyPrice)
                }

            }
        }


        // Set in both modes without a price argument, replacing the mode-specific description from
        // bindViews.
        despBottom?.text = context.getString(R.string.premium_b_btn_desp)


        // Applied again last, so the splash texts survive the price updates above.
        if (BillingManager.splashEnabledFlag) {
            despTop?.visibility = View.GONE
            titleBottom?.text = context.getString(R.string.premium_b_btn_title)
            despBottom?.text = context.getString(R.string.premium_b_btn_desp)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The context is cast straight to Activity, so this needs the view's context to be the
            // Activity itself.
            R.id.iv_close -> (context as Activity).finish()
            // updateSkuVisibility may restyle rows and set currentSkuInfo. The clicked row's
            // highlight and product are forced after it, so the clicked row wins over whatever
            // that call chose.
            R.id.ll_btn_top -> {
                bottomSelected = false
                updateSkuVisibility(llTop)
                selectMonthPlan()
                currentSkuInfo = if (BillingManager.isFreeMode) BillingManager.yearlyProduct else BillingManager.monthlyProduct
                StatisticsReporter.logEvent("iab_gp_show",
                    "click",
                    BillingManager.layoutStyle.toString(),
                    "enter",
                    enter.toString(),
                    "packetName",
                    currentSkuInfo?.sku ?: "null",
                    "ageBannerStyle",
                    ScannerPrefs.subscriptionBannerStyle.toString(),
                )
            }

            R.id.ll_btn_bottom -> {
                bottomSelected = true
                updateSkuVisibility(llBottom)
                selectYearPlan()
                currentSkuInfo = if (BillingManager.isFreeMode) BillingManager.monthlyProduct else BillingManager.yearlyProduct
                StatisticsReporter.logEvent("iab_gp_show",
                    "click",
                    BillingManager.layoutStyle.toString(),
                    "enter",
                    enter.toString(),
                    "packetName",
                    currentSkuInfo?.sku ?: "null",
                    "ageBannerStyle",
                    ScannerPrefs.subscriptionBannerStyle.toString(),
                )
            }

            // Checkbox taps are forwarded to their rows, so they share the row's styling, product
            // choice and logging.
            R.id.cb_month -> {
                llTop?.performClick()
            }

            R.id.cb_year -> {
                llBottom?.performClick()
            }

            R.id.ll_buy -> {
                // Falls back to the same default as onFinishInflate when no product has been
                // chosen yet.
                var skuInfo = currentSkuInfo
                if (skuInfo == null) skuInfo = if (BillingManager.isFreeMode) BillingManager.monthlyProduct else BillingManager.yearlyProduct
                buy(skuInfo.sku, skuInfo.priceType)
            }

            R.id.tv_check_privacy -> {
                AdManager.openPrivacyPage(context)
            }

            R.id.tv_check_member_agreement -> {
                AdManager.openManual(context)
            }
        }
    }

    /**
     * Highlights the bottom row by checking yearCheck, giving the bottom texts the check colors
     * and the top texts the normal colors, and swapping the row backgrounds. Both rows use the
     * same two dimens, so only colors and backgrounds mark the choice.
     */
    private fun selectYearPlan() {
        val titleNormalSize = resources.getDimensionPixelSize(R.dimen.billing_title_text_size).toFloat()
        val descNormalSize = resources.getDimensionPixelSize(R.dimen.billing_desp_text_size).toFloat()

        yearCheck?.isChecked = true
        monthCheck?.isChecked = false
        titleBottom?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_title_gray))
        titleBottom?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleNormalSize)
        despBottom?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
        despBottom?.setTextSize(TypedValue.COMPLEX_UNIT_PX, descNormalSize)

        titleTop?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_title_gray))
        titleTop?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleNormalSize)
        despTop?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_desp_gray))
        despTop?.setTextSize(TypedValue.COMPLEX_UNIT_PX, descNormalSize)

        llTop?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_un_selected)
        llBottom?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected)
    }

    /**
     * Mirror of selectYearPlan for the top row, checking monthCheck. In free mode the top row
     * holds the yearly product.
     */
    private fun selectMonthPlan() {
        val titleCheckSize = resources.getDimensionPixelSize(R.dimen.billing_title_text_size).toFloat()
        val descCheckSize = resources.getDimensionPixelSize(R.dimen.billing_desp_text_size).toFloat()

        monthCheck?.isChecked = true
        yearCheck?.isChecked = false
        titleTop?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_title_gray))
        titleTop?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleCheckSize)
        despTop?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
        despTop?.setTextSize(TypedValue.COMPLEX_UNIT_PX, descCheckSize)

        titleBottom?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_title_gray))
        titleBottom?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleCheckSize)
        despBottom?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_desp_gray))
        despBottom?.setTextSize(TypedValue.COMPLEX_UNIT_PX, descCheckSize)

        llTop?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected)
        llBottom?.background = ContextCompat.getDrawable(context, R.drawable.premium_check_box_un_selected)
    }
}
