/*
 * Hosts framework preferences in a plain fragment. onCreate builds a PreferenceManager and routes
 * its tree clicks to onPreferenceTreeClick. A subclass then calls addPreferencesFromResource, and
 * onCreateView binds the resulting screen to a ListView. addPreferencesFromResource must therefore
 * run before onCreateView.
 */
package com.galtevik.scanner.compat.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.galtevik.scanner.ui.BaseFragment;

/**
 * A tab fragment that shows a framework PreferenceScreen in a list (android.R.id.list), so the
 * settings can sit in the main screen's pager. The screen is null until preferences are added.
 */
@SuppressWarnings("deprecation")
public abstract class PreferenceFragmentBase extends BaseFragment {
    private static final int REQUEST_CODE = 100;
    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;

    public PreferenceScreen getPreferenceScreen() {
        return preferenceScreen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new manager is made on each fragment creation from the hosting activity, so the screen
        // must be inflated again after that.
        preferenceManager = new PreferenceManager(requireActivity(), REQUEST_CODE);
        // The tree-click hook of PreferenceManager is not public API: it is set by reflection.
        PreferenceManager.OnPreferenceTreeClickListener listener = this::onPreferenceTreeClick;
        try {
            java.lang.reflect.Method set = PreferenceManager.class.getDeclaredMethod("setOnPreferenceTreeClickListener",
                    PreferenceManager.OnPreferenceTreeClickListener.class);
            set.setAccessible(true);
            set.invoke(preferenceManager, listener);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure ends fragment creation with an IllegalStateException that
            // carries the cause.
            throw new IllegalStateException(e);
        }
    }

    public void addPreferencesFromResource(int resId) {
        // Each call replaces the screen rather than adding to it, so only the last resource is
        // shown.
        preferenceScreen = preferenceManager.inflateFromResource(requireActivity(), resId, null);
    }

    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // By default a click is left unhandled. A subclass overrides this and returns true for
        // clicks it consumes.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        // A height of 0 with weight 1 lets the list take all of the column's remaining height.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        // Binding makes the screen's preferences the list's rows, which is why
        // addPreferencesFromResource must already have set preferenceScreen.
        preferenceScreen.bind(list);
        return root;
    }
}
