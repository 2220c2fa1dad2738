/*
 * Holds four mutable counts that can be written to a Parcel, for example to survive recreation. An
 * orientation argument picks the portrait pair or the landscape pair. ORIENTATION_UNDEFINED and
 * ORIENTATION_SQUARE read the landscape values. Nothing checks that the counts are positive.
 */
package com.dortedex.lib.multiview;

import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Columns and rows of the multiview grid, kept separately for portrait and landscape; any
 * orientation other than portrait reads the landscape values.
 */
public class MultiviewLayoutConfig implements Parcelable {
    private int portraitColumns;
    private int portraitRows;
    private int landscapeColumns;
    private int landscapeRows;

    public MultiviewLayoutConfig(int portraitColumns, int portraitRows, int landscapeColumns, int landscapeRows) {
        this.portraitColumns = portraitColumns;
        this.portraitRows = portraitRows;
        this.landscapeColumns = landscapeColumns;
        this.landscapeRows = landscapeRows;
    }

    protected MultiviewLayoutConfig(Parcel in) {
        // The arguments are evaluated left to right, so the values are read in the order
        // writeToParcel writes them: portrait columns, portrait rows, landscape columns, landscape
        // rows. Changing one order without the other swaps the values.
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    public int getColumns(int orientation) {
        return orientation == Configuration.ORIENTATION_PORTRAIT ? portraitColumns : landscapeColumns;
    }

    public int getRows(int orientation) {
        return orientation == Configuration.ORIENTATION_PORTRAIT ? portraitRows : landscapeRows;
    }

    /**
     * Changes the instance in place; a copy already written to a Parcel keeps the old values.
     */
    public void setPortrait(int columns, int rows) {
        portraitColumns = columns;
        portraitRows = rows;
    }

    public void setLandscape(int columns, int rows) {
        landscapeColumns = columns;
        landscapeRows = rows;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(portraitColumns);
        dest.writeInt(portraitRows);
        dest.writeInt(landscapeColumns);
        dest.writeInt(landscapeRows);
    }

    @Override
    public int describeContents() {
        // 0 reports that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Required by Parcelable; it rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<MultiviewLayoutConfig> CREATOR = new Creator<MultiviewLayoutConfig>() {
        @Override
        public MultiviewLayoutConfig createFromParcel(Parcel in) {
            return new MultiviewLayoutConfig(in);
        }

        @Override
        public MultiviewLayoutConfig[] newArray(int size) {
            return new MultiviewLayoutConfig[size];
        }
    };
}
