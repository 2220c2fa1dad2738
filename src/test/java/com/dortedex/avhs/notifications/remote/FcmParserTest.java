/*
 * Checks that FcmParser.parseData returns null for a data map without a "payload" key, for a
 * truncated JSON payload and for a payload that is a JSON array.
 */
package com.dortedex.avhs.notifications.remote;

import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Map;

public class FcmParserTest {

    @Test
    public void messageWithoutPayloadOrWithBrokenJsonGivesNothing() {
        assertNull(FcmParser.INSTANCE.parseData(Map.of("type", "call_initiated")));
        assertNull(FcmParser.INSTANCE.parseData(Map.of("payload", "{\"type\":")));
        assertNull(FcmParser.INSTANCE.parseData(Map.of("payload", "[\"call_initiated\"]")));
    }
}
