/*
 * Reads the history scan item's left and top margin dimensions once, when the class initializes,
 * and hands them out as ints through static getters.
 */
package com.galtevik.scanner.function.history;

import com.android.absbase.utils.ResourceHelper;
import com.galtevik.scanner.R;


public final class HistoryItemMargins {
    private static final int marginLeft = (int) ResourceHelper.getDimension(R.dimen.history_list_scan_item_margin_left);
    private static final int marginTop = (int) ResourceHelper.getDimension(R.dimen.history_list_scan_item_margin_top);

    public static final int getMarginLeft() {
        return marginLeft;
    }

    public static final int getMarginTop() {
        return marginTop;
    }
}
