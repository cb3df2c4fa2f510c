/*
 * Base for the per-mode print settings, holding the queue name and loopback port shared by the
 * cloud, direct and hybrid variants.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.json;

import com.fasterxml.jackson.databind.JsonNode;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CommonPrintSettings {

    protected static final String KEY_QUEUE_NAME = "queueName";

    protected static final String KEY_LOOPBACK_PORT = "loopbackPort";

    private String queueName;

    private int loopbackPort;

    /**
     * Overwrites only present, non-null keys, so a port set by a subclass constructor survives; a
     * non-numeric loopbackPort reads as 0.
     */
    public void setProperties(JsonNode node) {
        if (node.get(CommonPrintSettings.KEY_QUEUE_NAME) != null
                && !node.get(CommonPrintSettings.KEY_QUEUE_NAME).isNull()) {
            setQueueName(node.get(CommonPrintSettings.KEY_QUEUE_NAME).asText());
        }
        if (node.get(CommonPrintSettings.KEY_LOOPBACK_PORT) != null
                && !node.get(CommonPrintSettings.KEY_LOOPBACK_PORT).isNull()) {
            setLoopbackPort(node.get(CommonPrintSettings.KEY_LOOPBACK_PORT).asInt());
        }
    }
}
