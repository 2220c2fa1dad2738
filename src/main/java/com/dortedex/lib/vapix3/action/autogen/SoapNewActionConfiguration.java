/*
 * Request body for adding an action configuration, which ksoap2 writes as three children in a
 * fixed order: Name, TemplateToken, Parameters. getProperty and getPropertyInfo share that index
 * order, so a change to one must be matched in the other.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * The configuration sent by AddActionConfiguration. An unset Name is left out.
 */
public class SoapNewActionConfiguration extends AttributeContainer implements KvmSerializable {
	public String Name;
	public String TemplateToken;
	public SoapActionParameters Parameters;

	@Override
	public Object getProperty(int index) {
		switch (index) {
			// Only Name gets the NullSkip substitution, so a null TemplateToken or Parameters goes
			// to ksoap2 unchanged.
			case 0: return this.Name != null ? this.Name : SoapPrimitive.NullSkip;
			case 1: return this.TemplateToken;
			// Every index other than 0 and 1 lands here, and getPropertyCount keeps the index at 2
			// or below.
			default: return this.Parameters;
		}
	}

	@Override
	public int getPropertyCount() {
		return 3;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Rebuilt on every call, and the positions must match the cases in getProperty.
		String[] names = {"Name", "TemplateToken", "Parameters"};
		Class[] types = {String.class, String.class, SoapActionParameters.class};
		info.name = names[index];
		info.type = types[index];
		info.namespace = "http://www.dortedex.com/vapix/ws/action1";
	}

	@Override
	public void setProperty(int index, Object property) {
	}
}
