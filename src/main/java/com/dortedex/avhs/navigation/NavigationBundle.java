/*
 * Describes a navigation target as an activity class, an extras Bundle and intent flags, and is
 * built through the nested Builder. newBuilder copies a bundle's values into a fresh Builder, so a
 * variant can be derived with more extras or different flags. A null class is allowed, and
 * NavigationHelper.startActivity treats it as a request to finish.
 */
package com.dortedex.avhs.navigation;

import android.app.Activity;
import android.os.Bundle;

import java.io.Serializable;

public class NavigationBundle {

    private final Class<? extends Activity> clazz;
    private final Bundle extras;
    private final int flags;

    public Class<? extends Activity> getClazz() {
        return clazz;
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * putAll copies the entries into the new Builder's own Bundle, so adding extras to a derived
     * route leaves this one unchanged.
     */
    public Builder newBuilder() {
        return new Builder()
                .setClass(clazz)
                .setFlags(flags)
                .addExtras(extras);
    }

    private NavigationBundle(Class<? extends Activity> clazz, Bundle extras, int flags) {
        this.clazz = clazz;
        this.extras = extras;
        this.flags = flags;
    }

    public static class Builder {
        private final Bundle extras;
        private Class<? extends Activity> clazz;
        private int flags;

        {
            extras = new Bundle();
        }

        public Builder setClass(Class<? extends Activity> clazz) {
            this.clazz = clazz;
            return this;
        }

        public Builder addExtras(Bundle extras) {
            this.extras.putAll(extras);
            return this;
        }

        public Builder addBooleanExtra(String name, boolean value) {
            extras.putBoolean(name, value);
            return this;
        }

        public Builder addSerializableExtra(String name, Serializable value) {
            extras.putSerializable(name, value);
            return this;
        }

        public Builder addStringExtra(String name, String value) {
            extras.putString(name, value);
            return this;
        }

        /**
         * This replaces the flags rather than combining them; a value of 0 leaves the intent's
         * flags untouched.
         */
        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public NavigationBundle build() {
            // The Builder's own Bundle is handed over, not copied, so extras added to this Builder
            // after build also appear in the built bundle.
            return new NavigationBundle(clazz, extras, flags);
        }
    }
}
