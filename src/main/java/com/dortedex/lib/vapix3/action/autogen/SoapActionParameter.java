/*
 * Carries one parameter in both directions. Reading takes the Name and Value attributes from a
 * parsed element. Writing exposes them to ksoap2 as two attributes with no child properties, so
 * the element is written with no content. The no-argument constructor lets callers fill the fields
 * before sending.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * An action parameter: the attributes Name and Value of an empty Parameter element.
 */
public class SoapActionParameter extends AttributeContainer implements KvmSerializable {
	public String Name;
	public String Value;

	public SoapActionParameter() {
	}

	public SoapActionParameter(Object sourceObj, SoapExtendedSoapSerializationEnvelope envelope) {
		if (!(sourceObj instanceof AttributeContainer)) {
			return;
		}
		AttributeContainer source = (AttributeContainer) sourceObj;
		// A missing attribute gives the empty-string default, not null.
		this.Name = (String) SoapHelper.getAttribute(source, "Name", "");
		this.Value = (String) SoapHelper.getAttribute(source, "Value", "");
	}

	@Override
	public int getAttributeCount() {
		return 2;
	}

	@Override
	public void getAttributeInfo(int index, AttributeInfo info) {
		info.namespace = "";
		// Index 0 is Name and every other index is Value, which fits the attribute count of 2.
		info.name = index == 0 ? "Name" : "Value";
		info.setValue(index == 0 ? this.Name : this.Value);
	}

	@Override
	public Object getProperty(int index) {
		// There are no child elements, since the parameter's content lives wholly in its
		// attributes.
		return null;
	}

	@Override
	public int getPropertyCount() {
		return 0;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
	}

	@Override
	public void setProperty(int index, Object property) {
	}
}
