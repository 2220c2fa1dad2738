/*
 * Checks that RestartClient.restart reaches the device. It reads the "restarts" counter from
 * state() before and after one awaited call and expects exactly one more.
 */
package com.dortedex.lib.vapix3.restart;

import static com.dortedex.lib.vapix3.CameraStandIn.CT;
import static com.dortedex.lib.vapix3.CameraStandIn.await;
import static com.dortedex.lib.vapix3.CameraStandIn.device;
import static com.dortedex.lib.vapix3.CameraStandIn.state;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestartClientTest {

    @Test
    public void restartReachesTheCamera() throws Exception {
        // The counter is read first, so restarts made by earlier tests do not matter.
        int before = state().getInt("restarts");
        await(new RestartClient().restart(device(), CT));
        assertEquals(before + 1, state().getInt("restarts"));
    }
}
