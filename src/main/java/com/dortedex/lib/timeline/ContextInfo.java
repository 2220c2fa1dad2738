/*
 * Static holder of the application Context for code that has no Context of its own.
 */
package com.dortedex.lib.timeline;

import android.content.Context;

/**
 * Application context used by TimeboxDb and EventDb to reach the timeline provider. The app sets
 * it in Application.onCreate.
 */
public class ContextInfo {

    private static Context context;

    public static void setContext(Context context) {
        // Keeps the application context, not the one passed in, so that no Activity is held by the
        // static field; getContext returns null until this runs.
        ContextInfo.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
