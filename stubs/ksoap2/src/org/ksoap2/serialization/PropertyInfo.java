// Stand-in for ksoap2-android (not served by any registry): only the members this project calls.
package org.ksoap2.serialization;

/**
 * Name, namespace, declared type and value of one property (child element) of a SOAP object.
 */
public class PropertyInfo {
    public String name;
    public String namespace;
    public Object type;
    public boolean multiRef;
    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }
}
