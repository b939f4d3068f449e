/*
 * Backs a ViewPager with one fragment per TabModel tab, each tagged with the tab's name in the
 * FragmentManager. During each update cycle, instantiateItem and destroyItem add, attach or detach
 * fragments inside one shared transaction, which finishUpdate commits at once and then clears.
 * setPrimaryItem switches the menu and user-visible hint so that only the current page has them
 * on. getFragment reuses a fragment from its cache or the manager before creating a new one.
 */
package com.galtevik.scanner.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter

/**
 * A PagerAdapter that keeps one fragment per tab and attaches or detaches it as pages come and go.
 */
class TabPagerAdapter(private val activity: Activity, private val fragmentManager: FragmentManager) : PagerAdapter() {

    /**
     * Holds the fragment for each tab, so getFragment returns the same instance on every call.
     */
    private var fragmentCache: MutableMap<TabModel.Tab, BaseFragment> = mutableMapOf()

    private var currentPrimaryItem: BaseFragment? = null
    private var currentTransaction: FragmentTransaction?=null

    override fun getCount() = TabModel.tabCount

    /**
     * Throws until setPrimaryItem has run at least once.
     */
    fun getPrimaryFragment() = currentPrimaryItem!!

    /**
     * Return the Fragment associated with a specified position.
     */
    fun getFragment(position: Int): BaseFragment {
        val tab = TabModel.getTabForPosition(position)
        fragmentCache[tab]?.let { return it }
        (fragmentManager.findFragmentByTag(tab.name) as? BaseFragment)?.let {
            fragmentCache[tab] = it
            return it
        }
        val fragment = Fragment.instantiate(activity, tab.fragmentClassName, tab.bundle) as BaseFragment
        fragmentCache[tab] = fragment
        // A newly created fragment gets the activity's intent
        if (fragment is IntentHandler) {
            // Only newly created fragments get the intent; cached or restored ones are returned
            // without it.
            fragment.handleIntent(activity.intent)
        }
        return fragment
    }

    override fun startUpdate(container: ViewGroup) {
        if (container.id == View.NO_ID) {
            // instantiateItem adds fragments using container.id, so a container without an id
            // cannot host them.
            throw IllegalStateException("ViewPager with adapter $this has no id")
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // One transaction is shared by every instantiate and destroy call until finishUpdate
        // commits it.
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction()
        }

        val tab = TabModel.getTabForPosition(position)
        var fragment: Fragment? = fragmentManager.findFragmentByTag(tab.name)

        if (fragment != null) {
            // A fragment that was detached earlier is attached again, which keeps its instance and
            // state.
            currentTransaction!!.attach(fragment)
        } else {
            fragment = getFragment(position)
            // The tag tab.name is what later findFragmentByTag calls use to find this fragment.
            currentTransaction!!.add(container.id, fragment, tab.name)
        }

        if (fragment !== currentPrimaryItem) {
            fragment.setMenuVisibility(false)
            fragment.setUserVisibleHint(false)
        }

        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction()
        }
        if (`object` is Fragment) {
            // Detaching keeps the fragment in the manager, so its instance and state survive until
            // it is attached again.
            currentTransaction?.detach(`object`)
        }
    }

    /**
     * Only the primary fragment has its menu and user visible hint turned on.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment = `object` as BaseFragment
        if (fragment !== currentPrimaryItem) {
            currentPrimaryItem?.setMenuVisibility(false)
            currentPrimaryItem?.setUserVisibleHint(false)
            currentPrimaryItem = fragment
            if (this.currentPrimaryItem != null) {
                this.currentPrimaryItem?.setMenuVisibility(true)
                this.currentPrimaryItem?.setUserVisibleHint(true)
            }

        }
    }

    override fun finishUpdate(container: ViewGroup) {
        // Commits at once, and without throwing when the activity state has already been saved;
        // the field is cleared so the next cycle starts a new transaction.
        currentTransaction?.commitNowAllowingStateLoss()
        currentTransaction = null
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return (`object` as Fragment).view === view
    }

}
