/*
 * Starts an authentication UI process and turns its stdout and stderr lines into
 * AuthenticationUIListener calls. The configured authentication mode picks the UI: a browser, a
 * custom-schema browser or a web view. start sets the URI and username before super.start().
 * getCommandArguments stores the chosen mode in authUIMode, which getTaskCode then returns. A
 * listener must be registered before any response arrives, because the handlers call it without a
 * null check.
 */
package com.dranotia.lpmc.service.userapp;

import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.network.proxy.SystemProxy;
import com.dranotia.lpmc.universal.commons.network.userapp.AbstractUILauncher;
import com.dranotia.lpmc.universal.commons.network.utility.ProxyUtility;
import com.dranotia.lpmc.universal.commons.utility.Constants;
import com.dranotia.lpmc.util.ApplicationContextUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AuthenticationUILauncher extends AbstractUILauncher {

	// The code sent is in the format code=RANDOM_STRING.  There needs to be a +5 on the indexOf because 'code' and '=' are 5 characters
	private static final int CODE_PREFIX_LENGTH = 5;

	/**
	 * Markers the UI writes to stdout or stderr; each handler matches them by equality or
	 * substring.
	 */
	private static final String AUTH_RESPONSE_CLOSED = "LPMCUI::ClosingApp";
	private static final String AUTH_UI_FAILED_TO_LAUNCH = "LPMCUI::FailedToLaunch::";
	private static final String AUTH_RESPONSE_DEFAULT_BROWSER_TIMEOUT = "LPMCUI::DefaultBrowser::Timeout::";
	private static final String AUTH_RESPONSE_DEFAULT_BROWSER_ERROR = "LPMCUI::DefaultBrowser::Error::";
	private static final String AUTH_RESPONSE_DEFAULT_BROWSER_NOOP = "LPMCUI::DefaultBrowser::NoOp";
	private static final String AUTH_RESPONSE_DEFAULT_BROWSER_CODE = "LPMCUI::DefaultBrowser::Code";
	/**
	 * A failure line split on "::" must give exactly four tokens, for example
	 * "LPMCUI::FailedToLaunch::<user>::<detail>", where tokens[2] is the user.
	 */
	private static final int STD_ERROR_RESPONSE_TOKENS = 4;

	private final Logger logger = LogManager.getLogger();
	private String uri;
	private String username;
	private AuthenticationUIListener listener;
	/**
	 * Reassigned on each getCommandArguments call with a non-empty URI; otherwise the previous
	 * mode stays.
	 */
	private Constants.UICommandCode authUIMode = Constants.UICommandCode.SHOW_BROWSER_COMMAND_CODE;
	
	public AuthenticationUILauncher(final Runtime runtime) {
		super(runtime);
	}

    protected synchronized String getUsername() {
		return username;
	}

	private synchronized void setUsername(final String username) {
		this.username = username;
	}

    protected synchronized String getUri() {
		return uri;
	}

	public synchronized void setUri(final String uri) {
		this.uri  = uri;
	}

	public synchronized void registerListener(final AuthenticationUIListener authenticationUIListener) {
		this.listener = authenticationUIListener;
	}

	public void start(final String newUri, final String newUsername) {
		logger.info("Launching WebView");
		setUri(newUri);
		setUsername(newUsername);
		super.start();
	}

	@Override
	protected boolean handleStdInResponse(final String stdLine) {
		// The code check runs first, so any line containing "code=" is treated as a code whatever
		// else it contains. Only the non-default-browser code and the closing line return true.
		boolean handleOtherUI = false;
		int index = stdLine.indexOf("code=");
		if (index >= 0) {
			if (stdLine.contains(AUTH_RESPONSE_DEFAULT_BROWSER_CODE)) {
				listener.onCodeReceivedResumePendingJobs(extractCode(stdLine, index));
			} else {
				listener.onCodeReceived(extractCode(stdLine, index));
				handleOtherUI = true;
			}
		} else if (stdLine.equals(AUTH_RESPONSE_CLOSED)) {
			listener.onWebViewClosed();
			handleOtherUI = true;
		} else if (stdLine.contains(AUTH_RESPONSE_DEFAULT_BROWSER_NOOP)) {
			listener.onDefaultBrowserNoOp();
		} else if (stdLine.contains(AUTH_RESPONSE_DEFAULT_BROWSER_TIMEOUT)) {
			String timeoutUsername = getUserFromResponse(stdLine, AUTH_RESPONSE_DEFAULT_BROWSER_TIMEOUT);
			listener.onDefaultBrowserTimeout(timeoutUsername);
		} else if (stdLine.contains(AUTH_RESPONSE_DEFAULT_BROWSER_ERROR)) {
			String errorUsername = getUserFromResponse(stdLine, AUTH_RESPONSE_DEFAULT_BROWSER_ERROR);
			listener.onDefaultBrowserError(errorUsername);
		}

		return handleOtherUI;
	}

	/**
	 * For "x code=abc123", index points at "code=" and adding 5 returns "abc123", with everything
	 * after it included.
	 */
	private String extractCode(final String stdLine, final int index) {
		return stdLine.substring(index+CODE_PREFIX_LENGTH);
	}
	
    /**
     * Correct only when the line begins with the marker; "LPMCUI::DefaultBrowser::Timeout::<user>"
     * yields "<user>".
     */
    private String getUserFromResponse(final String response, final String responseType) {
    	return response.substring(responseType.length());
    }

	@Override
	protected boolean handleStdErrResponse(final String stdLine) {
		if (stdLine.contains(AUTH_UI_FAILED_TO_LAUNCH)) {
			String[] tokens = stdLine.split("::");
			if (tokens.length == STD_ERROR_RESPONSE_TOKENS) {
				String userName = tokens[2];
				listener.onDefaultBrowserError(userName);
				return true;
			}
		}
		return false;
	}

	@Override
	protected String[] getCommandArguments() {
		// With an empty URI no -t argument is added. In web-view mode the proxy host, port,
		// username and password follow as separate arguments, each only when non-null.
		List<String> cmdArgs = new ArrayList<>();
		LpmcConfiguration configuration = ApplicationContextUtil.getLpmcConfiguration();
		if (!StringUtils.isEmpty(getUri())) {
			authUIMode = Constants.UICommandCode.SHOW_BROWSER_COMMAND_CODE;
			if (configuration.getUiSettings().getAuthenticationMode().equals(Settings.AuthenticationMode.DEFAULT_BROWSER_CUSTOM_SCHEMA)) {
				authUIMode = Constants.UICommandCode.SHOW_BROWSER_COMMAND_CUSTOM_SCHEMA_CODE;
			} else if (configuration.getUiSettings().getAuthenticationMode().equals(Settings.AuthenticationMode.WEB_VIEW)){
				authUIMode = Constants.UICommandCode.SHOW_WEB_VIEW_COMMAND_CODE;
			}
			// authUIMode is set just above, so getTaskCode here reports the mode chosen for this
			// launch.
			cmdArgs.add(String.format("-t %d -u %s", getTaskCode(), getUri()));
		}

		if (configuration.getUiSettings().getAuthenticationMode().equals(Settings.AuthenticationMode.WEB_VIEW)) {
			SystemProxy proxy = ProxyUtility.getInstance().getOSProxy();
			if (proxy.getHost() != null) {
				cmdArgs.add(proxy.getHost());
			}
			if (proxy.getPort() != null) {
				cmdArgs.add(proxy.getPort());
			}
			if (proxy.getUsername() != null) {
				cmdArgs.add(proxy.getUsername());
			}
			if (proxy.getPassword() != null) {
				cmdArgs.add(proxy.getPassword());
			}
		}

		String[] cmd = new String[cmdArgs.size()];
		cmdArgs.toArray(cmd);
		return cmd;
	}

	@Override
	protected int getTaskCode() {
		return authUIMode.getValue();
	}
}
