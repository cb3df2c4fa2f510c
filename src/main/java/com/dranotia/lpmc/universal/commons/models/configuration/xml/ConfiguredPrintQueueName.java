/*
 * Maps two queue names, one cloud and one hybrid, each read from a like-named element and left
 * null when that element is absent; ServiceConfiguration holds it under ConfiguredPrintQueueName.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.xml;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ConfiguredPrintQueueName {

    @JsonProperty("CloudPrintQueueName")
    private String cloudPrintQueueName;

    @JsonProperty("HybridPrintQueueName")
    private String hybridPrintQueueName;

    public String getCloudPrintQueueName()
    {
        return cloudPrintQueueName;
    }

    public void setCloudPrintQueueName( 
            String cloudPrintQueueName )
    {
        this.cloudPrintQueueName = cloudPrintQueueName;
    }

    public String getHybridPrintQueueName()
    {
        return hybridPrintQueueName;
    }

    public void setHybridPrintQueueName( 
            String hybridPrintQueueName )
    {
        this.hybridPrintQueueName = hybridPrintQueueName;
    }
}
