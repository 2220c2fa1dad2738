/*
 * Stateless static helpers. They cover a reverse map lookup (used by the envelope for xsi:type
 * names), readers for attributes and Base64 binary values, and conversion between ksoap2 objects
 * and kdom Elements in both directions. They also parse and format dates in UTC. Each date format
 * method builds a new SimpleDateFormat, which is not thread-safe, so no instance is shared between
 * callers.
 */
package com.dortedex.lib.vapix3.action.autogen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.kdom.Element;

public class SoapHelper {

	/**
	 * Scans the map in its iteration order and returns the first key whose value equals the given
	 * one, or null. The value must not be null, since equals is called on it. With a HashMap and
	 * duplicate values, which key is returned is unspecified.
	 */
	public static <T,E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

	public static Object getAttribute(AttributeContainer container, String name,
			String namespace) {
		// Both name and namespace must match exactly. Returns the value of the first matching
		// attribute, or null if none matches.
		for(int i = 0; i < container.getAttributeCount(); i++)
		{
			AttributeInfo ai = new AttributeInfo();
			container.getAttributeInfo(i, ai);
			if(ai.name.equals(name) && ai.namespace.equals(namespace))
			{
				return ai.getValue();
			}
		}
		return null;
	}

	public static byte[] getBinary(Object el, boolean noPrefix) {
		// Classes are compared exactly, so subclasses of SoapPrimitive or SoapObject fall through
		// to null. Text is Base64-decoded and byte arrays pass through unchanged. A SoapObject
		// recurses into its first property, so a wrapper element holding Base64 text decodes that
		// text.
		if (el != null && el.getClass().equals(SoapPrimitive.class) && ((SoapPrimitive)el).toString() != null) {
			return Base64.decode((((SoapPrimitive) el).toString()));
		} else if (el != null && el.getClass().equals(String.class) && ((String)el).toString() != null) {
			return Base64.decode((((String) el).toString()));
		} else if (el != null && el instanceof byte[])
			return (byte[])el;
		else if (el != null && el.getClass().equals(SoapObject.class)) {
			return getBinary(((SoapObject)el).getProperty(0), noPrefix);
		}
		return null;
	}

	/**
	 * Recursively builds a kdom Element with this namespace and name. A null value gives an empty
	 * element, a KvmSerializable gives one child per property (named by its PropertyInfo), and any
	 * other value gives one text child.
	 */
	public static Element convertToHeader(Object soapObject, String nameSpace, String name)
	{
	    Element ret = new Element().createElement(nameSpace, name);
	    if (soapObject == null)
	    {
	        return ret;
	    }

	    if (soapObject instanceof KvmSerializable)
	    {
	        KvmSerializable object = (KvmSerializable)soapObject;
	        for (int i = 0; i < object.getPropertyCount(); i++)
	        {
	            PropertyInfo propertyInfo = new PropertyInfo();
	            object.getPropertyInfo(i, new Hashtable(), propertyInfo);
	            Object obj = object.getProperty(i);
	            // Null and the two null markers are left out entirely rather than written as empty
	            // children.
	            if (obj == null || obj == SoapPrimitive.NullSkip || obj == SoapPrimitive.NullNilElement)
	                continue;
	            propertyInfo.setValue(obj);
	            ret.addChild(Element.ELEMENT, convertToHeader(propertyInfo.getValue(), propertyInfo.getNamespace(), propertyInfo.getName()));
	        }
	    }
	    else if (soapObject != null && soapObject != SoapPrimitive.NullSkip && soapObject != SoapPrimitive.NullNilElement)
	    {
	        String value = soapObject.toString();
	        // Dates are formatted with getDateFormat, which keeps only the UTC calendar day and
	        // drops the time of day. Other values use toString.
	        if (soapObject instanceof Date)
	        {
	            Date iDate = (Date)soapObject;
	            value = SoapHelper.getDateFormat().format(iDate);
	        }
	        ret.addChild(Element.TEXT, value);
	    }
	    return ret;
	}

	public static Element findOutHeader(String string, SoapSerializationEnvelope iEnvelope)
	{
	    // Matches on local name only, ignoring namespace, and skips headers with no children.
	    // Returns the first such header in headerIn order, or null when there are no incoming
	    // headers.
	    if (iEnvelope.headerIn == null)
	        return null;
	    for (int i = 0; i < iEnvelope.headerIn.length; i++)
	    {
	        Element ns = iEnvelope.headerIn[i];
	        if (ns.getName().equals(string) &&ns.getChildCount()>0)
	            return ns;
	    }
	    return null;
	}

	public static Object convertToSoapObject(Element input) {
	    if (input.getChildCount() == 0 || (input.getChildCount() == 1 && !(input.getChild(0) instanceof Element)))
	    {	// A text element or an empty element; an empty one yields a null value
	        return new SoapPrimitive(input.getNamespace(), input.getName(), input.getChildCount() == 1 ? input.getText(0) : null);
	    }
	    SoapObject retValue = new SoapObject(input.getNamespace(), input.getName());
	    for (int i = 0; i < input.getChildCount(); i++)
	    {
	        // getElement(i) is called for every child. In mixed content a text child at that index
	        // has no Element to convert and is skipped.
	        Element childElement = input.getElement(i);
	        if (childElement == null)
	            continue;
	        // Each child becomes a property named after its element, so repeated child names give
	        // repeated properties in document order.
	        Object childValue = convertToSoapObject(childElement);
	        if (childValue instanceof SoapObject)
	            retValue.addProperty(((SoapObject) childValue).getName(), childValue);
	        else
	        {
	            SoapPrimitive asPrimitve = (SoapPrimitive) childValue;
	            retValue.addProperty(asPrimitve.getName(), asPrimitve);
	        }
	    }
	    return retValue;
	}

	public static Date ConvertFromWebService(String iString)
	{
	    Date retValue;
	    // Formats are tried in this order. SimpleDateFormat.parse ignores trailing text, so each
	    // pattern with an offset is tried before the one without. For example,
	    // "2020-01-02T03:04:05.678+02:00" parses as 01:04:05.678 UTC.
	    String[] formats = new String[]{
	            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
	            "yyyy-MM-dd'T'HH:mm:ss.SSS",
	            "yyyy-MM-dd'T'HH:mm:ssXXX",
	            "yyyy-MM-dd'T'HH:mm:ss",
	            "yyyy-MM-dd'T'HH:mm",
	            "yyyy-MM-dd"
	    };
	    for (String format : formats) {
	        try {
	        	SimpleDateFormat inputFormat = new SimpleDateFormat(format, Locale.US);
	            // Every pattern is read in UTC, so a value without an offset is taken as UTC. A
	            // string that no pattern accepts makes the method return null.
	            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	            retValue = inputFormat.parse(iString);
	            return retValue;

	        } catch (Exception ex) {
	        }
	    }
	    return null;

	}
	/**
	 * Second precision, with no fractional seconds or offset, in UTC. A new instance is returned
	 * on each call.
	 */
	public static SimpleDateFormat getDateTimeFormat()
	{
	    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	    inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	    return inputFormat;
	}
	public static SimpleDateFormat getDateFormat()
	{
	    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	    inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	    return inputFormat;
	}

	public static boolean isEmpty(final CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Returns every PropertyInfo whose name equals the given name, in property order, so repeated
	 * elements come back together. Returns an empty list when none match.
	 */
	public static ArrayList<PropertyInfo> getProperties(SoapObject soapObject,String name) {
		ArrayList<PropertyInfo> ret = new ArrayList<PropertyInfo>();
	    int nPropertyCount = soapObject.getPropertyCount();
	    for (int i = 0; i < nPropertyCount; i++)
	    {
	        PropertyInfo pi = new PropertyInfo();
	        soapObject.getPropertyInfo(i, pi);
	        pi.getValue();
	        if(pi.name.equals(name))
	        	ret.add(pi);
	    }
	    return ret;

	}

	public static UUID emptyGuid()
	{
	    return new UUID(0, 0);
	}
}
