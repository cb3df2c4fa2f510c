/*
 * On service stop, picks a ticket by trying hybrid, then cloud server, then direct print. If a
 * hybrid ticket can be created, it goes through every user from UserJob and marks that user's
 * local jobs DETACHED on the server, after the token is validated. The mutable fields ticket and
 * userJob are shared by processEvent, executeJobDetachment and the do* methods. Those methods send
 * with the field ticket, not a parameter. When a proxy login is required, the processor registers
 * itself as listener, and a later successful proxy login runs handleEvent again for all users with
 * the stored ticket. handleClient is an empty hook that runs after the jobs.
 */
package com.dranotia.lpmc.event.processor;

import com.dranotia.lpmc.event.ServiceStopEvent;
import com.dranotia.lpmc.job.JobTicketFactory;
import com.dranotia.lpmc.job.UserJob;
import com.dranotia.lpmc.service.authentication.TokenHandler;
import com.dranotia.lpmc.service.network.PrintManagementService;
import com.dranotia.lpmc.universal.commons.app.AppData;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.network.authentication.ProxyAuthListener;
import com.dranotia.lpmc.universal.commons.network.exception.ProxyAuthenticationRequiredException;
import com.dranotia.mse.lpm.domain.api.v3.documents.Document;
import com.dranotia.mse.lpm.domain.api.v3.documents.DocumentStatus;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class ShutdownProcessor extends EventProcessor<ServiceStopEvent> implements ProxyAuthListener {
    private static final Logger LOGGER = LogManager.getLogger();

    private final JobTicketFactory jobTicketFactory;
    private final TokenHandler tokenHandler;
    private final Optional<PrintManagementService> printManagementService;

    /**
     * Set by processEvent and replaced by setTicket. Every server call in this class uses this
     * value.
     */
    private JobTicket ticket;
    private UserJob userJob;

    public ShutdownProcessor(final JobTicketFactory jobTicketFactory,
                             final Optional<PrintManagementService> printManagementService) {
        this.jobTicketFactory = jobTicketFactory;
        this.tokenHandler = new TokenHandler();
        this.printManagementService = printManagementService;
    }

    @Override
    public void processEvent(final ServiceStopEvent item) {
        try {
            ticket = Optional.ofNullable(jobTicketFactory.newTicket(Settings.DestType.CLOUD_HYBRID))
                    .orElseGet(() -> Optional.ofNullable(jobTicketFactory.newTicket(Settings.DestType.CLOUD_SERVER))
                            .orElseGet(() -> jobTicketFactory.newTicket(Settings.DestType.DIRECT_PRINT)));

            LOGGER.info("Got ticket: {}", ticket);
            handleEvent();
        } catch (Exception e) {
            LOGGER.error(e);
        }
    }

    private void handleEvent() {
        handleJobs();
        handleClient();
    }

    protected void handleJobs() {
        // Both the stored ticket and a fresh hybrid ticket are required. A setup with only cloud
        // server or direct print logs an error and detaches nothing.
        if (ticket != null && Optional.ofNullable(jobTicketFactory.newTicket(Settings.DestType.CLOUD_HYBRID)).isPresent()) {
            new UserJob().forEach(user -> {
                // Overwritten before each detachment, so the messages in executeJobDetachment's
                // catch blocks name the user being processed.
                userJob = user;
                executeJobDetachment();
            });
        } else {
            LOGGER.error("No valid configurations found. Unable to execute JobDetachment");
        }
    }

    protected void handleClient() {
    }

    protected void executeJobDetachment() {
        try {
            ticket.Metadata = new LocalJobMetadata();
            ticket.Metadata.UserName = userJob.getUserName();
            detachJobs(ticket, userJob);
        } catch (ProxyAuthenticationRequiredException e) {
            // The failure is only recorded here, and the loop goes on to the next user. The retry
            // comes later through onProxyLoginSuccess.
            e.getRestTemplate().setProxyAuthListener(this);
            LOGGER.warn("Detach jobs failed for user {}, proxy auth required will retry...", userJob.getUserName());
        } catch (Exception e) {
            onProxyLoginError(String.format("Detach jobs failed for user '%s'", userJob.getUserName()), e);
        }
    }

    protected boolean detachJobs(final JobTicket jobTicket, final UserJob user) {
        List<LocalJobMetadata> jobs = user.getLocalJobs();

        // Don't process further if no related jobs found
        if (jobs.isEmpty()) {
            LOGGER.info("No local jobs found to detach from server");
            // An empty job list returns false without validating the token.
            return false;
        }

        // Returns whatever validateToken returns for this callback.
        return tokenHandler.validateToken(jobTicket, tokenInfo -> {
            LOGGER.info("detachJobs -- Token {} validated", tokenInfo);
            return doDetachJobs(jobs);
        });

    }

    boolean doDetachJobs(final List<LocalJobMetadata> jobs) {
        LOGGER.info("Callback triggered - jobs -- {}", jobs);

        // Set.of rejects null, so a null storage client throws NullPointerException here.
        var storageClientList = Set.of(AppData.getInstance().getStorageClient());

        var forDetachList = jobs.stream()
                .map(job -> {
                    var printDocument = new Document();
                    // Each DocId must be a UUID string. A null or malformed id makes
                    // UUID.fromString throw.
                    printDocument.setId(UUID.fromString(job.DocId));
                    printDocument.setDocumentStatus(DocumentStatus.DETACHED);
                    printDocument.setStorageClients(storageClientList);
                    return printDocument;
                })
                .toList();

        if (!forDetachList.isEmpty()) {
            // The service's result is ignored, and the method returns true even when no service is
            // present.
            printManagementService.ifPresent(pms -> pms.bulkUpdateDocumentMetadata(ticket, forDetachList));
        }

        return true;
    }

    protected boolean deleteHybridJobs(final JobTicket jobTicket, final UserJob user) {
        List<LocalJobMetadata> localUserJobs = user.getLocalJobs();

        // Don't process further if no related jobs found
        if (localUserJobs.isEmpty()) {
            LOGGER.info("No local hybrid jobs to delete");
            return false;
        }

        // Same flow as detachJobs, but the server call deletes the documents instead of updating
        // their status.
        return tokenHandler.validateToken(jobTicket, tokenInfo -> {
            LOGGER.info("deleteHybridJobs -- Token {} validated", tokenInfo);
            return doDeleteHybridJobs(localUserJobs);
        });
    }

    boolean doDeleteHybridJobs(final List<LocalJobMetadata> localUserJobs) {
        // Gathers jobs for deletion
        List<String> jobs = localUserJobs
                .stream()
                .map(job -> job.DocId)
                .toList();

        LOGGER.info("Jobs for deletion -- {}", jobs);

        if (!jobs.isEmpty()) {
            LOGGER.info("Deleting local jobs in server: {}", jobs);

            // Sends with the field ticket, not the ticket passed to deleteHybridJobs.
            printManagementService.ifPresent(pms -> pms.deleteDocumentMetadata(ticket, jobs));
        }

        return true;
    }

    @Override
    public void onProxyLoginSuccess(final String userName, final String password) {
        handleEvent();
    }

    @Override
    public void onProxyLoginError(final String error, final Throwable cause) {
        LOGGER.error(error, cause);
    }

    public JobTicket getTicket() {
        return ticket;
    }

    public void setTicket(final JobTicket ticket) {
        // Replaces the ticket that handleJobs and both do* methods send with.
        this.ticket = ticket;
    }

    public UserJob getUserJob() {
        return userJob;
    }

    public void setUserJob(final UserJob userJob) {
        this.userJob = userJob;
    }
}
