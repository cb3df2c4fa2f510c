/*
 * Exception built either from an HTTP status, whose numeric code and reason phrase become its code
 * and message, or from an explicit code, message and format arguments.
 */
package com.dranotia.lpmc.exception;

import com.dranotia.lpmc.universal.commons.network.exception.LpmcException;

import org.springframework.http.HttpStatus;

public class DocumentNotFoundException extends LpmcException {
    public DocumentNotFoundException(final HttpStatus status) {
        super(status.value(), status.getReasonPhrase());
    }

    public DocumentNotFoundException(final int errorCode, final String error, final Object... args) {
        super(errorCode, error, args);
    }
}
