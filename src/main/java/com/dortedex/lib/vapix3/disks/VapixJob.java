/*
 * Simple XML mapping of one job entry. jobid, diskid and result are required, action and
 * description are optional, and unknown content is ignored.
 */
package com.dortedex.lib.vapix3.disks;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A disk job (format, mount, unmount) as reported by the device.
 */
@Root(name = "job", strict = false)
public class VapixJob {

    /**
     * Matched to the result attribute by constant name, so any other text fails deserialization.
     */
    public enum Result {
        OK,
        ERROR
    }

    /**
     * Parsed as an int, so text that is not a number fails deserialization.
     */
    @Attribute(name = "jobid")
    private int jobId;
    @Attribute(name = "diskid")
    private String diskId;
    @Attribute(name = "action", required = false)
    private String action;
    @Attribute(name = "result")
    private Result result;
    @Attribute(name = "description", required = false)
    private String description;

    public int getJobId() {
        return jobId;
    }

    public String getDiskId() {
        return diskId;
    }

    public String getAction() {
        return action;
    }

    public Result getResult() {
        return result;
    }

    public String getDescription() {
        return description;
    }
}
