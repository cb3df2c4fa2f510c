/*
 * Serves as the root configuration object for the service. It extends the shared settings with
 * server and serverless mode blocks, late binding, user folders, default and configured queue
 * names, the authentication mode and a switch for connection error message boxes. The constructor
 * creates UserFolderSettings and turns the message boxes on, so both have values even when the XML
 * lacks their elements, while the other nested blocks stay null unless present. The PrintCryption
 * flag is kept out of the XML and changes only through its setter.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.xml;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonRootName;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;

/**
 * Names the root element Configuration; the listed blocks are written first and in this order,
 * with unlisted properties after them.
 */
@JsonRootName("Configuration")
@JsonPropertyOrder({
    "Logger",
    "LPMServerSettings",
    "LPMServerlessSettings",
    "LateBindingSettings",
    "DefaultPrintQueue",
    "ConfiguredPrintQueueName",
    "UserFolderSettings"
})
public class ServiceConfiguration extends CommonConfiguration {

    @JsonProperty("LPMServerlessSettings")
    private ServerlessConfig serverlessConfig;

    @JsonProperty("LPMServerSettings")
    private ServerConfig serverConfig;

    @JsonProperty("LateBindingSettings")
    private LateBindConfig lateBindConfig;

    @JsonProperty("UserFolderSettings")
    private UserFolderSettings userFolderSettings;

    // A primitive with no initializer; the constructor, not the declaration, gives it its default
    // of true.
    @JsonProperty("DisplayConnectionErrorMessageBoxes")
    private boolean displayConnectionErrorMessageBoxes;

    @JsonProperty("DefaultPrintQueue")
    private DefaultPrintQueueConfig defaultPrintQueueConfig;

    @JsonProperty("ConfiguredPrintQueueName")
    private ConfiguredPrintQueueName configuredPrintQueueName;

    // Defaults to DEFAULT_BROWSER, the same default that DirectPrintConfiguration uses.
    @JsonProperty("AuthenticationMode")
    private Settings.AuthenticationMode authenticationMode = Settings.AuthenticationMode.DEFAULT_BROWSER;

    // JsonIgnore keeps this flag out of both reading and writing, so it stays false unless code
    // calls the setter.
    @JsonIgnore
    private boolean usePrintCryptionForDirectPrint = false;

    // Jackson calls this constructor first, so an element present in the XML then replaces the
    // UserFolderSettings instance made here or the true value. A UserFolderSettings element that
    // is left out keeps this instance.
    public ServiceConfiguration()
    {
        this.userFolderSettings = new UserFolderSettings();
        this.displayConnectionErrorMessageBoxes = true;
    }

    public ServerlessConfig getServerlessConfig()
    {
        return serverlessConfig;
    }

    public void setServerlessConfig(
        ServerlessConfig serverlessConfig )
    {
        this.serverlessConfig = serverlessConfig;
    }

    public ServerConfig getServerConfig()
    {
        return serverConfig;
    }

    public void setServerConfig(
        ServerConfig serverConfig )
    {
        this.serverConfig = serverConfig;
    }

    public LateBindConfig getLateBindConfig()
    {
        return lateBindConfig;
    }

    public void setLateBindConfig(
        LateBindConfig lateBindConfig )
    {
        this.lateBindConfig = lateBindConfig;
    }

    public UserFolderSettings getUserFolderSettings()
    {
        return userFolderSettings;
    }

    public void setUserFolderSettings( UserFolderSettings userFolderSettings )
    {
        this.userFolderSettings = userFolderSettings;
    }

    public boolean getDisplayConnectionErrorMessageBoxes()
    {
        return displayConnectionErrorMessageBoxes;
    }

    public void setDisplayConnectionErrorMessageBoxes(
        boolean displayConnectionErrorMessageBoxes )
    {
        this.displayConnectionErrorMessageBoxes = displayConnectionErrorMessageBoxes;
    }

    public DefaultPrintQueueConfig getDefaultPrintQueueConfig()
    {
        return defaultPrintQueueConfig;
    }

    public void setDefaultPrintQueueConfig(
        DefaultPrintQueueConfig defaultPrintQueueConfig )
    {
        this.defaultPrintQueueConfig = defaultPrintQueueConfig;
    }

    public ConfiguredPrintQueueName getConfiguredPrintQueueName()
    {
        return configuredPrintQueueName;
    }

    public void setConfiguredPrintQueueName(
        ConfiguredPrintQueueName configuredPrintQueueName )
    {
        this.configuredPrintQueueName = configuredPrintQueueName;
    }


    public Settings.AuthenticationMode getAuthenticationMode()
    {
        return authenticationMode;
    }

    public void setAuthenticationMode( Settings.AuthenticationMode authenticationMode )
    {
        this.authenticationMode = authenticationMode;
    }

    public boolean usePrintCryptionForDirectPrint() { return usePrintCryptionForDirectPrint; }

    public void setUsePrintCryptionForDirectPrint( boolean usePrintCryptionForDirectPrint) { this.usePrintCryptionForDirectPrint = usePrintCryptionForDirectPrint; }
}
