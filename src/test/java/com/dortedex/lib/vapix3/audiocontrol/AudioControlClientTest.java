/*
 * Sets the foreground volume to 55 percent and reads it back with mute on, then checks the second
 * volume range from getControlCapabilitiesAsync. Last, it expects a set to 150 percent to be
 * refused.
 */
package com.dortedex.lib.vapix3.audiocontrol;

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
public class AudioControlClientTest {

    @Test
    public void setsVolumeReadsItBackWithRangesAndRejectsVolumeOutOfRange() throws Exception {
        AudioControlClient client = new AudioControlClient();
        await(client.setVolumeAsync(device(), true, "percent", 55, null, null, null, CT, 30000));
        VolumeData volume = await(client.getVolumeAsync(device(), CT, 30000));
        assertEquals(55, volume.getForegroundVolume());
        assertEquals(true, volume.isForegroundVolumeMute());
        // Index 1 is the second range; the check uses VolumeRangeData equality, here unit dB from
        // -95 to 0.
        assertEquals(new VolumeRangeData("dB", -95, 0),
                await(client.getControlCapabilitiesAsync(device(), CT, 30000)).getVolumeRanges().get(1));
        // 150 percent is out of range, so this set must fail with InvalidRequestVapixException.
        assertThrows(InvalidRequestVapixException.class,
                () -> await(client.setVolumeAsync(device(), null, "percent", 150, null, null, null, CT, 30000)));
    }
}
