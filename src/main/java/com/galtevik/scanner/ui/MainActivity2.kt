/*
 * Runs the main screen's tab pager and keeps three things in step: the pager page, the highlighted
 * label in the tab bar and TabModel's current tab. A bar click or a swipe moves the pager, and its
 * page listener then updates TabModel and the highlight. A TabModel change made elsewhere moves
 * the pager through onTabChanged. Key presses go first to the pager's current fragment.
 */
package com.galtevik.scanner.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.galtevik.scanner.R

/** The main screen: the four tabs in a pager, with a tab bar below. */
class MainActivity2 : NoBarBaseActivity(), TabModel.TabChangeListener {
    private lateinit var pager: ViewPager
    private lateinit var adapter: TabPagerAdapter
    private lateinit var tabBar: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main2)
        pager = findViewById(R.id.main_pager)
        tabBar = findViewById(R.id.main_tab_bar)
        adapter = TabPagerAdapter(this, supportFragmentManager)
        pager.adapter = adapter
        // Adds one equal-width label per TabModel position, so bar child i and pager page i are
        // always the same tab.
        for (position in 0 until TabModel.tabCount) {
            val tab = TabModel.getTabForPosition(position)
            tabBar.addView(TextView(this).apply {
                setText(tab.labelResId)
                setCompoundDrawablesWithIntrinsicBounds(0, tab.iconResId, 0, 0)
                gravity = android.view.Gravity.CENTER
                setOnClickListener { pager.currentItem = position }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                TabModel.setCurrentTab(TabModel.getTabForPosition(position))
                markTab(position)
            }
        })
        TabModel.addTabChangeListener(this)
        val tab = intent.getIntExtra(EXTRA_TAB, -1)
        // An out-of-range extra, including the default -1, leaves the pager on page 0.
        if (tab in 0 until TabModel.tabCount) pager.currentItem = tab
        // Sets TabModel and the highlight directly for whichever page the pager starts on.
        TabModel.setCurrentTab(TabModel.getTabForPosition(pager.currentItem))
        markTab(pager.currentItem)
    }

    private fun markTab(position: Int) {
        for (i in 0 until tabBar.childCount) {
            (tabBar.getChildAt(i) as TextView).setTextColor(if (i == position) Color.rgb(0x15, 0x65, 0xC0) else Color.GRAY)
        }
    }

    override fun onTabChanged(oldTab: TabModel.Tab, newTab: TabModel.Tab) {
        // first throws if newTab has no position, so every tab TabModel can switch to must be in
        // its position list.
        val position = (0 until TabModel.tabCount).first { TabModel.getTabForPosition(it) == newTab }
        // The pager moves only when the page differs, which avoids a redundant page change, since
        // onPageSelected itself sets TabModel.
        if (pager.currentItem != position) pager.currentItem = position
    }

    /** Leaves the settings page for the scan tab. */
    fun closeTopMenu() {
        TabModel.setCurrentTab(TabModel.Tab.CAPTURE)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The current fragment sees the key first. The activity's default handling runs only when
        // the fragment returns false.
        return adapter.getPrimaryFragment().onKeyEvent(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // This pairs with the addTabChangeListener in onCreate, so a destroyed screen gets no more
        // tab changes.
        TabModel.removeTabChangeListener(this)
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_TAB = "tab"

        /** Opens the main screen on the given tab position (-1: the first); newTask for a non-activity context. */
        @JvmStatic
        fun launch(context: Context, newTask: Boolean, tab: Int) {
            val intent = Intent(context, MainActivity2::class.java).putExtra(EXTRA_TAB, tab)
            // Follows the same rule as AboutActivity.start, and the caller can also force a new
            // task.
            if (newTask || context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
