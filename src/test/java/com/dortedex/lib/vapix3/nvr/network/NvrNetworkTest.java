/*
 * Checks how ResponseParser and GeneralSuccessResponseParser read the NVR network CGI answers. The
 * test sets an NTP server and reads it back, reads the IPv4 and IPv6 settings, and expects a bad
 * address to be refused. Requests are built by RequestBuilder and sent through get, which calls
 * axis-cgi/nvr/network/<name> with CgiClient. Read answers are parsed by parser, while set answers
 * are only validated by setParser.
 */
package com.dortedex.lib.vapix3.nvr.network;

import static com.dortedex.lib.vapix3.CameraStandIn.CT;
import static com.dortedex.lib.vapix3.CameraStandIn.await;
import static com.dortedex.lib.vapix3.CameraStandIn.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;
import com.dortedex.lib.vapix3.nvr.GeneralSuccessResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The NVR network service's answers, as a caller of CgiClient parses them with ResponseParser. */
@RunWith(RobolectricTestRunner.class)
public class NvrNetworkTest {
    private final ResponseParser parser = new ResponseParser();
    /**
     * Set calls return no data, only success or failure; the NetworkExceptionFactory turns a
     * failure into the exception the last assertion expects.
     */
    private final GeneralSuccessResponseParser setParser =
            new GeneralSuccessResponseParser(new ResponseParser.NetworkExceptionFactory());

    @Test
    public void setsNtpReadsItBackReadsAddressesAndRejectsBadAddress() throws Exception {
        // Writes the NTP server first so the read below has a known value to compare.
        setParser.validateNvrResponse(get("setntpconfig.cgi", RequestBuilder.makeSetNtpRequest(true, "ntp2.example.org", false)));
        NvrNtpConfigurationResponse ntp = parser.parseNtpConfigurationResponse(get("getntpconfig.cgi", RequestBuilder.makeGetNtpRequest()));
        assertTrue(ntp.isNtpUsed());
        assertEquals("ntp2.example.org", ntp.getNtpAddress());
        assertFalse(ntp.isNtpAddressFromDhcp());

        NvrIpv4Configuration ipv4 = parser.parseIpv4ConfigurationResponse(get("getipv4config.cgi", RequestBuilder.makeGetIpv4ConfigurationRequest()));
        assertEquals(new NvrIpv4Configuration("yes", "yes", "127.0.0.1", "255.0.0.0", null), ipv4);
        assertTrue(ipv4.isDhcpEnabled());
        assertEquals("fe80::1", parser.parseIpv6ConfigurationResponse(
                get("getipv6config.cgi", RequestBuilder.makeGetIpv6ConfigurationRequest())).getIpv6LinkLocalAddress());

        // An address containing a space is refused and surfaces through setParser as
        // InvalidRequestVapixException.
        assertThrows(InvalidRequestVapixException.class, () -> setParser.validateNvrResponse(
                get("setntpconfig.cgi", RequestBuilder.makeSetNtpRequest(true, "bad address", false))));
    }

    private String get(String cgi, Map<String, String> parameters) throws Exception {
        // Uses a new CgiClient per call; the byte result becomes text with the platform's default
        // charset.
        return new String(await(new CgiClient().getDataAsync(device(), "axis-cgi/nvr/network/" + cgi, parameters, CT)));
    }
}
