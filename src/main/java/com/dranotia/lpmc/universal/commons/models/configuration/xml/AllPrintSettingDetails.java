/*
 * Holds the group of print setting entries read from the XML configuration: a job file-name
 * format, an API version string and any number of PrintSettingDetails entries. Jackson fills it
 * through the annotated fields, and the plain accessors expose them.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.xml;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

public class AllPrintSettingDetails {

    @JsonProperty("PrintJobFileNameFormat")
    private String printJobFileNameFormat;

    @JsonProperty("APIVersion")
    private String apiVersion;

    /**
     * Without wrapping, each entry appears as a repeated PrintSettingDetails element directly
     * inside this element, with no enclosing list element; the array stays null when none are
     * present.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "PrintSettingDetails")
    private PrintSettingDetails[] printSettingDetails;

    public String getPrintJobFileNameFormat()
    {
        return printJobFileNameFormat;
    }

    public void setPrintJobFileNameFormat( String printJobFileNameFormat )
    {
        this.printJobFileNameFormat = printJobFileNameFormat;
    }

    public String getApiVersion()
    {
        return apiVersion;
    }

    public void setApiVersion( String apiVersion )
    {
        this.apiVersion = apiVersion;
    }

    public PrintSettingDetails[] getPrintSettingDetails()
    {
        return printSettingDetails;
    }

    public void setPrintSettingDetails( PrintSettingDetails[] allPrintSettingDetails )
    {
        this.printSettingDetails = allPrintSettingDetails;
    }

}
