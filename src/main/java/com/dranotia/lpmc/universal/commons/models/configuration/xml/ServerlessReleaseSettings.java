/*
 * Holds the release listener port, which is 0 when EsfListenerPort is absent, and an SSL switch
 * that defaults to true.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.xml;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerlessReleaseSettings {
    @JsonProperty( "EsfListenerPort")
    private int esfListenerPort;

    @JsonProperty( "UseSSL")
    private boolean useSSL = true;

    public int getEsfListenerPort() { return this.esfListenerPort; }
    public void setEsfListenerPort(int esfListenerPort) { this.esfListenerPort = esfListenerPort; }

    public boolean getUseSSL() { return this.useSSL;}
    public void setUseSSL(boolean useSSL) { this.useSSL = useSSL; }
}
