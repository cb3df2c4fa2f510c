/*
 * Shows the proxy login dialog through the base launcher and turns the dialog's stdout into
 * listener callbacks. start stores the user and proxy user before the worker thread runs the
 * command built from them. A credentials line reports success, and a closing line reports the
 * error "UserClosed"; both return true, so the base closes the UI and stops reading.
 */
package com.dranotia.lpmc.universal.commons.network.userapp;

import com.dranotia.lpmc.universal.commons.network.authentication.ProxyAuthListener;
import com.dranotia.lpmc.universal.commons.utility.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyLoginLauncher extends AbstractUILauncher {
	private final Logger logger = LoggerFactory.getLogger(ProxyLoginLauncher.class);
	
	private ProxyAuthListener listener;
	
	private String username;
	private String proxyUser;
	
	public ProxyLoginLauncher(Runtime runtime) {
		super(runtime);
	}
	
	public synchronized void registerListener(ProxyAuthListener listener) {
		this.listener = listener;
	}

	/**
	 * Fields are set before the thread starts, so run() sees them.
	 */
	public void start(String userName, String proxyUser) {
		logger.info("Launching " + ProxyLoginLauncher.class.getSimpleName() );
		username = userName;
		this.proxyUser = proxyUser;
		super.start();
	}

	@Override
	protected String getUsername() {
		return username;
	}

	@Override
	protected String[] getCommandArguments() {
		String[] args = new String[1];
		// proxyUser is inserted as is, not Base64-encoded, inside a single argument string.
		args[0] = String.format("-t %d -ms %s", Constants.UICommandCode.SHOW_PROXY_LOGIN_DIALOG.getValue(), proxyUser);
		return args;
	}

	@Override
	protected int getTaskCode() {
		// The same code is passed as the -t value, so terminateUI targets this dialog.
		return Constants.UICommandCode.SHOW_PROXY_LOGIN_DIALOG.getValue();
	}

	@Override
	protected boolean handleStdInResponse(String stdLine) {
		// Greedy groups: "Username=a, Password=b" gives ("a", "b").
		Pattern credentialsPattern = Pattern.compile("Username=(.*),\\s+Password=(.*)");
		Matcher m = credentialsPattern.matcher(stdLine);
		if (m.find()) {
				// A listener must be registered before output arrives.
				listener.onProxyLoginSuccess(m.group(1), m.group(2));
			return true;
		} else if (stdLine.equals("LPMCUI::ClosingApp")) {
			listener.onProxyLoginError("UserClosed", null);
			return true;
		}
		return false;
	}
	@Override
	protected boolean handleStdErrResponse(String stdLine) {
		// Error output never counts as handled.
		return false;
	}

}
