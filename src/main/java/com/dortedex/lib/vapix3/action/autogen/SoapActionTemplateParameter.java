/*
 * Reads a template parameter from the attributes of its element. Unlike SoapActionParameter it has
 * no KvmSerializable side, so it only reads.
 */
package com.dortedex.lib.vapix3.action.autogen;

import org.ksoap2.serialization.AttributeContainer;

/**
 * A template parameter: the attributes Name and Type of an empty Parameter element.
 */
public class SoapActionTemplateParameter extends AttributeContainer {
	public String Name;
	public String Type;

	public SoapActionTemplateParameter(Object sourceObj, SoapExtendedSoapSerializationEnvelope envelope) {
		if (!(sourceObj instanceof AttributeContainer)) {
			return;
		}
		AttributeContainer source = (AttributeContainer) sourceObj;
		// Missing attributes give empty strings, while a source that is not an AttributeContainer
		// leaves both fields null.
		this.Name = (String) SoapHelper.getAttribute(source, "Name", "");
		this.Type = (String) SoapHelper.getAttribute(source, "Type", "");
	}
}
