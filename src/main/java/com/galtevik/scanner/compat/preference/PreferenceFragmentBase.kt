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

    lateinit var preferenceScreen: PreferenceScreen
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferenceManager = PreferenceManager(requireActivity(), REQUEST_CODE)
        // The tree-click hook of PreferenceManager is not public API: it is set by reflection.
        val listener = PreferenceManager.OnPreferenceTreeClickListener { screen, preference -> onPreferenceTreeClick(screen, preference) }
        PreferenceManager::class.java.getDeclaredMethod("setOnPreferenceTreeClickListener", PreferenceManager.OnPreferenceTreeClickListener::class.java)
            .apply { isAccessible = true }.invoke(preferenceManager, listener)
    }

    fun addPreferencesFromResource(resId: Int) {
        preferenceScreen = preferenceManager.inflateFromResource(requireActivity(), resId, null)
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
