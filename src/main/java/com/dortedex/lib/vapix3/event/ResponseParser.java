/*
 * Turns the ksoap2 property list of a SOAP event response into a tree of VapixTopic values.
 * parseTopics walks each root, and parseTopic recurses into every child element except
 * MessageInstance, passing its resolved namespace down so that children without a known namespace
 * URI inherit it. A MessageInstance child goes to parseMessage, which splits it into source, key
 * and data lists of simple items, each with its legal values. Roots start from UNKNOWN, so a root
 * whose namespace is neither of the two recognised URIs raises InvalidServerResponseVapixException
 * and aborts the whole parse. The class only has static methods and holds no state.
 */
package com.dortedex.lib.vapix3.event;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

class ResponseParser {

    private ResponseParser() {
    }

    /**
     * A null or empty input returns the shared immutable empty list; any other input returns a new
     * mutable list that leaves out the roots parseTopic rejected with null.
     */
    static List<VapixTopic> parseTopics(List<PropertyInfo> topicsProperty) throws InvalidServerResponseVapixException {

        if (topicsProperty == null || topicsProperty.isEmpty()) {
            return Collections.emptyList();
        }

        List<VapixTopic> topics = new ArrayList<>();

        for (PropertyInfo tp : topicsProperty) {
            VapixTopic topic = parseTopic(tp, Namespace.UNKNOWN);

            if (topic != null) {
                topics.add(topic);
            }
        }
        return topics;
    }

    private static VapixTopic parseTopic(PropertyInfo tp, Namespace inheritedNamespace) throws InvalidServerResponseVapixException {

        // The value is cast to SoapObject without a check, so a property holding any other value
        // type fails here with ClassCastException.
        SoapObject topicObject = (SoapObject) tp.getValue();


        String name = tp.getName();

        // NiceName falls back to the element name, so a label is never null when the element name
        // is set.
        String niceName = (String) topicObject.getAttributeSafely("NiceName");

        if (niceName == null) {
            niceName = name;
        }
        VapixMessage message = null;
        // Only the exact string "true" counts. A missing attribute or any other spelling, such as
        // "TRUE", gives false.
        boolean isTopic = "true".equals(topicObject.getAttributeSafely("topic"));
        // The namespace is resolved before the loop so that recursive calls can inherit it.
        Namespace namespace = decideNamespace(tp.getNamespace(), inheritedNamespace);

        List<VapixTopic> subTopics = new ArrayList<>();
        // When several MessageInstance children are present, each one overwrites the previous
        // message, and the last one is kept.
        for (int i = 0; i < topicObject.getPropertyCount(); i++) {

            PropertyInfo pi = topicObject.getPropertyInfo(i);
            if (isPropertyInfoTopic(pi)) {
                VapixTopic vt = parseTopic(pi, namespace);

                if (vt != null) {
                    subTopics.add(vt);
                }
            } else {
                message = parseMessage(pi);
            }
        }

        // Only nodes marked as topics need a message; intermediate nodes are kept with a null
        // message. Returning null makes the caller drop this node, including any subtopics it has
        // already parsed.
        if (isTopic && message == null) {
            AxisLog.w("The alleged topic doesn't contain a message, which it should. You will get a nice null topic.");
            return null;
        }
        return new VapixTopic(namespace, name, niceName, message, isTopic, subTopics);
    }

    /**
     * A recognised URI always wins over the inherited value. For example, a child with an
     * unrecognised URI under an ONVIF parent becomes ONVIF, while the same child at the root,
     * which inherits UNKNOWN, throws.
     */
    private static Namespace decideNamespace(String namespace, Namespace inheritedNamespace) throws InvalidServerResponseVapixException {
        if ("http://www.onvif.org/ver10/topics".equals(namespace)) {
            return Namespace.ONVIF;
        }

        if ("http://www.dortedex.com/2009/event/topics".equals(namespace)) {
            return Namespace.AXIS;
        }

        if (inheritedNamespace == Namespace.UNKNOWN) {
            throw new InvalidServerResponseVapixException("Failed to parse event namespace");
        }

        return inheritedNamespace;
    }

    // Every element other than a MessageInstance is treated as a sub topic.
    private static boolean isPropertyInfoTopic(PropertyInfo pi) {
        return !"MessageInstance".equals(pi.getName());
    }

    /**
     * The lists start empty, so a missing section gives an empty list rather than null; a repeated
     * section replaces the earlier one.
     */
    private static VapixMessage parseMessage(PropertyInfo pi) {
        List<VapixSimpleItem> source = new ArrayList<>();
        List<VapixSimpleItem> key = new ArrayList<>();
        List<VapixSimpleItem> data = new ArrayList<>();

        SoapObject instances = (SoapObject) pi.getValue();
        for (int i = 0; i < instances.getPropertyCount(); i++) {
            PropertyInfo section = instances.getPropertyInfo(i);

            switch (section.getName()) {
                case "SourceInstance":
                    source = parseSimpleItems(section);
                    break;
                case "KeyInstance":
                    key = parseSimpleItems(section);
                    break;
                case "DataInstance":
                    data = parseSimpleItems(section);
                    break;
                default:
                    AxisLog.w("Detected unknown SOAP element in the message SOAP element:" + section.getName());
                    break;
            }
        }

        return new VapixMessage(isProperty(pi), source, key, data);

    }

    /**
     * The flag is read from the MessageInstance element itself, and again only the exact string
     * "true" sets it.
     */
    private static boolean isProperty(PropertyInfo pi) {

        SoapObject values = (SoapObject) pi.getValue();

        return "true".equals(values.getAttributeSafely("isProperty"));
    }

    private static List<VapixSimpleItem> parseSimpleItems(PropertyInfo instance) {

        List<VapixSimpleItem> simpleItems = new ArrayList<>();

        SoapObject soapInstances = (SoapObject) instance.getValue();

        for (int i = 0; i < soapInstances.getPropertyCount(); i++) {
            PropertyInfo simpleItemProperty = soapInstances.getPropertyInfo(i);

            // Children with any other name are logged at verbose level and skipped without failing
            // the parse.
            if (!"SimpleItemInstance".equals(simpleItemProperty.getName())) {
                AxisLog.v("Unexpected simple item name: " + simpleItemProperty.getName());
                continue;
            }

            SoapObject simpleItem = (SoapObject) simpleItemProperty.getValue();

            String type = (String) simpleItem.getAttributeSafely("Type");
            String name = (String) simpleItem.getAttributeSafely("Name");
            // An item that lacks Type or Name is dropped, so type is non-null by the time
            // toSimpleItemType switches on it.
            if (type == null || name == null) {
                AxisLog.w("SimpleItem " + simpleItemProperty + " did not contain name or type and is ignored.");
                continue;
            }
            String niceName = (String) simpleItem.getAttributeSafely("NiceName");

            if (niceName == null) {
                niceName = name;
            }
            boolean isPropertyState = "true".equals(simpleItem.getAttributeSafely("isPropertyState"));
            SimpleItemType typeFromVapix = toSimpleItemType(type);

            List<VapixLegalValue> legalValueList = parseLegalValues(simpleItemProperty);

            simpleItems.add(new VapixSimpleItem(typeFromVapix, name, niceName, isPropertyState, legalValueList));

        }

        return simpleItems;
    }

    /**
     * Each Value child becomes one legal value, and its label is chosen in order: UserString, then
     * NiceName, then the raw text. For example, a Value element with NiceName "On" and text "1"
     * gives the label "On" and the value "1".
     */
    private static List<VapixLegalValue> parseLegalValues(PropertyInfo simpleItemProperty) {

        List<VapixLegalValue> legalValueList = new ArrayList<>();

        SoapObject simpleItem = (SoapObject) simpleItemProperty.getValue();
        for (int j = 0; j < simpleItem.getPropertyCount(); j++) {
            PropertyInfo legalValueProperty = simpleItem.getPropertyInfo(j);

            if (!"Value".equals(legalValueProperty.getName())) {
                AxisLog.w("Expected \"Value\" for the legal value property info name in the simple item soap element: " +
                        simpleItem.getName() + " but got " + legalValueProperty.getName() + " instead. Skip this element.");
                continue;
            }

            // Value elements are expected to hold primitive text, so a nested element here fails
            // the cast with ClassCastException.
            SoapPrimitive legalValue = (SoapPrimitive) legalValueProperty.getValue();
            String userString = (String) legalValue.getAttributeSafely("UserString");
            String niceName = (String) legalValue.getAttributeSafely("NiceName");

            String value = (String) legalValue.getValue();
            if (userString != null) {
                legalValueList.add(new VapixLegalValue(userString, value));
            } else if (niceName != null) {
                legalValueList.add(new VapixLegalValue(niceName, value));
            } else {
                legalValueList.add(new VapixLegalValue(value, value));
            }
        }

        return legalValueList;
    }

    /**
     * Only two XML Schema types get a dedicated mapping; every other type string, such as
     * "xsd:string" or "xsd:double", becomes STRING.
     */
    private static SimpleItemType toSimpleItemType(String type) {
        switch (type) {
            case "xsd:boolean":
                return SimpleItemType.BOOLEAN;
            case "xsd:int":
                return SimpleItemType.INTEGER;
            default:
                return SimpleItemType.STRING;
        }
    }
}
