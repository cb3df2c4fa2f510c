package com.dranotia.lpmc.universal.commons.storage.service.exception;

/**
 * Unchecked, so callers of the workload handler service need not catch or declare it.
 */
public class WorkloadHandlerServiceException extends RuntimeException {

    public WorkloadHandlerServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
