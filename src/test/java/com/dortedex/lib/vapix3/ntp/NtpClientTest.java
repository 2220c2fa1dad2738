/*
 * Sets one static NTP server, then reads the NTP info back to check the source, server list, sync
 * state and static-server limit. It then expects a list longer than that limit to be refused.
 */
package com.dortedex.lib.vapix3.ntp;

import static com.dortedex.lib.vapix3.CameraStandIn.CT;
import static com.dortedex.lib.vapix3.CameraStandIn.await;
import static com.dortedex.lib.vapix3.CameraStandIn.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.ntp.SetNtpConfigParameters.ServersSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NtpClientTest {

    @Test
    public void setsStaticServerReadsItBackAndRejectsTooManyServers() throws Exception {
        NtpClient client = new NtpClient();
        await(client.setNtpClientConfigurationAsync(device(),
                new SetNtpConfigParameters(true, ServersSource.STATIC, List.of("ntp1.example.org")), CT));
        // The read must reflect the set just made: source static with the one server.
        GetNtpInfoResponse info = await(client.getNtpInfoAsync(device(), CT));
        assertEquals("static", info.getServersSource());
        assertEquals(List.of("ntp1.example.org"), info.getStaticServers());
        assertEquals(Boolean.TRUE, info.getSynced());
        // The device accepts at most 3 static servers; the failing call below relies on this
        // limit.
        assertEquals(3, info.getMaxSupportedStaticServers());
        // Four servers exceed the limit of 3, so the set fails and the message starts with the
        // device's error code.
        InvalidRequestVapixException e = assertThrows(InvalidRequestVapixException.class,
                () -> await(client.setNtpClientConfigurationAsync(device(),
                        new SetNtpConfigParameters(true, ServersSource.STATIC, List.of("a", "b", "c", "d")), CT)));
        assertTrue(e.getMessage(), e.getMessage().startsWith("Error 4003: "));
    }
}
