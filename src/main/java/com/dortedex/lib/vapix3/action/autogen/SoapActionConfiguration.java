/*
 * Builds an action configuration from a parsed ksoap2 SoapObject by walking its child properties
 * once and matching each one by element name. Simple elements are read as text. The Parameters
 * element is set aside and converted after the loop into SoapActionParameters with the same
 * envelope.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.math.BigInteger;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * An action configuration as the device lists it. Parameters is never null after reading a
 * SoapObject.
 */
public class SoapActionConfiguration extends AttributeContainer {
	public BigInteger ConfigurationID;
	public String Name;
	public String TemplateToken;
	public SoapActionParameters Parameters;

	public SoapActionConfiguration(Object sourceObj, SoapExtendedSoapSerializationEnvelope envelope) {
		if (!(sourceObj instanceof SoapObject)) {
			// Any source that is not a SoapObject leaves every field null, Parameters included.
			return;
		}
		SoapObject source = (SoapObject) sourceObj;
		Object parameters = null;
		for (int i = 0; i < source.getPropertyCount(); i++) {
			PropertyInfo info = source.getPropertyInfo(i);
			Object value = info.getValue();
			// Nested elements and missing values give null text, so a complex child never ends up
			// in a string field.
			String text = value == null || value instanceof SoapObject ? null : value.toString();
			// Text that is not a number makes the BigInteger constructor throw
			// NumberFormatException, which escapes this constructor.
			if (info.name.equals("ConfigurationID") && text != null) {
				this.ConfigurationID = new BigInteger(text);
			} else if (info.name.equals("Name")) {
				this.Name = text;
			} else if (info.name.equals("TemplateToken")) {
				this.TemplateToken = text;
			} else if (info.name.equals("Parameters")) {
				parameters = value;
			}
		}
		// Built even when no Parameters element was seen, because a null source yields an empty
		// list.
		this.Parameters = new SoapActionParameters(parameters, envelope);
	}
}
