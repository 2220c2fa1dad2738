/*
 * Checks how ResponseParser reads the applications CGI answers: it lists apps, starts vmd, checks
 * control errors, then sets and reads a configuration value. Each call goes through get, which
 * fetches axis-cgi/applications/<name> with CgiClient and passes the decoded text to a
 * ResponseParser method. vmd is stopped first if it is running, so the start that follows begins
 * from a stopped app.
 */
package com.dortedex.lib.vapix3.applications;

import static com.dortedex.lib.vapix3.CameraStandIn.CT;
import static com.dortedex.lib.vapix3.CameraStandIn.await;
import static com.dortedex.lib.vapix3.CameraStandIn.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import java.util.Map;

/** The application service's answers, as a caller of CgiClient parses them with ResponseParser. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationsTest {
    private final CgiClient cgi = new CgiClient();

    @Test
    public void listsStartsAndConfiguresApplicationAndMapsControlErrors() throws Exception {
        // list() returns only the first installed application, which the test expects to be vmd.
        VapixApplication vmd = list();
        assertEquals("Motion detection", vmd.getNiceName());
        // Stops vmd first if a previous run left it running, so the start below is a real
        // transition and the repeated start is the one that fails.
        if ("Running".equals(vmd.getStatus())) control("stop", "vmd");
        control("start", "vmd");
        assertEquals("Running", list().getStatus());
        assertThrows(VapixApplicationAlreadyRunningException.class, () -> control("start", "vmd"));
        assertThrows(VapixApplicationNotFoundException.class, () -> control("start", "nosuchapp"));

        // Sets Sensitivity to 80 so the get below has a known value to read.
        ResponseParser.validateSetApplicationConfigurationResponse(config(Map.of("action", "set", "name", "vmd", "Sensitivity", "80")));
        // Takes the first param element of the returned DOM document.
        Element param = (Element) ResponseParser.parseGetApplicationConfigurationRequest(
                config(Map.of("action", "get", "name", "vmd")).getBytes()).getDocumentElement().getElementsByTagName("param").item(0);
        assertEquals("80", param.getAttribute("value"));
        // An unknown application name on set must surface as InvalidRequestVapixException.
        assertThrows(InvalidRequestVapixException.class, () -> ResponseParser.validateSetApplicationConfigurationResponse(
                config(Map.of("action", "set", "name", "nosuchapp", "Sensitivity", "80"))));
    }

    private VapixApplication list() throws Exception {
        // A null parameter map sends list.cgi with no query parameters.
        return ResponseParser.parseListInstalledApplicationsResponse(get("list.cgi", null)).get(0);
    }

    private void control(String action, String application) throws Exception {
        ResponseParser.validateApplicationControlResponse(get("control.cgi", Map.of("action", action, "package", application)));
    }

    private String config(Map<String, String> parameters) throws Exception {
        return get("config.cgi", parameters);
    }

    private String get(String cgi, Map<String, String> parameters) throws Exception {
        // The parameter named cgi hides the field, hence this.cgi; the byte result is turned into
        // text with the platform's default charset.
        return new String(await(this.cgi.getDataAsync(device(), "axis-cgi/applications/" + cgi, parameters, CT)));
    }
}
