/*
 * Receives the offline notification's outcome for a job ticket: a chosen printer or the closing of
 * the notification.
 */
package com.dranotia.lpmc.service.userapp;

import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.mse.lpm.domain.api.v3.client.Printer;

public interface OfflineNotificationListener {
    void onOfflineNotificationReceived(final Printer printer, final JobTicket ticket);
    void onOfflineNotificationClosed(JobTicket ticket);
}
