package com.dortedex.avhs.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

/**
 * Bottom toolbar whose visible menu items are shown as actions up to a limit; the rest go to the
 * overflow menu.
 */
public class DynamicToolbar extends Toolbar {

    public DynamicToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call again after items are shown or hidden, so the limit counts only visible items.
     */
    public void show(int maxItems) {
        Menu menu = getMenu();
        int shown = 0;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                item.setShowAsAction(shown++ < maxItems ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
    }
}
