/*
 * Maps a single LateBindingEnabled switch that stays true unless the XML gives false;
 * ServiceConfiguration reads it from the LateBindingSettings element.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.xml;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LateBindConfig {

    @JsonProperty("LateBindingEnabled")
    private boolean lateBindingEnabled = true;

    public boolean getLateBindingEnabled()
    {
        return lateBindingEnabled;
    }

    public void setLateBindingEnabled( 
            boolean lateBindingEnabled )
    {
        this.lateBindingEnabled = lateBindingEnabled;
    }
}
