/*
 * Drives a captured job from capture to submission once an OAuth token is available. process
 * stores the ticket and loads a saved token; with one, it checks or renews the token and hands the
 * ticket to the submission service chosen by the factory. Without one, the job is written to disk
 * as pending until a TokenListener callback delivers a token, reports an error or cancels. All
 * callbacks act on the single mutable ticket field, so they affect whichever job process or
 * processOffline stored last. Server-offline and 5xx failures are routed to the offline submission
 * service.
 */
package com.dranotia.lpmc.service.postcapture;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpmc.job.LocalJobManager;
import com.dranotia.lpmc.service.authentication.IDPOauthService;
import com.dranotia.lpmc.service.authentication.TokenHandler;
import com.dranotia.lpmc.service.authentication.TokenListener;
import com.dranotia.lpmc.service.postcapture.pending.PendingJobHandler;
import com.dranotia.lpmc.service.postcapture.submit.AbstractJobSubmissionService;
import com.dranotia.lpmc.service.postcapture.submit.JobSubmissionServiceFactory;
import com.dranotia.lpmc.service.postcapture.submit.OfflinePrintJobSubmissionService;
import com.dranotia.lpmc.service.userapp.UniversalUI;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.authentication.OauthToken;
import com.dranotia.lpmc.universal.commons.network.exception.ServerOfflineException;

import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpServerErrorException;

@Component
public class PostCaptureHandler implements TokenListener {

  /**
   * Injected by setter rather than the constructor, and it must be set before jobSubmission runs,
   * because that method calls it without a null check.
   */
  private IDPOauthService oauthService;
  private final TokenHandler tokenHandler;
  private final Logger logger = LogManager.getLogger();

  public JobTicket getTicket() {
    return ticket;
  }

  public void setTicket(final JobTicket ticket) {
    this.ticket = ticket;
  }

  /**
   * The job currently being handled; each process or processOffline call replaces it, and every
   * callback reads it.
   */
  private JobTicket ticket;
  private final OfflinePrintJobSubmissionService offlineSubmissionService;
  private final JobSubmissionServiceFactory jobSubmissionServiceFactory;
  private final PendingJobHandler pendingJobHandler;

  public PostCaptureHandler(
      @Lazy final JobSubmissionServiceFactory jobSubmissionServiceFactory,
      final PendingJobHandler pendingJobHandler,
      @Lazy final OfflinePrintJobSubmissionService offlineSubmissionService) {
    tokenHandler = new TokenHandler();
    this.jobSubmissionServiceFactory = jobSubmissionServiceFactory;
    this.pendingJobHandler = pendingJobHandler;
    this.offlineSubmissionService = offlineSubmissionService;
  }

  public void setOauthService(final IDPOauthService oauthService) {
    this.oauthService = oauthService;
  }

  @Override
  public void onTokenReceived(final String token) {
    try {
      // saveToken returns true only when a ticket exists. A token arriving before any job is
      // stored but submits nothing.
      if (saveToken(token)) {
        jobSubmission();
      }
    } catch (Exception e) {
      // Only server-offline and HTTP 5xx failures fall back to offline submission. Every other
      // exception is logged.
      if (e instanceof ServerOfflineException || e instanceof HttpServerErrorException) {
        processOffline(ticket);
      } else {
        logger.error("Job submission failed after token receipt", e);
      }
    }
  }

  @Override
  public void onTokenReceivedResumePendingJobs(final String token) {
    try {
      if (saveToken(token)) {
        // Resumes the pending jobs for the current ticket's user instead of submitting only the
        // current job.
        pendingJobHandler.resumePendingJobs(ticket.Metadata.UserName);
      }
    } catch (Exception e) {
      if (e instanceof ServerOfflineException || e instanceof HttpServerErrorException) {
        processOffline(ticket);
      } else {
        logger.error("Resuming pending jobs failed after token receipt", e);
      }
    }
  }

  /**
   * Parses the JSON token into an OauthToken and persists it through tokenHandler. When a ticket
   * exists, the token is also attached to it. Malformed JSON is logged and yields false.
   */
  boolean saveToken(final String token) {
    boolean savedToken = false;
    ObjectMapper mapper = new ObjectMapper();
    try {
      // Without a ticket the token is still saved, but false is returned so that callers do not
      // try to submit.
      if (ticket == null) {
        logger.info(
            "No job ticket yet. Maybe this is a large job and is still processing. Still saving token to file");
        OauthToken oauthToken = mapper.readValue(token, OauthToken.class);
        tokenHandler.saveToken(oauthToken, ticket);
      } else {
        ticket.token = mapper.readValue(token, OauthToken.class);
        tokenHandler.saveToken(ticket.token, ticket);
        savedToken = true;
      }
    } catch (JsonProcessingException e) {
      logger.error(e);
    }
    return savedToken;
  }

  @Override
  public void onTokenError(final String error) {
    logger.info("Error = {}", error);
    logger.info("Deleting job");

    // Only a ticket with a job path has files to remove. It is deleted from disk and from the
    // active jobs before the user is told that authentication failed.
    if (ticket != null && ticket.JobPath != null) {
      LocalJobManager.getInstance().deleteJob(ticket.Metadata);
      LocalJobManager.getInstance().removeActiveJob(ticket);

      logger.info("Deleted {}", ticket.JobPath);
      UniversalUI.showAuthenticationFailed(ticket.Metadata.UserName);
    } else {
      logger.info("No jobs to delete");
    }
  }

  @Override
  public void onAuthCanceled(final String username) {
    String user = username;
    // A null username falls back to the current ticket's user, which needs a ticket to have been
    // set.
    if (username == null) {
      user = ticket.Metadata.UserName;
    }

    pendingJobHandler.deletePendingJobs(user);
    UniversalUI.showAuthenticationFailed(user);
  }

  public void process(final JobTicket jobTicket) throws ServerOfflineException {
    logger.info("process");
    ticket = jobTicket;

    // A previously saved token for this job decides whether the job can be submitted now or must
    // wait for login.
    ticket.token = tokenHandler.getSavedToken(ticket);

    if (ticket.token == null) {
      waitForLoginCompletion();
    } else {
      jobSubmission();
    }
  }

  /**
   * Same token lookup as process, but the job goes to the offline submission service. Every
   * exception is logged rather than thrown, so a failing offline path never reaches the caller.
   */
  public void processOffline(final JobTicket jobTicket) {
    logger.info("process offline submission");

    try {
      ticket = jobTicket;
      ticket.token = tokenHandler.getSavedToken(ticket);

      if (ticket.token == null) {
        logger.error("No token file found. Cannot submit job offline.");
      } else {
        jobOfflineSubmission();
      }
    } catch (Exception e) {
      logger.error("exception message: {}", e.getMessage());
    }
  }

  private void jobSubmission() throws ServerOfflineException {
    oauthService.setTicket(ticket);
    ticket.tokenInfo = oauthService.getTokenInfo(ticket.token);

    // Missing token info is treated like an expired token, so both cases try the refresh token
    // first.
    if (ticket.tokenInfo == null || ticket.tokenInfo.isTokenExpired) {
      logger.info("Current token expired. Renewing it using refresh token");
      OauthToken renewedToken = oauthService.renewToken(ticket.token);

      if (renewedToken != null) {
        ticket.tokenInfo = oauthService.getTokenInfo(renewedToken);
        ticket.token = renewedToken;
        tokenHandler.saveToken(renewedToken, ticket);
        submitJob();
      } else {
        logger.info("Failed To renew token. Launching Login Webview");
        // With renewal failed, an interactive token request is started with this object as the
        // listener. The job is parked as pending until onTokenReceived or
        // onTokenReceivedResumePendingJobs fires.
        oauthService.tokenRequest(this);
        waitForLoginCompletion();
      }
    } else {
      submitJob();
    }

    // Runs after either branch, including the pending one, but is skipped when submission throws.
    LocalJobManager.getInstance().removeActiveJob(ticket);
  }

  private void submitJob() throws ServerOfflineException {

    AbstractJobSubmissionService service = jobSubmissionServiceFactory.getJobSubmissionService(ticket);

    // A null service from the factory means the job is silently not submitted.
    if (service != null) {
      service.submitJob(ticket);
    }
  }

  private void waitForLoginCompletion() {
    logger.info("Waiting for login to complete");
    ticket.Metadata.isPending = true;
    // The pending metadata is written beside the job file with a .json suffix, for example job123
    // becomes job123.json.
    String metadataFilePath = ticket.JobPath + ".json";
    ticket.Metadata.FilePath = Paths.get(metadataFilePath);
    ticket.Metadata.writeToFile(metadataFilePath);
    pendingJobHandler.addPendingJob(ticket);
  }

  private void jobOfflineSubmission() {
    logger.info("Switching to offline");
    try {
      offlineSubmissionService.submitJob(ticket);
    } catch (Exception e) {
      logger.error("Exception in offline submission: {}", e.getMessage());
    }
  }
}
