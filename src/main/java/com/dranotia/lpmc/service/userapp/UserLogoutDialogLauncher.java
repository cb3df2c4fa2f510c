/*
 * Starts the logout confirmation UI as an external command through AbstractUILauncher and relays
 * its output lines. start records the user before launching, so each reply can be tied to that
 * user. Output lines carrying the UserLogout prefix go to the registered listener.
 */
package com.dranotia.lpmc.service.userapp;

import com.dranotia.lpmc.universal.commons.network.userapp.AbstractUILauncher;
import com.dranotia.lpmc.universal.commons.utility.Constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserLogoutDialogLauncher extends AbstractUILauncher {
	private final Logger logger = LoggerFactory.getLogger(UserLogoutDialogLauncher.class);

	private String username;
	private UserLogoutDialogListener listener;

	public UserLogoutDialogLauncher(final Runtime runtime) {
		super(runtime);
	}

	public void start(final String username) {
		this.username = username;
		super.start();
	}

	public synchronized void registerListener(final UserLogoutDialogListener listener) {
		this.listener = listener;
	}

	protected String getUsername() {
		return username;
	}

	protected String[] getCommandArguments() {
		// A single array element holding "-t <code>" with the space inside it; the code comes from
		// getTaskCode.
		return new String[]{String.format("-t %d", getTaskCode())};
	}

	@Override
	protected int getTaskCode() {
		return Constants.UICommandCode.SHOW_USER_LOGOUT_CONFIRMATION_DIALOG.getValue();
	}

	/**
	 * Returns true for lines it consumes. Any line containing the UserLogout prefix goes to the
	 * listener with the stored username, the exact closing line is swallowed, and any other line
	 * gives false.
	 */
	protected boolean handleStdInResponse(final String stdLine) {
		logger.debug("UserLogoutDialog response: {}", stdLine);
		var handled = false;
		if (stdLine.contains("LPMCUI::UserLogout::")) {
			listener.onUserLogoutDialogReceivedMessage(username, stdLine);
			handled = true;
		} else if (stdLine.equals("LPMCUI::ClosingApp")) {
			handled = true;
		}
		return handled;
	}

	protected boolean handleStdErrResponse(final String s) {
		return false;
	}
}
