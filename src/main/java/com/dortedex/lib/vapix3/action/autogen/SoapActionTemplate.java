/*
 * Builds an action template from a parsed SoapObject. One pass over the children picks up the two
 * text elements by name and sets the Parameters element aside, which is converted after the loop.
 */
package com.dortedex.lib.vapix3.action.autogen;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * An action template. Parameters is never null after reading a SoapObject.
 */
public class SoapActionTemplate extends AttributeContainer {
	public String TemplateToken;
	public String RecipientTemplate;
	public SoapActionTemplateParameters Parameters;

	public SoapActionTemplate(Object sourceObj, SoapExtendedSoapSerializationEnvelope envelope) {
		if (!(sourceObj instanceof SoapObject)) {
			// A non-SoapObject source leaves every field null, Parameters included.
			return;
		}
		SoapObject source = (SoapObject) sourceObj;
		Object parameters = null;
		for (int i = 0; i < source.getPropertyCount(); i++) {
			PropertyInfo info = source.getPropertyInfo(i);
			Object value = info.getValue();
			// Null for nested or missing values, so a complex child never becomes a token string.
			String text = value == null || value instanceof SoapObject ? null : value.toString();
			if (info.name.equals("TemplateToken")) {
				this.TemplateToken = text;
			} else if (info.name.equals("RecipientTemplate")) {
				this.RecipientTemplate = text;
			} else if (info.name.equals("Parameters")) {
				parameters = value;
			}
		}
		// Runs even when Parameters was absent, and its constructor turns a null source into an
		// empty list.
		this.Parameters = new SoapActionTemplateParameters(parameters, envelope);
	}
}
