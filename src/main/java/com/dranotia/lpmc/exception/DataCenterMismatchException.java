/*
 * An exception whose message is the given error text and which also carries token information that
 * callers read back through its getter.
 */
package com.dranotia.lpmc.exception;

import com.dranotia.lpmc.universal.commons.network.authentication.TokenInfo;
import com.dranotia.lpmc.universal.commons.network.exception.LpmcException;

public class DataCenterMismatchException extends LpmcException {
    /**
     * Transient, so Java serialization skips it and a deserialized copy returns null.
     */
    private final transient TokenInfo tokenInfo;

    public DataCenterMismatchException(final String error, final TokenInfo tokenInfo) {
        super(error);
        this.tokenInfo = tokenInfo;
    }

    public TokenInfo getTokenInfo() {
        return this.tokenInfo;
    }
}
