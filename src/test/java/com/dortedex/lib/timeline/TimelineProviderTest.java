/*
 * Checks with Robolectric that the timeline content provider rejects a path it does not serve, for
 * both query and insert, and rejects an insert to the limit-one event URI. The @Before method
 * registers the provider and sets the context first, so every resolver call in the test reaches
 * that provider.
 */
package com.dortedex.lib.timeline;

import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimelineProviderTest {

    /** As a host app does: the library's provider and context (the avhs app's start would purge the cache meanwhile). */
    @Before
    public void timelineProvider() {
        // The authority is the package name plus ".timeline", the same one the unknown URI is
        // built under, so those calls go to this provider.
        Robolectric.setupContentProvider(TimelineProvider.class,
                RuntimeEnvironment.getApplication().getPackageName() + ".timeline");
        ContextInfo.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void unknownUrisAndWritesToTheLimitOneUriAreRejected() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri unknown = Uri.parse("content://" + RuntimeEnvironment.getApplication().getPackageName() + ".timeline/camera");
        assertThrows(IllegalStateException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalStateException.class, () -> resolver.insert(unknown, new ContentValues()));
        // A URI the provider does serve still refuses writes when it is the limit-one form.
        assertThrows(IllegalStateException.class,
                () -> resolver.insert(TimelineContract.EVENT.getContentUriLimitOne(), new ContentValues()));
    }
}
