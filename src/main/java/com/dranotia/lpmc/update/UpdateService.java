/*
 * Performs startup housekeeping for the updater through static methods only. checkUpdateStatus
 * migrates and refreshes the saved application state and resumes the configured print queues in
 * every state. It then cleans up according to that state. After an update or rollback it stops the
 * install agent and removes the bundled jre, downloads, backup and old location, then reports the
 * result to the user and the server; an interrupted download only clears downloads and backup. It
 * never changes the saved state itself.
 */
package com.dranotia.lpmc.update;

import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.update.appstate.StatePersistence;
import com.dranotia.lpmc.universal.commons.utility.ConfigurationHelper;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.update.command.ApplicationTokenCommand;
import com.dranotia.lpmc.update.command.UpdateJobStatusCommand;
import com.dranotia.lpmc.update.factory.OSFactory;
import com.dranotia.lpmc.update.installagent.InstallAgentShutdownHandler;
import com.dranotia.lpmc.update.printqueue.PrintQueueService;
import com.dranotia.lpmc.update.userapp.NotificationUtil;
import com.dranotia.mse.lpm.domain.api.v1.client.JobStatusMessage;
import com.dranotia.mse.lpm.domain.api.v3.users.User;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UpdateService {

    /**
     * Throws so that even reflective instantiation fails; every member is static.
     */
    private UpdateService() {
		throw new IllegalStateException("Utility class");
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(UpdateService.class);
    /**
     * Created when the class loads, so OSFactory must already be able to supply the print queue
     * service by then.
     */
    private static final PrintQueueService PRINT_QUEUE_SERVICE = OSFactory.getInstance().getPrintQueueService();

    public static void checkUpdateStatus() {
        OSUtility.getInstance().copyUpdateStateFromOldLocation();
        OSFactory.getInstance().updateApplicationState();
        ApplicationState appState = StatePersistence.getInstance().loadState();
        LOGGER.info("AppState before startup: {}", appState.currentState);
        resumePrintQueues();

        if (appState.currentState == ApplicationState.State.UPDATED_STARTUP
                || appState.currentState == ApplicationState.State.ROLLBACK_STARTUP) {
            cleanupInstallAgent();
            cleanupBackupAndDownloads();
            cleanupOldLocation();
            // The ACK takes its organization id from the first local user in the map's iteration
            // order. With no local users, no notification is shown and no acknowledgement is sent
            // here.
            if (!OSUtility.getInstance().getLocalUsers().isEmpty()) {
                showOnlineNotification(appState.currentState);
                LOGGER.debug("Trying to send ACK");
                UUID orgId = OSUtility.getInstance().getLocalUsers().values().stream()
                        .map(User::getOrganizationId).findFirst().orElse(null);
                sendACK(appState.updateJobId, orgId, appState.currentState);
            } else {
                LOGGER.debug("Unable to send ack since no identity user found.");
            }
        } else if (appState.currentState == ApplicationState.State.DOWNLOADING) {
            LOGGER.debug("Updater service restarted during Downloading of update packages.. cleaning up..");
            cleanupBackupAndDownloads();
        }
        else if (appState.currentState == ApplicationState.State.POLLING || appState.currentState == ApplicationState.State.INVALID) {
            cleanupOldLocation();
        }
    }

    private static void cleanupInstallAgent() {
        InstallAgentShutdownHandler installAgentShutdownHandler = OSFactory.getInstance().getInstallAgentHandler();
        // A failed termination is only logged, and cleanup continues.
        if (!installAgentShutdownHandler.terminateInstallAgent()) {
            LOGGER.debug("Errors encountered when terminating install agent.");
        }
        OSUtility.getInstance().cleanupInstallAgent();
        File jreDir = new File(OSUtility.getInstance().getUpdaterLocation() + "/jre");
        try {
            // FileUtils.deleteDirectory returns quietly when the directory does not exist, so
            // later startups do not fail here.
            FileUtils.deleteDirectory(jreDir);
        } catch (IOException e) {
            LOGGER.error("Failed To delete jre", e);
        }
    }

    private static void cleanupBackupAndDownloads() {
        LOGGER.debug("cleanupBackupAndDownloads:begin");
        // Each deletion has its own try, so a failure on downloads still lets the backup be
        // removed.
        try {
            FileUtils.deleteDirectory(new File(OSUtility.getInstance().getDownloadLocation()));
        } catch (IOException ex) {
            LOGGER.error("Failed To delete downloads", ex);
        }

        try {
            FileUtils.deleteDirectory(new File(OSUtility.getInstance().getBackupLocation()));
        } catch (IOException ex) {
            LOGGER.error("Failed To delete backup", ex);
        }
        LOGGER.debug("cleanupBackupAndDownloads:end");
    }

    private static void cleanupOldLocation() {
        OSUtility.getInstance().cleanupOldLocation();
    }

    private static void resumePrintQueues() {
        // One try covers both queues, so a missing configuration or an exception on the cloud
        // queue also skips the hybrid queue; only the message is logged.
        try {
            LpmcConfiguration config = ConfigurationHelper.getInstance().getLpmcConfiguration();
            // Handle the cloud queue
            if (config.getCloudPrintSettings() != null) {
                String cloudQueueName = config.getCloudPrintSettings().getQueueName();
                // The known names are fetched even when a queue name is configured, since the
                // argument is evaluated before the call.
                resumePrintQueue(cloudQueueName, PRINT_QUEUE_SERVICE.getAllCloudQueueNames());
            }

            // Handle the hybrid queue
            if (config.getHybridPrintSettings() != null) {
                String hybridQueueName = config.getHybridPrintSettings().getQueueName();
                resumePrintQueue(hybridQueueName, PRINT_QUEUE_SERVICE.getAllHybridQueueNames());
            }
        } catch (Exception e) {
            LOGGER.error("Failed to resume print queue:{}", e.getMessage());
        }

    }

    /**
     * @param queueName The queue name when not empty will be resumed, otherwise all queues will be resumed
     * @param knownQueueNames The list of queue names known
     */
    private static void resumePrintQueue(final String queueName, final List<String> knownQueueNames) {
        if (queueName == null || queueName.isEmpty()) {
            resumeAllPrintQueues(knownQueueNames);
        } else {
            PRINT_QUEUE_SERVICE.resume(queueName);
        }
    }

    private static void resumeAllPrintQueues(final List<String> queueNames) {
        for (String queueName : queueNames) {
            PRINT_QUEUE_SERVICE.resume(queueName);
        }
    }

    private static void showOnlineNotification(final ApplicationState.State currentState) {
        LOGGER.info("showOnlineNotification::{}", currentState);
        // Only ROLLBACK_STARTUP and UPDATED_STARTUP reach here: rollback gets the rollback notice,
        // and an update gets the online notice.
        if (currentState == ApplicationState.State.ROLLBACK_STARTUP) {
            NotificationUtil.getInstance().showRollbackNotification(null);
        } else {
            NotificationUtil.getInstance().showOnlineNotification(null);
        }
    }

    private static void sendACK(final String jobId, final UUID orgId, final ApplicationState.State currentState) {

        LOGGER.info("Attempting to Sending ACK for {}", jobId);
        try {
            JobStatusMessage updateStatus = new JobStatusMessage();
            // Defaults to success and is overridden only for ROLLBACK_STARTUP, since the only
            // other state that reaches here is UPDATED_STARTUP.
            updateStatus.status = "SUCCESS";
            updateStatus.errorMessage = "LPMC Update success.";

            if (currentState == ApplicationState.State.ROLLBACK_STARTUP) {
                updateStatus.status = "FAILED";
                updateStatus.errorMessage = "LPMC Update failed, rollback done.";
            }

            UpdateJobStatusCommand updateStatusCommand = new UpdateJobStatusCommand(new ApplicationTokenCommand());
            // UUID.fromString throws on a null or malformed jobId; that, like any send failure, is
            // only logged and not retried.
            updateStatusCommand.sendAcknowledgement(UUID.fromString(jobId), updateStatus, orgId);
        } catch (Exception e) {
            LOGGER.error("Failed to send acknowledgement for jobId {}, Exception ", jobId, e);
        }
    }
}
