/*
 * Sends a job straight to a printer that the user picks for offline use and keeps the job's
 * accounting for later. submitJob checks the ticket and file, then submitJobFile tries true-up
 * accounting registration and sends the job. It then either queues the ticket as a pending offline
 * job or writes an encrypted non-true-up accounting file derived from the job path. The printer
 * choice comes back through onOfflineNotificationReceived, which stores the address and runs
 * submitJobFile again; closing the notification discards the job. A failed send reopens the
 * selection until the retry count in LocalJobManager passes its limit, after which the job file is
 * deleted and a connection error shown.
 */
package com.dranotia.lpmc.service.postcapture.submit;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpmc.job.LocalJobManager;
import com.dranotia.lpmc.service.postcapture.PrintJobPostProcessService;
import com.dranotia.lpmc.service.postcapture.accounting.DirectPrintJobAccountingService;
import com.dranotia.lpmc.service.userapp.OfflineNotifcationLauncher;
import com.dranotia.lpmc.service.userapp.OfflineNotificationListener;
import com.dranotia.lpmc.service.userapp.UniversalUI;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.crypto.EncryptedFileHandler;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.dranotia.lpmc.universal.commons.printer.PrinterAppDataPersistence;
import com.dranotia.lpmc.util.Constants;
import com.dranotia.mse.lpm.domain.api.v3.accounting.JobAccountingData;
import com.dranotia.mse.lpm.domain.api.v3.accounting.device.Device;
import com.dranotia.mse.lpm.domain.api.v3.client.Printer;
import com.dranotia.mse.lpm.domain.api.v3.documents.Document;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class OfflinePrintJobSubmissionService extends AbstractJobSubmissionService
                                              implements OfflineNotificationListener,
                                              PrintJobPostProcessService {

    private final DirectPrintJobSenderService directPrintJobSenderService;
    private final DirectPrintJobAccountingService directPrintJobAccountingService;

    public OfflinePrintJobSubmissionService(final DirectPrintJobSenderService directPrintJobSenderService,
                                            final DirectPrintJobAccountingService directPrintJobAccountingService) {
        this.directPrintJobSenderService = directPrintJobSenderService;
        this.directPrintJobAccountingService = directPrintJobAccountingService;
    }

    @Override
    public void submitJob(final JobTicket ticket) {
        // A null ticket is only logged, since there is no user name to show a message to.
        if (ticket == null) {
            getLogger().error("submitJob: Job Ticket is null.");
            return;
        }
        final File file = new File(ticket.JobPath);
        if (file.exists()) {
            // submitJobFile here never reads the document or the RestTemplate, so null is passed
            // for both.
            submitJobFile(ticket, null, null);
        } else {
            getLogger().error("Job Path Unavailable");
            // Unlike submitJobFile's own missing-file check, this path tells the user.
            UniversalUI.showMessage(ticket.Metadata.UserName, "job_submission_failed_title",
                    "job_submission_failed_label");
        }
    }

    @Override
    public void submitJobFile(final JobTicket ticket, final Document document, final RestTemplate restTemplate) {
        boolean jobSent = false;
        try {
            // Checked again because submitJobFile is also entered from the notification callback,
            // not only from submitJob.
            if (!new File(ticket.JobPath).exists()) {
                getLogger().warn("Job File does not exist");
                return;
            }

            getLogger().debug("submitJobFile: Attempting Offline print true up metadata registration to deviceusage");
            // Registration is tried before the send; its result picks between queuing the ticket
            // and writing the encrypted accounting file below.
            boolean isSuccess = directPrintJobAccountingService.registerForTrueUpJobAccounting(ticket, true);
            getLogger().info("submitJobFile: Offline print true up metadata ESF registration - {}", isSuccess);
            getLogger().info("submitJobFile: Sending Offline job to printer...");
            directPrintJobSenderService.sendJobToPrinter(ticket);
            jobSent = true;

            // A pending offline job is held by LocalJobManager until it is handled later; a failed
            // registration keeps the accounting in a local encrypted file instead.
            if (isSuccess) {
                LocalJobManager.getInstance().addPendingOfflineJob(ticket);
            } else {
                encryptOfflineMetadata(ticket);
            }
            // The printed job is no longer needed; only its path names the accounting files.
            deleteJobFile(ticket.JobPath);
            // If the success notification below throws, the catch sees jobSent true and only
            // repeats this cleanup, without a retry.
            LocalJobManager.getInstance().removeActiveJob(ticket);
            // Popup notifications
            UniversalUI.showSuccessNotification(ticket.Metadata.UserName, ticket.JobMetadata.name,
                    "direct_print_job_submission_success_title",
                    "direct_print_job_submission_successful_text");

        } catch (Exception ex) {
            getLogger().error("submitJobFile: Failed to send offline print job to printer {} ",
                    ex.getLocalizedMessage());
            if (jobSent) {
                // The job already reached the printer: it is not offered again, but it is still
                // released so the next active job can run.
                deleteJobFile(ticket.JobPath);
                LocalJobManager.getInstance().removeActiveJob(ticket);
                return;
            }
            // A failure before or during the send clears the user's remember-me entry and then
            // offers the selection again. A count equal to MAX_JOB_RETRY_COUNT still retries,
            // because the test is strictly greater.
            PrinterAppDataPersistence.getInstance().removeRememberMeUser(ticket.Metadata.UserName);
            if (LocalJobManager.getInstance().getJobRetryCount(ticket) > Constants.MAX_JOB_RETRY_COUNT) {
                LocalJobManager.getInstance().resetJobRetryCount(ticket);
                // Past the limit, the job is dropped as a connection failure, which also resets
                // the user's last used printer.
                handleConnectionFailure(ticket);
            } else {
                LocalJobManager.getInstance().incrementJobRetryCount(ticket);
                openPrinterSelectionModal(ticket);
            }
        }
    }

    private void openPrinterSelectionModal(final JobTicket ticket) {
        // Always opened in the error state, since this method is reached only after a failed send.
        OfflineNotifcationLauncher notificationLauncher =
                new OfflineNotifcationLauncher(Runtime.getRuntime(), ticket, true);
        notificationLauncher.registerListener(this);
        notificationLauncher.start(ticket.Metadata.UserName);
    }

    /**
     * Writes the non-true-up accounting payload encrypted next to the job. Example:
     * "/data/post/job1.prn" becomes "/data/offline/job1_analytics". replace changes every "post"
     * in the path, not only the directory name. A dot at index 0, or no dot at all, leaves the
     * path whole. A dot only in a directory name, as in "/a.b/job", also leaves the path whole.
     */
    private void encryptOfflineMetadata(final JobTicket ticket) {
        getLogger().info("encryptOfflineMetadata: Encrypting offline metadata...");
        String source = ticket.JobPath;

        // Since we only use the base name of the jobPath, find the previous "." from the right
        if (source.lastIndexOf(".") > 0
                && source.lastIndexOf(".") > Math.max(source.lastIndexOf('/'), source.lastIndexOf('\\'))) {
            // Example: for "/data/post/job1.prn" the last dot is at 15 and the last slash at 10,
            // so the cut at 15 gives "/data/post/job1".
            source = source.substring(0, source.lastIndexOf("."));
        }
        getLogger().debug("encryptOfflineMetaData source {}", source);
        // The "_analytics" suffix is added only when the file is written, below.
        String destination = source.replace("post", "offline");

        try {
            JobAccountingData jobAccountingData = directPrintJobAccountingService
                    .buildNonTrueUpJobAccountingPayload(ticket, true);
            // The execution time is taken now, after the job has already been sent.
            jobAccountingData.setExecutionTime(System.currentTimeMillis());
            // The device is filled from the user's saved printers, matched by the address stored
            // on the route.
            jobAccountingData.setDevice(getDeviceByIpaddress(ticket.Metadata.UserName,
                    ticket.Route.Destination.DirectPrintIPAddress));
            String nonTrueUpData = new ObjectMapper().writeValueAsString(jobAccountingData);
            // A failed encryption is only logged; the caller deletes the job file either way.
            if (EncryptedFileHandler.encrypt(nonTrueUpData.getBytes(), destination + "_analytics",
                    LocalKeys.getInstance())) {
                getLogger().info("encryptOfflineMetadata: Offline metadata encrypted successfully.");
            } else {
                getLogger().error("encryptOfflineMetadata: Failed to encrypt offline metadata.");
            }
        } catch (JsonProcessingException e) {
            getLogger().error("encryptOfflineMetadata: Failed to build non true up job accounting payload - ", e);
        }
    }

    /**
     * Always returns a Device that carries the given address. Model, host name and capabilities
     * come from the last saved printer of that user whose address matches, and stay unset when
     * none matches.
     */
    private Device getDeviceByIpaddress(final String username, final String ipAddress) {
        List<Printer> offlinePrinters = PrinterAppDataPersistence.getInstance().getPrinterByLocalUser(username);
        Device device = new Device();
        device.setIpAddress(ipAddress);
        for (Printer offlinePrinter : offlinePrinters) {
            if (offlinePrinter.getIpAddress().equals(ipAddress)) {
                device.setModelName(offlinePrinter.getModelName());
                device.setHostName(offlinePrinter.getHostName());
                device.setCapabilities(offlinePrinter.getCapabilities());
            }
        }
        return device;
    }

    @Override
    public void onOfflineNotificationReceived(final Printer printer, final JobTicket ticket) {

        // A null address ends the job as a connection failure without using up a retry.
        if (printer.getIpAddress() == null) {
            handleConnectionFailure(ticket);
            return;
        }

        // Stored on the route because submitJobFile and the accounting calls receive only the
        // ticket.
        ticket.Route.Destination.DirectPrintIPAddress = printer.getIpAddress();
        preProcessJobFileBeforeSubmitting(ticket, printer.getProperties());
        // Entering submitJobFile from here means a failed send opens another selection, and each
        // one is counted by the retry counter.
        submitJobFile(ticket, null, null);
    }

    @Override
    public void onOfflineNotificationClosed(final JobTicket ticket) {
        // This service holds no print management client, so closing the notification removes only
        // the local file.
        LocalJobManager.getInstance().removeActiveJob(ticket); // Discard post processing
        deleteJob(ticket);
    }

    /**
     * Used both for a missing printer address and for the retry limit. It removes the file and the
     * active job and resets the user's last used printer.
     */
    private void handleConnectionFailure(final JobTicket ticket) {
        UniversalUI.showConnectionErrorMessageBox(ticket.Metadata.UserName);
        deleteJobFile(ticket.JobPath);
        LocalJobManager.getInstance().removeActiveJob(ticket); // Discard post processing
        PrinterAppDataPersistence.getInstance().resetLastUsedPrinterByUser(ticket.Metadata.UserName);
    }

    private void deleteJobFile(final String jobPath) {
        File jobFile = new File(jobPath);
        // deleteQuietly ignores a missing file and never throws, so cleanup cannot fail here.
        FileUtils.deleteQuietly(jobFile);
    }

    private void deleteJob(final JobTicket ticket) {
        // The null check matters because new File throws on a null path.
        if (ticket.JobPath != null) {
            getLogger().info("Deleting job..");
            deleteJobFile(ticket.JobPath);
        }
    }

}
