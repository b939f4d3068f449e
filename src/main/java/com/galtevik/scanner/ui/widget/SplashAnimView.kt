/*
 * Runs a splash guide of full-width pages and a row of navigation dots, with a Continue button
 * that steps through the pages. Two MediaView children take turns: the visible one is currentView,
 * the other is nextView, and each page change swaps them and crossfades with fadeAnimator.
 * showPage is the single path for page changes; start, the Continue click and each view's
 * completion callback all go through it, and it also updates the dots and tells animListener.
 * Callers must call start only after inflation has finished, and call finish to end the animation
 * and release both views.
 */
package com.galtevik.scanner.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.android.absbase.AppContext
import com.android.absbase.utils.DensityUtils
import com.android.absbase.utils.ResourceHelper
import com.galtevik.scanner.R
import com.galtevik.scanner.utils.ScreenUtils

class SplashAnimView @JvmOverloads constructor(context: Context, set: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, set, defStyleAttr), View.OnClickListener {

    private val className: String = SplashAnimView::class.java.name
    private val videoView1 by lazy {
        findViewById<MediaView>(R.id.video_view_1)
    }
    private val videoView2 by lazy {
        findViewById<MediaView>(R.id.video_view_2)
    }
    private val navDotLayout: ViewGroup by lazy { findViewById<ViewGroup>(R.id.nav_dot_layout) }
    private val continueLayout by lazy { findViewById<ViewGroup>(R.id.btn_continue_layout) }
    private var currentView: MediaView? = null
    private var nextView: MediaView? = null
    /**
     * Each outer list entry is one page; the inner array holds the items played in order on that
     * page, each page holding exactly one here.
     */
    private val banners = listOf(
        arrayOf(
            Info(
                2, "", R.drawable.boot_guide_banner_01, false,
                ResourceHelper.getString(R.string.title_boot_guide_banner_01)
            )
        ),
        arrayOf(
            Info(
                2, "", R.drawable.boot_guide_banner_02, false,
                ResourceHelper.getString(R.string.title_boot_guide_banner_02)
            )
        ),
        arrayOf(
            Info(
                2, "", R.drawable.boot_guide_banner_03, false,
                ResourceHelper.getString(R.string.title_boot_guide_banner_03)
            )
        )
    )
    /**
     * Holds (page, item) of what is showing; -1 means nothing is shown yet, so the first showPage
     * always counts as a page change.
     */
    private var currentPosition = Pair(-1, -1)
    private var selectedDotRes = R.drawable.shape_splash_dot_select_bg
    private var normalDotRes = R.drawable.shape_splash_dot_normal_bg
    private var dotMargin: Int = DensityUtils.dp2px(AppContext.getContext(), 10f)
    private var dotWidth: Int =
        ResourceHelper.getDimension(R.dimen.item_details_banner_nav_dot_width1).toInt()
    private var dotHeight: Int =
        ResourceHelper.getDimension(R.dimen.item_details_banner_nav_dot_height1).toInt()
    private var selectedDotWidth =
        ResourceHelper.getDimension(R.dimen.item_details_banner_nav_dot_width2).toInt()
    /**
     * Last page index passed to selectDot, used to reset the previous dot; -1 before the first
     * selection.
     */
    private var currentIndex = -1
    private val fadeAnimator =
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1000L
            addUpdateListener {

                // The animated value goes from 0 to 1, fading the outgoing view (nextView after
                // the swap) out and the incoming currentView in. The incoming view also slides
                // left from half a screen width to 0; at 0.5 it sits a quarter screen width to the
                // right.
                val value = it?.animatedValue as? Float
                value?.let {
                    nextView?.alpha = 1 - value
                    currentView?.alpha = value
                    currentView?.translationX = ((ScreenUtils.getScreenWidth() / 2) * (1 - value))
                }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // The outgoing view is stopped only once the crossfade is over, so it stays
                    // visible while fading.
                    nextView?.stop()
                }

                override fun onAnimationStart(animation: Animator?) {
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

            })
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        continueLayout.setOnClickListener(this)


        arrayOf(videoView1, videoView2).forEach { view ->
            view.viewTreeObserver?.addOnPreDrawListener(object :
                ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Runs once per view, on its first draw pass.
                    view.viewTreeObserver?.removeOnPreDrawListener(this)
                    val viewWidth = view.width
                    // When the width is 0 nothing is resized, and because the listener is already
                    // removed it will not retry.
                    if (viewWidth != 0) {
                        // Keep a 1080x1920 aspect ratio
                        val viewHeight = (viewWidth.toFloat() * 1920f / 1080f)
                        view.layoutParams.height = viewHeight.toInt()
                        view.requestLayout()
                    }
                    // Returning false cancels this draw pass so the new height is applied before
                    // anything is drawn.
                    return false
                }

            })
        }
        buildNavDots()
    }

    private fun showPage(position: Int, index: Int) {
        // Out-of-range page or item indexes are ignored. Because each page holds a single item,
        // the completion callback's index + 1 finds nothing and the last frame stays.
        banners.getOrNull(position)?.getOrNull(index)?.let { info ->
            if (position != currentPosition.first) {
                animListener?.onPageSelected(position)
                // On the first page the views are only assigned, with no crossfade. Later page
                // changes swap the two views and bring the new current one to the front before
                // fading.
                if (currentView == null) {
                    currentView = videoView1
                    nextView = videoView2
                } else {
                    currentView =
                        nextView.also {
                            nextView = currentView
                        }
                    currentView?.bringToFront()
                    fadeAnimator.start()
                }
            }
            currentPosition = Pair(position, index)
            // The listener is replaced on every call, so only the view now current advances the
            // item when playback completes.
            currentView?.setListener(object : MediaView.SimpleListener() {
                override fun onCompletion(mp: MediaPlayer?) {
                    showPage(currentPosition.first, currentPosition.second + 1)
                }
            })
            // Type 2 shows a drawable through setDefaultImage; any other type plays the asset file
            // at path.
            if (info.type == 2) {
                setupDefaultImage(info.resId, info.loop, info.title)
            } else {
                setupAssetVideo(info.path, info.loop, info.title)
            }
            selectDot(position)
        }
    }

    private fun buildNavDots() {
        navDotLayout.removeAllViews()
        banners.forEachIndexed { index, _ ->
            if (banners.size > 1) {
                val imgView = ImageView(context)
                imgView.setImageResource(if (index == 0) selectedDotRes else normalDotRes)
                val lp = LinearLayout.LayoutParams(if (index == 0) selectedDotWidth else dotWidth, dotHeight)
                lp.setMargins(dotMargin, 0, 0, 0)
                imgView.layoutParams = lp
                navDotLayout.addView(imgView)
            }
        }
    }

    private fun selectDot(index: Int) {
        val count = navDotLayout.childCount
        // The modulo keeps the dot index inside the child count. For example, page 1 with 3 dots
        // selects dot 1.
        val idx = (index % count)
        (navDotLayout.getChildAt(idx) as? ImageView)?.setImageResource(selectedDotRes)
        // On the first call this is -1, and getChildAt returns null for it, so no dot is reset.
        val lastIdx = currentIndex % count
        (navDotLayout.getChildAt(lastIdx) as? ImageView)?.setImageResource(normalDotRes)
        currentIndex = index
        // Every dot is resized each time, so only the selected one keeps the wider width.
        for (i in 0 until count) {
            val w = if (i == idx) selectedDotWidth else dotWidth
            navDotLayout.getChildAt(i)?.let { setViewSize(it, w, dotHeight) }
        }
    }

    private fun setViewSize(view: View, width: Int, height: Int) {
        val layoutParams = view.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        view.layoutParams = layoutParams
    }

    private fun setupAssetVideo(path: String, loop: Boolean, title: String) {
        currentView?.isLooping = loop
        currentView?.setAssetDataSource(path)
        currentView?.titleText = title
        currentView?.play()
    }

    private fun setupDefaultImage(resId: Int, loop: Boolean, title: String) {
        currentView?.isLooping = loop
        currentView?.setDefaultImage(resId)
        currentView?.titleText = title
        currentView?.play()
    }


    var animListener: AnimListener? = null

    data class Info(
        val type: Int,
        val path: String,
        val resId: Int,
        val loop: Boolean,
        val title: String
    )

    interface AnimListener {
        fun onStart()
        fun onPageSelected(position: Int)
        fun onFinish()
    }

    fun start() {
        animListener?.onStart()
        showPage(0, 0)
    }

    fun finish() {
        animListener?.onFinish()
        // end() jumps the crossfade to its final value, which also triggers onAnimationEnd and
        // stops the outgoing view.
        fadeAnimator.end()
        arrayOf(videoView1, videoView2).forEach {
            it.release()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_continue_layout -> {
                val next = currentPosition.first + 1
                // On the last page (position 2 of 3), next equals the page count, so the click
                // finishes instead.
                if (next < banners.size) {
                    showPage(next, 0)
                } else {
                    finish()
                }
            }
        }
    }
}
