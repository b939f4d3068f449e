/*
 * Drives a two-row subscription plan picker built on BaseBillingLayout, with an auto-scrolling
 * banner strip, a carousel, and repeating light and arrow animations. onFinishInflate picks the
 * default product, binds the views, tags each row with its product SKU, and starts the animations
 * and the banner scroll. updateUI later replaces the placeholder texts with real prices and a
 * discount figure. Which row holds the yearly product and which the monthly one flips with
 * BillingManager's free mode, and the tags, default choice and click handlers all follow that same
 * mapping. The shared currentSkuInfo is what the buy area purchases.
 */
package com.galtevik.scanner.function.billing

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.Message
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.ResourceHelper
import com.android.absbase.utils.ScreenUtils
import com.huawei.compat.ui.BaseBillingLayout
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.ad.AdManager
import com.galtevik.scanner.banner.BannerAdapter
import com.galtevik.scanner.ui.widget.CarouselView
import com.milevio.StatisticsReporter
import kotlin.math.roundToInt

/**
 * The view is its own click listener; onClick tells the rows, check boxes, close, buy and legal
 * links apart by view id.
 */
class BillingView4 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseBillingLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * The two plan rows. Their tag holds the SKU set in initViews, and refreshButtons uses that
     * tag as the key into BillingManager's purchase and product-detail maps.
     */
    var llTop: LinearLayout? = null
    var llBottom: LinearLayout? = null
    var despTop: TextView? = null
    var despBottom: TextView? = null
    var mClose: TextView? = null
    /**
     * Light sweep animator. Its listener restarts the two fade animators on every start and
     * repeat, so all three are cancelled together on detach.
     */
    private var lightAnimator: ObjectAnimator? = null
    private var fadeOutAnimator: ObjectAnimator? = null
    private var fadeInAnimator: ObjectAnimator? = null
    private var arrowAnimator: ObjectAnimator? = null

    private var lightImage: ImageView? = null
    private var monthCheckBox: CheckBox? = null
    private var yearCheckBox: CheckBox? = null
    private var memberAgreement: TextView? = null
    private var privacyPre: TextView? = null
    var mArrow: ImageView? = null
    var titleTop: TextView? = null
    var titleBottom: TextView? = null
    private var bannerAdapter: BannerAdapter? = null
    private var carouselView: CarouselView? = null
    private var topPricePercent: TextView? = null
    private var topPricePercentSave: TextView? = null
    private var bottomPricePercent: TextView? = null
    private var bottomPricePercentSave: TextView? = null
    private var topSaveTip: ImageView? = null
    private var bottomSaveTip: ImageView? = null
    var mBottomTip: TextView? = null
    private var bottomSelected = true
    /**
     * Logged as the "enter" value of every row-click statistics event.
     */
    var enter: String? = null;

    /**
     * Savings percentage shown on the yearly row. It stays 0 until updateUI has a monthly price,
     * and selectTopPlan/selectBottomPlan print whatever value it holds when they run.
     */
    private var discountPercent = 0
    private var continueBuyButton: TextView? = null
    private var freeTipText: TextView? = null
    private var buyLayout: ConstraintLayout? = null

    private var checkPrivacy: TextView? = null
    private var bannerRecycler: RecyclerView? = null

    /**
     * Feature captions, paired by index with bannerDrawables inside BannerAdapter, so both lists
     * must keep the same order and length (five each). They are resolved once, when the view is
     * constructed.
     */
    private val featureTitles: ArrayList<String> = arrayListOf(
        ResourceHelper.getString(R.string.premium_new_qr_codes),
        ResourceHelper.getString(R.string.premium_new_barcodes),
        ResourceHelper.getString(R.string.premium_new_qr_generator),
        ResourceHelper.getString(R.string.premium_new_no_ads),
        ResourceHelper.getString(R.string.premium_new_unlimited_scans)
    )

    private val bannerDrawables: ArrayList<Int> = arrayListOf(
        R.drawable.premium_small_banner_01,
        R.drawable.premium_small_banner_02,
        R.drawable.premium_small_banner_03,
        R.drawable.premium_small_banner_04,
        R.drawable.premium_small_banner_05
    )

    /**
     * Runs once the XML children exist, so every findViewById below can resolve. The default
     * product is the one bound to the bottom row in either mode (monthly when free, yearly
     * otherwise). This matches initViews drawing the bottom row as selected. A currentSkuInfo that
     * is already set is kept.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        // 默认选择项
        if (currentSkuInfo == null) {
            currentSkuInfo = if (BillingManager.instance.isFreeMode) {
                BillingManager.instance.monthlyProduct
            } else {
                BillingManager.instance.yearlyProduct
            }
        }
        // 初始化UI组件
        initViews()

        setClickListeners()

        // Edits layout params in place without requestLayout; this takes effect because it runs
        // before the first layout pass.
        adjustMargins()

        initPrivacy()


    }

    /**
     * Underlines the two legal links. setFlags replaces all of the paint's flags, so anti-aliasing
     * is passed again alongside the underline flag.
     */
    fun initPrivacy() {
        checkPrivacy = findViewById(R.id.tv_check_privacy)
        memberAgreement = findViewById(R.id.tv_check_member_agreement)
        privacyPre = findViewById(R.id.tv_privacy_pre)
        checkPrivacy?.getPaint()?.setFlags(Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG);
        memberAgreement?.getPaint()?.setFlags(Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG);
        checkPrivacy?.setOnClickListener(this)
        memberAgreement?.setOnClickListener(this)
    }

    private fun initCarousel() {
        carouselView = findViewById(R.id.carouselView)
        // Only on screens taller than 680dp does the carousel get a fixed height from
        // billing_banner_height_adapter. The RelativeLayout params are built from scratch, so
        // margins or rules from the XML are dropped. Shorter screens keep the XML params.
        if (ScreenUtils.getScreenHeightDp() > 680) {
            val bannerHeight = ResourceHelper.getDimension(R.dimen.billing_banner_height_adapter).toInt()
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                bannerHeight
            )
            carouselView?.setLayoutParams(layoutParams)
        }

        carouselView?.start()
    }

    fun initViews() {

        bannerRecycler = findViewById(R.id.small_banner_rev)
        // Every banner item, the last one included, gets a right-side gap of
        // new_billing_scrollview_start pixels.
        bannerRecycler?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.right = resources.getDimensionPixelSize(R.dimen.new_billing_scrollview_start)
            }
        })
        bannerRecycler?.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))

        // The adapter receives both parallel lists; the handler message sent at the end of
        // initViews keeps this horizontal list moving.
        bannerAdapter = BannerAdapter(context, R.layout.item_small_banner, bannerDrawables, featureTitles)
        bannerRecycler?.setAdapter(bannerAdapter)

        llTop = findViewById(R.id.ll_btn_top)
        llBottom = findViewById(R.id.ll_btn_bottom)

        monthCheckBox = findViewById(R.id.cb_month)
        continueBuyButton = findViewById(R.id.btn_continue_buy)
        freeTipText = findViewById(R.id.btn_continue_buy_free_tip)
        buyLayout = findViewById(R.id.ll_buy)
        yearCheckBox = findViewById(R.id.cb_year)
        titleTop = findViewById(R.id.tv_top_title)
        titleBottom = findViewById(R.id.tv_bottom_title)
        despTop = findViewById(R.id.tv_top_desp)
        despBottom = findViewById(R.id.tv_bottom_desp)
        mArrow = findViewById(R.id.iv_arrow)
        mClose = findViewById(R.id.iv_close)
        lightImage = findViewById(R.id.iv_light)
        topSaveTip = findViewById(R.id.iv_top_save_tip)
        bottomSaveTip = findViewById(R.id.iv_bottom_save_tip)
        topPricePercent = findViewById(R.id.tv_price_percent_top)
        topPricePercentSave = findViewById(R.id.tv_price_percent_top_save)
        bottomPricePercent = findViewById(R.id.tv_price_percent_bottom)
        bottomPricePercentSave = findViewById(R.id.tv_price_percent_bottom_save)
        mBottomTip = findViewById(R.id.tv_bottom_tip)
        // Placeholder texts are built from maskValue, and updateUI later overwrites titles,
        // descriptions and the bottom tip with real prices. In paid mode the top row is monthly
        // and the bottom row yearly, with a per-month line and a savings badge. The free-mode
        // branch swaps the two rows and hides every savings view.
        if (!BillingManager.instance.isFreeMode) {
            titleTop?.setText(
                context.getString(
                    R.string.premium_new_one_month,
                    BillingManager.instance.maskValue
                )
            )
            despTop?.setVisibility(View.GONE)
            topSaveTip?.setVisibility(View.GONE)
            bottomSaveTip?.setVisibility(View.VISIBLE)
            despBottom?.setVisibility(View.VISIBLE)
            titleBottom?.setText(
                context.getString(
                    R.string.premium_new_one_year,
                    BillingManager.instance.maskValue
                )
            )
            despBottom?.setText(
                context.getString(
                    R.string.premium_new_per_month,
                    BillingManager.instance.maskValue
                )
            )
            topPricePercent?.setVisibility(View.GONE)
            topPricePercentSave?.setVisibility(View.GONE)
            bottomPricePercent?.setVisibility(View.VISIBLE)
            bottomPricePercentSave?.setVisibility(View.VISIBLE)

            mBottomTip?.setText(
                context.getString(
                    R.string.premium_b_gp_bottom_tip,
                    ResourceHelper.getString(R.string.iabilling_subscript_yearly),
                    BillingManager.instance.maskValue,
                    ResourceHelper.getString(R.string.iabilling_subscript_year),
                    BillingManager.instance.maskValue
                )
            )
        } else {
            titleTop?.setText(
                context.getString(
                    R.string.premium_new_one_year,
                    BillingManager.instance.maskValue
                )
            )
            despTop?.setText(
                context.getString(
                    R.string.premium_new_per_month,
                    BillingManager.instance.maskValue
                )
            )
            despTop?.setVisibility(View.VISIBLE)
            topSaveTip?.setVisibility(View.GONE)
            bottomSaveTip?.setVisibility(View.GONE)
            titleBottom?.setText(
                context.getString(
                    R.string.premium_new_one_month,
                    BillingManager.instance.maskValue
                )
            )
            despBottom?.setVisibility(View.GONE)
            topPricePercent?.setVisibility(View.GONE)
            topPricePercentSave?.setVisibility(View.GONE)
            bottomPricePercent?.setVisibility(View.GONE)
            bottomPricePercentSave?.setVisibility(View.GONE)
            mBottomTip?.setText(
                context.getString(
                    R.string.premium_b_gp_bottom_tip,
                    ResourceHelper.getString(R.string.iabilling_subscript_monthly),
                    BillingManager.instance.maskValue,
                    ResourceHelper.getString(R.string.iabilling_subscript_month),
                    BillingManager.instance.maskValue
                )
            )
        }

        // The bottom row starts highlighted, matching the default product from onFinishInflate;
        // refreshButtons can move the highlight for users who already subscribe.
        llBottom?.setBackground(ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected))
        mBottomTip = findViewById(R.id.tv_bottom_tip)
        // The separator appears only on screens exactly 1080 pixels wide and taller than 1920
        // pixels. For example, 1080x2340 shows it and 1080x1920 does not.
        if (ScreenUtils.getScreenWidth() == 1080 && ScreenUtils.getScreenHeight() > 1920) {
            (findViewById<View>(R.id.bottom_separate))?.setVisibility(View.VISIBLE)
        }
        // These SKU tags are what refreshButtons looks up. They must follow the same free-mode
        // mapping as the row texts above and the product choices in onClick.
        if (BillingManager.instance.isFreeMode) {
            llTop?.setTag(BillingManager.instance.yearlyProduct.sku)
            llBottom?.setTag(BillingManager.instance.monthlyProduct.sku)
        } else {
            llTop?.setTag(BillingManager.instance.monthlyProduct.sku)
            llBottom?.setTag(BillingManager.instance.yearlyProduct.sku)
        }
        // refreshButtons reads the tags set just above, so it must come after them. Each
        // sendEmptyMessage starts its own self-reposting loop, so calling initViews a second time
        // would run two loops and double the scroll speed.
        startArrowAnimation()
        initCarousel()
        startAnimations()
        refreshButtons(llBottom)
        scrollHandler.sendEmptyMessage(0)
    }

    /**
     * The light image sweeps horizontally from -146 + 30dp to the screen width minus
     * billing_1_buy_margin minus 438 pixels. Each sweep takes 3000 ms and restarts forever. In
     * every cycle it fades in over the first 300 ms and, through the 2700 ms start delay, fades
     * out over the last 300 ms, so the fade-out ends together with the sweep. The fade animators
     * are created after lightAnimator but before its start(), which is why the listener finds them
     * non-null.
     */
    private fun startAnimations() {
        lightAnimator =//光
            lightImage?.let { image ->
                ObjectAnimator.ofFloat(
                    image,
                    "translationX",
                    -146f + ScreenUtils.dp2px(30f),
                    ScreenUtils.getScreenWidth() - ResourceHelper.getDimension(R.dimen.billing_1_buy_margin) - 438f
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

                        // onAnimationStart fires only once, so each later cycle's fades are
                        // started from here.
                        override fun onAnimationRepeat(animation: Animator) {
                            super.onAnimationRepeat(animation)
                            fadeOutAnimator?.start()
                            fadeInAnimator?.start()
                        }
                    })
                }
            }
        fadeOutAnimator = lightImage?.let { image ->
            ObjectAnimator.ofFloat(image, "alpha", 1f, 0f).apply {
                duration = 300
                startDelay = 2700
            }
        }

        fadeInAnimator = lightImage?.let { image ->
            ObjectAnimator.ofFloat(image, "alpha", 0f, 1f).apply {
                duration = 300
            }
        }
        lightAnimator?.start()
    }

    /**
     * Below 600dp of screen height, the v_space1 spacer is removed and the buy area gets a 20dp
     * top margin. Otherwise only the privacy row gets a 10dp top margin. Both casts expect parents
     * whose params carry margins.
     */
    private fun adjustMargins() {
        if (ScreenUtils.getScreenHeightDp() < 600) {
            findViewById<View>(R.id.v_space1).setVisibility(View.GONE)
            (findViewById<View>(R.id.ll_buy).getLayoutParams() as ViewGroup.MarginLayoutParams?)?.topMargin =
                ScreenUtils.dp2px(20f)
        } else {
            (findViewById<LinearLayout>(R.id.ll_bottom_privacy).getLayoutParams() as ViewGroup.MarginLayoutParams?)?.topMargin =
                ScreenUtils.dp2px(10f)
        }

    }

    /**
     * Nudges the arrow 15 px right, back, 15 px left and back within 800 ms at constant speed. The
     * local animator is also stored in the field so onDetachedFromWindow can cancel it.
     */
    private fun startArrowAnimation() {
        val arrowAnimator = ObjectAnimator.ofFloat(mArrow, "translationX", 0f, 15f, 0f, -15f, 0f)
        this.arrowAnimator = arrowAnimator
        arrowAnimator.duration = 800
        arrowAnimator.interpolator = LinearInterpolator()
        arrowAnimator.start()
        arrowAnimator.repeatCount = ObjectAnimator.INFINITE
    }

    // The banner scroll and the endless animations end with the view.
    override fun onDetachedFromWindow() {
        scrollHandler.removeCallbacksAndMessages(null)
        listOf(lightAnimator, fadeOutAnimator, fadeInAnimator, arrowAnimator).forEach { it?.cancel() }
        super.onDetachedFromWindow()
    }

    // 设置点击事件监听
    fun setClickListeners() {
        // The ll_buy container acts as the purchase button. All six views route to onClick, while
        // the two legal links get their listener in initPrivacy.
        listOf(llTop, llBottom, monthCheckBox, yearCheckBox, mClose, buyLayout).forEach {
            it?.setOnClickListener(this)
        }
    }


    // 更新套餐选项UI
    private fun refreshButtons(viewO: LinearLayout?) {
        // Changes happen only when BillingManager reports a subscription; otherwise the rows keep
        // the state set by initViews or by the click handler. Each row whose SKU has an
        // auto-renewing purchase is hidden. The highlight goes to the top row when the bottom one
        // is hidden, and to the bottom row otherwise.
        if (!BillingManager.instance.isSubscribed) {
            return
        }
        var hide = false;
        var topHidden = false
        llBottom?.setVisibility(View.VISIBLE)
        llTop?.setVisibility(View.VISIBLE)
        var toogleBtn = viewO
        listOf(llBottom, llTop).forEach { btn ->
            val info = BillingManager.instance.billingInfoByKey[btn?.tag]
            if (info != null) {
                if (info?.purchaseData?.autoRenewing == true) {
                    //已经订阅
                    btn?.setVisibility(View.GONE)
                    if (btn == llTop) {
                        topHidden = true
                    } else if (btn == llBottom) {
                        hide = true
                    }


                }
            }

        }
        // When both rows are hidden, the top row is highlighted but toogleBtn stays the row passed
        // in, so the button text below is judged for that row.
        if (hide) {
            selectTopPlan()
        } else {
            selectBottomPlan()
        }


        // With only one row left, that row becomes the target and currentSkuInfo switches to its
        // product, using the same free-mode mapping as the tags in initViews. onClick assigns
        // currentSkuInfo again after this call, so a tap overrides this choice.
        if (!topHidden && hide == true) {
            toogleBtn = llTop;
            currentSkuInfo = if (BillingManager.instance.isFreeMode) {
                BillingManager.instance.yearlyProduct
            } else {
                BillingManager.instance.monthlyProduct
            }
        }
        if (topHidden && hide == false) {
            toogleBtn = llBottom;
            currentSkuInfo = if (BillingManager.instance.isFreeMode) {
                BillingManager.instance.monthlyProduct
            } else {
                BillingManager.instance.yearlyProduct
            }
        }



        // A purchase record for the target row's SKU gives the renew text. Otherwise, given
        // product details, the code checks whether any entry in billingItems has a longer period
        // than the target, with missing day counts treated as 0. A 365-day entry against a 30-day
        // target gives 365 > 30 and the gp_retain_try_for_free_test text. Only a 30-day entry
        // against a 365-day target leaves the filter empty and shows the upgrade text. Without
        // details the text is left unchanged.
        val info = BillingManager.instance.billingInfoByKey[toogleBtn?.tag]
        if (info != null) {
            continueBuyButton?.setText(ResourceHelper.getString(R.string.premium_start_renew))

        } else {
            val skuDetailNew = BillingManager.instance.productDetailByKey[toogleBtn?.tag]
            if (skuDetailNew != null) {
                //已经订阅别的套餐
                var billingItems = BillingManager.instance.billingItems?.filter {
                    var skuDetail = BillingManager.instance.productDetailByKey[it.sku]
                    var tscDays = 0
                    if (skuDetail?.subPeriodDays != null) {
                        tscDays = skuDetail?.subPeriodDays!!
                    }
                    var tdetailDays = 0
                    if (skuDetailNew?.subPeriodDays != null) {
                        tdetailDays = skuDetailNew?.subPeriodDays!!
                    }
                    tscDays > tdetailDays

                }
                if (billingItems != null && billingItems.size > 0) {
                    continueBuyButton?.setText(ResourceHelper.getString(R.string.gp_retain_try_for_free_test))

                } else {
                    continueBuyButton?.setText(ResourceHelper.getString(R.string.premium_start_upgrade))

                }

            }
        }
    }

    // 更新UI价格
    override fun updateUI() {
        // The discount compares unitPrice values. Monthly 1000 and yearly 600 give 600 / 1000 *
        // 100 = 60, so discountPercent becomes 100 - 60 = 40. A missing yearly price counts as 0
        // and gives 100, and a missing monthly price leaves the previous value.
        val isFreeMode = BillingManager.instance.isFreeMode
        // Runs first, so the highlight and button text are settled before prices change; llBottom
        // is always the target row passed from here.
        refreshButtons(llBottom)

        val monthlyProduct = BillingManager.instance.monthlyProduct
        val yearlyProduct = BillingManager.instance.yearlyProduct
        val monthlyDetail = monthlyProduct.skuDetail
        val yearlyDetail = yearlyProduct.skuDetail
        val monthlyPrice: Long? = monthlyDetail?.unitPrice
        val yearlyPrice: Long? = yearlyDetail?.unitPrice
        if (monthlyPrice != null) {
            var yearlyPercent: Float = (yearlyPrice?.toFloat() ?: 0f) / monthlyPrice * 100
            discountPercent = 100 - yearlyPercent.roundToInt()

        }

        // In free mode the bottom row is monthly and the top row yearly. The tip and bottom title
        // therefore use the monthly detail, while the top row shows the yearly price plus its
        // per-month figure. The tip format receives the short period label, the period price, the
        // long label and the daily price, in that order.
        if (isFreeMode) {
            monthlyDetail?.let {
                val periodUnit = it.getPeriodUnit()
                val shortLabel = it.getPeriodLabel(periodUnit, true)
                val longLabel = it.getPeriodLabel(periodUnit)
                val fullTipText =
                    context.getString(
                        R.string.premium_b_gp_bottom_tip,
                        shortLabel,
                        it.monthlyPrice,
                        longLabel,
                        it.dailyPrice
                    )
                mBottomTip?.setText(fullTipText)
            }
            titleBottom?.let { title ->
                monthlyDetail?.let {
                    title.setText(
                        context.getString(
                            R.string.premium_new_one_month,
                            it.monthlyPrice
                        )
                    )
                }

            }

            yearlyDetail?.let {
                titleTop?.setText(context.getString(R.string.premium_new_one_year, it.price))
                despTop?.setText(context.getString(R.string.premium_new_one_month, it.monthlyPrice))
            }
        } else {
            // Paid mode mirrors this: the yearly plan and the tip go on the bottom row, and the
            // monthly price goes on top.
            yearlyDetail?.let {
                titleBottom?.setText(context.getString(R.string.premium_new_one_year, it.price))
                val periodUnit = it.getPeriodUnit()
                val shortLabel = it.getPeriodLabel(periodUnit, true)
                val longLabel = it.getPeriodLabel(periodUnit)
                val fullTipText =
                    context.getString(
                        R.string.premium_b_gp_bottom_tip,
                        shortLabel,
                        it.yearlyPrice,
                        longLabel,
                        it.dailyPrice
                    )
                mBottomTip?.setText(fullTipText)

            }
            monthlyDetail?.let {
                titleTop?.setText(context.getString(R.string.premium_new_one_month, it.monthlyPrice))
            }

            yearlyDetail?.let {
                despBottom?.setText(context.getString(R.string.premium_new_one_month, it.monthlyPrice))
            }
        }
        // The percentage goes on the yearly row, which is the top row in free mode and the bottom
        // row otherwise; discountPercent 40 shows as "40%".
        if (BillingManager.instance.isFreeMode) {
            topPricePercent?.setText("" + discountPercent + "%")
        } else {
            bottomPricePercent?.setText("" + discountPercent + "%")
        }
    }

    // 处理点击事件
    override fun onClick(v: View?) {
        // A row tap first runs refreshButtons, then selectTopPlan/selectBottomPlan and the
        // currentSkuInfo assignment, so the tapped choice wins over whatever refreshButtons
        // picked. Each row tap also logs a statistics event with the chosen SKU.
        when (v?.id) {
            // Requires the view's context to be an Activity; any other context fails the cast.
            R.id.iv_close -> (context as Activity).finish()
            R.id.ll_btn_top -> {
                bottomSelected = false
                refreshButtons(llTop)
                selectTopPlan()
                currentSkuInfo = if (BillingManager.instance.isFreeMode) {
                    BillingManager.instance.yearlyProduct
                } else {
                    BillingManager.instance.monthlyProduct
                }

                // enter.toString() logs "null" when enter is unset, and a missing SKU is logged as
                // "null" as well.
                StatisticsReporter.logEvent(
                    "iab_gp_show",
                    "click", BillingManager.instance.layoutStyle.toString(),
                    "enter", enter.toString(),
                    "packetName", currentSkuInfo?.sku ?: "null",
                    "ageBannerStyle", ScannerPrefs.subscriptionBannerStyle.toString()
                )
            }

            R.id.ll_btn_bottom -> {
                bottomSelected = true
                refreshButtons(llBottom)
                selectBottomPlan()
                currentSkuInfo = if (BillingManager.instance.isFreeMode) {
                    BillingManager.instance.monthlyProduct
                } else {
                    BillingManager.instance.yearlyProduct
                }
                StatisticsReporter.logEvent(
                    "iab_gp_show",
                    "click", BillingManager.instance.layoutStyle.toString(),
                    "enter", enter.toString(),
                    "packetName", currentSkuInfo?.sku ?: "null",
                    "ageBannerStyle", ScannerPrefs.subscriptionBannerStyle.toString()
                )
            }

            // The check boxes forward to the rows, so both paths run the same selection and
            // logging. The month box maps to the top row and the year box to the bottom row in
            // both modes.
            R.id.cb_month -> {
                llTop?.performClick()
            }

            R.id.cb_year -> {
                llBottom?.performClick()
            }


            R.id.ll_buy -> {
                // Falls back to the bottom row's product, the same rule as onFinishInflate, when
                // nothing is selected. buy receives the SKU together with its price type.
                val skuInfo = currentSkuInfo ?: if (BillingManager.instance.isFreeMode) {
                    BillingManager.instance.monthlyProduct
                } else {
                    BillingManager.instance.yearlyProduct
                }
                buy(skuInfo.sku, skuInfo.priceType)
            }

            R.id.tv_check_privacy -> {//隐私声明
                AdManager.openPrivacyPage(context)
            }

            R.id.tv_check_member_agreement -> {//会员协议
                AdManager.openManual(context)
            }
        }
    }

    /**
     * Changes only the visuals of the bottom-row selection; callers set currentSkuInfo themselves.
     * The savings badge shows only in paid mode, where the bottom row is yearly, and uses the
     * discountPercent current at call time. Both rows get the same text sizes, so only colours,
     * check states and backgrounds mark the choice.
     */
    private fun selectBottomPlan() {
        topSaveTip?.setVisibility(View.GONE)
        topPricePercentSave?.setVisibility(View.GONE)
        topPricePercent?.setVisibility(View.GONE)
        if (!BillingManager.instance.isFreeMode) {
            bottomPricePercentSave?.setVisibility(View.VISIBLE)
            bottomSaveTip?.setVisibility(View.VISIBLE)
            bottomPricePercent?.setVisibility(View.VISIBLE)
            bottomPricePercent?.setText("" + discountPercent + "%")
        } else {
            bottomPricePercentSave?.setVisibility(View.GONE)
            bottomSaveTip?.setVisibility(View.GONE)
            bottomPricePercent?.setVisibility(View.GONE)
        }

        val normalTitleTextSize = resources.getDimensionPixelSize(R.dimen.billing_title_text_size).toFloat()
        val normalDespTextSize = resources.getDimensionPixelSize(R.dimen.billing_desp_text_size).toFloat()


        yearCheckBox?.setChecked(true)
        monthCheckBox?.setChecked(false)

        titleBottom?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_title_gray))
        titleBottom?.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTitleTextSize)
        despBottom?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
        despBottom?.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalDespTextSize)


        titleTop?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_title_gray))
        titleTop?.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTitleTextSize)
        despTop?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_desp_gray))
        despTop?.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalDespTextSize)

        llTop?.setBackground(ContextCompat.getDrawable(context, R.drawable.premium_check_box_un_selected))
        llBottom?.setBackground(ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected))
    }

    /**
     * Mirrors selectBottomPlan for the top row; here the savings badge shows only in free mode,
     * where the top row is yearly.
     */
    private fun selectTopPlan() {
        bottomPricePercent?.setVisibility(View.GONE)
        bottomPricePercentSave?.setVisibility(View.GONE)
        bottomSaveTip?.setVisibility(View.GONE)
        if (BillingManager.instance.isFreeMode) {
            topSaveTip?.setVisibility(View.VISIBLE)
            topPricePercentSave?.setVisibility(View.VISIBLE)
            topPricePercent?.setVisibility(View.VISIBLE)
            topPricePercent?.setText("" + discountPercent + "%")
        } else {
            topSaveTip?.setVisibility(View.GONE)
            topPricePercentSave?.setVisibility(View.GONE)
            topPricePercent?.setVisibility(View.GONE)
        }

        val normalTitleTextSize = resources.getDimensionPixelSize(R.dimen.billing_title_text_size).toFloat()
        val normalDespTextSize = resources.getDimensionPixelSize(R.dimen.billing_desp_text_size).toFloat()


        monthCheckBox?.setChecked(true)
        yearCheckBox?.setChecked(false)

        titleTop?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_title_gray))
        titleTop?.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTitleTextSize)
        despTop?.setTextColor(ContextCompat.getColor(context, R.color.premium_check_desp_gray))
        despTop?.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalDespTextSize)


        titleBottom?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_title_gray))
        titleBottom?.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTitleTextSize)
        despBottom?.setTextColor(ContextCompat.getColor(context, R.color.premium_normal_desp_gray))
        despBottom?.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalDespTextSize)

        llTop?.setBackground(ContextCompat.getDrawable(context, R.drawable.premium_check_box_selected))
        llBottom?.setBackground(ContextCompat.getDrawable(context, R.drawable.premium_check_box_un_selected))


    }

    /**
     * Created with the constructing thread's looper when the view is built, before onFinishInflate
     * sends the first message. Each message scrolls the banner list 3 px to the right and reposts
     * itself after 16 ms, about 187 px per second, until onDetachedFromWindow removes the pending
     * messages.
     */
    private val scrollHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 滚动一定的偏移量
            bannerRecycler?.scrollBy(3, 0)  //向右滚动3
            // 继续发送消息,实现无限循环滚动
            this.sendEmptyMessageDelayed(0, 16L)
        }
    }

}
