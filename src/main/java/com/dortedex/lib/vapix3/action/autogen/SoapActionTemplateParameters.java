/*
 * Read-only list of template parameters, filled in XML order by converting each child of a parsed
 * element through the envelope. A null or non-SoapObject source gives an empty list.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

/**
 * The Parameter list of an action template.
 */
public class SoapActionTemplateParameters extends Vector<SoapActionTemplateParameter> {

	public SoapActionTemplateParameters(Object sourceObj, SoapExtendedSoapSerializationEnvelope envelope) {
		if (!(sourceObj instanceof SoapObject)) {
			return;
		}
		SoapObject source = (SoapObject) sourceObj;
		for (int i = 0; i < source.getPropertyCount(); i++) {
			// The cast relies on the envelope returning a SoapActionTemplateParameter when asked
			// for that class.
			add((SoapActionTemplateParameter) envelope.get(source.getProperty(i), SoapActionTemplateParameter.class));
		}
	}
}
