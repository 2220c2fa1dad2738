/*
 * Turns the rule list of a response into SoapActionRule objects in XML order, with the envelope
 * converting each child.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

/**
 * The ActionRule list of GetActionRules; an empty element gives an empty list.
 */
public class SoapActionRules extends Vector<SoapActionRule> {

	public SoapActionRules(Object sourceObj, SoapExtendedSoapSerializationEnvelope envelope) {
		if (!(sourceObj instanceof SoapObject)) {
			// A null or non-SoapObject source leaves the list empty.
			return;
		}
		SoapObject source = (SoapObject) sourceObj;
		for (int i = 0; i < source.getPropertyCount(); i++) {
			add((SoapActionRule) envelope.get(source.getProperty(i), SoapActionRule.class));
		}
	}
}
