package com.dranotia.lpmc.universal.commons.network.utility;

import java.io.Closeable;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Closes resources where a failure to close is of no interest to the caller.
 */
public class CloseableResource {
    private static final Logger LOGGER = LoggerFactory.getLogger(CloseableResource.class);

    private CloseableResource() {
    }

    /**
     * A null resource is ignored, and an IOException from close is only logged.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LOGGER.debug("Failed to close resource", e);
            }
        }
    }
}
