/*
 * Checks NvrUserClient through device(). Creating a user and then updating its password must
 * change the entry stored under that name in state()'s "users" object. Creating the same name
 * again must raise UserAlreadyExistsException. Updating a name that was never created must raise
 * InvalidRequestVapixException of some other class.
 */
package com.dortedex.lib.vapix3.nvr.user;

import static com.dortedex.lib.vapix3.CameraStandIn.CT;
import static com.dortedex.lib.vapix3.CameraStandIn.await;
import static com.dortedex.lib.vapix3.CameraStandIn.device;
import static com.dortedex.lib.vapix3.CameraStandIn.state;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NvrUserClientTest {

    @Test
    public void createsAndUpdatesUserAndTellsDuplicateFromUnknownUser() throws Exception {
        NvrUserClient client = new NvrUserClient();
        // The current milliseconds make the name differ between runs, so the first create is not a
        // duplicate of a user made by an earlier run.
        String user = "operator" + System.currentTimeMillis();
        await(client.createUserAsync(device(), user, "first-pass", CT));
        // The value is read before the update and is only compared for change, never inspected, so
        // the test does not depend on how the password is stored.
        String stored = state().getJSONObject("users").getString(user);
        await(client.updateUserAsync(device(), user, "second-pass", CT));
        assertNotEquals(stored, state().getJSONObject("users").getString(user));
        assertThrows(UserAlreadyExistsException.class, () -> await(client.createUserAsync(device(), user, "pass", CT)));
        InvalidRequestVapixException unknown = assertThrows(InvalidRequestVapixException.class,
                () -> await(client.updateUserAsync(device(), "no-" + user, "pass", CT)));
        // The unknown-user failure must not be the duplicate-user class, so callers can tell the
        // two cases apart.
        assertNotEquals(UserAlreadyExistsException.class, unknown.getClass());
    }
}
