// Stand-in for ksoap2-android (not served by any registry): only the members this project calls.
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * An object the envelope writes as an element with one child element per property.
 */
public interface KvmSerializable {
    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
