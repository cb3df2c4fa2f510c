/*
 * Receives the direct print notification's outcome for a job ticket: a chosen printer or the
 * closing of the notification.
 */
package com.dranotia.lpmc.service.userapp;

import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.mse.lpm.domain.api.v3.client.Printer;

 public interface DirectPrintNotificationListener {
	public void onNotificationReceived(JobTicket ticket, Printer printer);
	public void onNotificationClosed(JobTicket ticket);
}
