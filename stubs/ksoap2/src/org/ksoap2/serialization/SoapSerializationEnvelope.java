// Stand-in for ksoap2-android (not served by any registry): only the members this project calls.
package org.ksoap2.serialization;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A SOAP 1.1 or 1.2 envelope (by the version given): write() puts bodyOut into the Body,
 * parse() reads the Header children into headerIn and the first Body child (a Fault too) into
 * bodyIn, as a SoapObject tree whose text-only elements are SoapPrimitives (empty ones SoapObjects).
 * Types registered with addMapping are written and read (by xsi:type) through their Marshal.
 */
public class SoapSerializationEnvelope {
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public final int version;
    public final String env;
    public final String enc;
    public final String xsi = "http://www.w3.org/2001/XMLSchema-instance";
    public final String xsd = "http://www.w3.org/2001/XMLSchema";

    /** The request: a SoapObject, written as the Body's only child. */
    public Object bodyOut;
    /** The first Body child of the parsed answer (SoapObject or SoapPrimitive), null if none. */
    public Object bodyIn;
    public Element[] headerIn;
    /** When set, no xsi:type is written for types the reader can infer. */
    public boolean implicitTypes;
    private boolean addAdornments = true;

    private final HashMap<String, Marshal> qNameToMarshal = new HashMap<String, Marshal>();
    private final HashMap<Class, Object[]> classToQName = new HashMap<Class, Object[]>();

    public SoapSerializationEnvelope(int version) {
        this.version = version;
        env = version >= VER12 ? "http://www.w3.org/2003/05/soap-envelope" : "http://schemas.xmlsoap.org/soap/envelope/";
        enc = version >= VER12 ? "http://www.w3.org/2003/05/soap-encoding" : "http://schemas.xmlsoap.org/soap/encoding/";
    }

    /** Adornments: the encoding root="1" attribute on the Body's child. */
    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public void addMapping(String namespace, String name, Class clazz, Marshal marshal) {
        qNameToMarshal.put("{" + namespace + "}" + name, marshal);
        classToQName.put(clazz, new Object[]{namespace, name, clazz, marshal});
    }

    /**
     * {namespace, type name, class, marshal} for a class registered with addMapping, all null for
     * any other instance.
     */
    public Object[] getInfo(Object type, Object instance) {
        Object[] qName = classToQName.get(instance.getClass());
        // Unregistered instances give all nulls here. ksoap2 returns a SoapObject's or
        // SoapPrimitive's own namespace and name, and xsd:anyType for any other value.
        return qName != null ? qName : new Object[4];
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", xsi);
        writer.setPrefix("d", xsd);
        writer.setPrefix("c", enc);
        writer.setPrefix("v", env);
        writer.startTag(env, "Envelope");
        // No Header element is written here, not even an empty one; ksoap2 always writes a Header
        // before the Body.
        writer.startTag(env, "Body");
        SoapObject body = (SoapObject) bodyOut;
        writer.startTag(body.getNamespace(), body.getName());
        if (addAdornments) {
            writer.attribute(enc, "root", "1");
        }
        writeElement(writer, body, null, null);
        writer.endTag(body.getNamespace(), body.getName());
        writer.endTag(env, "Body");
        writer.endTag(env, "Envelope");
    }

    /** Writes each property as a child element; NullSkip values are left out. */
    private void writeObjectBody(XmlSerializer writer, KvmSerializable obj) throws IOException {
        for (int i = 0; i < obj.getPropertyCount(); i++) {
            PropertyInfo info = new PropertyInfo();
            obj.getPropertyInfo(i, null, info);
            Object value = obj.getProperty(i);
            if (value == SoapPrimitive.NullSkip) {
                continue;
            }
            writer.startTag(info.namespace, info.name);
            writeProperty(writer, value, info);
            writer.endTag(info.namespace, info.name);
        }
    }

    /** Writes the attributes and content of a property's element, whose start tag is open. */
    protected void writeProperty(XmlSerializer writer, Object obj, PropertyInfo type) throws IOException {
        if (obj == null || obj == SoapPrimitive.NullNilElement) {
            writer.attribute(xsi, version >= VER12 ? "nil" : "null", "true");
            return;
        }
        Object[] qName = getInfo(null, obj);
        // Here only registered classes get an xsi:type, and implicitTypes drops them all. ksoap2
        // types every value, a String as xsd:string, and with implicitTypes skips the type only
        // when the value's class equals the declared type.
        if (!implicitTypes && qName[1] != null) {
            writer.attribute(xsi, "type", writer.getPrefix((String) qName[0], true) + ":" + qName[1]);
        }
        writeElement(writer, obj, type, qName[3]);
    }

    /** Attributes, then the marshal's text, the properties of a KvmSerializable or the text. */
    protected void writeElement(XmlSerializer writer, Object element, PropertyInfo type, Object marshal)
            throws IOException {
        if (element instanceof AttributeContainer) {
            AttributeContainer attributes = (AttributeContainer) element;
            for (int i = 0; i < attributes.getAttributeCount(); i++) {
                AttributeInfo attribute = new AttributeInfo();
                attributes.getAttributeInfo(i, attribute);
                if (attribute.getValue() != null) {
                    writer.attribute(attribute.namespace, attribute.name, attribute.getValue().toString());
                }
            }
        }
        if (marshal != null) {
            ((Marshal) marshal).writeInstance(writer, element);
        } else if (element instanceof KvmSerializable) {
            writeObjectBody(writer, (KvmSerializable) element);
        } else if (element.toString() != null) {
            writer.text(element.toString());
        }
    }

    /** Reads a whole envelope (the parser must process namespaces) of this envelope's version. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Envelope");
        parser.nextTag();
        if (env.equals(parser.getNamespace()) && "Header".equals(parser.getName())) {
            List<Element> headers = new ArrayList<Element>();
            int event = parser.nextTag();
            while (event == XmlPullParser.START_TAG) {
                Element header = new Element();
                // Element.parse leaves the parser on the token after the header's end tag.
                header.parse(parser);
                headers.add(header);
                for (event = parser.getEventType(); event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG; ) {
                    event = parser.next();
                }
            }
            headerIn = headers.toArray(new Element[0]);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, env, "Body");
        // A Fault is read here as an ordinary SoapObject; ksoap2 parses it into a SoapFault
        // (SoapFault12 for 1.2) and stores that in bodyIn.
        bodyIn = parser.nextTag() == XmlPullParser.START_TAG ? read(parser) : null;
    }

    /** Reads the attributes and child elements of obj's element; the parser is on its start tag. */
    public void readSerializable(XmlPullParser parser, SoapObject obj) throws IOException, XmlPullParserException {
        readAttributes(parser, obj);
        readProperties(parser, obj, parser.nextTag());
    }

    private void readProperties(XmlPullParser parser, SoapObject obj, int event)
            throws IOException, XmlPullParserException {
        for (; event != XmlPullParser.END_TAG; event = parser.nextTag()) {
            PropertyInfo info = new PropertyInfo();
            info.namespace = parser.getNamespace();
            info.name = parser.getName();
            info.setValue(read(parser));
            obj.addProperty(info);
        }
    }

    /**
     * Reads the element at the parser's start tag up to its end tag: a registered xsi:type through
     * its marshal, xsi:nil as null, text-only as SoapPrimitive, else (empty too, as ksoap2 does) as
     * SoapObject.
     */
    private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        // href references are not followed here and stay plain attributes; ksoap2 resolves them to
        // the element with the matching id.
        String type = parser.getAttributeValue(xsi, "type");
        if (type != null) {
            int colon = type.indexOf(':');
            String typeNamespace = parser.getNamespace(colon < 0 ? null : type.substring(0, colon));
            String typeName = type.substring(colon + 1);
            Marshal marshal = qNameToMarshal.get("{" + typeNamespace + "}" + typeName);
            if (marshal != null) {
                return marshal.readInstance(parser, typeNamespace, typeName, null);
            }
        }
        // Only the exact text "true" marks nil here; ksoap2 also accepts "1" and ignores case and
        // surrounding spaces.
        boolean nil = "true".equals(parser.getAttributeValue(xsi, "nil"))
                || "true".equals(parser.getAttributeValue(xsi, "null"));
        String namespace = parser.getNamespace();
        String name = parser.getName();
        AttributeContainer attributes = new AttributeContainer();
        readAttributes(parser, attributes);

        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG && event != XmlPullParser.START_TAG) {
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        AttributeContainer result;
        if (event == XmlPullParser.START_TAG || text.length() == 0 && !nil) {
            SoapObject object = new SoapObject(namespace, name);
            if (event == XmlPullParser.START_TAG) {
                readProperties(parser, object, event);
            }
            result = object;
        } else if (nil) {
            return null;
        } else {
            result = new SoapPrimitive(namespace, name, text.toString());
        }
        for (int i = 0; i < attributes.getAttributeCount(); i++) {
            AttributeInfo attribute = new AttributeInfo();
            attributes.getAttributeInfo(i, attribute);
            result.addAttribute(attribute);
        }
        return result;
    }

    private static void readAttributes(XmlPullParser parser, AttributeContainer container) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            AttributeInfo attribute = new AttributeInfo();
            attribute.namespace = parser.getAttributeNamespace(i);
            attribute.name = parser.getAttributeName(i);
            attribute.setValue(parser.getAttributeValue(i));
            container.addAttribute(attribute);
        }
    }
}
