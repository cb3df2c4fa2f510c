package com.dranotia.lpmc.exception;

import com.dranotia.lpmc.universal.commons.network.exception.LpmcException;

import org.springframework.http.HttpStatus;

public class PrintReleaseException extends LpmcException {
    public PrintReleaseException(final HttpStatus status) {
        super(status.value(), status.getReasonPhrase());
    }

    public PrintReleaseException(final int errorCode, final String error, final Object... args) {
        super(errorCode, error, args);
    }

    /**
     * The message is formatted from error and args by the super constructor, which keeps the cause.
     */
    public PrintReleaseException(final Throwable cause, final String error, final Object... args) {
        super(cause, error, args);
    }
}
