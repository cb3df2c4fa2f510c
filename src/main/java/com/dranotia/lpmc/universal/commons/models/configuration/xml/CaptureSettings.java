/*
 * Maps a CaptureSettings element holding a loopback port number and a print job file-name format,
 * exposed by plain getters and setters.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.xml;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CaptureSettings {

    /**
     * An int, so an absent LoopbackPort element leaves it at 0.
     */
    @JsonProperty( "LoopbackPort")
    private int loopbackPort;

    @JsonProperty( "PrintJobFileNameFormat")
    private String printJobFileNameFormat;

    public int getLoopbackPort()
    {
        return loopbackPort;
    }

    public void setLoopbackPort(
            int loopbackPort )
    {
        this.loopbackPort = loopbackPort;
    }

    public String getPrintJobFileNameFormat()
    {
        return printJobFileNameFormat;
    }

    public void setPrintJobFileNameFormat(
            String printJobFileNameFormat )
    {
        this.printJobFileNameFormat = printJobFileNameFormat;
    }
}
