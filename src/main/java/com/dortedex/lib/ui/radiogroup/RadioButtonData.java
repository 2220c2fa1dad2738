/*
 * Immutable value whose title and initial checked state are fixed at construction. A null title is
 * stored as given.
 */
package com.dortedex.lib.ui.radiogroup;

/**
 * One choice of a radio-group dialog: its title and whether it starts checked.
 */
public class RadioButtonData {
    private final String title;
    private final boolean checked;

    public RadioButtonData(String title, boolean checked) {
        this.title = title;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }
}
