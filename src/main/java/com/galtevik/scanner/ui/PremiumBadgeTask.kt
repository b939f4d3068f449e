/*
 * Decorates one switch row in the settings list with a premium icon, for the row whose preference
 * key matches. It runs from a post on the list, after layout, and maps the adapter position of the
 * preference to the visible child view.
 */
package com.galtevik.scanner.ui

import android.preference.TwoStatePreference
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import com.galtevik.scanner.R

internal class PremiumBadgeTask(private val mListView: ListView, private val mFragment: PreferencesFragment, private val mKey: String) : Runnable {

    override fun run() {
        val ps = mFragment.preferenceScreen
        val count = mListView.count
        for (i in 0 until count) {
            val preference = ps.rootAdapter.getItem(i)
            if (preference is TwoStatePreference) {
                if (mKey == preference.getKey()) {
                    // Maps an adapter position to an on-screen child: position 5 with
                    // firstVisiblePosition 2 gives child 3. A row that is not on screen gives null
                    // and is left as it is.
                    val childView = mListView.getChildAt(i - mListView.firstVisiblePosition)
                    if (childView is ViewGroup) {
                        val childCount = childView.getChildCount()
                        // The icon is inserted before the last child only while the row has 3
                        // children; afterwards it has 4, so later runs skip it.
                        if (childCount == 3) {
                            val iv = ImageView(mFragment.context)
                            iv.setImageResource(R.drawable.icon_system_setting_premium)
                            val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            childView.addView(iv, childView.getChildCount() - 1, lp)
                        }
                    }
                    break
                }
            }
        }
    }
}
