/*
 * Drives one call-home cycle. It obtains an application token, resolves an organization id from
 * cached user tokens, fetches the pending job list and dispatches each job to the matching
 * processor. getJobs builds one JobRequestCommand and runs it with GetJobsProcessor, then
 * processJobs reuses the same command with GetConfigJobProcessor and UpdateClientJobProcessor. A
 * ServerOfflineException anywhere in the cycle marks the client offline when offline printing is
 * enabled. GetJobsProcessor clears that flag on the next successful job list.
 */
package com.dranotia.lpmc.update.processor;

import com.dranotia.lpmc.job.UserJob;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.network.authentication.AppTokenInfoDetails;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenCache;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenInfo;
import com.dranotia.lpmc.universal.commons.network.exception.ServerOfflineException;
import com.dranotia.lpmc.universal.commons.printer.PrinterAppDataPersistence;
import com.dranotia.lpmc.universal.commons.utility.ConfigurationHelper;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.update.command.ApplicationTokenCommand;
import com.dranotia.lpmc.update.command.JobRequestCommand;
import com.dranotia.lpmc.update.userapp.NotificationUtil;
import com.dranotia.lpmc.util.ClientUtil;
import com.dranotia.mse.lpm.domain.api.v1.client.JobType;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class JobHandler {

    private final Logger logger = LoggerFactory.getLogger(JobHandler.class);
    private final ApplicationTokenCommand applicationTokenCommand;
    private final GetJobsProcessor getJobsProcessor;
    private final GetConfigJobProcessor getConfigJobProcessor;
    private final UpdateClientJobProcessor updateClientJobProcessor;
    /**
     * True when the configured user folder mode equals "Roaming", ignoring case; it is passed to
     * every TokenCache lookup.
     */
    private final boolean isRoaming;

    public JobHandler(@Lazy final ApplicationTokenCommand applicationTokenCommand, final GetJobsProcessor getJobsProcessor,
                      final GetConfigJobProcessor getConfigJobProcessor, final UpdateClientJobProcessor updateClientJobProcessor,
                      final LpmcConfiguration configuration) {
        logger.info("JobHandler initialized.");
        this.applicationTokenCommand = applicationTokenCommand;
        this.getJobsProcessor = getJobsProcessor;
        this.getConfigJobProcessor = getConfigJobProcessor;
        this.updateClientJobProcessor = updateClientJobProcessor;
        this.isRoaming = "Roaming".equalsIgnoreCase(configuration.getUserFolderDirectoryMode());
    }

    /**
     * A null app token ends the cycle silently. A null user means each user yielded by UserJob is
     * looked up. Exceptions other than ServerOfflineException propagate to the caller.
     */
    public void getJobs(String user) throws IOException {
        try {
            String appToken = applicationTokenCommand.getToken();
            if (appToken != null) {
                AppTokenInfoDetails appTokenInfoDetails = applicationTokenCommand.getTokenInfo(appToken);
                // The lambda cannot assign a local variable, hence the holder. Later matches
                // overwrite earlier ones, so the organization of the last user with a cached token
                // wins.
                AtomicReference<String> orgId = new AtomicReference<>();
                new UserJob().forEach(userJob -> {
                    // When a user is given, every iteration looks up that same user, so the result
                    // does not depend on which entry UserJob supplies.
                    String userName = user != null ? user : userJob.getUserName();
                    TokenInfo tokenInfo = TokenCache.getInstance().getTokenInfo(userName, isRoaming);
                    if (tokenInfo != null) {
                        orgId.set(tokenInfo.resource_owner_organization_id);
                    }
                });

                // With no cached token for any user there is no organization to query, so the
                // cycle is skipped until the next interval.
                if (orgId.get() != null) {
                    String apiAddress = ConfigurationHelper.getInstance().getCpmServerUrl();
                    JobRequestCommand getJobsCommand = new JobRequestCommand(appToken, appTokenInfoDetails, apiAddress, ClientUtil.getClientInfo(), UUID.fromString(orgId.get()), user);
                    List<Object> getJobsResponse = getJobsCommand.getJob(getJobsProcessor);
                    processJobs(getJobsCommand, getJobsResponse, user);

                } else {
                    logger.info("No users found skipping calls home and wait for next interval.");
                }
            }
        } catch (ServerOfflineException e) {
            // With offline printing disabled, the exception is swallowed without logging and the
            // offline flag stays unchanged.
            if (PrinterAppDataPersistence.getInstance().isOfflinePrintEnabled()) {
                logger.error("Server is offline, skipping calls home and wait for next interval.", e);
                PrinterAppDataPersistence.getInstance().setLPMCOffline(true);
            }
        }
    }

    /**
     * Every entry other than UPDATE_CLIENT triggers a configuration fetch, whatever its name, so
     * two such entries mean two fetches. The update job is deferred until after the loop and is
     * fetched at most once, even if it is listed several times. A null or empty list does nothing,
     * including no notification.
     */
    private void processJobs(final JobRequestCommand jobListCommand, final List<Object> getJobsResponse, String user) throws ServerOfflineException {
        boolean hasUpdateJob = false;
        if (getJobsResponse != null && !getJobsResponse.isEmpty()) {
            for (Object o : getJobsResponse) {
                logger.info("job to retrieve:{}", o);
                // Entries are compared through toString() with the job type name, because the list
                // holds untyped objects.
                if (o.toString().equals(JobType.UPDATE_CLIENT.getName())) {
                    logger.debug("skipping update client proceed to next job");
                    hasUpdateJob = true;
                } else {
                    logger.debug("executing job:{}", o);
                    jobListCommand.getJob(getConfigJobProcessor);
                }
            }
            if (hasUpdateJob) {
                logger.debug("hasUpdateJob is true...retrieving update client");
                jobListCommand.getJob(updateClientJobProcessor);
            } else {
                // The "no update" notice is shown only for a manually requested update, so routine
                // polls stay silent.
                if (OSUtility.getInstance().isManualUpdate()) {
                    NotificationUtil.getInstance().showNoUpdateNotification(user);
                }
            }
        }
    }
}
