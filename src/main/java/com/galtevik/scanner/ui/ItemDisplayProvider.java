package com.galtevik.scanner.ui;

import android.content.Context;

import kotlin.Metadata;

/**
 * Implementations supply an item's text plus its enabled and visible flags.
 */
@Metadata
public interface ItemDisplayProvider {
    String getDisplayText(Context context);

    boolean isEnabled();

    boolean isVisible();
}
