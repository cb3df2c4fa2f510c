/*
 * Hands a captured job to a printer that the user picks, then settles accounting and server-side
 * cleanup. submitJobFile checks that the job file exists and opens a printer-selection
 * notification with this service as its listener. The rest of the work runs in
 * onNotificationReceived or onNotificationClosed. For a chosen printer it tries true-up accounting
 * registration and sends the job. If registration failed it posts non-true-up accounting, then
 * deletes the document's metadata on the server. A failed send reopens the selection until the
 * retry count kept by LocalJobManager passes its limit; after that the job is deleted and a
 * failure message shown.
 */
package com.dranotia.lpmc.service.postcapture.submit;

import com.dranotia.lpmc.job.LocalJobManager;
import com.dranotia.lpmc.service.network.PrintManagementService;
import com.dranotia.lpmc.service.postcapture.PrintJobPostProcessService;
import com.dranotia.lpmc.service.postcapture.accounting.DirectPrintJobAccountingService;
import com.dranotia.lpmc.service.userapp.DirectPrintNotificationLauncher;
import com.dranotia.lpmc.service.userapp.DirectPrintNotificationListener;
import com.dranotia.lpmc.service.userapp.UniversalUI;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.printer.PrinterAppDataPersistence;
import com.dranotia.lpmc.util.Constants;
import com.dranotia.mse.lpm.domain.api.v3.client.Printer;
import com.dranotia.mse.lpm.domain.api.v3.documents.Document;

import java.io.File;
import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@Service
public class DirectPrintJobSubmissionService extends AbstractJobSubmissionService
        implements DirectPrintNotificationListener, PrintJobPostProcessService {
    private final DirectPrintJobSenderService directPrintJobSenderService;
    private final DirectPrintJobAccountingService directPrintJobAccountingService;
    private final PrintManagementService printManagementService;

    public DirectPrintJobSubmissionService(final DirectPrintJobSenderService directPrintJobSenderService,
                                           final DirectPrintJobAccountingService directPrintJobAccountingService,
                                           final PrintManagementService printManagementService) {
        this.directPrintJobSenderService = directPrintJobSenderService;
        this.directPrintJobAccountingService = directPrintJobAccountingService;
        this.printManagementService = printManagementService;
    }

    @Override
    public void submitJobFile(final JobTicket ticket, final Document document, final RestTemplate restTemplate) {
        try {
            // A missing file ends quietly here: no metadata is deleted and no message is shown,
            // unlike the exception path below.
            if (!new File(ticket.JobPath).exists()) {
                getLogger().warn("Job File does not exist");
                return;
            }

            // false opens the selection without the error state; only the retry path below passes
            // true.
            openPrinterSelectionModal(ticket, false);
        } catch (Exception ex) {
            // Any exception while opening the selection deletes the server metadata and the local
            // job, then tells the user.
            getLogger().error("submitJobFile: Failed to get printer information - {}", ex.getLocalizedMessage());
            deleteJobAndShowSubmissionFailureNotification(ticket);
        }
    }

    @Override
    protected String getJobSubmissionSuccessfulText() {
        // These overrides give direct-print jobs their own message keys for the base class's
        // success handling.
        return "direct_print_job_submission_successful_text";
    }

    @Override
    protected String getJobSubmissionSuccessTitle() {
        return "direct_print_job_submission_success_title";
    }

    /**
     * Deletes the document's metadata on the server, using the ticket's single DocId, and returns
     * the service's result. An HTTP 4xx is logged with its headers and body, reported to the user,
     * and turned into false. Any other exception propagates to the caller.
     */
    private boolean deleteJob(final JobTicket ticket) {
        try {
            return printManagementService.deleteDocumentMetadata(ticket, List.of(ticket.Metadata.DocId));
        } catch (HttpClientErrorException e) {
            getLogger().error(e);

            HttpHeaders headers = e.getResponseHeaders();
            if (headers != null && !headers.isEmpty()) {
                headers.forEach((headerName, values) ->
                        getLogger().info("{} : {}", headerName, values));
            }
            getLogger().error("ResponseBody: {}", e.getResponseBodyAsString());

            UniversalUI.showDirectPrintJobDeletionFailed(ticket.Metadata.UserName);
            return false;
        }
    }

    @Override
    public void onNotificationReceived(final JobTicket ticket, final Printer printer) {

        // A null address means no usable printer came back, so the job is dropped locally and the
        // server metadata is left in place.
        if (printer.getIpAddress() == null) {
            handleConnectionFailure(ticket);
            return;
        }

        preProcessJobFileBeforeSubmitting(ticket, printer.getProperties());
        // The sender and accounting calls below receive only the ticket, so the chosen address
        // travels on its route.
        ticket.Route.Destination.DirectPrintIPAddress = printer.getIpAddress();

        // Set once the printer has the job, so the catch block can tell a failed send apart from a
        // failure after it.
        boolean isSent = false;
        try {

            getLogger().debug("submitJobFile: Attempting direct print true up metadata registration");
            // Registration is tried before the send; its result decides whether non-true-up
            // accounting is posted afterwards.
            boolean isSuccess = directPrintJobAccountingService.registerForTrueUpJobAccounting(ticket);
            getLogger().info("submitJobFile: Direct print true up metadata registration - {}", isSuccess);
            getLogger().debug("submitJobFile: Sending job to printer...");
            directPrintJobSenderService.sendJobToPrinter(ticket);
            isSent = true;

            // Fallback when true-up registration failed: accounting is posted directly and the
            // local sent job is removed here. isSuccess then reflects that posting.
            if (!isSuccess) {
                getLogger().info("Sending direct print non true up job accounting");
                isSuccess = directPrintJobAccountingService.submitNonTrueUpJobAccountingMetadata(ticket);
                deleteSentJob(ticket);
            }

            // deleteJob comes first in the expression, so metadata is deleted even when accounting
            // failed. Example: isSuccess false and deletion true gives false, so the success
            // handling below is skipped.
            isSuccess = deleteJob(ticket) && isSuccess;

            if (isSuccess) {
                // Runs only when both accounting and metadata deletion succeeded; otherwise
                // nothing more is shown to the user.
                handleJobSubmission(ticket);
            }
        } catch (Exception ex) {
            if (isSent) {
                // The job already reached the printer, so it is not offered for another send.
                getLogger().error("submitJobFile: Direct print post-send processing failed - {}",
                        ex.getLocalizedMessage());
                return;
            }
            getLogger().error("submitJobFile: Failed to send direct print job to printer - {}",
                    ex.getLocalizedMessage());
            PrinterAppDataPersistence.getInstance().removeRememberMeUser(ticket.Metadata.UserName);
            // The test is strictly greater, so a count equal to MAX_JOB_RETRY_COUNT still gets one
            // more selection. Past the limit, the count and the user's last used printer are reset
            // before the job is dropped.
            if (LocalJobManager.getInstance().getJobRetryCount(ticket) > Constants.MAX_JOB_RETRY_COUNT) { // Prevent infinite retry
                LocalJobManager.getInstance().resetJobRetryCount(ticket);
                PrinterAppDataPersistence.getInstance().resetLastUsedPrinterByUser(ticket.Metadata.UserName);
                deleteJobAndShowSubmissionFailureNotification(ticket);
            } else {
                LocalJobManager.getInstance().incrementJobRetryCount(ticket);
                // true opens the reopened selection in its error state.
                openPrinterSelectionModal(ticket, true);
            }
        }
    }

    @Override
    public void onNotificationClosed(final JobTicket ticket) {
        // Closing the notification without a choice drops the active job and deletes both the
        // server metadata and the local sent job.
        LocalJobManager.getInstance().removeActiveJob(ticket); // Discard post processing
        deleteJob(ticket);
        deleteSentJob(ticket);
    }

    /**
     * Unlike the failure path, this leaves the server metadata in place.
     */
    private void handleConnectionFailure(final JobTicket ticket) {
        UniversalUI.showConnectionErrorMessageBox(ticket.Metadata.UserName);
        deleteSentJob(ticket);
        LocalJobManager.getInstance().removeActiveJob(ticket); // Discard post processing
    }

    private void openPrinterSelectionModal(final JobTicket ticket, final boolean error) {
        // A new launcher is built for each selection, with this service registered as its
        // listener, so the user's choice comes back through onNotificationReceived or
        // onNotificationClosed.
        DirectPrintNotificationLauncher directPrintNotificationLauncher =
                new DirectPrintNotificationLauncher(Runtime.getRuntime(), ticket, error);
        directPrintNotificationLauncher.registerListener(this);
        directPrintNotificationLauncher.start(ticket.Metadata.UserName);
    }

    /**
     * Shared by the submit failure path and the retry-limit path: it removes the server and local
     * copies, then shows a failure message by key.
     */
    private void deleteJobAndShowSubmissionFailureNotification(final JobTicket ticket) {
        deleteJob(ticket);
        deleteSentJob(ticket);

        UniversalUI.showMessage(ticket.Metadata.UserName, "direct_print_job_submission_failed_title",
                "direct_print_job_submission_failed_label");
    }
}
