/*
 * Builds the settings screen from a preference XML chosen by the vibrate flag and wires its rows
 * to actions: about, feedback, sign-in, premium purchase and a continuous-scanning switch that is
 * gated behind a subscription. onCreate collects the barcode-format switches and keeps them in
 * step through the shared-preference listener, which is registered there and removed in onDestroy.
 * onCreateView adds a title bar above the list, styles the list and posts a PremiumBadgeTask that
 * marks the locked switch row. BillingManager decides two things: whether the premium row is
 * removed, and whether continuous scanning is locked.
 */
package com.galtevik.scanner.ui

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.preference.EditTextPreference
import android.preference.Preference
import android.preference.PreferenceGroup
import android.preference.PreferenceScreen
import android.preference.TwoStatePreference
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.android.absbase.AppContext
import com.android.absbase.utils.DensityUtils
import com.android.absbase.utils.ResourceHelper
import com.hw.account.HWAccount
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.compat.preference.CustomSwitchPreference
import com.galtevik.scanner.compat.preference.PreferenceFragmentBase
import com.galtevik.scanner.function.billing.BillingManager
import com.milevio.StatisticsReporter
import com.support.feedback.FeedbackSender
import java.net.URI
import java.net.URISyntaxException

class PreferencesFragment : PreferenceFragmentBase(), SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener, ItemDisplayProvider {
    private var mSwitchPreferences: Array<TwoStatePreference?>? = null
    private var mListView: ListView? = null
    private var mPremiumPreference: Preference? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ScannerPrefs.isVibrateEnabled) {
            addPreferencesFromResource(R.xml.setting_preferences)
        } else {
            addPreferencesFromResource(R.xml.setting_preferences_sample)
        }
        // The chosen XML must already be loaded at this point, because every findPreference below
        // searches this screen.
        val screen = preferenceScreen
        // Until onDestroy, any change to a shared preference reruns syncDependentPreferences.
        screen.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        // Must run before syncDependentPreferences, which dereferences this array with !! and
        // would throw while it is still null.
        mSwitchPreferences = findTwoStatePreferences(
                screen,
                "preferences_decode_1D_product",
                "preferences_decode_1D_industrial",
                "preferences_decode_QR",
                "preferences_decode_Data_Matrix",
                "preferences_decode_Aztec",
                "preferences_decode_PDF417"
        )
        // Sets the initial enabled states, since the listener only fires on later changes.
        syncDependentPreferences()
        var preference: Preference? = screen.findPreference("preferences_feedback")
        if (preference != null) preference.onPreferenceClickListener = this
        preference = screen.findPreference("preferences_about")
        if (preference != null) preference.onPreferenceClickListener = this
        preference = screen.findPreference("preferences_sign_in")
        if (preference != null) preference.onPreferenceClickListener = this

        preference = screen.findPreference("preferences_continuous_scanning")
        if (preference != null) {
            preference.setOnPreferenceClickListener(this)
        }

        // Kept in a field so updatePremiumVisibility can remove this exact row later, including
        // from setUserVisibleHint.
        mPremiumPreference = screen.findPreference("preferences_premium")
        if (mPremiumPreference != null) {
            mPremiumPreference!!.setOnPreferenceClickListener(this)
            updatePremiumVisibility()
        }

        val preferenceSearchUrl = screen.findPreference("preferences_custom_product_search")
        if (preferenceSearchUrl is EditTextPreference) {
            // A rejected value is not stored: the validator shows an error dialog and returns
            // false.
            preferenceSearchUrl.onPreferenceChangeListener = UrlValueValidator()
        }
    }

    override fun onDestroy() {
        preferenceScreen.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    private inner class UrlValueValidator : Preference.OnPreferenceChangeListener {
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            val valid = isValidUrl(newValue)
            if (!valid) {
                // The dialog has no buttons and is only cancelable; the rejected text is discarded
                // either way.
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.msg_error)
                builder.setMessage(R.string.msg_invalid_value)

                builder.setCancelable(true)
                builder.show()
            }
            return valid
        }

        /**
         * Checks the URL template: with its %s, %t and %f placeholders removed it must parse as a
         * URI that has a scheme. Null and empty values are accepted.
         *
         * @return true if the URL template is accepted
         */
        private fun isValidUrl(newValue: Any?): Boolean {
            if (newValue == null) return true
            val uriTemplate = newValue.toString()
            if (uriTemplate.isEmpty()) return true
            // Removes %s and %t so the URI parser does not see them as bad percent escapes. For
            // example, abc:q=%s becomes abc:q= with scheme abc and is accepted, while q=%s becomes
            // q= with no scheme and is rejected.
            val withoutTextPlaceholders = Regex("%[st]").replace(uriTemplate, "")
            // %f is removed only when no hex digit follows it, so a real escape such as %f0 stays
            // and is parsed as part of the URI.
            val query = Regex("%f(?![0-9a-f])").replace(withoutTextPlaceholders, "")
            try {
                return URI(query).scheme != null
            } catch (e: URISyntaxException) {
                return false
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        rootView?.setBackgroundResource(R.color.default_background)
        // The root is passed only to get layout params; attachToRoot is false because the bar is
        // added by hand at index 0, above the list.
        val titleView = inflater.inflate(R.layout.include_top_menu, rootView as? ViewGroup, false)
        val tv = titleView.findViewById<TextView>(R.id.top_menu_title)
        tv.setText(R.string.tab_name_setting)
        val ivClose = titleView.findViewById<View>(R.id.top_menu_close)
        ivClose.setOnClickListener {
            // The close button does nothing unless the host activity is a MainActivity2.
            val activity = activity as? MainActivity2
            activity?.closeTopMenu()
        }
        (rootView as? ViewGroup)?.addView(titleView, 0)

        val listView = rootView?.findViewById<View>(android.R.id.list) as? ListView
        if (listView != null) {
            mListView = listView
            // Needs mListView set just above; the badge task is posted and only runs after the
            // list has laid out its rows.
            addBadgeToPreference("preferences_continuous_scanning")
            val resources = ResourceHelper.getResources()
            listView.divider = ColorDrawable(resources.getColor(R.color.setting_list_item_dividing))
            listView.dividerHeight = DensityUtils.dpToPx(1.0f)
            val padding = DensityUtils.dpToPx(20.0f)
            listView.setPadding(padding, 0, padding, 0)
        }
        return rootView
    }

    private fun updatePremiumVisibility() {
        // The premium row is removed only when billing is disabled and the user is not subscribed;
        // in every other case it stays.
        if (BillingManager.isBillingEnabled || BillingManager.isSubscribed) return
        val preferenceScreen = preferenceScreen
        if (preferenceScreen != null && preferenceScreen is PreferenceGroup) {
            preferenceScreen.removePreference(mPremiumPreference)
        }
    }

    // Adds the premium badge to the switch row with the given key while the feature is locked
    private fun addBadgeToPreference(key: String) {
        if (!isFeatureLocked) return
        // Posting delays the lookup until the list has created its row views; earlier, getChildAt
        // would find no row to decorate.
        mListView?.post(PremiumBadgeTask(mListView!!, this@PreferencesFragment, key))
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // When billing is enabled, updatePremiumVisibility would return at once anyway, so the
        // call is skipped.
        if (BillingManager.isBillingEnabled) return
        updatePremiumVisibility()
    }

    override fun onPreferenceTreeClick(preferenceScreen: PreferenceScreen?, preference: Preference?): Boolean {
        // Every tree click posts another badge task; PremiumBadgeTask adds the icon only while the
        // row has exactly 3 children, so a repeated run leaves the row unchanged.
        addBadgeToPreference("preferences_continuous_scanning")

        return super.onPreferenceTreeClick(preferenceScreen, preference)
    }

    override fun onPreferenceClick(preference: Preference?): Boolean {
        when (preference?.key) {
            "preferences_about" -> {
                // Uses the fragment's context while attached, and the application context
                // otherwise.
                AboutActivity.start(if (context != null) context!! else AppContext.getContext())
                return true
            }
            "preferences_premium" -> {
                BillingEntry.startBilling(if (context != null) context!! else AppContext.getContext(), "setting_premium")
                return true
            }
            "preferences_feedback" -> {
                val appName = AppContext.getContext().getString(R.string.app_name2)
                FeedbackSender.setSubject(appName)
                FeedbackSender.setRecipient("feedback@app.example")
                FeedbackSender.send(AppContext.getContext())
                return true
            }
            "preferences_continuous_scanning" -> {
                val isFeatureLocked = isFeatureLocked
                val preferenceScreen = preferenceScreen
                // The switch is found by scanning the root adapter instead of by findPreference,
                // and only a CustomSwitchPreference with this key counts.
                val listAdapter = preferenceScreen.rootAdapter
                var isOn = false
                for (i in 0 until listAdapter.count) {
                    val _pref = preferenceScreen.rootAdapter.getItem(i)
                    if (_pref is CustomSwitchPreference) {
                        if ("preferences_continuous_scanning" == _pref.getKey()) {
                            if (!isFeatureLocked) {
                                isOn = _pref.isChecked
                            } else {
                                // When locked, the click is undone by forcing the switch off
                                // before the purchase dialog opens.
                                _pref.setChecked(false)
                                isOn = false
                            }
                            break
                        }
                    }
                }

                if (isFeatureLocked) {
                    StatisticsReporter.logEvent("continuous_scanning_jump_subscribe", "show", "1")
                    BillingEntry.startBilling(if (context != null) context!! else AppContext.getContext(), "settings_continuous_scanning")
                } else {
                    // isOn stays false if no matching switch is found, which logs a switch-off
                    // event.
                    if (isOn) {
                        StatisticsReporter.logEvent("continuous_scanning_switch_on", "click", "1")
                    } else {
                        StatisticsReporter.logEvent("continuous_scanning_switch_off", "click", "1")
                    }
                }
            }
            "preferences_sign_in" -> {
                HWAccount.login(if (context != null) context!! else AppContext.getContext())
                return true
            }
            else -> return false
        }
        // The continuous-scanning branch does not return inside the when and reaches this false.
        return false
    }

    private val isFeatureLocked: Boolean
        get() = if (BillingManager.isBillingEnabled) {
            !BillingManager.isSubscribed
        } else false

    private fun findTwoStatePreferences(preferenceScreen: PreferenceScreen, vararg keys: String): Array<TwoStatePreference?> {
        // Unmatched keys leave null slots, so each index still lines up with its key.
        val preferences = arrayOfNulls<TwoStatePreference>(keys.size)
        val length = keys.size
        for (i in 0 until length) {
            val preference = preferenceScreen.findPreference(keys[i])
            if (preference is TwoStatePreference) {
                preferences[i] = preference
            }
        }

        return preferences
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        syncDependentPreferences()
    }

    /**
     * Example with six switches: if only QR is checked, checkedPrefs has size 1 and disable is
     * true, so QR is disabled and the other five stay enabled. If two or none are checked, all
     * switches are enabled.
     */
    private fun syncDependentPreferences() {
        // While at most one format is checked, the checked one can't be changed
        val checkedPrefs = ArrayList<TwoStatePreference>(mSwitchPreferences!!.size)
        for (pref in mSwitchPreferences!!) {
            if (pref != null && pref.isChecked) {
                checkedPrefs.add(pref)
            }
        }
        val disable = checkedPrefs.size <= 1
        for (pref in mSwitchPreferences!!) {
            // contains uses equals on the preference objects, so only the checked rows are
            // disabled.
            pref?.isEnabled = !disable || !checkedPrefs.contains(pref)
        }
    }

    override fun getDisplayText(context: Context): String {
        return context.resources.getString(R.string.tab_name_setting)
    }

    override fun isEnabled(): Boolean {
        return true
    }

    fun isItemVisible(): Boolean {
        return false
    }

    companion object {

    }
}
