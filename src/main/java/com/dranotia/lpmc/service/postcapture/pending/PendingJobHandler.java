package com.dranotia.lpmc.service.postcapture.pending;

import com.dranotia.lpmc.job.LocalJobManager;
import com.dranotia.lpmc.service.authentication.TokenHandler;
import com.dranotia.lpmc.service.postcapture.submit.AbstractJobSubmissionService;
import com.dranotia.lpmc.service.postcapture.submit.JobSubmissionServiceFactory;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.authentication.AppTokenInfoDetails;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenInfo;
import com.dranotia.lpmc.universal.commons.network.exception.ServerOfflineException;
import com.dranotia.lpmc.universal.commons.utility.ConfigurationHelper;
import com.dranotia.lpmc.update.command.ApplicationTokenCommand;
import com.dranotia.lpmc.update.command.JobRequestCommand;
import com.dranotia.lpmc.update.processor.GetConfigJobProcessor;
import com.dranotia.lpmc.util.ClientUtil;
import com.dranotia.mse.lpm.domain.api.v3.client.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Pending Job Handler class.
 * 
 */
@Component
public final class PendingJobHandler {

  private final Logger logger = LoggerFactory.getLogger(PendingJobHandler.class);

  private final TokenHandler tokenHandler = new TokenHandler();

  /**
   * This is a plain ArrayList guarded by this object's lock in the synchronized methods.
   * getPendingJobs and clearPendingJobs take no lock.
   */
  private final List<JobTicket> pendingJobTickets;

  private final JobSubmissionServiceFactory jobSubmissionServiceFactory;

  private final ApplicationTokenCommand applicationTokenCommand;

  private final GetConfigJobProcessor getConfigJobProcessor;

  /**
   * Constructor.
   * 
   * @param jobSubmissionServiceFactory - The JobSubmissionServiceFactory
   * @param applicationTokenCommand - The ApplicationTokenCommand
   * @param getConfigJobProcessor - The GetConfigJobProcessor
   */
  public PendingJobHandler(final JobSubmissionServiceFactory jobSubmissionServiceFactory,
      @Lazy final ApplicationTokenCommand applicationTokenCommand,
      final GetConfigJobProcessor getConfigJobProcessor) {

    this.jobSubmissionServiceFactory = jobSubmissionServiceFactory;
    // applicationTokenCommand is a lazy proxy from @Lazy, and the real bean is resolved on first
    // use.
    this.applicationTokenCommand = applicationTokenCommand;
    this.getConfigJobProcessor = getConfigJobProcessor;

    pendingJobTickets = new ArrayList<>();    
  }

  /**
   * Adds a new Job to the pending list.
   * 
   * @param ticket - The JobTicket Job
   */
  public synchronized void addPendingJob(final JobTicket ticket) {
    pendingJobTickets.add(ticket);
  }

  /**
   * Get all pending jobs.
   * 
   * @return A List of JobTicket Jobs
   */
  List<JobTicket> getPendingJobs() {
    // Returns the live list, not a copy, so changes made through it affect the handler.
    return pendingJobTickets;
  }

  /**
   * Clear all pending jobs.
   */
  void clearPendingJobs() {
    pendingJobTickets.clear();
  }

  /**
   * Deletes pending jobs that belong to the user based on their username.
   * 
   * @param userName The username used for filtering jobs that needs to be removed
   */
  public synchronized void deletePendingJobs(final String userName) {
    
    List<JobTicket> userPendingJobs = getUserPendingJobs(userName);

    for (JobTicket jobTicket : userPendingJobs) {
      // Only tickets flagged pending lose their local job files, but every ticket of the user
      // leaves the list below.
      if (jobTicket.Metadata.isPending) {
        LocalJobManager.getInstance().deleteJob(jobTicket.Metadata);
        LocalJobManager.getInstance().removeActiveJob(jobTicket);
      }
    }
    
    pendingJobTickets.removeAll(userPendingJobs);
    
  }
  
  /**
   * Resume pending jobs that belong to the user based on their username.
   * 
   * @param userName The username used for filtering jobs that need to be resumed
   */
  public synchronized void resumePendingJobs(final String userName) {
    
    List<JobTicket> userPendingJobs = getUserPendingJobs(userName);
    
    for (JobTicket ticket : userPendingJobs) {

      validateAndResumePendingJob(ticket);
      // Runs after the resume attempt, whether or not that attempt submitted the ticket.
      LocalJobManager.getInstance().removeActiveJob(ticket);
    }
  }

  /**
   * Get any pending jobs the user may have.
   * 
   * @param userName - The username
   */
  private List<JobTicket> getUserPendingJobs(final String userName) {

    // toList returns an unmodifiable snapshot, so submitJob can remove tickets from the list while
    // resumePendingJobs iterates over it. Names match case-insensitively, and a ticket with
    // Metadata but a null UserName throws NullPointerException.
    return pendingJobTickets.stream()
        .filter(
            job -> job.Metadata != null && job.Metadata.UserName.equalsIgnoreCase(userName))
        .toList();
  }

  /**
   * Validate token and resume pending job.
   * 
   * @param ticket - The JobTicket Job
   */
  private void validateAndResumePendingJob(final JobTicket ticket) {
  
    tokenHandler.validateTokenWithException(ticket,
        (TokenInfo tokenInfo) -> resumePendingJob(ticket, tokenInfo));  
  }

  /**
   * Resume pending jobs.
   * 
   * @param ticket - The JobTicket Job
   * @param tokenInfo the token information
   */
  private Boolean resumePendingJob(final JobTicket ticket, final TokenInfo tokenInfo)
      throws ServerOfflineException {

    // With no token info the ticket is not submitted and stays pending, yet true is still
    // returned.
    if (tokenInfo != null) {
      
      submitJob(ticket);

      // For Direct Print jobs, re-send a job request
      if (ticket.Route.Destination.DestinationType == Settings.DestType.DIRECT_PRINT) {
        String appToken = applicationTokenCommand.getToken();
        AppTokenInfoDetails appTokenInfoDetails =
            applicationTokenCommand.getTokenInfo(appToken);

        String cpmUrl = ConfigurationHelper.getInstance().getCpmServerUrl();

        JobRequestCommand jobRequestCommand =
            new JobRequestCommand(appToken, appTokenInfoDetails, cpmUrl, ClientUtil.getClientInfo(),
                UUID.fromString(tokenInfo.resource_owner_organization_id), ticket.Metadata.UserName);

        final Configuration configuration =
            jobRequestCommand.getJob(getConfigJobProcessor);

        // The configuration is only checked and logged; no printer is chosen here.
        if (configuration == null || configuration.getPrintAssignment() == null
            || CollectionUtils.isEmpty(configuration.getPrintAssignment().getPrinters())) {
          logger.info("No printers configured");
        }
      }
    }

    return true;
  }

  /**
   * Submit a JobTicket to the cloud.
   * 
   * @param ticket - The JobTicket Job
   */
  private void submitJob(final JobTicket ticket) throws ServerOfflineException {
    
    final AbstractJobSubmissionService jobSubmissionService =
        jobSubmissionServiceFactory.getJobSubmissionService(ticket);

    if (jobSubmissionService != null) {
      jobSubmissionService.submitJob(ticket);
    }

    // The ticket is removed even when no submission service exists, so such a ticket is dropped.
    // If submitJob throws, the ticket stays in the list.
    pendingJobTickets.remove(ticket);
  }
}
