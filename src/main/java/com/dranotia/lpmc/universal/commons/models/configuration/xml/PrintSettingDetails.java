/*
 * Describes one print setting entry: a loopback port number and name, a print queue name and a
 * destination IP address, each mapped from a like-named XML element. Instances sit in the array
 * held by AllPrintSettingDetails, one per repeated PrintSettingDetails element.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.xml;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PrintSettingDetails {

    /**
     * An int, so a missing LoopbackPort reads as 0, while the string fields stay null.
     */
    @JsonProperty("LoopbackPort")
    private int loopbackPort;

    @JsonProperty("LoopbackPortName")
    private String loopbackPortName;

    @JsonProperty("PrintQueueName")
    private String printQueueName;

    @JsonProperty("DestIPAddress")
    private String destIpAddress;

    public int getLoopbackPort()
    {
        return loopbackPort;
    }

    public void setLoopbackPort( 
            int loopbackPort )
    {
        this.loopbackPort = loopbackPort;
    }

    public String getLoopbackPortName()
    {
        return loopbackPortName;
    }

    public void setLoopbackPortName( 
            String loopbackPortName )
    {
        this.loopbackPortName = loopbackPortName;
    }

    public String getPrintQueueName()
    {
        return printQueueName;
    }

    public void setPrintQueueName( 
            String printQueueName )
    {
        this.printQueueName = printQueueName;
    }

    public String getDestIpAddress()
    {
        return destIpAddress;
    }

    public void setDestIpAddress( 
            String destIpAddress )
    {
        this.destIpAddress = destIpAddress;
    }

}
