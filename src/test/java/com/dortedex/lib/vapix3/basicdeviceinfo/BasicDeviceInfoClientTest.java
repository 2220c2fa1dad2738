/*
 * Reads all basic device properties with the viewer login. It then shows that a wrong password and
 * the root login fail with two different exception types, so callers can tell a bad login from a
 * device that still awaits setup.
 */
package com.dortedex.lib.vapix3.basicdeviceinfo;

import static com.dortedex.lib.vapix3.CameraStandIn.CT;
import static com.dortedex.lib.vapix3.CameraStandIn.await;
import static com.dortedex.lib.vapix3.CameraStandIn.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dortedex.lib.vapix3.InvalidCredentialsVapixException;
import com.dortedex.lib.vapix3.LockedDeviceVapixException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BasicDeviceInfoClientTest {

    @Test
    public void readsPropertiesAndTellsWrongLoginFromLockedDevice() throws Exception {
        BasicDeviceInfoClient client = new BasicDeviceInfoClient();
        // The serial and version must match what the local camera server reports for SERIAL.
        Map<String, String> properties = await(client.getAllPropertiesAsync(device(), CT));
        assertEquals("ACCC8EF00001", properties.get("SerialNumber"));
        assertEquals("10.12.114", properties.get("Version"));
        // Same account with a wrong password: this must map to InvalidCredentialsVapixException,
        // not to the locked-device error.
        assertThrows(InvalidCredentialsVapixException.class,
                () -> await(client.getAllPropertiesAsync(device("viewer", "wrong"), CT)));
        // The stand-in's root account has no password yet: the device answers "setup pending".
        assertThrows(LockedDeviceVapixException.class,
                () -> await(client.getAllPropertiesAsync(device("root", "any"), CT)));
    }
}
