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

/**
 * Custom Message class which ensures that private data is filtered from logs
 * with Log4j2 usage
 *
 *
 */
public class DataPrivacyMessage implements Message {
	public static final String USERNAME_KEY = "lpmc.user.name";
	public static final String TOKEN_OWNER_ID_KEY = "token.resource.owner.id";

	/**
	 * Serial ID
	 */
	private static final long serialVersionUID = -3461303789664063693L;

	private static final String FILTERED = "[filtered]";
	private final Message message;
	private final transient LpmcConfiguration configuration;
	private final transient Map<PatternKey, Pattern> logRedactionPatterns;

	/**
	 * Constructor
	 *
	 * @param message              an instance of the original {@link Message}
	 * @param logRedactionPatterns patterns used to find private data
	 */
	public DataPrivacyMessage(Message message, Map<PatternKey, Pattern> logRedactionPatterns) {
		this.message = message;
		// Configuration is read once here, so later configuration changes do not affect this
		// message. A null configuration skips both the private-information and IP filters.
		this.configuration = ConfigurationHelper.getInstance().getLpmcConfiguration();
		// The map needs a pattern for every PatternKey read below. A missing entry fails with a
		// NullPointerException when that filter runs.
		this.logRedactionPatterns = logRedactionPatterns;
	}

	@Override
	public String getFormattedMessage() {
		// Filtering runs each time the formatted text is requested, not at construction.
		return filterMessage(message.getFormattedMessage());
	}

	@Override
	public Object[] getParameters() {
		// No parameters are exposed, so only the filtered text is reachable through this message.
		return new Object[0];
	}

	@Override
	public Throwable getThrowable() {
		// The wrapped message's throwable is not passed on.
		return null;
	}

	/**
	 * Filters the given message of any sensitive information and returns the
	 * new message
	 *
	 * @param unfilteredMessage message to be filtered
	 * @return private data-filtered version of the given message
	 */
	private String filterMessage(String unfilteredMessage) {
		String privacyMessage = unfilteredMessage;

		if (configuration != null && configuration.getLoggerSettings().isRedactPrivateInformation()) {
			privacyMessage = redactPrivateInformationFromLogs(privacyMessage);
		}

		if (configuration != null && !configuration.getLoggerSettings().isLogIpAddresses()) {
			// Each search runs on the unfiltered text, so text already replaced with [filtered]
			// cannot hide or create a match. Only the first address found is replaced, in all its
			// occurrences.
			String ipaddress = getIPAddress(unfilteredMessage);

			if (!ipaddress.isEmpty()) {
				privacyMessage = privacyMessage.replaceAll(Pattern.quote(ipaddress), FILTERED);
			}
		}

		// Remove the client secret if it's logging which it shouldn't do
		String clientSecret = LocalKeys.getInstance().getClientSecret("lpmc_client_secret");
		if (clientSecret != null) {
			privacyMessage = privacyMessage.replaceAll(Pattern.quote(clientSecret), FILTERED);
		}

		// Only group 1 of the first match is replaced, so the surrounding text of the match stays
		// in the log.
		String bearerToken = getBearerToken(unfilteredMessage);
		if (!bearerToken.isEmpty()) {
			privacyMessage = privacyMessage.replaceAll(Pattern.quote(bearerToken), FILTERED);
		}

		// Group 2 of every match is replaced.
		List<String> tokens = getToken(unfilteredMessage);
		for (String token : tokens) {
			privacyMessage = privacyMessage.replaceAll(Pattern.quote(token), FILTERED);
		}

		return privacyMessage;
	}

	/**
	 * Retrieves the user from the JVM system properties
	 *
	 * @return currently logged on user
	 */

	private String getUser() {
		// The application property wins; the JVM login name is the fallback.
		String user = System.getProperty(USERNAME_KEY);

		// If we weren't able to retrieve the username, then we will attempt to
		// retrieve the login name
		if (user == null) {
			user = System.getProperty("user.name");
		}

		return user;
	}

	/**
	 * Extracts email address from given message
	 *
	 * @param unfilteredMessage message from which to extract email address
	 * @return any emails found within the message
	 */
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

	/**
	 * parses and returns the first IP address that it finds
	 *
	 * @param unfilteredMessage message that the IP will be extracted from
	 * @return IP address that was found or empty string if none was found
	 */
	private String getIPAddress(String unfilteredMessage) {
		String ip = "";

		Matcher matcher = logRedactionPatterns.get(PatternKey.IP_ADDRESS_PATTERN).matcher(unfilteredMessage);
		if (matcher.find()) {
			ip = matcher.group();
		}

		return ip;
	}

	/**
	 * parses and returns the MAC address that it finds
	 *
	 * @param unfilteredMessage message that the MAC address will be extracted
	 *                          from
	 * @return MAC address, or an empty string if none was found
	 */
	private String getMacAddress(String unfilteredMessage) {
		String macAddress = "";

		Matcher matcher = logRedactionPatterns.get(PatternKey.MAC_ADDRESS_PATTERN).matcher(unfilteredMessage);
		if (matcher.find()) {
			macAddress = matcher.group();
		}

		return macAddress;
	}

	/**
	 * parses and returns the host name that it finds
	 *
	 * @param unfilteredMessage message that the host name will be extracted
	 *                          from
	 * @return host name, or an empty string if none was found
	 */
	private String getHostName(String unfilteredMessage) {
		String hostname = NetUtils.getInstance().getLocalHostname();

		if (hostname == null) {
			return "";
		}

		// The host name is quoted so its characters match literally. The search ignores case, so
		// "HOST" in the message matches a local name of "host".
		Pattern hostnamePattern = Pattern.compile(Pattern.quote(hostname), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		hostname = "";

		Matcher matcher = hostnamePattern.matcher(unfilteredMessage);
		if (matcher.find()) {
			// The text is returned as it appears in the message, so the later case-sensitive
			// replacement finds it.
			hostname = matcher.group();
		}

		return hostname;
	}

	/**
	 * parses and returns the bearer token
	 *
	 * @param unfilteredMessage message that the bearer token will be extracted
	 *                          from
	 * @return bearer token, or an empty string if none was found
	 */
	private String getBearerToken(String unfilteredMessage) {
		String bearerToken = "";

		Matcher matcher = logRedactionPatterns.get(PatternKey.BEARER_TOKEN_PATTERN).matcher(unfilteredMessage);
		if (matcher.find()) {
			bearerToken = matcher.group(1);
		}

		return bearerToken;
	}

	/**
	 * parses and returns all tokens that it finds
	 *
	 * @param unfilteredMessage message that the tokens will be extracted
	 *                          from
	 * @return tokens found within the message, empty if none was found
	 */
	private List<String> getToken(String unfilteredMessage) {
		List<String> tokens = new ArrayList<>();

		Matcher matcher = logRedactionPatterns.get(PatternKey.TOKEN_PATTERN).matcher(unfilteredMessage);
		while (matcher.find()) {
			tokens.add(matcher.group(2));
		}

		return tokens;
	}




	/**
	 * Redacts private information from the message
	 *
	 * @param unfilteredMessage message from which to redact private information
	 * @return the message with host name, MAC address, user, etc. redacted
	 */
	private String redactPrivateInformationFromLogs(String unfilteredMessage) {
		String privacyMessage = unfilteredMessage;

		// Email regex redaction
		List<String> emails = getEmail(unfilteredMessage);
		for (String email : emails) {
			email = Pattern.quote(email);

			privacyMessage = privacyMessage.replaceAll(Pattern.quote(email), FILTERED);
		}

		// Token owner id redaction

		if (getTokenOwnerId() != null) {
			// Runs only when the owner id property is set.
			privacyMessage = privacyMessage.replaceAll(Pattern.quote(getTokenOwnerId()), FILTERED);
		}

		// MAC address regex redaction
		String macAddress = getMacAddress(unfilteredMessage);
		if (!macAddress.isEmpty()) {
			privacyMessage = privacyMessage.replaceAll(macAddress, FILTERED);
		}

		// Host name regex redaction
		String hostName = getHostName(unfilteredMessage);
		if (!hostName.isEmpty()) {
			privacyMessage = privacyMessage.replaceAll(Pattern.quote(hostName), FILTERED);
		}

		// Replace user name with redaction for username
		String user = getUser();
		if (!user.isEmpty()) {
			privacyMessage = privacyMessage.replaceAll(Pattern.quote(user), FILTERED);
		}

		return privacyMessage;
	}


}
