/*
 * Keys naming the regex patterns DataPrivacyMessage looks up for redaction.
 */
package com.dranotia.lpmc.universal.commons.utility.logger;

public enum PatternKey {
    IP_ADDRESS_PATTERN,
    EMAIL_PATTERN,
    MAC_ADDRESS_PATTERN,
    BEARER_TOKEN_PATTERN,
    TOKEN_PATTERN
}
