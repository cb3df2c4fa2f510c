/*
 * Describes one server endpoint as a host string, a port and an SSL switch, and builds a full URL
 * from them. getAddress joins the three, so the scheme comes from UseSSL and the port is always
 * included.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.xml;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.beans.Transient;

public class ServerSettings {

    /**
     * Used as the port when ServerPort is absent from the XML.
     */
    public static final int DEFAULT_SERVER_PORT = 443;

    @JsonProperty("ServerIP")
    private String serverIP;

    @JsonProperty("ServerPort")
    private int serverPort = DEFAULT_SERVER_PORT;

    @JsonProperty("UseSSL")
    private boolean useSSL = true;

    public String getServerIP()
    {
        return serverIP;
    }

    public void setServerIP(
            String serverIP )
    {
        this.serverIP = serverIP;
    }

    public int getServerPort()
    {
        return serverPort;
    }

    public void setServerPort(
            int serverPort )
    {
        this.serverPort = serverPort;
    }

    public boolean getUseSSL()
    {
        return useSSL;
    }

    public void setUseSSL(
            boolean useSSL )
    {
        this.useSSL = useSSL;
    }

    public @Transient String getAddress()
    {
        String tmpServerIP = getServerIP();
        String path = "";

        if ( tmpServerIP.contains("http://") || tmpServerIP.contains("https://") )
        {
            tmpServerIP = tmpServerIP.replace( "https://", "" );
            tmpServerIP = tmpServerIP.replace( "http://", "" );
        }

        if ( tmpServerIP.contains("/") )
        {
            // The limit of 2 keeps any later slashes in the path, so srv/a/b gives the path /a/b.
            String[] serverIPTokens = tmpServerIP.split("/", 2);

            tmpServerIP = serverIPTokens[0];
            // a trailing slash leaves an empty path token
            if ( serverIPTokens.length > 1 && !serverIPTokens[1].isEmpty() )
            {
                path = "/" + serverIPTokens[1];
            }
        }

        if (getUseSSL())
        {
            tmpServerIP = "https://" + tmpServerIP;
        }
        else
        {
            tmpServerIP = "http://" + tmpServerIP;
        }

        tmpServerIP += ":" + getServerPort() + path;

        return tmpServerIP;
    }
}
