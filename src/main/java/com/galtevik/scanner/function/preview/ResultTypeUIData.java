/*
 * Holds the display attributes of one result type: an icon id, a name resource id, start and end
 * colors, and whether the icon has a background. Instances compare and hash by these five values,
 * so two built from the same arguments act as the same map key.
 */
package com.galtevik.scanner.function.preview;

import com.android.absbase.utils.ResourceHelper;


public final class ResultTypeUIData {
    private final int startColor;
    private final int iconId;
    private final boolean iconHasBackground;
    private final int nameResId;
    private final int endColor;

    public ResultTypeUIData(int iconId, int nameResId, int startColor, int endColor, boolean iconHasBackground) {
        this.iconId = iconId;
        this.nameResId = nameResId;
        this.startColor = startColor;
        this.endColor = endColor;
        this.iconHasBackground = iconHasBackground;
    }

    public final int getStartColor() {
        return startColor;
    }

    public final boolean getIconHasBackground() {
        return iconHasBackground;
    }

    public final int getIconId() {
        return iconId;
    }

    public final int getEndColor() {
        return endColor;
    }

    private String name;

    /**
     * While name is null, the display name is looked up from nameResId through ResourceHelper at
     * call time.
     */
    public final String getName() {
        if (name == null) {
            return ResourceHelper.getString(nameResId);
        }
        return "";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        return other instanceof ResultTypeUIData
                && (this.iconId == ((ResultTypeUIData) other).iconId)
                && this.nameResId == ((ResultTypeUIData) other).nameResId
                && this.startColor == ((ResultTypeUIData) other).startColor
                && this.endColor == ((ResultTypeUIData) other).endColor
                && this.iconHasBackground == ((ResultTypeUIData) other).iconHasBackground;
    }

    @Override
    public int hashCode() {
        // Folds the same five fields that equals compares, with multiplier 31: iconId 1, nameResId
        // 2, colors 0 and false go 1, 33, 1023, 31713, 983103.
        int result = iconId;
        result = 31 * result + nameResId;
        result = 31 * result + startColor;
        result = 31 * result + endColor;
        result = 31 * result + (iconHasBackground ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ResultTypeUIData(iconId=" + iconId + ", nameResId=" + nameResId + ", startColor=" + startColor + ", endColor=" + endColor + ", iconHasBackground=" + iconHasBackground + ")";
    }
}
