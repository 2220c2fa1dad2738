/*
 * List of action parameters that works in both directions. The reading constructor fills it from a
 * parsed element through the envelope. As KvmSerializable it writes each entry as a Parameter
 * child. getPropertyCount and getProperty just expose the list, so the output is exactly the
 * list's current contents in order.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * The Parameter list of an action configuration.
 */
public class SoapActionParameters extends Vector<SoapActionParameter> implements KvmSerializable {

	public SoapActionParameters() {
	}

	public SoapActionParameters(Object sourceObj, SoapExtendedSoapSerializationEnvelope envelope) {
		if (!(sourceObj instanceof SoapObject)) {
			return;
		}
		SoapObject source = (SoapObject) sourceObj;
		// A null or non-SoapObject source stops above and leaves this list empty.
		for (int i = 0; i < source.getPropertyCount(); i++) {
			add((SoapActionParameter) envelope.get(source.getProperty(i), SoapActionParameter.class));
		}
	}

	@Override
	public Object getProperty(int index) {
		return get(index);
	}

	@Override
	public int getPropertyCount() {
		return size();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Every index gets the same element name, type and namespace, because all entries are
		// parameters.
		info.name = "Parameter";
		info.type = SoapActionParameter.class;
		info.namespace = "http://www.dortedex.com/vapix/ws/action1";
	}

	@Override
	public void setProperty(int index, Object property) {
	}
}
