/*
 * Request body for adding an action rule, written as six children in the order Name, Enabled,
 * StartEvent, Conditions, FailoverAction, PrimaryAction. One index drives both getProperty and
 * getPropertyInfo, so the switch and both arrays must stay aligned, and the count of 6 bounds the
 * index.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.math.BigInteger;
import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * The rule sent by AddActionRule. Unset optional elements (StartEvent, Conditions, FailoverAction)
 * are left out.
 */
public class SoapNewActionRule extends AttributeContainer implements KvmSerializable {
	public String Name;
	public Boolean Enabled;
	public SoapFilterType StartEvent;
	public SoapConditions Conditions;
	public BigInteger FailoverAction;
	public BigInteger PrimaryAction;

	@Override
	public Object getProperty(int index) {
		switch (index) {
			// Name, Enabled and PrimaryAction get no NullSkip substitution, so a null reaches
			// ksoap2 unchanged.
			case 0: return this.Name;
			case 1: return this.Enabled;
			case 2: return this.StartEvent != null ? this.StartEvent : SoapPrimitive.NullSkip;
			case 3: return this.Conditions != null ? this.Conditions : SoapPrimitive.NullSkip;
			case 4: return this.FailoverAction != null ? this.FailoverAction : SoapPrimitive.NullSkip;
			// Index 5 and any higher index land here.
			default: return this.PrimaryAction;
		}
	}

	@Override
	public int getPropertyCount() {
		return 6;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		String[] names = {"Name", "Enabled", "StartEvent", "Conditions", "FailoverAction", "PrimaryAction"};
		// Each type lines up with the name at the same position, for example index 4 is
		// FailoverAction as a BigInteger.
		Class[] types = {String.class, Boolean.class, SoapFilterType.class, SoapConditions.class, BigInteger.class, BigInteger.class};
		info.name = names[index];
		info.type = types[index];
		info.namespace = "http://www.dortedex.com/vapix/ws/action1";
	}

	@Override
	public void setProperty(int index, Object property) {
	}
}
