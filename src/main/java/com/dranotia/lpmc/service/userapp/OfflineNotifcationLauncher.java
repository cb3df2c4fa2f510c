/*
 * Offline-notification variant of the printer selection launcher. It supplies the offline task
 * code and relays the chosen printer, or the closing of the notification, to a registered
 * OfflineNotificationListener with its ticket. For a direct-print ticket, the parent replaces this
 * task code with the direct print one when it builds the arguments.
 */
package com.dranotia.lpmc.service.userapp;

import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.utility.Constants;
import com.dranotia.mse.lpm.domain.api.v3.client.Printer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfflineNotifcationLauncher extends AbstractPrinterSelectionNotificationLauncher {

    private final Logger logger = LoggerFactory.getLogger(OfflineNotifcationLauncher.class);
    private OfflineNotificationListener listener;
    private final JobTicket ticket;

    public OfflineNotifcationLauncher(final Runtime runtime, final JobTicket ticket, final boolean error) {
        super(runtime, ticket, error);
        this.ticket = ticket;
    }

    @Override
    protected int getTaskCode() {
        return Constants.UICommandCode.SHOW_OFFLINE_NOTIFICATION_COMMAND_CODE.getValue();
    }

    @Override
    protected Logger getLogger() {
        return logger;
    }

    /**
     * With no listener registered, the selected printer is dropped silently.
     */
    @Override
    protected void onNotificationReceived(Printer printer) {
        if (listener != null) {
            listener.onOfflineNotificationReceived(printer, ticket);
        }
    }

    @Override
    protected void onNotificationClosed() {
        listener.onOfflineNotificationClosed(ticket);
    }

    public synchronized void registerListener(final OfflineNotificationListener notificationListener) {
        listener = notificationListener;
    }

}
