// Stand-in for ksoap2-android (not served by any registry): only the members this project calls.
package org.ksoap2.serialization;

/**
 * One XML attribute: name, namespace ("" when unqualified) and value.
 */
public class AttributeInfo extends PropertyInfo {
}
