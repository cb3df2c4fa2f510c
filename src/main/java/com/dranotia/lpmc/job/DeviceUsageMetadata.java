/*
 * Plain mutable holder pairing device usage client information with device usage job information;
 * setters accept any value, including null, and nothing is validated.
 */
package com.dranotia.lpmc.job;

/**
 * Outline of DeviceUsageMetadata object.
 */
public class DeviceUsageMetadata {
    private ClientInfoForDeviceUsage clientInfo;
    private DeviceUsageJobInfo jobInfo;

    public ClientInfoForDeviceUsage getClientInfo() {
        return this.clientInfo;
    }

    public void setClientInfo(final ClientInfoForDeviceUsage clientInfo) {
        this.clientInfo = clientInfo;
    }

    public DeviceUsageJobInfo getJobInfo() {
        return this.jobInfo;
    }

    public void setJobInfo(final DeviceUsageJobInfo jobInfo) {
        this.jobInfo = jobInfo;
    }
}
