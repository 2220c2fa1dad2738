/*
 * Simple XML mapping of one application entry, filled from the element's attributes. It is
 * non-strict, so unknown attributes and children are ignored.
 */
package com.dortedex.lib.vapix3.applications;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * An installed application as listed by the device.
 */
@Root(name = "application", strict = false)
public class VapixApplication {

    /**
     * The only required attribute, so an entry without Name fails to deserialize while the other
     * fields just stay null.
     */
    @Attribute(name = "Name")
    private String name;
    @Attribute(name = "NiceName", required = false)
    private String niceName;
    @Attribute(name = "Version", required = false)
    private String version;
    @Attribute(name = "Status", required = false)
    private String status;

    public String getName() {
        return name;
    }

    public String getNiceName() {
        return niceName;
    }

    public String getVersion() {
        return version;
    }

    public String getStatus() {
        return status;
    }
}
