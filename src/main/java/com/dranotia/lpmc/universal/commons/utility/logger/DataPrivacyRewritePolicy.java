package com.dranotia.lpmc.universal.commons.utility.logger;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.rewrite.RewritePolicy;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;

/**
 * Log4j rewrite policy that wraps each event's message in a DataPrivacyMessage, so sensitive values
 * are replaced with "[filtered]" when the message is formatted.
 */
public final class DataPrivacyRewritePolicy implements RewritePolicy {

    /**
     * One pattern for every PatternKey, as DataPrivacyMessage requires. The bearer token value is
     * group 1 of its pattern, and the token value is group 2 of the token pattern (group 1 is the
     * field name).
     */
    private static final Map<PatternKey, Pattern> LOG_REDACTION_PATTERNS = createPatterns();

    private DataPrivacyRewritePolicy() {
    }

    public static DataPrivacyRewritePolicy createPolicy() {
        return new DataPrivacyRewritePolicy();
    }

    /**
     * The event is copied with only its message replaced. The immutable copy is taken first, so a
     * reused message object cannot change under the wrapper once Log4j reuses it.
     */
    @Override
    public LogEvent rewrite(LogEvent source) {
        LogEvent event = source.toImmutable();
        return new Log4jLogEvent.Builder(event)
                .setMessage(new DataPrivacyMessage(event.getMessage(), LOG_REDACTION_PATTERNS))
                .build();
    }

    private static Map<PatternKey, Pattern> createPatterns() {
        Map<PatternKey, Pattern> patterns = new EnumMap<>(PatternKey.class);
        // IPv4 only, four dotted numbers of 0-255.
        patterns.put(PatternKey.IP_ADDRESS_PATTERN,
                Pattern.compile("\\b(?:(?:25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(?:25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\b"));
        patterns.put(PatternKey.EMAIL_PATTERN,
                Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}"));
        // Six hex pairs separated by colons or hyphens.
        patterns.put(PatternKey.MAC_ADDRESS_PATTERN,
                Pattern.compile("\\b(?:[0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}\\b"));
        // "Bearer <token>", as in an Authorization header.
        patterns.put(PatternKey.BEARER_TOKEN_PATTERN,
                Pattern.compile("[Bb]earer\\s+([A-Za-z0-9\\-._~+/]+=*)"));
        // OAuth token fields in JSON ("access_token":"...") or form (refresh_token=...) text, and the
        // application token of the token info ("token":"...").
        patterns.put(PatternKey.TOKEN_PATTERN,
                Pattern.compile("\\b(access_token|refresh_token|id_token|token)\"?\\s*[:=]\\s*\"?([^\"\\s,&}]+)"));
        return patterns;
    }
}
