/*
 * Exception created from an error message plus format arguments, both passed unchanged to its
 * parent.
 */
package com.dranotia.lpmc.exception;

import com.dranotia.lpmc.universal.commons.network.exception.LpmcException;

public class JobParsingException extends LpmcException {
    public JobParsingException(final String error, final Object... args) {
        super(error, args);
    }
}
