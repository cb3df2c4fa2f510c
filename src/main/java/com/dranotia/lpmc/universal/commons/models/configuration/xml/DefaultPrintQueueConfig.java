/*
 * Wraps the single DefaultQueue name that ServiceConfiguration reads from its DefaultPrintQueue
 * element; it is null when absent.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.xml;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DefaultPrintQueueConfig 
{

    @JsonProperty("DefaultQueue")
    private String defaultQueue;

    public String getDefaultQueue()
    {
        return defaultQueue;
    }

    public void setDefaultQueue( 
            String defaultQueue )
    {
        this.defaultQueue = defaultQueue;
    }

}
