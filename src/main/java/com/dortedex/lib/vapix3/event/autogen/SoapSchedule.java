/*
 * Holds a schedule with one ICalendar value. It is filled from a parsed SoapObject with the
 * envelope's help and exposed to ksoap2 as a single serializable property.
 */
package com.dortedex.lib.vapix3.event.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapSchedule extends AttributeContainer implements KvmSerializable {
  public SoapICalendar ICalendar;

  public SoapSchedule() {
    // Empty default constructor.
  }

  /**
   * Only SoapObject sources are read. Each property named ICalendar whose value is a SoapPrimitive
   * is converted through envelope.get into a SoapICalendar, and when there are several, the last
   * one wins. Other properties, and ICalendar values that are not primitives, are ignored.
   */
  public SoapSchedule(Object sourceObj, SoapExtendedSoapSerializationEnvelope envelope) 
  {
    if ( sourceObj == null ) {
      return;
    }
    
    AttributeContainer source = (AttributeContainer)sourceObj;
    Object complex = null;
    PropertyInfo info = null;
    
    if ( source instanceof SoapObject ) {
      int propertyCount = ((SoapObject)source).getPropertyCount();
      SoapObject soapSource = (SoapObject)source;
      
      for(int i = 0; i < propertyCount; i++ ) {    
        info = soapSource.getPropertyInfo(i);
        complex = info.getValue();
        // This if has no braces, so the nested if below is its whole body and the primitive check
        // runs only for ICalendar properties.
        if(info.name.equals("ICalendar"))
        if ( complex != null && complex.getClass().equals(SoapPrimitive.class) ) {
          SoapPrimitive primitive = (SoapPrimitive)complex;
          if ( primitive.toString() != null ) {
            this.ICalendar = (SoapICalendar)envelope.get(primitive, SoapICalendar.class);
          }
        }
       
      }
    }
  }

  @Override
  public Object getProperty(int index) 
  {
    int i = 0;
    
    if ( index == i ) {
      // Index 0 returns the calendar's simple value rather than the SoapICalendar object itself,
      // or null when it is unset.
      return this.ICalendar != null ? this.ICalendar .getSimpleValue() : null ;
    }
    
    return null;
  }

  @Override
  public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) 
  {
    int i = 0;
    // Only index 0 is described; any other index leaves info untouched, which matches the count of
    // one.
    if ( index == i ) {
      info.type = SoapICalendar.class;
      info.name = "ICalendar";
      info.namespace = "http://www.dortedex.com/vapix/ws/event1";
    }
  }

  @Override
  public int getPropertyCount() {
    return 1;
  }
  
  @Override
  public void setProperty(int index, Object property) {
  }
}
