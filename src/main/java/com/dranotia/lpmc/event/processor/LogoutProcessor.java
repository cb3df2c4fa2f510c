/*
 * Cleans up after a user logs out. It first blocks until the user has no active jobs. If the
 * user's job folder exists, it tries to delete the user's hybrid documents on the server. When
 * that succeeds, or when there is nothing hybrid to delete, it removes the user's folder, cached
 * token and token file. On SUCCESS the token callback has already done this cleanup, and
 * processEvent repeats it with a fallback ticket. A FAILED result leaves the folder and token in
 * place. When UserJob then yields no users, the offline print app data is reset. Only
 * IllegalStateException is caught, so other exceptions reach the caller.
 */
package com.dranotia.lpmc.event.processor;

import com.dranotia.lpmc.event.LogoutEvent;
import com.dranotia.lpmc.job.JobTicketFactory;
import com.dranotia.lpmc.job.LocalJobManager;
import com.dranotia.lpmc.job.UserJob;
import com.dranotia.lpmc.service.authentication.TokenHandler;
import com.dranotia.lpmc.service.network.PrintManagementService;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenCache;
import com.dranotia.lpmc.universal.commons.printer.PrinterAppDataPersistence;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.util.Constants;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class LogoutProcessor extends EventProcessor<LogoutEvent> {

    private static final Logger LOGGER = LogManager.getLogger();

    private final JobTicketFactory jobTicketFactory;
    private final Optional<PrintManagementService> printManagementService;

    public LogoutProcessor(JobTicketFactory jobTicketFactory, Optional<PrintManagementService> printManagementService) {
        this.jobTicketFactory = jobTicketFactory;
        this.printManagementService = printManagementService;
    }

    @Override
    public void processEvent(final LogoutEvent event) {

        try {
            LOGGER.info("Process Logout Event");

            // Can block without limit, because the wait loop has no timeout.
            waitForActiveJobsToFinish(event.getUser());

            // Built the same way as the paths in deleteUserHybridJobs and deleteUserFolder, so all
            // three name the same directory.
            File userFolder = new File(OSUtility.getInstance().getJobPath() + "/" + event.getUser());

            if (userFolder.exists()) {
                DeleteHybridJobsResult result = deleteUserHybridJobs(event);

                // FAILED skips this branch, so the user's folder and token survive for a later
                // attempt.
                if (result == DeleteHybridJobsResult.NO_HYBRID_JOBS || result == DeleteHybridJobsResult.SUCCESS) {
                    // Falls back from hybrid to cloud server to direct print. The result is null
                    // only when none of the three can be created.
                    var jobTicket = Optional.ofNullable(jobTicketFactory.newTicket(Settings.DestType.CLOUD_HYBRID))
                            .orElseGet(() -> Optional.ofNullable(jobTicketFactory.newTicket(Settings.DestType.CLOUD_SERVER))
                                    .orElseGet(() -> jobTicketFactory.newTicket(Settings.DestType.DIRECT_PRINT)));

                    if (jobTicket != null) {
                        TokenHandler tokenHandler = new TokenHandler();
                        // The ticket gets fresh metadata that carries only the user name before
                        // the token is deleted.
                        jobTicket.Metadata = new LocalJobMetadata();
                        jobTicket.Metadata.UserName = event.getUser();
                        deleteTokenAndUserFolder(event, jobTicket, tokenHandler);
                    }
                }
            } else {
                LOGGER.info("No User Folder present.");
            }

            // Runs whether or not a user folder existed, so the reset can also follow a logout
            // that had nothing to clean up.
            if (!new UserJob().iterator().hasNext()) {
                LOGGER.info("No active users remaining. Resetting Offline Print App Data.");
                PrinterAppDataPersistence.getInstance().resetPrinterAppData();
            }

            LOGGER.info("Finished logout Tasks");
        } catch (IllegalStateException e) {
            LOGGER.error(e);
        }
    }

    /**
     * Tells processEvent whether cleanup may go ahead. NO_HYBRID_JOBS and SUCCESS allow it, and
     * FAILED blocks it.
     */
    enum DeleteHybridJobsResult {
        NO_HYBRID_JOBS,
        FAILED,
        SUCCESS
    }

    /**
     * Deletes the user's hybrid jobs on the server, then the user's token and folder.
     */
    private DeleteHybridJobsResult deleteUserHybridJobs(final LogoutEvent event) throws IllegalStateException {
        // A null ticket is taken to mean there is no hybrid configuration.
        JobTicket jobTicket = jobTicketFactory.newTicket(Settings.DestType.CLOUD_HYBRID);

        LOGGER.info("Got ticket: {}", jobTicket);
        if (null == jobTicket) {
            LOGGER.info("No Hybrid configuration. Skip deleting hybrid jobs");
            return DeleteHybridJobsResult.NO_HYBRID_JOBS;
        }

        String userJobPath = OSUtility.getInstance().getJobPath() + "/" + event.getUser();

        jobTicket.Metadata = new LocalJobMetadata();
        jobTicket.Metadata.UserName = event.getUser();

        // Gathers jobs for deletion
        var jobs = LocalJobManager.getInstance().getLocalJobs(userJobPath)
                .stream()
                .map(job -> job.DocId)
                .toList();

        LOGGER.info("Jobs for deletion -- {}", jobs);

        // Don't process further if no related jobs found
        if (jobs.isEmpty()) {
            LOGGER.info("No local hybrid jobs found. Skip deleting jobs");
            return DeleteHybridJobsResult.NO_HYBRID_JOBS;
        }

        var tokenHandler = new TokenHandler();

        // The result of validateToken decides between SUCCESS and FAILED. The callback yields true
        // only when tokenInfo is non-null, the service is present, and the server delete reports
        // success.
        var validated = tokenHandler.validateToken(jobTicket, tokenInfo -> {
            var returnDeleteJobs = false;
            if (tokenInfo != null) {
                LOGGER.info("deleteUserHybridJobs -- Token {} validated", tokenInfo);
                LOGGER.info("Deleting local jobs in server: {}", jobs);
                if (printManagementService.isPresent() && printManagementService.get().deleteDocumentMetadata(jobTicket, jobs)) {
                    // Local cleanup runs inside the callback, only after the server delete has
                    // succeeded.
                    deleteTokenAndUserFolder(event, jobTicket, tokenHandler);
                    returnDeleteJobs = true;
                }
            }

            return returnDeleteJobs;
        });

        return validated ? DeleteHybridJobsResult.SUCCESS : DeleteHybridJobsResult.FAILED;
    }

    private void deleteUserFolder(final LogoutEvent event) {
        try {
            LOGGER.info("Deleting user folder.");
            String userFolderPath = OSUtility.getInstance().getJobPath() + "/" + event.getUser();
            File userFolder = new File(userFolderPath);
            // A failed delete is only logged, so the token steps in deleteTokenAndUserFolder still
            // run.
            FileUtils.deleteDirectory(userFolder);
        } catch (IOException ie) {
            LOGGER.error("Error deleting user folder", ie);
        }
    }

    private void deleteTokenFile(final JobTicket jobTicket, final TokenHandler tokenHandler) {
        LOGGER.info("Deleting user token.");
        // With a null ticket the token file is kept, but the cached token has already been cleared
        // by the caller.
        if (jobTicket != null) {
            tokenHandler.deleteToken(jobTicket);
        }
    }

    private void deleteTokenAndUserFolder(final LogoutEvent event, final JobTicket jobTicket, final TokenHandler tokenHandler) {
        LOGGER.info("Deleting user Folder ,User Token and Token File.");
        deleteUserFolder(event);
        TokenCache.getInstance().deleteUserToken(event.getUser());
        deleteTokenFile(jobTicket, tokenHandler);
    }

    /*
     * Ensures that active job transfers complete prior to deleting the user folder
     */
    private void waitForActiveJobsToFinish(final String user) {
        LOGGER.info("waitForActiveJobsToFinish");

        boolean activeJobsPresent;

        // Polls hasActiveJob and sleeps between checks until it reports no active jobs for this
        // user.
        do {
            activeJobsPresent = LocalJobManager.getInstance().hasActiveJob(user);

            if (activeJobsPresent) {
                LOGGER.debug("There are still active jobs. Waiting until it completes");
                wait5Seconds();
            }
        } while (activeJobsPresent);

        LOGGER.info("waitForActiveJobsToFinish - end");
    }

    private void wait5Seconds() {
        try {
            // The delay is the configured seconds times milliseconds per second, so the real
            // length comes from the constant and not from the method name.
            Thread.sleep(Constants.WAIT_TIME_FOR_ACTIVE_JOB_LOGOUT_EVENT_IN_SECONDS * Constants.MILLISECONDS_PER_SECOND);
        } catch (InterruptedException e) {
            LOGGER.error("wait5Seconds", e);
            Thread.currentThread().interrupt();
        }
    }

}
