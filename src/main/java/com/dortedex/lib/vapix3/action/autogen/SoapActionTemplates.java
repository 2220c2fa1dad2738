/*
 * Turns the template list of a response into SoapActionTemplate objects, one per child in XML
 * order.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

/**
 * The ActionTemplate list of GetActionTemplates; an empty element gives an empty list.
 */
public class SoapActionTemplates extends Vector<SoapActionTemplate> {

	public SoapActionTemplates(Object sourceObj, SoapExtendedSoapSerializationEnvelope envelope) {
		if (!(sourceObj instanceof SoapObject)) {
			// A null or non-SoapObject source gives an empty list, not an exception.
			return;
		}
		SoapObject source = (SoapObject) sourceObj;
		for (int i = 0; i < source.getPropertyCount(); i++) {
			add((SoapActionTemplate) envelope.get(source.getProperty(i), SoapActionTemplate.class));
		}
	}
}
