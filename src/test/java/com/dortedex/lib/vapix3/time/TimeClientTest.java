/*
 * Checks TimeClient. After the zone is set to Asia/Tokyo and the date to now, state()'s "time"
 * object must hold that zone and an offset_s within five seconds. An unknown zone name must raise
 * InvalidRequestVapixException. The JVM default zone is America/New_York during the run.
 */
package com.dortedex.lib.vapix3.time;

import static com.dortedex.lib.vapix3.CameraStandIn.CT;
import static com.dortedex.lib.vapix3.CameraStandIn.await;
import static com.dortedex.lib.vapix3.CameraStandIn.device;
import static com.dortedex.lib.vapix3.CameraStandIn.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeClientTest {

    @Test
    public void setsTimeZoneAndUtcDateTimeAndRejectsUnknownZone() throws Exception {
        TimeZone local = TimeZone.getDefault();
        // With a default zone hours away from UTC, a date sent in local time instead of UTC would
        // give an offset of hours and fail the five-second check.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            TimeClient client = new TimeClient();
            await(client.setTimeZoneAsync(device(), "Asia/Tokyo", CT));
            await(client.setDateTimeAsync(device(), new Date(), CT));
            JSONObject time = state().getJSONObject("time");
            assertEquals("Asia/Tokyo", time.getString("timeZone"));
            // The offset may be negative, hence Math.abs. On failure the message shows the actual
            // offset, e.g. "clock off by 18000 s".
            assertTrue("clock off by " + time.getInt("offset_s") + " s", Math.abs(time.getInt("offset_s")) <= 5);
            assertThrows(InvalidRequestVapixException.class, () -> await(client.setTimeZoneAsync(device(), "Mars/Olympus_Mons", CT)));
        } finally {
            // Restoring the default in finally, even after a failed assertion, keeps New York time
            // from leaking into later tests in the same JVM.
            TimeZone.setDefault(local);
        }
    }
}
