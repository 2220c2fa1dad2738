/*
 * Keeps the text of an ICalendar value as a plain string.
 */
package com.dortedex.lib.vapix3.event.autogen;

/**
 * The ICalendar simple type: a string holding iCalendar text.
 */
public class SoapICalendar {
  private String simpleValue;

  public SoapICalendar(Object sourceObj, SoapExtendedSoapSerializationEnvelope envelope) {
    // A null source leaves simpleValue null, and any other object is kept as its toString text.
    if ( sourceObj != null ) {
      this.simpleValue = sourceObj.toString();
    }
  }

  public String getSimpleValue() {
    return simpleValue;
  }
}
