/*
 * Groups the settings of the serverless mode, which ServiceConfiguration holds under
 * LPMServerlessSettings: capture settings, release listener settings, a server endpoint, and a
 * server API block carrying the API version and IDP endpoint. It only holds references; the
 * no-argument constructor leaves all four null until Jackson or a setter fills them.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.xml;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerlessConfig
{
    @JsonProperty("CaptureSettings")
    private CaptureSettings captureSettings;
    @JsonProperty("ReleaseSettings")
    private ServerlessReleaseSettings releaseSettings;
    @JsonProperty("ServerSettings")
    private ServerSettings serverSettings;
    @JsonProperty("ServerAPISettings")
    private ServerlessServerAPISettings serverAPISettings;

    public ServerlessConfig()
    {
    }

    public CaptureSettings getCaptureSettings() { return captureSettings; }
    public void setCaptureSettings(CaptureSettings captureSettings) { this.captureSettings = captureSettings; }

    public ServerlessReleaseSettings getReleaseSettings() { return releaseSettings; }
    public void setReleaseSettings(ServerlessReleaseSettings releaseSettings) { this.releaseSettings = releaseSettings; }

    public ServerSettings getServerSettings() { return serverSettings; }
    public void setServerSettings(ServerSettings serverSettings) { this.serverSettings = serverSettings; }

    public ServerlessServerAPISettings getServerAPISettings() { return serverAPISettings; }
    public void setServerAPISettings(ServerlessServerAPISettings serverAPISettings) { this.serverAPISettings = serverAPISettings; }
}
