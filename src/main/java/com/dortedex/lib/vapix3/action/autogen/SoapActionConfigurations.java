/*
 * Turns the configuration list of a response into SoapActionConfiguration objects in XML order,
 * letting the envelope convert each child.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

/**
 * The ActionConfiguration list of GetActionConfigurations; an empty element gives an empty list.
 */
public class SoapActionConfigurations extends Vector<SoapActionConfiguration> {

	public SoapActionConfigurations(Object sourceObj, SoapExtendedSoapSerializationEnvelope envelope) {
		// A null or non-SoapObject source gives an empty list instead of an error.
		if (!(sourceObj instanceof SoapObject)) {
			return;
		}
		SoapObject source = (SoapObject) sourceObj;
		for (int i = 0; i < source.getPropertyCount(); i++) {
			add((SoapActionConfiguration) envelope.get(source.getProperty(i), SoapActionConfiguration.class));
		}
	}
}
