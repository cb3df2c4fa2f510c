package com.dranotia.lpmc.job;

/**
 * Outline of ClientInfoForDeviceUsage object.
 */
public class ClientInfoForDeviceUsage {
    private String hostName;
    private String ipAddress;
    private String user;
    private String org_id;
    private int port;

    public String getHostName() {
        return this.hostName;
    }

    public void setHostName(final String hostName) {
        this.hostName = hostName;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public void setIpAddress(final String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getUser() {
        return this.user;
    }

    public void setUser(final String user) {
        this.user = user;
    }

    public String getOrg_id() {
        return this.org_id;
    }

    public void setOrg_id(final String org_id) {
        this.org_id = org_id;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(final int port) {
        this.port = port;
    }
}
