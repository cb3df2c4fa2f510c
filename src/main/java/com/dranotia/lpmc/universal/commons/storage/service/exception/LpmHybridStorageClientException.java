package com.dranotia.lpmc.universal.commons.storage.service.exception;

/**
 * Unchecked, so callers of the hybrid storage clients need not catch or declare it.
 */
public class LpmHybridStorageClientException extends RuntimeException {

    public LpmHybridStorageClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
