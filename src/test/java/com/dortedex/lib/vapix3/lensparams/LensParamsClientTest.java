/*
 * Reads the radial distortion coefficients and the optical center from the camera, and compares
 * them by value with the numbers the local camera server returns.
 */
package com.dortedex.lib.vapix3.lensparams;

import static com.dortedex.lib.vapix3.CameraStandIn.CT;
import static com.dortedex.lib.vapix3.CameraStandIn.await;
import static com.dortedex.lib.vapix3.CameraStandIn.device;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LensParamsClientTest {

    @Test
    public void readsRadialDistortionAndOpticalCenter() throws Exception {
        LensParamsClient client = new LensParamsClient();
        List<CoefficientData> coefficients = await(client.getRadialDistortionParamsAsync(device(), CT));
        // List equality also checks order: k1, k2, k3, each with its exact coefficient.
        assertEquals(List.of(new CoefficientData("k1", -0.3127), new CoefficientData("k2", 0.1043),
                new CoefficientData("k3", -0.0151)), coefficients);
        assertEquals(new CoordinateData(0.5012, 0.4987), await(client.getOpticalCenterParamsAsync(device(), CT)));
    }
}
