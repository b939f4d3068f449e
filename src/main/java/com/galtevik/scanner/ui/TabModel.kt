/*
 * Holds the tab list and the selected tab in one shared object. Each Tab pairs a label and icon
 * resource with a fragment class name; the history tab also carries argument flags in its bundle.
 * setCurrentTab updates the selection and tells the registered listeners. getTabForPosition maps
 * pager positions to tabs, mirrored for right-to-left locales. Every tab starts out visible.
 */
package com.galtevik.scanner.ui

import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.galtevik.scanner.R
import java.util.Arrays
import java.util.Locale

object TabModel {

    /**
     * Counts the enum entries, four as declared.
     */
    val tabCount: Int
        get() = Tab.values().size

    /**
     * Only HISTORY is given a bundle; the others keep null.
     */
    enum class Tab(val labelResId: Int,
                   val iconResId: Int,
                   fragmentClass: Class<*>,
                   val bundle: Bundle? = null) {

        CAPTURE(R.string.tab_name_scan,
                R.drawable.tab_icon_scan, ScanFragment::class.java),

        HISTORY(R.string.tab_name_history,
                R.drawable.tab_icon_history,
                HistoryFragment::class.java
        ,Bundle()),

        SHARE(R.string.tab_name_my_generator,
              R.drawable.tab_icon_category, MyGeneratorFragment::class.java),

        SETTING(R.string.tab_name_setting,
                R.drawable.tab_icon_setting, PreferencesFragment::class.java);

        /**
         * Stored as the class name string rather than the class itself.
         */
        val fragmentClassName: String
        /**
         * Mutable and shared app-wide, since each enum entry is a single instance.
         */
        var drawable: Drawable? = null

        init {
            // Matched by label resource, so only HISTORY fills its bundle; the ?. calls do nothing
            // when the bundle is null.
            if (labelResId == R.string.tab_name_history) {
                bundle?.putIntegerArrayList("hf_ehit_dkkdkkf", arrayListOf(0,1))
                bundle?.putBoolean("hf_ehst_jekdkf",true)
            }
            fragmentClassName = fragmentClass.name
        }
    }

    private val tabChangeListeners = ArrayList<TabChangeListener>()

    private val visibilityListeners = ArrayList<VisibilityListener>()

    fun addTabChangeListener(listener: TabChangeListener) {
        // A listener that is already present by equals is not added twice.
        if (!tabChangeListeners.contains(listener)) tabChangeListeners.add(listener)
    }

    fun removeTabChangeListener(listener: TabChangeListener) {
        tabChangeListeners.remove(listener)
    }

    fun isTabVisible(tab: Tab): Boolean {
        return tabVisibility[tab.ordinal]
    }

    /**
     * Indexed by Tab.ordinal, so its order follows the enum declaration.
     */
    private val tabVisibility = BooleanArray(Tab.values().size)
    private var currentTab = Tab.CAPTURE

    init {
        // Initialize all of them to be visible
        Arrays.fill(tabVisibility, true)
    }

    fun getCurrentTab(): Tab {
        return currentTab
    }

    fun setCurrentTab(tab: Tab) {
        val previousTab = getCurrentTab()
        // Selecting the current tab again notifies nobody.
        if (previousTab != tab) {
            currentTab = tab
            // Tab listeners hear every change first; visibility listeners hear only when the old
            // and new tab differ in visibility, and they get the new tab's value.
            tabChangeListeners.forEach {
                it.onTabChanged(previousTab, tab)
            }
            val previousVisibility = isTabVisible(previousTab)
            val newVisibility = isTabVisible(tab)
            if (previousVisibility != newVisibility) {
                visibilityListeners.forEach {
                    it.onVisibilityChanged(tab, newVisibility)
                }
            }
        }
    }

    fun getTabAt(index: Int): Tab {
        // An index outside 0 until tabCount throws ArrayIndexOutOfBoundsException.
        return Tab.values()[index]
    }

    fun getTabForPosition(position: Int): Tab {
        var position = position
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            // Mirrors the index for right-to-left locales: with four tabs, position 0 gives
            // SETTING and position 3 gives CAPTURE.
            position = tabCount - position - 1
        }
        return getTabAt(position)
    }

    interface TabChangeListener {
        fun onTabChanged(oldTab: Tab, newTab: Tab)
    }

    interface VisibilityListener {
        fun onVisibilityChanged(tab: Tab, visible: Boolean)
    }
}
