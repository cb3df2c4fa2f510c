/*
 * Asks a user to pick a printer for a job ticket through an external UI process, or skips the UI
 * for direct print when the user's saved last-used printer may be reused. start stores the
 * username, then either passes a reusable printer straight to onNotificationReceived or launches
 * the UI through super.start(). Each stdout line that carries a selection becomes a Printer with
 * parsed settings. That printer is saved as the user's last-used printer and handed to the
 * subclass, while a closing or error line calls onNotificationClosed. Subclasses supply the
 * logger, the task code and both callbacks.
 */
package com.dranotia.lpmc.service.userapp;

import com.dranotia.lpm.parsing.library.parser.constants.Duplex;
import com.dranotia.lpm.parsing.library.parser.constants.HolePunch;
import com.dranotia.lpm.parsing.library.parser.constants.Rendermode;
import com.dranotia.lpm.parsing.library.parser.constants.Staple;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.userapp.AbstractUILauncher;
import com.dranotia.lpmc.universal.commons.printer.PrinterAppData;
import com.dranotia.lpmc.universal.commons.printer.PrinterAppDataPersistence;
import com.dranotia.lpmc.universal.commons.utility.Constants;
import com.dranotia.mse.lpm.domain.api.v3.client.Printer;
import com.dranotia.mse.lpm.domain.api.v3.client.PrinterProperties;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;

public abstract class AbstractPrinterSelectionNotificationLauncher extends AbstractUILauncher {

	private String username;
	/**
	 * When true, the command line also carries the error message key and the ticket's direct print
	 * address, both Base64-encoded.
	 */
	private final boolean error;
	private final JobTicket ticket;

	/**
	 * A message key sent Base64-encoded as the -ms argument, not display text.
	 */
	private static final String PRINT_ERROR_MESSAGE = "print_job_error_message";

	protected AbstractPrinterSelectionNotificationLauncher(final Runtime runtime,  final JobTicket ticket, final boolean error) {
		super(runtime);
		this.ticket = ticket;
		this.error = error;
	}

	/**
	 * The username must be set first because the reuse check looks up saved data by username; when
	 * a printer is returned the UI process is never started.
	 */
	public void start(final String username) {
		setUsername(username);
		Printer printer = printerSelectionNotificationRequired();
		if(printer==null) {
			super.start();
		} else {
			onNotificationReceived(printer);
		}
	}

	/**
	 * Builds one argument string; a direct-print ticket overrides the subclass task code, giving
	 * for example "-t <code> -lu <user>". The error form requires a non-null direct print IP
	 * address, since getBytes on null throws NullPointerException.
	 */
	@Override
	protected String[] getCommandArguments() {
		String[] args = new String[1];
		int taskCode = getTaskCode();
		if (isDirectPrint()) {
			taskCode = Constants.UICommandCode.SHOW_DIRECT_PRINT_NOTIFICATION_COMMAND_CODE.getValue();
		}
		if (error) {
			args[0] = String.format("-t %d -lu %s -ms %s -mc %s", taskCode, username,
					Base64.getEncoder().encodeToString(PRINT_ERROR_MESSAGE.getBytes()),
					Base64.getEncoder().encodeToString(ticket.Route.Destination.DirectPrintIPAddress.getBytes()));
		} else {
			args[0] = String.format("-t %d -lu %s", taskCode, username);
		}
		return args;
	}

	@Override
	protected boolean handleStdInResponse(final String stdLine) {
		getLogger().debug("Printer selection Notification response: {}", stdLine);
		boolean handled = false;

		// Expected shape is "selectedInput:<address>[:remember][:selectedSettings:key=value...]",
		// split on colons, so response[1] is the address and response[2] may be "remember".
		if (stdLine.contains("customInput:") ||
				stdLine.contains("selectedInput:")) {
			String[] response =stdLine.split(":");
			String responseValue = response[1].trim();
			getLogger().debug("responseValue: {}", responseValue);
			boolean isCustomInput = response[0].equals("customInput");
			boolean remember = response.length>2 && response[2].equals("remember");
			PrinterProperties printerProperties = getPrinterProperties(response);
			handled = true;
			// Custom input is resolved to an IP text, and is null when it cannot be resolved; a
			// selected entry is used unchanged as both host name and IP.
			final String validatedAddress = isCustomInput ? validatePrinterAddress(responseValue) : responseValue;
			Printer printer = new Printer();
			printer.setHostName(responseValue);
			printer.setIpAddress(validatedAddress);
			printer.setProperties(printerProperties);
			// Saved before the callback so a later start can find it as the last-used printer;
			// remember only adds the user here and never removes one.
			PrinterAppDataPersistence.getInstance().saveLastUsedPrinterByUser(getUsername(), printer);
			if(remember) {
				PrinterAppDataPersistence.getInstance().addRememberMeUser(getUsername());
			}
			onNotificationReceived(printer);
		} else if (stdLine.equals("LPMCUI::ClosingApp") || stdLine.contains("LPMCUI-ERROR")) {
			handled = true;
			onNotificationClosed();
		}
		return handled;
	}

	@Override
	protected boolean handleStdErrResponse(final String stdLine) {
		// Stderr lines are only logged and reported as not handled.
		getLogger().info("Direct Print Notification handleStdErrResponse: {}", stdLine);
		return false;
	}

	protected synchronized String getUsername() {
		return username;
	}

	protected abstract Logger getLogger();
	protected abstract void onNotificationReceived(final Printer printer);
	protected abstract void onNotificationClosed();

	/**
	 * Scans from the "selectedSettings" token onward and keeps only tokens with exactly one "=".
	 * For [..., "selectedSettings", "copies=2"], the marker itself is skipped and copies becomes
	 * 2. A non-numeric copies value or an unknown enum name throws out of handleStdInResponse.
	 * With no marker the properties are returned empty.
	 */
	private PrinterProperties getPrinterProperties(String[] response) {
		PrinterProperties printerProperties = new PrinterProperties();
		int selectedSettingsIndex = Arrays.asList(response).indexOf("selectedSettings");

		if(selectedSettingsIndex != -1 && response.length > selectedSettingsIndex) {
			for(int counter = selectedSettingsIndex; counter < response.length; counter++) {
				String[] properties = response[counter].split("=");

				if(properties.length == 2) {
					String key = properties[0].trim();
					String value = properties[1].trim();

					switch(key) {
						case "copies":
							printerProperties.setCopies(Integer.parseInt(value));
							break;
						case "staple":
							printerProperties.setStaple(Staple.valueOf(value));
							break;
						case "color":
							printerProperties.setColor(Rendermode.valueOf(value));
							break;
						case "duplex":
							printerProperties.setDuplex(Duplex.valueOf(value));
							break;
						case "holePunch":
							printerProperties.setHolePunch(HolePunch.valueOf(value));
							break;
						default:
							getLogger().warn("Unknown printer property: {}", key);
							break;
					}
				}
			}
		}
		return printerProperties;
	}

	/**
	 * InetAddress.getByName accepts a host name or a literal address and returns the resolved IP
	 * as text, so a name maps to its address and a literal comes back as itself; failure to
	 * resolve yields null.
	 */
	private String validatePrinterAddress(String printerAddress) {
		try {
			InetAddress inetAddress = InetAddress.getByName(printerAddress);
			if(inetAddress == null) {
				return null;
			} else {
				return inetAddress.getHostAddress();
			}
		} catch (UnknownHostException e) {
			getLogger().info("offlinePrint unable to resolve address {}", printerAddress);
			return null;
		}
	}

	private synchronized void setUsername(final String username) {
		this.username = username;
	}

	/**
	 * Returns a printer only for direct print, which skips the UI. When the last-used printer
	 * exists, it must be assigned or unassigned access must be on, and the user must be a
	 * remember-me user. A null assigned list counts as having no assigned printers.
	 */
	private Printer printerSelectionNotificationRequired() {
		Printer lastUsedPrinter = null;
		if(isDirectPrint()) {
			// Missing app data or no entry for this user gives null, which sends the caller to the
			// UI.
			lastUsedPrinter = Optional.ofNullable(PrinterAppDataPersistence.getInstance().getPrinterAppData())
					.map(PrinterAppData::getLastUsedPrintersByUsers)
					.map(printers -> printers.get(getUsername()))
					.orElse(null);
			List<Printer> assignedPrinters = PrinterAppDataPersistence.getInstance().getPrinterByLocalUser(getUsername());
			if (lastUsedPrinter != null) {
				// Copied to an effectively final local so the lambda can read it.
				Printer finalLastUsedPrinter = lastUsedPrinter;
				boolean isAssigned = assignedPrinters != null && assignedPrinters.stream()
						.anyMatch(printer -> printer.getIpAddress() != null && printer.getIpAddress().equals(finalLastUsedPrinter.getIpAddress()));

				if (!isAssigned && !isUnassignedPrinterAccessEnabled()) {
					getLogger().debug("Last used printer is not present in assigned printers, unassigned printer access is disabled.");
					// Clearing the saved printer and the remember-me flag makes the user choose
					// again on every later job, not just this one.
					PrinterAppDataPersistence.getInstance().resetLastUsedPrinterByUser(getUsername());
					PrinterAppDataPersistence.getInstance().removeRememberMeUser(getUsername());
					lastUsedPrinter = null;
				}
				// Even an allowed printer is reused only for remember-me users; for anyone else
				// the UI is shown.
				if (!PrinterAppDataPersistence.getInstance().isRememberMeUser(getUsername())) {
					lastUsedPrinter = null;
				}
			}
		}
		return lastUsedPrinter;
	}

	/**
	 * A missing assignment configuration, or a flag that is null or false, counts as disabled.
	 */
	private boolean isUnassignedPrinterAccessEnabled() {
		return Optional.ofNullable(PrinterAppDataPersistence.getInstance().getPrintAssignment())
				.map(assignment -> Boolean.TRUE.equals(assignment.getEnableUnAssignedPrinterAccess()))
				.orElse(false);
	}

	private boolean isDirectPrint() {
		return ticket.Route.Destination.DestinationType == Settings.DestType.DIRECT_PRINT;
	}
}
