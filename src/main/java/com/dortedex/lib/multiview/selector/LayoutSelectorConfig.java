/*
 * An immutable set of arguments sent as a Parcelable, so it can travel in a Bundle and be rebuilt
 * after recreation. writeToParcel and the Parcel constructor must use the same field order: the
 * layout first, then five ints, then the boolean stored as an int. A new field must go into the
 * same place in both, or every later read takes the wrong value.
 */
package com.dortedex.lib.multiview.selector;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortedex.lib.multiview.MultiviewLayoutConfig;

/**
 * Arguments of a LayoutSelectorFragment: the layout to start from, the grid size and selection
 * limit (counted in portrait), the box colour and the toolbar look.
 */
public class LayoutSelectorConfig implements Parcelable {
    private final MultiviewLayoutConfig initialLayout;
    private final int maxColumnsPortraitCount;
    private final int maxRowsPortraitCount;
    private final int maxSelectionCount;
    private final int itemColor;
    private final int toolbarBackgroundResourceId;
    private final boolean displayToolbar;

    public LayoutSelectorConfig(MultiviewLayoutConfig initialLayout, int maxColumnsPortraitCount,
            int maxRowsPortraitCount, int maxSelectionCount, int itemColor,
            int toolbarBackgroundResourceId, boolean displayToolbar) {
        this.initialLayout = initialLayout;
        this.maxColumnsPortraitCount = maxColumnsPortraitCount;
        this.maxRowsPortraitCount = maxRowsPortraitCount;
        this.maxSelectionCount = maxSelectionCount;
        this.itemColor = itemColor;
        this.toolbarBackgroundResourceId = toolbarBackgroundResourceId;
        this.displayToolbar = displayToolbar;
    }

    /**
     * Java evaluates arguments left to right, so each readInt here lands on the constructor
     * parameter in the position that writeToParcel wrote it.
     */
    protected LayoutSelectorConfig(Parcel in) {
        this((MultiviewLayoutConfig) in.readParcelable(MultiviewLayoutConfig.class.getClassLoader()),
                in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt() != 0);
    }

    public MultiviewLayoutConfig getInitialLayout() {
        return initialLayout;
    }

    public int getMaxColumnsPortraitCount() {
        return maxColumnsPortraitCount;
    }

    public int getMaxRowsPortraitCount() {
        return maxRowsPortraitCount;
    }

    public int getMaxSelectionCount() {
        return maxSelectionCount;
    }

    public int getItemColor() {
        return itemColor;
    }

    public int toolbarBackgroundResourceId() {
        return toolbarBackgroundResourceId;
    }

    public boolean shouldDisplayToolbar() {
        return displayToolbar;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is written as a nested Parcelable and read back with MultiviewLayoutConfig's
        // class loader.
        dest.writeParcelable(initialLayout, flags);
        dest.writeInt(maxColumnsPortraitCount);
        dest.writeInt(maxRowsPortraitCount);
        dest.writeInt(maxSelectionCount);
        dest.writeInt(itemColor);
        dest.writeInt(toolbarBackgroundResourceId);
        // true is stored as 1, and the Parcel constructor reads any non-zero value back as true.
        dest.writeInt(displayToolbar ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract needs this exact static field name so Android can rebuild instances
     * and arrays of them.
     */
    public static final Creator<LayoutSelectorConfig> CREATOR = new Creator<LayoutSelectorConfig>() {
        @Override
        public LayoutSelectorConfig createFromParcel(Parcel in) {
            return new LayoutSelectorConfig(in);
        }

        @Override
        public LayoutSelectorConfig[] newArray(int size) {
            return new LayoutSelectorConfig[size];
        }
    };
}
