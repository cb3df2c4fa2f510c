/*
 * Exception taking its code and message from an HTTP status, for example 401 with the phrase
 * Unauthorized.
 */
package com.dranotia.lpmc.exception;

import com.dranotia.lpmc.universal.commons.network.exception.LpmcException;

import org.springframework.http.HttpStatus;

public class InvalidTokenException extends LpmcException {
    public InvalidTokenException(final HttpStatus status) {
        super(status.value(), status.getReasonPhrase());
    }
}
