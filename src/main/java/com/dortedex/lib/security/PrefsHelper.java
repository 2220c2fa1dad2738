/*
 * Subclasses read and write through the protected prefs. MODE_PRIVATE keeps the file to this app,
 * and the same name always opens the same file.
 */
package com.dortedex.lib.security;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the app's preference helpers: one private SharedPreferences file per name.
 */
public class PrefsHelper {

    protected final SharedPreferences prefs;

    public PrefsHelper(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Removes every value; written to disk in the background. */
    public void clearAsync() {
        // apply() returns at once. Reads through prefs see the change before the disk write has
        // finished.
        prefs.edit().clear().apply();
    }

    /** Removes one value; written to disk in the background. */
    public void removeAsync(String key) {
        prefs.edit().remove(key).apply();
    }
}
