/*
 * Builds a LinkSessionHandler from a parsed Uri for each link and checks the URIType it reports.
 * The @After hook destroys the handler so one test's link does not carry over to the next.
 */
package com.dortedex.avhs;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which kind of link LinkSessionHandler makes of the parameters a link carries. */
@RunWith(RobolectricTestRunner.class)
public class LinkSessionHandlerTest {

    /**
     * Carries every parameter a live-view link needs; the tests add or drop one parameter at a
     * time.
     */
    private static final String LIVE = "https://video.example/link?u=alice&p=pw&siteid=1&deviceid=ACCC8EF00001&videosourceid=1";

    @Test
    public void linkTypeFollowsItsParameters() {
        assertEquals(URIType.CREDENTIALS, type("https://video.example/link?u=alice&p=pw"));
        assertEquals(URIType.LIVEVIEW, type(LIVE));
        // Adding a timestamp, even zero, turns a live-view link into playback.
        assertEquals(URIType.PLAYBACK, type(LIVE + "&timestamp=0"));
    }

    @Test
    public void badTimestampOrMissingCameraOrUserMakesItUnknown() {
        // A negative or non-numeric timestamp, a missing deviceid or a missing u each give
        // UNKNOWN.
        assertEquals(URIType.UNKNOWN, type(LIVE + "&timestamp=-5"));
        assertEquals(URIType.UNKNOWN, type(LIVE + "&timestamp=yesterday"));
        assertEquals(URIType.UNKNOWN, type("https://video.example/link?u=alice&p=pw&siteid=1&videosourceid=1"));
        assertEquals(URIType.UNKNOWN, type("https://video.example/link?p=pw&siteid=1&deviceid=ACCC8EF00001&videosourceid=1"));
    }

    @After
    public void forgetLink() {
        LinkSessionHandler.destroy(false);
    }

    private static URIType type(String link) {
        return LinkSessionHandler.newInstance(Uri.parse(link)).getType();
    }
}
