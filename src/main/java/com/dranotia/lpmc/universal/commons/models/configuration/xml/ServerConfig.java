/*
 * Groups the settings of the LPM server mode: capture settings, the main server endpoint, an IDP
 * endpoint and an API version string. ServiceConfiguration holds it under LPMServerSettings. Any
 * nested element left out stays null, so each getter may return null.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.xml;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerConfig {

    @JsonProperty("CaptureSettings")
    private CaptureSettings captureSettings;

    /**
     * ServerSettings and IDPServerSettings use the same type, and each carries its own host, port
     * and SSL switch.
     */
    @JsonProperty("ServerSettings")
    private ServerSettings serverSettings;

    @JsonProperty("IDPServerSettings")
    private ServerSettings idpServerSettings;

    @JsonProperty("APIVersion")
    private String apiVersion;

    public ServerConfig()
    {
    }

    public CaptureSettings getCaptureSettings()
    {
        return captureSettings;
    }

    public void setCaptureSettings( 
            CaptureSettings captureSettings )
    {
        this.captureSettings = captureSettings;
    }

    public ServerSettings getServerSettings()
    {
        return serverSettings;
    }

    public void setServerSettings( 
            ServerSettings serverSettings )
    {
        this.serverSettings = serverSettings;
    }

    public ServerSettings getIdpServerSettings()
    {
        return idpServerSettings;
    }

    public void setIdpServerSettings( 
            ServerSettings idpServerSettings )
    {
        this.idpServerSettings = idpServerSettings;
    }

    public String getApiVersion()
    {
        return apiVersion;
    }

    public void setApiVersion( 
            String apiVersion )
    {
        this.apiVersion = apiVersion;
    }
}
