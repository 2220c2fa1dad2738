/*
 * Sends an empty GetEventInstances SOAP 1.2 request to vapix/services, parses the answer with
 * ksoap2, and passes the topic set's children to ResponseParser.parseTopics. The test then walks
 * the first branch of the resulting tree three levels down. At each level it checks the namespace
 * and nice name, and at the last level the message's source, data and key items.
 */
package com.dortedex.lib.vapix3.event;

import static com.dortedex.lib.vapix3.CameraStandIn.CT;
import static com.dortedex.lib.vapix3.CameraStandIn.await;
import static com.dortedex.lib.vapix3.CameraStandIn.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortedex.lib.vapix3.internal.cgi.CgiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/** The event service's topic set (GetEventInstances over SOAP), as a caller parses it with ResponseParser. */
@RunWith(RobolectricTestRunner.class)
public class EventTopicsTest {

    @Test
    public void parsesTopicTreeWithNamespacesMessagesAndLegalValues() throws Exception {
        // VER12 makes ksoap2 write, and expect back, the SOAP 1.2 envelope namespace.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER12);
        // The request body is an empty GetEventInstances element in the event1 namespace.
        envelope.bodyOut = new SoapObject("http://www.dortedex.com/vapix/ws/event1", "GetEventInstances");
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        KXmlSerializer writer = new KXmlSerializer();
        writer.setOutput(request, "UTF-8");
        envelope.write(writer);
        // Flushing pushes the serializer's buffered output into the byte stream before toByteArray
        // reads it.
        writer.flush();
        String answer = await(new CgiClient().postAsync(device(), "vapix/services", null, request.toByteArray(),
                "application/soap+xml; charset=utf-8", CT));
        KXmlParser parser = new KXmlParser();
        // Namespace processing must be on, so that envelope.parse can match the envelope and body
        // elements by namespace.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(answer));
        envelope.parse(parser);
        // bodyIn is the parsed response element, and its first property is the topic set.
        SoapObject topicSet = (SoapObject) ((SoapObject) envelope.bodyIn).getProperty(0);
        List<PropertyInfo> topics = new ArrayList<>();
        // Copies each child's PropertyInfo, which carries the name and namespace along with the
        // value, because parseTopics takes that list.
        for (int i = 0; i < topicSet.getPropertyCount(); i++) topics.add(topicSet.getPropertyInfo(i));

        VapixTopic device = ResponseParser.parseTopics(topics).get(0);
        assertEquals(Namespace.ONVIF, device.getNamespace());
        // The top level is a branch, so it carries no message.
        assertNull(device.getMessage());
        VapixTopic io = device.getSubTopics().get(0);
        assertEquals(Namespace.AXIS, io.getNamespace());
        assertEquals("I/O", io.getNiceName());
        VapixTopic port = io.getSubTopics().get(0);
        assertEquals(Namespace.AXIS, port.getNamespace());
        // The third level is a real topic, so it has a message.
        assertTrue(port.isTopic());
        VapixMessage message = port.getMessage();
        assertTrue(message.isProperty());
        // One source item: integer port with nice name Port and two legal values; Door labels
        // value 1, and the second value's label is just 2.
        assertEquals(List.of(new VapixSimpleItem(SimpleItemType.INTEGER, "port", "Port", false,
                List.of(new VapixLegalValue("Door", "1"), new VapixLegalValue("2", "2")))), message.getSource());
        // One data item: boolean state with nice name Active and no legal values.
        assertEquals(List.of(new VapixSimpleItem(SimpleItemType.BOOLEAN, "state", "Active", true, List.of())), message.getData());
        assertEquals(List.of(), message.getKey());
    }
}
