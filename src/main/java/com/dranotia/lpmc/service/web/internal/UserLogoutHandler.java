/*
 * Shows a confirmation dialog before logging a user out and raises a LogoutEvent only when the
 * user confirms. A per-user flag in a concurrent map blocks a second dialog while one is pending.
 * logout sets the flag, and the dialog's reply, arriving through the listener callback, clears it.
 */
package com.dranotia.lpmc.service.web.internal;

import com.dranotia.lpmc.event.LogoutEvent;
import com.dranotia.lpmc.event.processor.LogoutProcessor;
import com.dranotia.lpmc.service.userapp.UserLogoutDialogLauncher;
import com.dranotia.lpmc.service.userapp.UserLogoutDialogListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class UserLogoutHandler implements UserLogoutDialogListener {

	private final Logger logger = LogManager.getLogger();

	private final LogoutProcessor logoutProcessor;
	private UserLogoutDialogLauncher userLogoutDialogLauncher;
	private final Map<String, Boolean> userLogoutInProgress;

	public UserLogoutHandler(LogoutProcessor logoutProcessor) {
		this.logoutProcessor = logoutProcessor;
		this.userLogoutInProgress = new ConcurrentHashMap<>();
	}

	public void setUserLogoutDialogLauncher(UserLogoutDialogLauncher userLogoutDialogLauncher) {
		this.userLogoutDialogLauncher = userLogoutDialogLauncher;
	}

	/**
	 * A user who has never been seen reports false.
	 */
	public boolean isProcessing(final String userName) {
		return userLogoutInProgress.getOrDefault(userName, false);
	}

	public void logout(final String userName) {
		// put returns the previous flag atomically, so of two concurrent calls for one user only
		// one sees a value other than true and launches a dialog.
		if (Boolean.TRUE.equals(userLogoutInProgress.put(userName, true))) {
			logger.warn("Logout already in progress for user: {}", userName);
			return;
		}
		logger.info("logging out {}", userName);
		userLogoutInProgress.put(userName, true);
		// Each logout creates a new launcher, which replaces the one in the field.
		userLogoutDialogLauncher = new UserLogoutDialogLauncher(Runtime.getRuntime());
		userLogoutDialogLauncher.registerListener(this);
		userLogoutDialogLauncher.start(userName);
	}

	@Override
	public void onUserLogoutDialogReceivedMessage(final String userName, final String message) {
		logger.debug("UserLogoutDialogReceivedMessage: {}", message);
		// Case-insensitive match; any other UserLogout reply only clears the in-progress flag.
		if (message.equalsIgnoreCase("LPMCUI::UserLogout::Confirmed")) {
			onLogoutConfirmed(userName);
		}
		userLogoutInProgress.put(userName, false);
	}

	private void onLogoutConfirmed(final String userName) {
		logger.info("Logout confirmed by {}", userName);
		var logoutEvent = new LogoutEvent(userName);
		this.logoutProcessor.processEvent(logoutEvent);
	}
}
