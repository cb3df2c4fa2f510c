package com.dranotia.lpmc.job;

/**
 * Outline of DeviceUsageJobInfo object.
 */
public class DeviceUsageJobInfo {
    private String jobId;
    private String name;

    public String getJobId() {
        return this.jobId;
    }

    public void setJobId(final String jobId) {
        this.jobId = jobId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
