/*
 * List of condition filters that works in both directions. The reading constructor converts each
 * child of a parsed element to SoapFilterType through the envelope. When the list is sent, each
 * entry is written as a Condition child in list order.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * A list of Condition filters.
 */
public class SoapConditions extends Vector<SoapFilterType> implements KvmSerializable {

	/**
	 * Starts empty so callers can add filters before sending.
	 */
	public SoapConditions() {
	}

	public SoapConditions(Object sourceObj, SoapExtendedSoapSerializationEnvelope envelope) {
		if (!(sourceObj instanceof SoapObject)) {
			return;
		}
		SoapObject source = (SoapObject) sourceObj;
		for (int i = 0; i < source.getPropertyCount(); i++) {
			add((SoapFilterType) envelope.get(source.getProperty(i), SoapFilterType.class));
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
		// All entries share one element name and type, so the index is not consulted.
		info.name = "Condition";
		info.type = SoapFilterType.class;
		info.namespace = "http://www.dortedex.com/vapix/ws/action1";
	}

	@Override
	public void setProperty(int index, Object property) {
	}
}
