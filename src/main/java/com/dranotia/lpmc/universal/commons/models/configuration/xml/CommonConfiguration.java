/*
 * Holds the settings shared by the service and direct-print configurations, which both extend it:
 * logging, notification and log-redaction switches, address filtering, certificate checking,
 * proxy, monitor schedule, subnet filter and driver name. Jackson creates it through the implicit
 * no-argument constructor and sets only the elements present in the XML, so the field initializers
 * act as defaults for missing elements. Nested settings objects have no initializer and stay null
 * when their element is absent, so callers of those getters must handle null.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.xml;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dranotia.lpmc.universal.commons.models.configuration.MonitorSchedule;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.configuration.WebproxySettings;

public class CommonConfiguration {

    @JsonProperty("Logger")
    private LoggerConfig logger;

    @JsonProperty("DisplayNotifications")
    private boolean displayNotifications = true;

    /**
     * Of the first five flags, this is the only one that defaults to false, so omitting it keeps
     * it off.
     */
    @JsonProperty("PrioritizeVirtualAdapters")
    private boolean prioritizeVirtualAdapters = false;

    @JsonProperty("RedactPrivateInformationFromLogs")
    private boolean redactPrivateInformationFromLogs = true;

    @JsonProperty("LogIpAddresses")
    private boolean logIpAddresses = true;

    @JsonProperty("FilterAutoIPAddresses")
    private boolean filterAutoIPAddresses = true;
    /**
     * Validation defaults on and its debug mode off, so omitting both elements keeps validation
     * switched on with debug mode off.
     */
    @JsonProperty("CertificateValidationSwitch")
    private boolean certificateValidationSwitch = true;
    @JsonProperty("CertificateValidationDebugMode")
    private boolean certificateValidationDebugMode = false;
    @JsonProperty("CertificateRevocationMode")
    private Settings.CertificateRevocationMode certificateRevocationMode = Settings.CertificateRevocationMode.NO_CHECK;
    @JsonProperty("WebproxySettings")
    private WebproxySettings webproxySettings;
    @JsonProperty("MonitorSchedule")
    private MonitorSchedule monitorSchedule;
    @JsonProperty("SubnetFilter")
    private SubnetFilter subnetFilter;
    /**
     * A plain string with no default and no checks here; it stays null when the element is absent.
     */
    @JsonProperty("DriverName")
    private String driverName;

    /**
     * Returns the held LoggerConfig itself rather than a copy, so changes made through it alter
     * this configuration.
     */
    public LoggerConfig getLogger()
    {
        return logger;
    }

    public void setLogger( LoggerConfig logger )
    {
        this.logger = logger;
    }

    public boolean getDisplayNotifications()
    {
        return displayNotifications;
    }

    public void setDisplayNotifications( boolean displayNotifications )
    {
        this.displayNotifications = displayNotifications;
    }

    public boolean getPrioritizeVirtualAdapters()
    {
        return prioritizeVirtualAdapters;
    }

    public void setPrioritizeVirtualAdapters( boolean prioritizeVirtualAdapters )
    {
        this.prioritizeVirtualAdapters = prioritizeVirtualAdapters;
    }

    public boolean getRedactPrivateInformationFromLogs()
    {
        return redactPrivateInformationFromLogs;
    }

    public void setRedactPrivateInformationFromLogs( boolean redactPrivateInformationFromLogs )
    {
        this.redactPrivateInformationFromLogs = redactPrivateInformationFromLogs;
    }

    public boolean getLogIpAddresses()
    {
        return logIpAddresses;
    }

    public void setLogIpAddresses( boolean logIpAddresses )
    {
        this.logIpAddresses = logIpAddresses;
    }

    public boolean getFilterAutoIPAddresses()
    {
        return filterAutoIPAddresses;
    }

    public void setFilterAutoIPAddresses( boolean filterAutoIPAddresses )
    {
        this.filterAutoIPAddresses = filterAutoIPAddresses;
    }

    /**
     * The certificate flags use is-style getters while the other booleans use get-style ones;
     * Jackson accepts both forms for boolean properties, and the JsonProperty names set the
     * element names either way.
     */
    public void setCertificateValidationSwitch( boolean certificateValidationSwitch )
    {
        this.certificateValidationSwitch = certificateValidationSwitch;
    }

    public void setCertificateValidationDebugMode( boolean certificateValidationDebugMode )
    {
        this.certificateValidationDebugMode = certificateValidationDebugMode;
    }

    public void setCertificateRevocationMode( Settings.CertificateRevocationMode certificateRevocationMode )
    {
        this.certificateRevocationMode = certificateRevocationMode;
    }

    public Settings.CertificateRevocationMode getCertificateRevocationMode()
    {
        return certificateRevocationMode;
    }

    public boolean isCertificateValidationSwitch()
    {
        return certificateValidationSwitch;
    }

    public boolean isCertificateValidationDebugMode()
    {
        return certificateValidationDebugMode;
    }

    public WebproxySettings getWebproxySettings() 
    { 
        return webproxySettings; 
    }

    /**
     * The parameter is spelled webProxySettings but assigns the webproxySettings field; the XML
     * name comes from the annotation, not from either spelling.
     */
    public void setWebproxySettings( WebproxySettings webProxySettings )
    {
        this.webproxySettings = webProxySettings;
    }

    public MonitorSchedule getMonitorSchedule() 
    { 
        return monitorSchedule; 
    }

    public void setMonitorSchedule( MonitorSchedule monitorSchedule )
    {
        this.monitorSchedule = monitorSchedule;
    }

    public SubnetFilter getSubnetFilter() 
    { 
        return subnetFilter; 
    }

    public void setSubnetFilter( SubnetFilter subnetFilter )
    {
        this.subnetFilter = subnetFilter;
    }

    public String getDriverName()
    {
        return driverName;
    }

    public void setDriverName( String driverName )
    {
        this.driverName = driverName;
    }
}
