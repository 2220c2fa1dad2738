/*
 * Checks VirtualInputClient on port 7. Activating an inactive port returns true and activating it
 * again returns false. The active port appears in state()'s "vinput" array, and deactivating it
 * then returns true. Port 40 must raise VirtualPortNotFoundException.
 */
package com.dortedex.lib.vapix3.virtualinput;

import static com.dortedex.lib.vapix3.CameraStandIn.CT;
import static com.dortedex.lib.vapix3.CameraStandIn.await;
import static com.dortedex.lib.vapix3.CameraStandIn.device;
import static com.dortedex.lib.vapix3.CameraStandIn.state;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VirtualInputClientTest {

    @Test
    public void activatesReportsStateChangeAndRejectsUnknownPort() throws Exception {
        VirtualInputClient client = new VirtualInputClient();
        // Deactivating first, without checking the result, starts port 7 inactive whatever earlier
        // runs left.
        await(client.deactivatePort(7, device(), CT));
        assertTrue(await(client.activatePort(7, device(), CT)));
        assertFalse(await(client.activatePort(7, device(), CT)));
        // The commas around the joined array match 7 only as a whole entry: ",17,70," does not
        // contain ",7,".
        assertTrue(("," + state().getJSONArray("vinput").join(",") + ",").contains(",7,"));
        assertTrue(await(client.deactivatePort(7, device(), CT)));
        // An unknown port must throw the not-found exception rather than return false.
        assertThrows(VirtualPortNotFoundException.class, () -> await(client.activatePort(40, device(), CT)));
    }
}
