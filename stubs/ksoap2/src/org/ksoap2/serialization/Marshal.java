// Stand-in for ksoap2-android (not served by any registry): only the members this project calls.
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Reads and writes the text of one XML schema type as a Java class; register() adds it to an
 * envelope with addMapping.
 */
public interface Marshal {
    /** Called on the element's START_TAG; must leave the parser on its END_TAG. */
    Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
            throws IOException, XmlPullParserException;

    void writeInstance(XmlSerializer writer, Object instance) throws IOException;

    void register(SoapSerializationEnvelope envelope);
}
