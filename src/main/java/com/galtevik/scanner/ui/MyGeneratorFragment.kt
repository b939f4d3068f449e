/*
 * Shows the generator tab as a single centred text view with the tab's name, built in code without
 * a layout file.
 */
package com.galtevik.scanner.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galtevik.scanner.R

/** The tab of the user's own codes. */
class MyGeneratorFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setText(R.string.tab_name_my_generator)
        }
    }
}
