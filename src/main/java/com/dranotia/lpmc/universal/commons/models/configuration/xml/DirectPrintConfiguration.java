/*
 * Extends the shared configuration with what a direct-print setup needs: the group of print
 * setting entries, two server endpoints, a listener port, an authentication mode and a
 * PrintCryption flag. Jackson maps these and the inherited fields from XML elements of the
 * annotated names.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.xml;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;

/**
 * Logger, AllPrintSettingDetails, LPMServerSettings and IDPServerSettings are written first and in
 * this order when serialized; other properties follow after them.
 */
@JsonPropertyOrder({
    "Logger",
    "AllPrintSettingDetails",
    "LPMServerSettings",
    "IDPServerSettings"
})
public class DirectPrintConfiguration extends CommonConfiguration {

    @JsonProperty("AllPrintSettingDetails")
    private AllPrintSettingDetails allPrintSettingDetails;

    // The LPM and IDP endpoints share the ServerSettings type, so each falls back to port 443 with
    // SSL on when its own port and SSL elements are missing.
    @JsonProperty("LPMServerSettings")
    private ServerSettings lpmServerSettings;

    @JsonProperty("IDPServerSettings")
    private ServerSettings idpServerSettings;

    // APIVersion has no getter or setter here, so it is reached only through Jackson's field
    // access.
    @JsonProperty( "APIVersion")
    private String apiVersion;

    // An int, so an absent ESFDirectPrintListenerPort leaves it at 0.
    @JsonProperty( "ESFDirectPrintListenerPort")
    private int esfDirectPrintListenerPort;

    @JsonProperty("AuthenticationMode")
    private Settings.AuthenticationMode authenticationMode = Settings.AuthenticationMode.DEFAULT_BROWSER;

    // Unlike in ServiceConfiguration, where the same flag is marked JsonIgnore, here it is read
    // from and written to the XML.
    @JsonProperty( "UsePrintCryptionForDirectPrint")
    private boolean usePrintCryptionForDirectPrint = false;

    public DirectPrintConfiguration() {}

    public AllPrintSettingDetails getAllPrintSettingDetails() {
        return allPrintSettingDetails;
    }

    public void setAllPrintSettingDetails(AllPrintSettingDetails allPrintSettingDetails) {
        this.allPrintSettingDetails = allPrintSettingDetails;
    }

    public ServerSettings getLpmServerSettings()
    {
        return lpmServerSettings;
    }

    public void setLpmServerSettings( ServerSettings serverSettings )
    {
        this.lpmServerSettings = serverSettings;
    }

    public ServerSettings getIdpServerSettings()
    {
        return idpServerSettings;
    }

    public void setIdpServerSettings( ServerSettings idpServerSettings )
    {
        this.idpServerSettings = idpServerSettings;
    }

    public int getEsfDirectPrintListenerPort() { return this.esfDirectPrintListenerPort; }

    public void setEsfDirectPrintListenerPort(int esfDirectPrintListenerPort) { this.esfDirectPrintListenerPort = esfDirectPrintListenerPort; }

    public Settings.AuthenticationMode getAuthenticationMode()
    {
        return authenticationMode;
    }

    public void setAuthenticationMode( Settings.AuthenticationMode authenticationMode )
    {
        this.authenticationMode = authenticationMode;
    }

    // This getter lacks a get or is prefix, so Jackson finds the property through the annotated
    // field, not through this method.
    public boolean usePrintCryptionForDirectPrint() { return usePrintCryptionForDirectPrint; }

    public void setUsePrintCryptionForDirectPrint( boolean usePrintCryptionForDirectPrint) { this.usePrintCryptionForDirectPrint = usePrintCryptionForDirectPrint; }

}
