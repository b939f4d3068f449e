/*
 * Contract for an item giving context-dependent text plus enabled and visible flags.
 */
package com.galtevik.scanner.ui;

import android.content.Context;


public interface ItemDisplayProvider {
    String getDisplayText(Context context);

    boolean isEnabled();

    boolean isVisible();
}
