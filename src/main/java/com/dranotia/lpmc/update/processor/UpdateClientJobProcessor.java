/*
 * Handles an UPDATE_CLIENT job by parsing the response, recording its job id and acknowledging it
 * as PENDING. It then either prompts the single local user through the snooze dialog or updates at
 * once. The update runs as a state machine: doUpdate fills the persisted ApplicationState from the
 * response, then executes currentState and passes itself to that state's next, looping until
 * currentState is null. The parsed response is kept in a field so that setSnoozeDialogResponse,
 * called back by the dialog, can start the same update later.
 */
package com.dranotia.lpmc.update.processor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpmc.universal.commons.network.exception.ServerOfflineException;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.update.appstate.StatePersistence;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.update.command.ApplicationTokenCommand;
import com.dranotia.lpmc.update.command.UpdateJobStatusCommand;
import com.dranotia.lpmc.update.state.DownloadingState;
import com.dranotia.lpmc.update.state.UpdateState;
import com.dranotia.lpmc.update.userapp.NotificationUtil;
import com.dranotia.lpmc.update.userapp.RemoteUpdateUIListener;
import com.dranotia.lpmc.update.userapp.SnoozeDialogLauncher;
import com.dranotia.mse.lpm.domain.api.v1.client.JobStatusMessage;
import com.dranotia.mse.lpm.domain.api.v1.client.JobType;
import com.dranotia.mse.lpm.domain.api.v1.client.LpmcUpdateClientResponse;

import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class UpdateClientJobProcessor implements JobProcessor, RemoteUpdateUIListener {
    private final Logger logger = LoggerFactory.getLogger(UpdateClientJobProcessor.class);
    private final ApplicationTokenCommand applicationTokenCommand;
    /**
     * Latest accepted response, shared between processResponse and the later dialog callback; each
     * accepted job overwrites it.
     */
    private LpmcUpdateClientResponse updateClientResponse = null;
    private final SnoozeDialogLauncher snoozeDialogLauncher = new SnoozeDialogLauncher(Runtime.getRuntime());
    private final ObjectMapper mapper;
    private UpdateState currentState;
    /**
     * When no DownloadingState is available, setInitialState leaves currentState null and the loop
     * in doUpdate never runs.
     */
    private final Optional<DownloadingState> downloadingState;

    public UpdateClientJobProcessor(@Lazy final ApplicationTokenCommand applicationTokenCommand, final Optional<DownloadingState> downloadingState,
                                    final ObjectMapper mapper) {
        this.applicationTokenCommand = applicationTokenCommand;
        this.downloadingState = downloadingState;
        this.mapper = mapper;
    }

    /**
     * Called for each accepted job, which restarts the machine even after a previous run ended at
     * null.
     */
    public void setInitialState() {
        currentState = this.downloadingState.orElse(null);
    }

    public void setState(UpdateState state) {
        this.currentState = state;
    }

    /**
     * A null response aborts with only a log entry. Any exception thrown by a state stops the loop
     * and is only logged, leaving currentState on the state that failed.
     */
    public void doUpdate(LpmcUpdateClientResponse response, String user) {
        if (response == null) {
            logger.error("Cant perform update. ClientUpdateResponse is null");
            return;
        }
        try {
            ApplicationState appState = StatePersistence.getInstance().loadState();
            appState.requestedPackageFileLink = response.requestedVersionPackageLink;
            appState.currentPackageFileLink = response.currentVersionPackageLink;
            appState.newVersion = response.lpmcVersion;
            // trim() strips surrounding whitespace so the stored old version holds only the
            // version text.
            appState.oldVersion = OSUtility.getInstance().getLPMCVersion().trim();
            // The loop ends only once a state's next step leaves currentState null.
            while (currentState != null) {
                currentState.execute(appState, user);
                currentState.next(this);
            }
        } catch (Exception e) {
            logger.error("Failed to do update.", e);
        }
    }

    /**
     * Order matters: the job id is persisted and the job acknowledged before any prompt or update.
     * A ServerOfflineException from the acknowledgement therefore aborts before an update starts.
     * Malformed JSON propagates as JsonProcessingException.
     */
    @Override
    public LpmcUpdateClientResponse processResponse(final String responseData, UUID orgId, String user) throws JsonProcessingException, ServerOfflineException {
        ApplicationState appState = StatePersistence.getInstance().loadState();
        // Ignore the job while an update is already in progress.
        if (appState.currentState != ApplicationState.State.INVALID
            && appState.currentState != ApplicationState.State.POLLING) {
            logger.warn("UpdateClientJobProcessor is invoked in invalid state: {}", appState.currentState);
            return null;
        }

        setInitialState();

        updateClientResponse = mapper.readValue(responseData, LpmcUpdateClientResponse.class);
        logger.debug("UPDATE_CLIENT response:{}", updateClientResponse);
        persistJobId(updateClientResponse);
        sendACK(updateClientResponse, orgId);
        // The snooze dialog is only shown when exactly one local user is present.
        if (Boolean.TRUE.equals(updateClientResponse.updateRequested) && !updateClientResponse.updateDeadlineExceeded
            && OSUtility.getInstance().getLocalUsers().size() == 1) {
            try {
                // The listener is registered before the dialog starts, so the install-now callback
                // can reach this object.
                snoozeDialogLauncher.registerListener(this);
                if (user == null) {
                    // With no user given, the key of the sole local account is used; the size
                    // check above ensures exactly one exists.
                    snoozeDialogLauncher.start(OSUtility.getInstance().getLocalUsers().keySet().iterator().next());
                } else {
                    snoozeDialogLauncher.start(user);
                }
            } catch (Exception e) {
                logger.error("Exception in showing update prompt", e);
            }
        } else {
            logger.info("Has exceeded update deadline: {}", updateClientResponse.updateDeadlineExceeded);
            logger.debug("Multiuser environment: {}", (OSUtility.getInstance().getLocalUsers().size() > 1));

            logger.info("Updating LPMC now.");
            NotificationUtil.getInstance().showUpdateAvailableASAPNotification(user);
            // Otherwise update right away without prompting.
            doUpdate(updateClientResponse, user);
        }
        return updateClientResponse;
    }

    @Override
    public JobType getJobType() {
        return JobType.UPDATE_CLIENT;
    }

    @Override
    public void setSnoozeDialogResponse(String response, String user) {
        logger.debug("setSnoozeDialogResponse response: {}", response);
        if (response.contains("installNowButton")) {
            logger.debug("Download location::{}", updateClientResponse.requestedVersionPackageLink);
            doUpdate(updateClientResponse, user);
        }
    }

    /**
     * PENDING marks the update as started rather than finished. ServerOfflineException is
     * rethrown, and other failures are only logged.
     */
    private void sendACK(LpmcUpdateClientResponse updateClientResponse, UUID orgId) throws ServerOfflineException {
        logger.info("Attempting to Sending ACK for {}", updateClientResponse.id);
        try {
            UpdateJobStatusCommand updateJobStatusCommand = new UpdateJobStatusCommand(applicationTokenCommand);
            JobStatusMessage updateStatus = new JobStatusMessage();
            updateStatus.status = "PENDING";
            updateStatus.errorMessage = "LPMC update initiated.";
            updateJobStatusCommand.sendAcknowledgement(updateClientResponse.id, updateStatus, orgId);
        } catch (ServerOfflineException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Failed to send acknowledgement for jobId {}, Exception ", updateClientResponse.id, e);
        }
    }

    /**
     * Writes the job id into the persisted application state and saves it. Nothing is written when
     * the state could not be loaded or the response is null.
     */
    private void persistJobId(final LpmcUpdateClientResponse updateClientResponse) {
        ApplicationState appState = StatePersistence.getInstance().loadState();
        if (appState != null && updateClientResponse != null) {
            appState.updateJobId = updateClientResponse.id.toString();
            StatePersistence.getInstance().saveState(appState);
            logger.debug("Done persisting jobid: {}", updateClientResponse.id);
        }
    }

}
