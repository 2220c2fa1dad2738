/*
 * Builds an action rule from a parsed SoapObject in one pass over its children, matched by element
 * name. StartEvent and Conditions are complex and go to the envelope for conversion. The other
 * elements are simple and are read from their text. Any field whose element is absent stays null.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.math.BigInteger;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * An action rule as the device lists it. Absent optional elements stay null.
 */
public class SoapActionRule extends AttributeContainer {
	public BigInteger RuleID;
	public String Name;
	public Boolean Enabled;
	public SoapFilterType StartEvent;
	public SoapConditions Conditions;
	public BigInteger FailoverAction;
	public BigInteger PrimaryAction;

	public SoapActionRule(Object sourceObj, SoapExtendedSoapSerializationEnvelope envelope) {
		if (!(sourceObj instanceof SoapObject)) {
			return;
		}
		SoapObject source = (SoapObject) sourceObj;
		for (int i = 0; i < source.getPropertyCount(); i++) {
			PropertyInfo info = source.getPropertyInfo(i);
			Object value = info.getValue();
			// Null for nested elements or missing values.
			String text = value == null || value instanceof SoapObject ? null : value.toString();
			// These are tested before the text check because they are complex, so their text is
			// always null.
			if (info.name.equals("StartEvent")) {
				this.StartEvent = (SoapFilterType) envelope.get(value, SoapFilterType.class);
			} else if (info.name.equals("Conditions")) {
				this.Conditions = (SoapConditions) envelope.get(value, SoapConditions.class);
			} else if (text == null) {
				continue;
			} else if (info.name.equals("RuleID")) {
				// Text that is not a number throws NumberFormatException out of the constructor.
				this.RuleID = new BigInteger(text);
			} else if (info.name.equals("Name")) {
				this.Name = text;
			} else if (info.name.equals("Enabled")) {
				// xsd:boolean is "true", "false", "1" or "0".
				this.Enabled = text.equals("true") || text.equals("1");
			} else if (info.name.equals("FailoverAction")) {
				this.FailoverAction = new BigInteger(text);
			} else if (info.name.equals("PrimaryAction")) {
				this.PrimaryAction = new BigInteger(text);
			}
		}
	}
}
