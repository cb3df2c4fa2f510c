/*
 * Wraps a Log4j Message and redacts sensitive values from its formatted text before output. The
 * configuration is captured from ConfigurationHelper at construction, and the caller supplies the
 * regex patterns keyed by PatternKey. Each redaction step first finds a value in the original,
 * unfiltered text, then replaces every literal occurrence of it in the running result with
 * "[filtered]". Private-information and IP redaction depend on logger settings. Client secret,
 * bearer token and token redaction run whenever a value is found.
 */
package com.dranotia.lpmc.universal.commons.utility.logger;

import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.dranotia.lpmc.universal.commons.network.utility.NetUtils;
import com.dranotia.lpmc.universal.commons.utility.ConfigurationHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.message.Message;

public class DataPrivacyMessage implements Message {

    public static final String USERNAME_KEY = "lpmc.user.name";
    public static final String TOKEN_OWNER_ID_KEY = "token.resource.owner.id";
    private static final long serialVersionUID = -3461303789664063693L;
    private static final String FILTERED = "[filtered]";

    private final Message message;
    /**
     * Configuration and patterns are transient, so only the wrapped message takes part in
     * serialization.
     */
    private final transient LpmcConfiguration configuration;
    /**
     * Must hold a pattern for every PatternKey that is looked up, since each lookup result is used
     * directly.
     */
    private final transient Map<PatternKey, Pattern> logRedactionPatterns;

    public DataPrivacyMessage(Message message, Map<PatternKey, Pattern> logRedactionPatterns) {
        this.message = message;
        this.configuration = ConfigurationHelper.getInstance().getLpmcConfiguration();
        this.logRedactionPatterns = logRedactionPatterns;
    }

    @Override
    public String getFormattedMessage() {
        return filterMessage(message.getFormattedMessage());
    }

    /**
     * An empty parameter array and a null throwable mean the wrapped message's raw parameters and
     * throwable are not passed through by this wrapper.
     */
    @Override
    public Object[] getParameters() {
        return new Object[0];
    }

    @Override
    public Throwable getThrowable() {
        return null;
    }

    private String filterMessage(String unfilteredMessage) {
        String privacyMessage = unfilteredMessage;

        // When the configuration is null, both configuration-gated steps are skipped, but the
        // secret and token steps below still run. The logger settings are assumed non-null.
        if (null != configuration && configuration.getLoggerSettings().isRedactPrivateInformation()){
            privacyMessage = redactPrivateInformationFromLogs(privacyMessage);
        }

        if (null != configuration && !configuration.getLoggerSettings().isLogIpAddresses()) {
            // Only the first matching address is looked up, and every occurrence of that exact
            // address is replaced.
            String ipaddress = getIPAddress(unfilteredMessage);
            if (!ipaddress.isEmpty()) {
                privacyMessage = privacyMessage.replaceAll(Pattern.quote(ipaddress), FILTERED);
            }
        }

        // The secret is fetched on every message rather than cached.
        String clientSecret = LocalKeys.getInstance().getClientSecret("lpmc_client_secret");
        if (null != clientSecret) {
            privacyMessage = privacyMessage.replaceAll(Pattern.quote(clientSecret), FILTERED);
        }

        // Only capture group 1 is replaced, so text outside that group, such as a scheme prefix,
        // stays visible.
        String bearerToken = getBearerToken(unfilteredMessage);
        if (!bearerToken.isEmpty()) {
            privacyMessage = privacyMessage.replaceAll(Pattern.quote(bearerToken), FILTERED);
        }

        // Unlike the IP and bearer steps, every match is collected, taking capture group 2 from
        // each.
        List<String> tokens = getToken(unfilteredMessage);
        for (String token : tokens) {
            privacyMessage = privacyMessage.replaceAll(Pattern.quote(token), FILTERED);
        }

        return privacyMessage;
    }

    /**
     * An explicit lpmc.user.name property wins over the JVM's user.name.
     */
    private String getUser() {
        String user = System.getProperty(USERNAME_KEY);
        if (null == user) {
            user = System.getProperty("user.name");
        }
        return user;
    }

    private List<String> getEmail(String unfilteredMessage) {
        List<String> emails = new ArrayList<>();
        Matcher matcher = logRedactionPatterns.get(PatternKey.EMAIL_PATTERN).matcher(unfilteredMessage);
        while (matcher.find()) {
            emails.add(matcher.group());
        }
        return emails;
    }

    private String getTokenOwnerId() {
        return System.getProperty(TOKEN_OWNER_ID_KEY);
    }

    private String getIPAddress(String unfilteredMessage) {
        String ip = "";
        Matcher matcher = logRedactionPatterns.get(PatternKey.IP_ADDRESS_PATTERN).matcher(unfilteredMessage);
        if (matcher.find()) {
            ip = matcher.group();
        }
        return ip;
    }

    private String getMacAddress(String unfilteredMessage) {
        String macAddress = "";
        Matcher matcher = logRedactionPatterns.get(PatternKey.MAC_ADDRESS_PATTERN).matcher(unfilteredMessage);
        if (matcher.find()) {
            macAddress = matcher.group();
        }
        return macAddress;
    }

    private String getHostName(String unfilteredMessage) {
        String hostname = NetUtils.getInstance().getLocalHostname();
        if (null == hostname) {
            return "";
        }
        // The search is case-insensitive but returns the text as it appears in the message. For
        // example, host "PC01" found as "pc01" yields "pc01", so the case-sensitive replacement
        // later targets that spelling.
        Pattern hostnamePattern = Pattern.compile(Pattern.quote(hostname), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        hostname = "";
        Matcher matcher = hostnamePattern.matcher(unfilteredMessage);
        if (matcher.find()) {
            hostname = matcher.group();
        }
        return hostname;
    }

    private String getBearerToken(String unfilteredMessage) {
        String bearerToken = "";
        Matcher matcher = logRedactionPatterns.get(PatternKey.BEARER_TOKEN_PATTERN).matcher(unfilteredMessage);
        if (matcher.find()) {
            bearerToken = matcher.group(1);
        }
        return bearerToken;
    }

    private List<String> getToken(String unfilteredMessage) {
        List<String> tokens = new ArrayList<>();
        Matcher matcher = logRedactionPatterns.get(PatternKey.TOKEN_PATTERN).matcher(unfilteredMessage);
        while (matcher.find()) {
            tokens.add(matcher.group(2));
        }
        return tokens;
    }

    @SuppressWarnings("squid:S3776")
    private String redactPrivateInformationFromLogs(String unfilteredMessage) {
        String privacyMessage = unfilteredMessage;

        List<String> emails = getEmail(unfilteredMessage);
        for (String email : emails) {
            privacyMessage = privacyMessage.replaceAll(Pattern.quote(email), FILTERED);
        }

        // The token owner id is read from a system property, so nothing is redacted for it until
        // that property is set.
        if (null != getTokenOwnerId()) {
            privacyMessage = privacyMessage.replaceAll(Pattern.quote(getTokenOwnerId()), FILTERED);
        }

        String macAddress = getMacAddress(unfilteredMessage);
        if (!macAddress.isEmpty()) {
            privacyMessage = privacyMessage.replaceAll(macAddress, FILTERED);
        }

        // The host-name step compiles a new pattern from NetUtils' host name on each call, rather
        // than using the supplied map.
        String hostName = getHostName(unfilteredMessage);
        if (!hostName.isEmpty()) {
            privacyMessage = privacyMessage.replaceAll(Pattern.quote(hostName), FILTERED);
        }

        String user = getUser();
        if (!user.isEmpty()) {
            privacyMessage = privacyMessage.replaceAll(Pattern.quote(user), FILTERED);
        }
        return privacyMessage;
    }
}
