/*
 * Keeps a filter's child elements untyped, as the PropertyInfo records ksoap2 parsed, and writes
 * them back with the same names, namespaces, types and values. Because the records are kept rather
 * than decoded, any child element keeps its place and order when the filter is read and then sent
 * again.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.ArrayList;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * wsnt:FilterType: any child elements (TopicExpression, MessageContent), kept as they come and
 * written in order.
 */
public class SoapFilterType extends AttributeContainer implements KvmSerializable {
	/**
	 * Starts empty and is never reassigned, so an instance built from a non-SoapObject just has no
	 * children.
	 */
	public ArrayList<PropertyInfo> any = new ArrayList<PropertyInfo>();

	public SoapFilterType() {
	}

	public SoapFilterType(Object sourceObj, SoapExtendedSoapSerializationEnvelope envelope) {
		if (!(sourceObj instanceof SoapObject)) {
			return;
		}
		SoapObject source = (SoapObject) sourceObj;
		for (int i = 0; i < source.getPropertyCount(); i++) {
			any.add(source.getPropertyInfo(i));
		}
	}

	@Override
	public Object getProperty(int index) {
		// The value comes from the stored record, while getPropertyInfo supplies its name,
		// namespace and type from the same record at the same index.
		return any.get(index).getValue();
	}

	@Override
	public int getPropertyCount() {
		return any.size();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		PropertyInfo element = any.get(index);
		info.name = element.name;
		info.namespace = element.namespace;
		info.type = element.type;
	}

	@Override
	public void setProperty(int index, Object property) {
	}
}
