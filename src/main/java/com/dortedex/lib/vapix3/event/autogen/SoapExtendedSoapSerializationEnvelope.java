/*
 * Maps "namespace^^name" keys to generated classes and uses that table both ways: when writing, to
 * choose the xsi:type attribute, and when reading, to pick which class to build from a parsed
 * SoapObject. Writing passes through writeProperty, which hands multi-ref values and values whose
 * getInfo result has a non-null third entry back to the base class. Reading passes through get,
 * which calls a public (Object, envelope) constructor on the chosen class. GetSoapObject turns a
 * kdom Element into a SoapObject, and GetExceptionDetail and GetHeader build on it. The classNames
 * table is static and shared by every instance.
 */
package com.dortedex.lib.vapix3.event.autogen;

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

public class SoapExtendedSoapSerializationEnvelope extends
		SoapSerializationEnvelope {
	/**
	 * Each key is a namespace and a type name joined by "^^". writeProperty splits keys on that
	 * separator and get builds the same form, so new entries must keep it.
	 */
	static HashMap<String, Class> classNames = new HashMap<String, Class>();
	static {
		classNames.put("http://docs.oasis-open.org/wsn/t-1^^Documentation",
				SoapDocumentation.class);
		classNames.put("http://docs.oasis-open.org/wsn/t-1^^ExtensibleDocumented",
				SoapExtensibleDocumented.class);
		classNames.put("http://docs.oasis-open.org/wsn/t-1^^QueryExpressionType",
				SoapQueryExpressionType.class);
		classNames.put("http://docs.oasis-open.org/wsn/t-1^^TopicNamespaceType_Topic",
				SoapTopicNamespaceType_Topic.class);
		classNames.put("http://docs.oasis-open.org/wsn/t-1^^TopicNamespaceType",
				SoapTopicNamespaceType.class);
		classNames.put("http://docs.oasis-open.org/wsn/t-1^^TopicType",
				SoapTopicType.class);
		classNames.put("http://docs.oasis-open.org/wsn/t-1^^TopicSetType",
				SoapTopicSetType.class);
		classNames.put("http://www.dortedex.com/vapix/ws/event1^^NewScheduledEvent",
				SoapNewScheduledEvent.class);
		classNames.put("http://www.dortedex.com/vapix/ws/event1^^ScheduledEvent",
				SoapScheduledEvent.class);
		classNames.put("http://www.dortedex.com/vapix/ws/event1^^Schedule",
				SoapSchedule.class);
		classNames.put("http://www.dortedex.com/vapix/ws/event1^^ScheduleFilter",
				SoapScheduleFilter.class);
		classNames.put("http://www.dortedex.com/vapix/ws/event1^^ScheduledEventNotFoundFault",
				SoapScheduledEventNotFoundFault.class);
		classNames.put("http://www.dortedex.com/vapix/ws/event1^^InvalidScheduleFault",
				SoapInvalidScheduleFault.class);
		classNames.put("http://www.dortedex.com/vapix/ws/event1^^InvalidScheduledEventIDFault",
				SoapInvalidScheduledEventIDFault.class);
		classNames.put("http://www.dortedex.com/vapix/ws/event1^^ScheduledEventAlreadyExistsFault",
				SoapScheduledEventAlreadyExistsFault.class);
		classNames.put("http://www.dortedex.com/vapix/ws/event1^^ScheduledEvents",
				SoapScheduledEvents.class);

	}
	   private static final String TYPE_LABEL = "type";  

	public SoapExtendedSoapSerializationEnvelope() {
		this(VER11);
	}

	public SoapExtendedSoapSerializationEnvelope(int version) {
		super(version);

		// With implicit types on, writeProperty leaves out xsi:type when the runtime class equals
		// the declared type, when the value is a Vector, or when the declared type is String.
		implicitTypes = true;

		setAddAdornments(false);
		new SoapMarshalGuid().register(this);
		new MarshalFloat().register(this);
	}
	
	  @Override
	  protected void writeProperty(XmlSerializer writer, Object obj, PropertyInfo type) throws IOException {
	        // A null value, or the nil marker, becomes a single xsi attribute with no content. The
	        // attribute is "nil" for SOAP 1.2 or later and "null" for 1.1.
	        if (obj == null || obj == SoapPrimitive.NullNilElement) {
	            writer.attribute(xsi, version >= VER12 ? "nil" : "null", "true");
	            return;
	        }
	        Object[] qName = getInfo(null, obj);

	        // These cases go to the base implementation unchanged, so the custom xsi:type logic
	        // below applies only to values getInfo has no third entry for.
	        if (type.multiRef || qName[2] != null) {
	            super.writeProperty(writer, obj, type);
	            return;
	        }
	        
	        if(implicitTypes && (obj.getClass()==type.type || obj instanceof Vector || type.type==String.class)){
	        	// Type is implied, no xsi:type attribute is written
	        } else {
		        // This is a reverse lookup by class. For example, a SoapSchedule value matches the
		        // "event1^^Schedule" key, which splits into the event1 namespace and "Schedule".
		        // getPrefix(..., true) declares the namespace if it has no prefix yet, and the
		        // attribute is written as prefix:Schedule.
		        String key = SoapHelper.getKeyByValue(classNames, obj.getClass());
		        if ( key != null) {
		          String[] values = key.split("\\^\\^");
		          String prefix = writer.getPrefix(values[0], true);
		          writer.attribute(xsi, TYPE_LABEL, prefix+":"+values[1]);
		        } else if(type.type instanceof String) {
		          String prefix = writer.getPrefix(xsd, true);
		          String name = (String) type.type;
		          String[] temp = name.split("\\^\\^");
		          
		          if(temp.length==2){
		        	  prefix = writer.getPrefix(temp[0], true);
		              name = temp[1];
		          }
		          writer.attribute(xsi, TYPE_LABEL, prefix+":"+name);
		        } else {
		          // This is the fallback: the declared namespace with the Java simple class name.
		          String prefix = writer.getPrefix(type.namespace, true);
		          writer.attribute(xsi, TYPE_LABEL, prefix+":"+obj.getClass().getSimpleName());
		          
		        }
	        }
	        // The element body is written with the fourth getInfo entry, whatever type attribute
	        // was chosen above.
	        writeElement(writer, obj, type, qName[3]);
	        
	  }
	
	protected static final int QNAME_NAMESPACE = 0;
	
	  /**
	   * Converts the first child of the fault element that matches the given name and namespace.
	   * It returns null when there is no match or when GetSoapObject fails.
	   */
	  public SoapObject GetExceptionDetail(Element exceptionElement, String exceptionName, String standardPrefix)
	  {
	    SoapObject ex = null;
	    int idx = exceptionElement.indexOf(exceptionName, standardPrefix, 0);
	    
	    if (idx > -1) {
	      ex = this.GetSoapObject(exceptionElement.getElement(idx));
	    }
	    return(ex);
	  }
	  

	  public SoapObject GetSoapObject(Element xmlSource) {
	    try {
	      // The Element is written to a string and parsed again with namespace processing, so that
	      // readSerializable gets a pull parser. Any exception is printed and the method returns
	      // null.
	      XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
	      StringWriter writer = new StringWriter();
	      serializer.setOutput(writer);
	      
	      xmlSource.write(serializer);
	      serializer.flush();

	      XmlPullParser parser = new KXmlParser();
	      parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,true);
	      parser.setInput(new StringReader(writer.toString()));
	      // Moves the parser onto the root start tag before readSerializable fills the new
	      // SoapObject, which is named after the source element.
	      parser.nextTag();
	      
	      SoapObject out = new SoapObject(xmlSource.getNamespace(), xmlSource.getName());   
	      this.readSerializable(parser, out);
	      return out;
	    } catch (Exception ex) {ex.printStackTrace();}
	    
	    return null;
	  }
	  
	  public Object GetHeader(Element xmlSource) {
	    // getText(0) is non-null only when the first child is text. That case yields a
	    // SoapPrimitive carrying that text; otherwise the element is converted as a complex
	    // object.
	    Object t = xmlSource.getText(0);
	    
	    if (t != null) {
	      return new SoapPrimitive(xmlSource.getNamespace(),xmlSource.getName(), xmlSource.getText(0));
	    } else {
	      return this.GetSoapObject(xmlSource);
	    }
	  }
		
	  /**
	   * A null source returns null. A Vector goes straight to defaultClass's (Object, envelope)
	   * constructor. A SoapObject is returned as is when SoapObject is requested; otherwise its
	   * namespace and name can pick a class from classNames in place of defaultClass. For example,
	   * a SoapObject named Schedule in the event1 namespace builds a SoapSchedule whatever
	   * defaultClass was. Other sources, such as SoapPrimitive, use defaultClass, and reflection
	   * failures are printed and return null.
	   */
	  public Object get(Object source, Class defaultClass) {
		    if(source == null)
		    	return null;
		    
		    try {
		      Constructor<?> constructor = null;
		      if ( source instanceof Vector ) {
		        constructor = defaultClass.getConstructor(new Class[] {Object.class, SoapExtendedSoapSerializationEnvelope.class});
		        return constructor.newInstance(new Object[] {source, this});
		      } else if ( source instanceof SoapObject ) {
		        // Caller asked for the raw SoapObject
		        if ( defaultClass == SoapObject.class ) {
		          return source;
		        }
		        
		        // Use the namespace and object name to determine the correct class
		        String className = String.format("%s^^%s",((SoapObject)source).getNamespace(),((SoapObject)source).getName());
		        if ( classNames.containsKey(className) ) {
		          defaultClass = classNames.get(className);
		        }
		      }
		        
		      constructor = defaultClass.getConstructor(new Class[] {Object.class, SoapExtendedSoapSerializationEnvelope.class});
		      return constructor.newInstance(new Object[] {source, this});
		    } catch(Exception ex) {
		      ex.printStackTrace();
		    }
		    
		    return null;
		  }

}
