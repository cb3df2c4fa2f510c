package com.dranotia.lpmc.universal.commons.network.exception;

/**
 * Checked exception, unlike LpmcException, so callers must catch or declare it.
 */
public class ServerOfflineException extends Exception {

    /**
     * Holds the default message for the exception
     */
    private static final String DEFAULT_MESSAGE = "Server is offline";

    /**
     * Only custom constructor for the ServerOfflineException.
     * @param message Overriding message
     */
    public ServerOfflineException(String message) {
        super(message);
    }

    /**
     * Default constructor.
     */
    public ServerOfflineException() {
        // With no argument the message is "Server is offline".
        super(DEFAULT_MESSAGE);
    }
}
