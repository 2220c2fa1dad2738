/*
 * Custom ksoap2 marshal that maps the guid schema type to UUID in both directions. register has to
 * be called on an envelope before that envelope reads or writes the type.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.io.IOException;
import java.util.UUID;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads and writes the guid schema type as java.util.UUID.
 */
public class SoapMarshalGuid implements Marshal {
	@Override
	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo expected)
			throws IOException, XmlPullParserException {
		// Reads the element's text, and text that is not a UUID makes UUID.fromString throw
		// IllegalArgumentException.
		return UUID.fromString(parser.nextText());
	}

	@Override
	public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
		// UUID.toString gives the hyphenated 36-character form, which fromString reads back.
		writer.text(instance.toString());
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping("http://microsoft.com/wsdl/types/", "guid", UUID.class, this);
	}
}
