/*
 * Sets light 1 to level 42, reads it back, and expects a level of 150 to be refused.
 */
package com.dortedex.lib.vapix3.lightcontrol;

import static com.dortedex.lib.vapix3.CameraStandIn.CT;
import static com.dortedex.lib.vapix3.CameraStandIn.await;
import static com.dortedex.lib.vapix3.CameraStandIn.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LightControlClientTest {

    @Test
    public void setsLevelReadsItBackAndRejectsLevelOutOfRange() throws Exception {
        LightControlClient client = new LightControlClient();
        await(client.setLightControlLevelAsync(device(), 1, 42, CT));
        // The read returns a map of strings, so the level comes back as the decimal text 42.0
        // rather than the integer that was sent.
        assertEquals("42.0", await(client.getLightControlLevelAsync(device(), 1, CT)).get("level"));
        // 150 is out of range, so this set must fail with InvalidRequestVapixException.
        assertThrows(InvalidRequestVapixException.class, () -> await(client.setLightControlLevelAsync(device(), 1, 150, CT)));
    }
}
