/*
 * Each public method builds an argument string, wraps it with the target user into a launch
 * command through CommonsUniversalUI.getLaunchCommand, and passes that command to
 * CommonsUniversalUI.launch. The argument string comes from CommonsUniversalUI, except in the
 * online notification, which builds it by hand. The methods share no state beyond the logger and
 * need no order of calls. The connection-error and success methods first check the configuration,
 * while the authentication-failure method picks its message from the configured authentication
 * mode.
 */
package com.dranotia.lpmc.service.userapp;

import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.network.userapp.CommonsUniversalUI;
import com.dranotia.lpmc.util.ApplicationContextUtil;

import java.io.IOException;
import java.util.Base64;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static helpers that launch the user's UI process to show an alert or notification. The process
 * is started and not waited for, and launch failures are only logged.
 */
public final class UniversalUI {

	private UniversalUI() {
		// Throwing here, not only making the constructor private, means even a reflective call
		// cannot create an instance.
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}

    private static final Logger LOGGER = LogManager.getLogger();
 
    /**
     * This follows the same steps as showMessage with a fixed title and text, and only IOException
     * is caught, so other exceptions reach the caller.
     */
    public static void showJobCancelled(final String user) {
    	try {
    		String strArgs = CommonsUniversalUI.getErrorAlertStringArguments("dialog_job_deleted_title", "dialog_job_canceled_message");
    		String[] launchCmd = CommonsUniversalUI.getLaunchCommand(user, strArgs);
    		CommonsUniversalUI.launch(launchCmd);
    	} catch(IOException e) {
    		LOGGER.error(e);
    	}
    }

    /**
     * In web-view mode the job-cancelled dialog is shown instead of the timeout message.
     */
    public static void showAuthenticationFailed(final String user) {
		LpmcConfiguration config = ApplicationContextUtil.getLpmcConfiguration();
		// Every mode other than web view, including both default-browser modes, gets the timeout
		// message.
		if (config.getUiSettings().getAuthenticationMode().equals(Settings.AuthenticationMode.WEB_VIEW)) {
			showJobCancelled(user);
		} else {
			showMessage(user, "auth_failed_title", "auth_timeout_message");
		}
 	}

	/**
	 * The title and text go unchanged to the error-alert argument builder, in the same way as the
	 * fixed strings used by the other methods.
	 */
	public static void showMessage(final String user, final String title, final String text) {
		try {
			String strArgs = CommonsUniversalUI.getErrorAlertStringArguments(title, text);
			String[] launchCmd = CommonsUniversalUI.getLaunchCommand(user, strArgs);
			CommonsUniversalUI.launch(launchCmd);
		} catch(IOException e) {
			LOGGER.error(e);
		}
	}

    /**
     * This and the deletion-failure method differ only in the title and label strings they pass.
     */
    public static void showDirectPrintJobAccountingFailed(final String user) {
		try {
			String strArgs = CommonsUniversalUI.getErrorAlertStringArguments("direct_print_job_accounting_failed_title", "direct_print_job_accounting_failed_label");
			String[] launchCmd = CommonsUniversalUI.getLaunchCommand(user, strArgs);
			CommonsUniversalUI.launch(launchCmd);
		} catch (IOException e) {
			LOGGER.error(e);
		}
	}

	public static void showDirectPrintJobDeletionFailed(final String user) {
		try {
            String strArgs = CommonsUniversalUI.getErrorAlertStringArguments("direct_print_job_deletion_failed_title", "direct_print_job_deletion_failed_label");
			String[] launchCmd = CommonsUniversalUI.getLaunchCommand(user, strArgs);
			CommonsUniversalUI.launch(launchCmd);
		} catch (IOException e) {
			LOGGER.error(e);
		}
	}

	public static void showConnectionErrorMessageBox(final String user) {
		LpmcConfiguration config = ApplicationContextUtil.getLpmcConfiguration();
		// A missing configuration or a disabled setting shows nothing.
		if (config != null && config.getUiSettings().isDisplayConnectionErrorMessageBoxes()) {
			try {
	            String strArgs = CommonsUniversalUI.getErrorAlertStringArguments("connection_failed_title", "connection_failed_message");
				String[] launchCmd = CommonsUniversalUI.getLaunchCommand(user, strArgs);
				CommonsUniversalUI.launch(launchCmd);
			} catch (IOException e) {
				LOGGER.error(e);
			}
		}
	}

	public static void showSuccessNotification(final String user, final String jobName, final String title, final String text) {
		LpmcConfiguration config = ApplicationContextUtil.getLpmcConfiguration();
		// A missing configuration or a disabled setting shows nothing.
		if (config != null && config.getUiSettings().isDisplayNotifications()) {
			// The job name is logged before the launch is attempted, so it appears in the log even
			// when the launch fails.
			LOGGER.info("Show Notification: {}", jobName);
			try {
	            String strArgs = CommonsUniversalUI.getNotificationStringArguments(title, text, jobName);
				String[] launchCmd = CommonsUniversalUI.getLaunchCommand(user, strArgs);
				CommonsUniversalUI.launch(launchCmd);
			} catch (IOException e) {
				LOGGER.error(e);
			}
		}
	}

	public static void showOnlineNotification(final String user, final String filename) {
		try {
			// The builder starts empty and each appended part begins with its own space, so the
			// parts stay separated.
			StringBuilder strArgs = new StringBuilder("");
			// The task flag takes a fixed code here instead of one produced by a
			// CommonsUniversalUI helper.
			strArgs.append(" -t 12");
			// The file name is Base64-encoded, so spaces in it cannot split the argument string.
			strArgs.append(String.format(" -fn %s", Base64.getEncoder().encodeToString(filename.getBytes())));
			String[] launchCmd = CommonsUniversalUI.getLaunchCommand(user, strArgs.toString());
			CommonsUniversalUI.launch(launchCmd);
		} catch (IOException e) {
			LOGGER.error(e);
		}
	}
}
