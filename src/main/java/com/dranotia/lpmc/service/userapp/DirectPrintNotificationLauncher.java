/*
 * Direct-print variant of the printer selection launcher. It uses the direct print notification
 * task code and forwards the chosen printer, or the closing of the notification, to a registered
 * DirectPrintNotificationListener together with its job ticket. The ticket is kept in a separate
 * field here because the parent holds its own copy privately.
 */
package com.dranotia.lpmc.service.userapp;

import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.utility.Constants;
import com.dranotia.mse.lpm.domain.api.v3.client.Printer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirectPrintNotificationLauncher extends AbstractPrinterSelectionNotificationLauncher {

	private final Logger logger = LoggerFactory.getLogger(DirectPrintNotificationLauncher.class);
	private DirectPrintNotificationListener listener;
	private final JobTicket ticket;

	@Override
	public Logger getLogger() {
		return logger;
	}

	public DirectPrintNotificationLauncher(final Runtime runtime, final JobTicket ticket, final boolean error) {
		super(runtime, ticket, error);
		this.ticket = ticket;
	}

	@Override
	protected int getTaskCode() {
		return Constants.UICommandCode.SHOW_DIRECT_PRINT_NOTIFICATION_COMMAND_CODE.getValue();
	}

	public synchronized void registerListener(final DirectPrintNotificationListener directPrintNotificationListener) {
		this.listener = directPrintNotificationListener;
	}

	/**
	 * With no listener registered, the selected printer is dropped silently.
	 */
	@Override
	protected void onNotificationReceived(final Printer printer) {
		if (listener != null) {
			listener.onNotificationReceived(ticket, printer);
		}
	}

	@Override
	protected void onNotificationClosed() {
		listener.onNotificationClosed(ticket);
	}

}
