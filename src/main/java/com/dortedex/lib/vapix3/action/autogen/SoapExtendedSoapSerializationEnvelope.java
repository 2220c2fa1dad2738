/*
 * Extends the ksoap2 serialization envelope with a static map from "namespace^^localName" keys to
 * this package's Soap* classes, and both writing and reading use it. When writing, writeProperty
 * looks up an object's class in reverse to emit an xsi:type attribute for a property whose runtime
 * class differs from its declared type. When reading, get builds a typed object from a SoapObject
 * or Vector through a public (Object, envelope) constructor. If the element's namespace and name
 * match a key, get uses the registered class instead of the caller's. GetSoapObject and GetHeader
 * turn kdom header elements back into SoapObject or SoapPrimitive values.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Vector;

import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class SoapExtendedSoapSerializationEnvelope extends SoapSerializationEnvelope {
	protected static final int QNAME_NAMESPACE = 0;
	private final static String TYPE_LABEL = "type";
	/**
	 * Keys join an XML namespace and a type name with "^^", and writeProperty splits on that
	 * marker. Each class appears under one key here, so the reverse lookup by class finds a single
	 * entry.
	 */
	static HashMap<String, Class> classNames = new HashMap<String, Class>();
	static
	{
		classNames.put("http://www.w3.org/2005/08/addressing^^EndpointReferenceType", SoapEndpointReferenceType.class);
		classNames.put("http://www.w3.org/2005/08/addressing^^ReferenceParametersType", SoapReferenceParametersType.class);
		classNames.put("http://www.w3.org/2005/08/addressing^^MetadataType", SoapMetadataType.class);
		classNames.put("http://docs.oasis-open.org/wsrf/bf-2^^BaseFaultType_ErrorCode", SoapBaseFaultType_ErrorCode.class);
		classNames.put("http://docs.oasis-open.org/wsrf/bf-2^^BaseFaultType_FaultCause", SoapBaseFaultType_FaultCause.class);
		classNames.put("http://docs.oasis-open.org/wsrf/bf-2^^BaseFaultType", SoapBaseFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^FilterType", SoapFilterType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^SubscribeCreationFailedFaultType", SoapSubscribeCreationFailedFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^InvalidFilterFaultType", SoapInvalidFilterFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^TopicExpressionDialectUnknownFaultType", SoapTopicExpressionDialectUnknownFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^InvalidTopicExpressionFaultType", SoapInvalidTopicExpressionFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^TopicNotSupportedFaultType", SoapTopicNotSupportedFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^MultipleTopicsSpecifiedFaultType", SoapMultipleTopicsSpecifiedFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^InvalidProducerPropertiesExpressionFaultType", SoapInvalidProducerPropertiesExpressionFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^InvalidMessageContentExpressionFaultType", SoapInvalidMessageContentExpressionFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^UnrecognizedPolicyRequestFaultType", SoapUnrecognizedPolicyRequestFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^UnsupportedPolicyRequestFaultType", SoapUnsupportedPolicyRequestFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^NotifyMessageNotSupportedFaultType", SoapNotifyMessageNotSupportedFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^UnacceptableInitialTerminationTimeFaultType", SoapUnacceptableInitialTerminationTimeFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^NoCurrentMessageOnTopicFaultType", SoapNoCurrentMessageOnTopicFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^UnableToGetMessagesFaultType", SoapUnableToGetMessagesFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^UnableToDestroyPullPointFaultType", SoapUnableToDestroyPullPointFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^UnableToCreatePullPointFaultType", SoapUnableToCreatePullPointFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^UnacceptableTerminationTimeFaultType", SoapUnacceptableTerminationTimeFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^UnableToDestroySubscriptionFaultType", SoapUnableToDestroySubscriptionFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^PauseFailedFaultType", SoapPauseFailedFaultType.class);
		classNames.put("http://docs.oasis-open.org/wsn/b-2^^ResumeFailedFaultType", SoapResumeFailedFaultType.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^NewActionRule", SoapNewActionRule.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^ActionRule", SoapActionRule.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^NewRecipientConfiguration", SoapNewRecipientConfiguration.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^RecipientConfiguration", SoapRecipientConfiguration.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^RecipientTemplate", SoapRecipientTemplate.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^NewActionConfiguration", SoapNewActionConfiguration.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^ActionConfiguration", SoapActionConfiguration.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^ActionParameter", SoapActionParameter.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^ActionTemplate", SoapActionTemplate.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^ActionTemplateParameter", SoapActionTemplateParameter.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^UsedActionRule", SoapUsedActionRule.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^ActionTemplateNotFoundFault", SoapActionTemplateNotFoundFault.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^RecipientConfigurationNotFoundFault", SoapRecipientConfigurationNotFoundFault.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^ParametersMissmatchFault", SoapParametersMissmatchFault.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^InvalidActionConfigurationFault", SoapInvalidActionConfigurationFault.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^ActionConfigurationNotFoundFault", SoapActionConfigurationNotFoundFault.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^RecipientTemplateNotFoundFault", SoapRecipientTemplateNotFoundFault.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^ActionConfigurationIsInUseFault", SoapActionConfigurationIsInUseFault.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^InvalidConditionFilterFault", SoapInvalidConditionFilterFault.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^InsufficientActivationRuleFault", SoapInsufficientActivationRuleFault.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^ActionRuleNotFoundFault", SoapActionRuleNotFoundFault.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^InvalidActivationTimeoutFault", SoapInvalidActivationTimeoutFault.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^Conditions", SoapConditions.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^ActionRules", SoapActionRules.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^RecipientConfigurations", SoapRecipientConfigurations.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^RecipientTemplates", SoapRecipientTemplates.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^ActionConfigurations", SoapActionConfigurations.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^ActionParameters", SoapActionParameters.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^ActionTemplates", SoapActionTemplates.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^ActionTemplateParameters", SoapActionTemplateParameters.class);
		classNames.put("http://www.dortedex.com/vapix/ws/action1^^UsedByActionRules", SoapUsedByActionRules.class);
	}

	/**
	 * Passes 110, ksoap2's SOAP 1.1 version value, so writeProperty writes xsi:null rather than
	 * xsi:nil for null properties.
	 */
	public SoapExtendedSoapSerializationEnvelope() {
		this(110);
	}

	public SoapExtendedSoapSerializationEnvelope(int version) {
		super(version);
		// With implicit types on, writeProperty adds xsi:type only when its condition finds the
		// runtime class differs from the declared one.
		implicitTypes = true;
		setAddAdornments(false); // removes the attribute "SOAP-ENC:root"
		// Registers the GUID and float marshals with this envelope so values of those types are
		// written and read through them.
		new SoapMarshalGuid().register(this);
		new MarshalFloat().register(this);
	}

	@Override
	protected void writeProperty(XmlSerializer writer, Object obj,
			PropertyInfo type) throws IOException {

		// A null or NullNilElement value gets only the nil marker and no content. Version 120
		// (SOAP 1.2) and up writes xsi:nil="true"; lower versions write xsi:null="true".
		if(obj == null || obj == SoapPrimitive.NullNilElement)
	        writer.attribute(xsi, version >= VER12 ? "nil" : "null", "true");
	    else {
	        // The fourth slot of the array getInfo returns is handed to writeElement below as the
	        // marshal. A multiRef property, or one whose third slot is set, is written by the base
	        // class unchanged.
	        Object[] qName = getInfo(null, obj);
	        if(type.multiRef || qName[2] != null)
	       		 super.writeProperty(writer, obj, type);
	        else {
	        	// && binds tighter than ||, so with implicitTypes on the attribute is written only
	        	// when the runtime class differs from the declared type, the value is not a Vector
	        	// and the declared type is not String.class. For example, a SoapActionRule in a
	        	// property declared as Object gets a type attribute, while a String in a String
	        	// property gets none.
	        	if(!implicitTypes || obj.getClass() != type.type	// Not implied type is possible
	        			&& !(obj instanceof Vector) && type.type != String.class)
	        	{
					// Reverse lookup by class: a SoapActionRule finds the ActionRule key in the
					// action1 namespace and writes xsi:type="p:ActionRule". Here p is the prefix
					// bound to that namespace; the true argument makes the writer create one if
					// none is bound.
					String lookupKey = SoapHelper.getKeyByValue(classNames, obj.getClass());
					if(lookupKey != null)
					{
						String name[] = lookupKey.split("\\^\\^");
		        		String prefix = writer.getPrefix(name[0], true);
		        		writer.attribute(xsi, TYPE_LABEL, prefix + ":" + name[1]);
					}
	        		else if(type.type instanceof String)
	        		{
		        		// A declared type given as a string defaults to the xsd prefix. A
		        		// "namespace^^name" string instead takes that namespace's prefix and the
		        		// part after the marker, so a plain "int" becomes the xsd prefix plus
		        		// ":int".
		        		String prefix = writer.getPrefix(xsd, true);
		        		String name = (String)type.type;
		        		String name2[] = name.split("\\^\\^");
		        		if(name2.length == 2)
		        		{
		        			prefix = writer.getPrefix(name2[0], true);
		        			name = name2[1];
		        		}
		        		writer.attribute(xsi, TYPE_LABEL, prefix + ":" + name);
	        		}
	        		else
	        		{
	            		// Fallback for unregistered classes: the prefix of the property's own
	            		// namespace plus the class's simple name.
	            		String prefix = writer.getPrefix(type.namespace, true);
	            		String name = obj.getClass().getSimpleName();
		        		writer.attribute(xsi, TYPE_LABEL, prefix + ":" + name);
	        		}
	        	}
	       		writeElement(writer, obj, type, qName[3]);
	        }
	    }

	}

	/**
	 * Searches only the direct children of soapHeader, from index 0, for the first element with
	 * this namespace and name. Returns null when no such child exists or when GetSoapObject fails.
	 */
	public SoapObject GetExceptionDetail(Element soapHeader, String namespace, String name) {
	    int iLastErrorSub = soapHeader.indexOf(namespace, name, 0);
	    if (iLastErrorSub > -1)
	    {
	        return GetSoapObject(soapHeader.getElement(iLastErrorSub));
	    }
	    return null;
	}

	public SoapObject GetSoapObject(Element fault) {
	    try
	    {
	        // The kdom element is written out as text and parsed again, because the inherited
	        // readSerializable reads from a pull parser. nextTag then puts the parser on the root
	        // start tag that readSerializable starts from.
	        XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
	        StringWriter sw = new StringWriter();
	        serializer.setOutput(sw);
	        fault.write(serializer);
	        serializer.flush();
	        XmlPullParser xpp = new KXmlParser();
	        // Namespace processing must be on so that child element namespaces reach
	        // readSerializable.
	        xpp.setFeature(KXmlParser.FEATURE_PROCESS_NAMESPACES, true);
	        xpp.setInput(new StringReader(sw.toString()));
	        xpp.nextTag();
	        SoapObject retVal = new SoapObject(fault.getNamespace(), fault.getName());
	        this.readSerializable(xpp, retVal);
	        return retVal;
	    }
	    catch (Exception e)
	    {
	    	// Any serialization or parse error is printed and turned into null, so callers must
	    	// check for null.
	    	e.printStackTrace();
	        return null;
	    }
	}

	public Object GetHeader(Element fault) {
		// An element with no child elements whose first child is text becomes a SoapPrimitive.
		// Anything else is parsed as a SoapObject.
		if(fault.getChildCount() > 0 && !hasChildElement(fault) && fault.getText(0) !=null)
			return new SoapPrimitive(fault.getNamespace(), fault.getName(), fault.getText(0));
	    return GetSoapObject(fault);
	}

	/**
	 * getElement returns null for text and other non-element children, so only real child elements
	 * count.
	 */
	private static boolean hasChildElement(Element element) {
		for(int i = 0; i < element.getChildCount(); i++)
			if(element.getElement(i) != null)
				return true;
		return false;
	}

	/**
	 * Precondition: targetClass, or the registered class that replaces it, needs a public
	 * constructor taking (Object, SoapExtendedSoapSerializationEnvelope), since getConstructor
	 * finds only public constructors. The raw value and this envelope are passed to it.
	 */
	public Object get(Object soapObject, Class targetClass) {
		if(soapObject == null)
			return null;

		try
		{
			// A Vector has no namespace or name to look up, so the caller's targetClass is built
			// directly.
			if(soapObject instanceof Vector<?>)
			{
				Constructor<?> c = targetClass.getConstructor(Object.class, SoapExtendedSoapSerializationEnvelope.class);
				return c.newInstance(soapObject, this);
			}
			else
			{
				if(soapObject instanceof SoapObject)
				{
					// Asking for SoapObject itself returns the input unchanged and skips the
					// lookup.
					if(targetClass == SoapObject.class)
						return soapObject;

					// A registered namespace and name override targetClass. A SoapObject named
					// ActionRule in the action1 namespace becomes a SoapActionRule whatever class
					// the caller passed, while unregistered names keep targetClass. SoapPrimitive
					// and other values skip this lookup.
					String key = String.format("%s^^%s",
							((SoapObject)soapObject).getNamespace(),
							((SoapObject)soapObject).getName());
					if(classNames.containsKey(key))
						targetClass = classNames.get(key);
				}
				Constructor<?> c = targetClass.getConstructor(Object.class, SoapExtendedSoapSerializationEnvelope.class);
				return c.newInstance(soapObject, this);
			}
		}
		catch (Exception e)
		{
			// A missing constructor, or an exception thrown inside one, ends up here. The failure
			// is printed and null is returned, the same result as for null input.
			e.printStackTrace();
		}
		return null;
	}
}
