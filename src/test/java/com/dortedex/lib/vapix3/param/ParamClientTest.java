/*
 * Checks that ParamClient.getParametersAsync returns one map entry per requested name, keyed by
 * exactly the string the caller passed, whatever its case or "root." prefix. The same request with
 * device("viewer", "wrong") must raise InvalidCredentialsVapixException.
 */
package com.dortedex.lib.vapix3.param;

import static com.dortedex.lib.vapix3.CameraStandIn.CT;
import static com.dortedex.lib.vapix3.CameraStandIn.await;
import static com.dortedex.lib.vapix3.CameraStandIn.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dortedex.lib.vapix3.InvalidCredentialsVapixException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ParamClientTest {

    @Test
    public void readsParametersThroughDigestKeyedAsAskedAndRefusesWrongLogin() throws Exception {
        // Named as VideoClient asks for them: in mixed case, with and without "root.".
        List<String> names = Arrays.asList("properties.system.serialnumber", "root.System.HTTPAuthRTSPOverHTTP");
        Map<String, String> parameters = await(new ParamClient().getParametersAsync(device(), CT, names, 10_000));
        // The lookup uses the lower-case string exactly as passed, so this fails if the keys come
        // back in any other spelling.
        assertEquals("ACCC8EF00001", parameters.get("properties.system.serialnumber"));
        // Two names in gives two entries out, with nothing extra.
        assertEquals(2, parameters.size());
        // The "root."-prefixed name must also come back unchanged; only its presence is checked,
        // not its value.
        assertTrue(parameters.containsKey("root.System.HTTPAuthRTSPOverHTTP"));
        // The wrong login must throw; returning an empty or partial map would fail here.
        assertThrows(InvalidCredentialsVapixException.class,
                () -> await(new ParamClient().getParametersAsync(device("viewer", "wrong"), CT, names, 10_000)));
    }
}
