/*
 * Pairs an API version string with an IDP server endpoint for the serverless mode;
 * ServerlessConfig holds it under ServerAPISettings, and both fields stay null when their elements
 * are absent.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.xml;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerlessServerAPISettings
{
    @JsonProperty("APIVersion")
    private String apiVersion;

    @JsonProperty("IDPServerSettings")
    private ServerSettings idpServerSettings;

    public String getApiVersion()
    {
        return apiVersion;
    }

    public void setApiVersion(
            String apiVersion)
    {
        this.apiVersion = apiVersion;
    }

    public ServerSettings getIdpServerSettings()
    {
        return idpServerSettings;
    }

    public void setIdpServerSettings(
            ServerSettings idpServerSettings)
    {
        this.idpServerSettings = idpServerSettings;
    }
}
