/*
 * Exercises ActionClient end to end against the local camera server. It finds the virtual-input
 * template, adds a configuration and a rule that uses it, then checks the rule both in the
 * server's stored state and through getActionRulesAsync. Finally it removes the rule and expects a
 * second removal to fail. The configuration id flows into the rule and the rule id into every
 * later lookup, so the steps must run in this order; the configuration is removed last as cleanup.
 */
package com.dortedex.lib.vapix3.action;

import static com.dortedex.lib.vapix3.CameraStandIn.CT;
import static com.dortedex.lib.vapix3.CameraStandIn.await;
import static com.dortedex.lib.vapix3.CameraStandIn.device;
import static com.dortedex.lib.vapix3.CameraStandIn.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dortedex.lib.vapix3.InvalidRequestVapixException;
import com.dortedex.lib.vapix3.event.VapixEventDescription;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActionClientTest {
    /**
     * Token shared by the template lookup and the new configuration, so the configuration is built
     * on the template that was just checked.
     */
    private static final String VIRTUAL_INPUT = "com.dortedex.action.fixed.virtualinput";

    @Test
    public void addsListsAndRemovesRuleAndReturnsFaultAsException() throws Exception {
        ActionClient client = new ActionClient();
        // findFirst().get() throws NoSuchElementException if the server lists no template with
        // this token.
        VapixActionTemplate template = await(client.getActionTemplatesAsync(device(), CT)).stream()
                .filter(t -> VIRTUAL_INPUT.equals(t.getTemplateToken())).findFirst().get();
        // Relies on value equality of VapixActionTemplateParameter: a parameter named port with
        // type xsd:int.
        assertTrue(template.getParameters().contains(new VapixActionTemplateParameter("port", "xsd:int")));
        int configuration = await(client.addActionConfigurationAsync(device(),
                new VapixActionConfiguration("Open door", VIRTUAL_INPUT, Map.of("port", "3", "state", "true")), CT));

        VapixEventDescription input = new VapixEventDescription("tns1:Device/tnsaxis:IO/Port",
                "boolean(//SimpleItem[@Name=\"port\" and @Value=\"1\"])");
        VapixEventDescription armed = new VapixEventDescription("tnsaxis:Device/tnsaxis:IO/VirtualInput");
        // The 0 passed as the id is not used afterwards; every later check is keyed on the id the
        // add returns.
        int id = await(client.addActionRuleAsync(device(),
                new VapixActionRule(0, "Door bell", true, configuration, null, input, List.of(armed)), CT));
        // Reads the server's own record, keyed by the rule id as a string, to see what the client
        // actually sent.
        JSONObject stored = state().getJSONObject("actions").getJSONObject("rules").getJSONObject(String.valueOf(id));
        assertEquals("Door bell", stored.getString("name"));
        // The primary action is stored as the configuration id in string form.
        assertEquals(String.valueOf(configuration), stored.getString("primary"));
        // The start event's tag must appear as element text between > and <. The stored start
        // string is the failure message, so a mismatch shows it.
        assertTrue(stored.getString("start"), stored.getString("start").contains(">tns1:Device/tnsaxis:IO/Port<"));

        // Reads the rule back through the client, so the parsing side is checked against what was
        // stored.
        VapixActionRule rule = await(client.getActionRulesAsync(device(), CT)).stream()
                .filter(r -> r.getId() == id).findFirst().get();
        assertEquals("Door bell", rule.getName());
        assertEquals(Boolean.TRUE, rule.getEnabled());
        assertEquals(configuration, rule.getPrimaryAction());
        // The rule was built with null as its failover, so none should come back.
        assertNull(rule.getFailoverAction());
        assertEquals(input.getTag(), rule.getStartEvent().getTag());
        assertEquals(input.getValue(), rule.getStartEvent().getValue());
        // The conditions list held only the armed event, so index 0 is that event.
        assertEquals(armed.getTag(), rule.getConditions().get(0).getTag());

        await(client.removeActionRuleAsync(id, device(), CT));
        // Checks both the stored state and the client's list, so the test fails if only one side
        // reflects the removal.
        assertFalse(state().getJSONObject("actions").getJSONObject("rules").has(String.valueOf(id)));
        assertTrue(await(client.getActionRulesAsync(device(), CT)).stream().noneMatch(r -> r.getId() == id));
        // A second removal of the same id must fail, and the fault name is carried in the
        // exception message.
        InvalidRequestVapixException fault = assertThrows(InvalidRequestVapixException.class,
                () -> await(client.removeActionRuleAsync(id, device(), CT)));
        assertTrue(fault.getMessage(), fault.getMessage().contains("ActionRuleNotFoundFault"));
        // Cleanup, done after the rule that used the configuration is gone.
        await(client.removeActionConfigurationAsync(configuration, device(), CT));
    }
}
