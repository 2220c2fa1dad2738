/*
 * Checks that getConnectedSerialsAsync returns exactly one serial, ACCC8EF00003, which differs
 * from the queried camera's own SERIAL.
 */
package com.dortedex.lib.vapix3.networksettings;

import static com.dortedex.lib.vapix3.CameraStandIn.CT;
import static com.dortedex.lib.vapix3.CameraStandIn.await;
import static com.dortedex.lib.vapix3.CameraStandIn.device;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsClientTest {

    @Test
    public void readsSerialsOfUnitsOnTheSwitchPorts() throws Exception {
        assertEquals(List.of("ACCC8EF00003"), await(new NetworkSettingsClient().getConnectedSerialsAsync(device(), CT)));
    }
}
