/*
 * Mutable description of a document download link whose toString assembles the full URL; the
 * scheme defaults to https and the API version to 3.0.
 */
package com.dranotia.lpmc.job;

public class JobFileLink {
    private String scheme = "https";
    private String resourceOwnerOrganizationId;
    private String resourceOwnerId;
    private String hostname;
    /**
     * Boxed so that null can mean no port in the URL.
     */
    private Integer releasePort;
    private String apiVersion = "3.0";
    private String jobId;

    public String getScheme() {
        return scheme;
    }

    public void setScheme(final String scheme) {
        this.scheme = scheme;
    }

    public String getResourceOwnerOrganizationId() {
        return resourceOwnerOrganizationId;
    }

    public void setResourceOwnerOrganizationId(final String resourceOwnerOrganizationId) {
        this.resourceOwnerOrganizationId = resourceOwnerOrganizationId;
    }

    public String getResourceOwnerId() {
        return resourceOwnerId;
    }

    public void setResourceOwnerId(final String resourceOwnerId) {
        this.resourceOwnerId = resourceOwnerId;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(final String hostname) {
        this.hostname = hostname;
    }

    public Integer getReleasePort() {
        return releasePort;
    }

    public void setReleasePort(final Integer releasePort) {
        this.releasePort = releasePort;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(final String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(final String jobId) {
        this.jobId = jobId;
    }

    @Override
    public String toString() {
        // The port is appended only when set: hostname h with port 9443 gives h:9443, and with a
        // null port just h.
        final String source = null == releasePort ? hostname : String.format("%s:%d", hostname, releasePort);
        // Fields are inserted as they stand, so any that are still unset show up in the URL as the
        // text null; with the defaults the version segment reads v3.0.
        return String.format("%s://%s/cpm/print-management-service/v%s/organizations/%s/users/%s/documents/%s",
                scheme,
                source,
                apiVersion,
                resourceOwnerOrganizationId,
                resourceOwnerId,
                jobId);
    }
}
