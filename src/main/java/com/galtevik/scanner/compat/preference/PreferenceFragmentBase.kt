package com.galtevik.scanner.compat.preference

import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceManager
import android.preference.PreferenceScreen
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import com.galtevik.scanner.ui.BaseFragment

/**
 * A tab fragment that shows a framework PreferenceScreen in a list (android.R.id.list), so the
 * settings can sit in the main screen's pager.
 */
@Suppress("DEPRECATION")
abstract class PreferenceFragmentBase : BaseFragment() {
    private lateinit var preferenceManager: PreferenceManager

    val preferenceScreen: PreferenceScreen
        get() = preferenceManager.preferenceScreen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferenceManager = PreferenceManager(requireActivity(), REQUEST_CODE)
        preferenceManager.setOnPreferenceTreeClickListener { screen, preference -> onPreferenceTreeClick(screen, preference) }
    }

    fun addPreferencesFromResource(resId: Int) {
        val screen = preferenceManager.inflateFromResource(requireActivity(), resId, preferenceManager.preferenceScreen)
        preferenceManager.setPreferences(screen)
    }

    open fun onPreferenceTreeClick(preferenceScreen: PreferenceScreen?, preference: Preference?): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        val list = ListView(inflater.context).apply { id = android.R.id.list }
        root.addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        preferenceScreen.bind(list)
        return root
    }

    companion object {
        private const val REQUEST_CODE = 100
    }
}
