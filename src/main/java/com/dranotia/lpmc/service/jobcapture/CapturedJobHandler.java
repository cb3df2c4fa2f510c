/*
 * Takes one active job ticket at a time. It parses the job file into metadata for the route's
 * destination, adds late-bound fields for non-cloud routes, encrypts the file into a sibling
 * "post" folder, and then gets a token and passes the job to PostCaptureHandler. The current
 * ticket lives in a single field that all methods and listener callbacks act on. So proxy-login
 * and offline-notification callbacks resume or cancel whichever ticket was set last. Failures
 * split into three cases: parsing errors cancel with a message, network and server errors go to
 * the offline-print path, and anything else shows a connection error and deletes the job.
 */
package com.dranotia.lpmc.service.jobcapture;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpm.pdl.parsing.library.parser.jobparsermanager.JobParserManager;
import com.dranotia.lpmc.configuration.ConfigurationManager;
import com.dranotia.lpmc.exception.JobParsingException;
import com.dranotia.lpmc.job.CloudJobMetadata;
import com.dranotia.lpmc.job.DirectPrintJobMetadata;
import com.dranotia.lpmc.job.HybridJobMetadata;
import com.dranotia.lpmc.job.LocalJobManager;
import com.dranotia.lpmc.service.authentication.IDPOauthService;
import com.dranotia.lpmc.service.authentication.TokenHandler;
import com.dranotia.lpmc.service.postcapture.PostCaptureHandler;
import com.dranotia.lpmc.service.postcapture.PrintJobPostProcessService;
import com.dranotia.lpmc.service.proxy.JobRestTemplateFactory;
import com.dranotia.lpmc.service.userapp.OfflineNotifcationLauncher;
import com.dranotia.lpmc.service.userapp.OfflineNotificationListener;
import com.dranotia.lpmc.service.userapp.UniversalUI;
import com.dranotia.lpmc.service.web.printrelease.LateBinding;
import com.dranotia.lpmc.universal.commons.models.configuration.Route;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.job.JobMetadata;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.network.authentication.ProxyAuthListener;
import com.dranotia.lpmc.universal.commons.network.crypto.EncryptedFileHandler;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.dranotia.lpmc.universal.commons.network.exception.ProxyAuthenticationRequiredException;
import com.dranotia.lpmc.universal.commons.network.exception.ServerOfflineException;
import com.dranotia.lpmc.universal.commons.network.proxy.ProxyRestTemplate;
import com.dranotia.lpmc.universal.commons.network.proxy.SystemProxy;
import com.dranotia.lpmc.universal.commons.network.utility.ProxyUtility;
import com.dranotia.lpmc.universal.commons.printer.PrinterAppDataPersistence;
import com.dranotia.mse.lpm.domain.api.v3.client.Printer;
import com.dranotia.mse.lpm.latebinding.ResponseOption;

import java.io.File;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

@Component
public class CapturedJobHandler implements ProxyAuthListener, OfflineNotificationListener, PrintJobPostProcessService {
    private final Logger logger = LogManager.getLogger();

    /**
     * Overwritten by every handleCapturedJob call; setRestTemplateForOAuthService, deleteJob and
     * the failure handlers all read it, so it must be set before any of them run.
     */
    private JobTicket ticket;
    private final PostCaptureHandler postCaptureHandler;
    private final IDPOauthService oauthService;
    private final TokenHandler tokenHandler = new TokenHandler();
    private final LpmcConfiguration config;

    public CapturedJobHandler(PostCaptureHandler postCaptureHandler, LpmcConfiguration config, ConfigurationManager configurationManager) {
        this.postCaptureHandler = postCaptureHandler;
        // The same OAuth service instance is shared with postCaptureHandler.
        // setRestTemplateForOAuthService later gives it the current ticket and rest template.
        this.oauthService = new IDPOauthService(config, configurationManager);
        this.postCaptureHandler.setOauthService(oauthService);
        this.config = config;
    }

    /**
     * Parse, encrypt, then upload a job ticket to the server
     *
     * @param jobTicket the job to be uploaded
     */
    public void handleCapturedJob(JobTicket jobTicket) {
        try {
            logger.debug("job ticket before processing {}", jobTicket);
            // This assignment must come before initialize(), because
            // setRestTemplateForOAuthService reads the route from this field.
            ticket = jobTicket;
            if(jobTicket.Metadata != null) {
                System.setProperty("lpmc.user.name", jobTicket.Metadata.UserName);
            }
            initialize();
            logger.info("Parsing job");
            parseJobInfo(jobTicket);
            // Hybrid and direct-print routes get job name and user name through late binding;
            // cloud-server routes skip that step.
            if (!jobTicket.Route.Destination.DestinationType.equals(Settings.DestType.CLOUD_SERVER)) {
                addJobAndUserNameToJob(jobTicket.Metadata, jobTicket.JobMetadata);
            }
            logger.info("job ticket after parsing {}", jobTicket);
            // encryptToPost returns false only after it has already cancelled the job, so nothing
            // more is done here.
            if (encryptToPost(jobTicket)) {
                authenticateAndProcess();
            }
        } catch (ProxyAuthenticationRequiredException e) {
            // The job stays in the active queue. Registering this handler on the exception's rest
            // template lets onProxyLoginSuccess or onProxyLoginError finish or cancel it later.
            e.getRestTemplate().setProxyAuthListener(this);
            logger.warn("Job submission failed, proxy auth required will retry...");
        } catch (Exception e) {
            logger.error("Online Job submission failed:{}", e.getMessage());
            // A JobParsingException has already shown its message and deleted the file in
            // parseJobInfo, so only the queue entry is removed here. Of the other exceptions,
            // ResourceAccessException, ServerOfflineException and HttpServerErrorException go to
            // the offline path; everything else is treated as a connection failure.
            if (!(e instanceof JobParsingException)) {
                if (e instanceof ResourceAccessException || e instanceof ServerOfflineException || e instanceof HttpServerErrorException) {
                    handleOfflineJob();
                } else {
                    handleConnectionFailure();
                }
            } else {
                LocalJobManager.getInstance().removeActiveJob(jobTicket);
            }
        }
    }

    /**
     * The token lookup writes to the shared ticket, and process() runs right after it, whether the
     * token was saved or just requested.
     */
    private void authenticateAndProcess() throws ServerOfflineException {
        authenticate(ticket);
        postCaptureHandler.process(ticket);
    }

    private void initialize() throws IllegalStateException {
        // Sets up the OAuth service with this ticket and with a rest template for the ticket's IDP
        // address before any token request.
        setRestTemplateForOAuthService();
        if (postCaptureHandler == null) {
            throw new IllegalStateException("Unable to create postCaptureHandler");
        }
    }

    /**
     * Load a saved token and if not, request a new one from the server
     *
     * @param jobTicket the job ticket requiring the token for authorization
     */
    private void authenticate(JobTicket jobTicket) {
        // Stores the token on the ticket field, not on the parameter; both callers pass that same
        // ticket.
        ticket.token = tokenHandler.getSavedToken(jobTicket);
        if (ticket.token == null) {
            // No saved token, so a new one is requested through the OAuth service, with
            // postCaptureHandler passed to it.
            oauthService.tokenRequest(postCaptureHandler);
        }
    }

    /**
     * Pull data from the pre job file to allow the job ticket to make the server
     * request
     *
     * @param jobTicket the captured job to parse
     */
    private void parseJobInfo(final JobTicket jobTicket) throws JobParsingException {
        String source = jobTicket.JobPath;
        try {
            JobParserManager parser = new JobParserManager();
            // The parser is asked for a thumbnail but not a full parse.
            boolean genThumbnail = true;
            boolean fullParsing = false;
            String parserResult = parser.getParsedData(source, genThumbnail, fullParsing);
            ObjectMapper mapper = new ObjectMapper();
            JsonNode node = mapper.readTree(parserResult);
            Route route = jobTicket.Route;
            checkParsingResult(node);
            Settings.DestType destination = route.Destination.DestinationType;
            // For any other destination type, JobMetadata is left as it was and only an error is
            // logged.
            switch (destination) {
                case CLOUD_SERVER -> jobTicket.JobMetadata = new CloudJobMetadata(config, jobTicket, node);
                case CLOUD_HYBRID -> jobTicket.JobMetadata = new HybridJobMetadata(config, jobTicket, node);
                case DIRECT_PRINT -> jobTicket.JobMetadata = new DirectPrintJobMetadata(node, jobTicket);
                default -> {
                    logger.error("Unsupported Route destination type: {}", destination);
                    logger.error("Unable to create JobMetadata.");
                }
            }
            //Set proxy info for window user
            SystemProxy systemProxy = ProxyUtility.getInstance().getOSProxy();
            // Points the OS proxy lookup at the job owner's account and refreshes it, so later
            // requests use that user's proxy settings.
            systemProxy.setCurrentUser(jobTicket.Metadata.UserName);
            systemProxy.onProxySettingsChange();
            logger.info("[SystemProxy] proxy url: {}", systemProxy.getProxyFromEnvironment());
        } catch (Exception e) {
            logger.error("Exception in parsing job from parsing result", e);
            // Every exception in this block, including one from the proxy setup, is rethrown as
            // JobParsingException after the job is cancelled. A failure reported by the parser
            // gets the parsing-specific message; any other failure gets the generic cancel
            // message.
            if(e instanceof JobParsingException) {
                exceptionParsingJob(e.getMessage());
            } else {
                exceptionCancelJob();
            }
            throw new JobParsingException(e.getMessage());
        }
    }

    /**
     * Check the parser result to make sure it came back with success or failure
     *
     * @param parserOutput the JSON node returned from the job parser
     */
    private void checkParsingResult(JsonNode parserOutput) throws JobParsingException {
        // Expects JSON of the form {"output":{"result":...,"errorMessage":...}}. Only a result
        // equal to "failure", ignoring case, is rejected.
        JsonNode output = parserOutput.get("output");
        String result = output.get("result").asText();
        if (result.equalsIgnoreCase("failure")) {
            // toString() keeps JSON formatting, so a text message arrives in quotes: "bad file"
            // becomes "\"bad file\"".
            String errorMsg = output.get("errorMessage").toString();
            logger.error("Parsing Failed: {}", errorMsg);
            throw new JobParsingException(errorMsg);
        }
    }

    private void addJobAndUserNameToJob(LocalJobMetadata metadata, JobMetadata jobMetadata) {
        logger.debug("Adding jobName and username to job {}", metadata.FilePath);
        JsonNode parserMetadata = jobMetadata.metadata;
        logger.debug("parserMetadata: {}", parserMetadata);
        JsonNode jobNameNode = parserMetadata.get("jobName");
        // Late binding runs only when the parser produced metadata and that metadata has no usable
        // jobName; a job that already has a name is left untouched.
        if (!parserMetadata.isNull() && (jobNameNode == null || jobNameNode.isNull())) {
            LateBinding lateBinding = metadata.latebinding != null ? new LateBinding(metadata.latebinding) : new LateBinding();
            // The local user name is added as a requested "userName" option before binding, on top
            // of any options already on the ticket.
            lateBinding.getRequestedOptions().add(new ResponseOption("userName", null, metadata.UserName, null));
            LateBindHelper.performLateBinding(lateBinding, parserMetadata, metadata, false);
            if(jobMetadata instanceof HybridJobMetadata hybridjobmetadata) hybridjobmetadata.setCheckSum(metadata.checkSum);
        }
    }

    /**
     * Encrypt and move the job file from the pre job directory to the post job directory before uploading to the server
     *
     * @param jobTicket the captured job
     * @return a boolean indicating success
     */
    private boolean encryptToPost(final JobTicket jobTicket) {
        boolean ret = false;
        String source = jobTicket.JobPath;
        // Example: /data/jobs/pre/job1.prn has parent /data/jobs/pre, whose sibling is
        // /data/jobs/post, giving /data/jobs/post/job1.prn.
        String destination = Path.of(source).getParent().resolveSibling("post").resolve(Path.of(source).getFileName()).toString();
        logger.info("Encrypting start");
        if (EncryptedFileHandler.encrypt(source, destination, LocalKeys.getInstance())) {
            logger.info("Finished Encryption");
            // The plain source file is deleted only after encryption succeeds. The ticket then
            // points at the encrypted copy, so later calls to deleteJob remove that copy instead.
            deleteJobFile(jobTicket.JobPath);
            jobTicket.JobPath = destination;
            jobTicket.Metadata.FilePath = Path.of(destination);
            ret = true;
        } else {
            logger.debug("Failed to encrypt job");
            // Encryption failure removes the job from the queue, tells the user and deletes the
            // still-unencrypted source.
            exceptionCancelJob();
        }
        return ret;
    }

    private void deleteJobFile(final String jobPath) {
        File jobFile = new File(jobPath);
        FileUtils.deleteQuietly(jobFile);
    }

    /**
     * Begin processing posting the job to the server after a successful proxy
     * authorization has occurred
     */
    public void onProxyLoginSuccess(final String userName, final String password) {
        // Builds a new OAuth rest template for the stored ticket before retrying, and registers
        // this handler on it again.
        setRestTemplateForOAuthService();
        ticket.token = tokenHandler.getSavedToken(ticket);
        if (ticket.token != null) {
            logger.info("We already have a token. Processing Job");
            try {
                postCaptureHandler.process(ticket);
            } catch (Exception e) {
                // Failures from process() are not routed to the offline path here; they are
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
        } else {
            logger.info("We still have no token. Redoing handleCapturedJob.");
            try {
                authenticateAndProcess();
            } catch (ServerOfflineException e) {
                // Only ServerOfflineException leads to offline printing on this retry path.
                handleOfflineJob();
            }
        }
    }

    /**
     * A failed proxy login cancels the stored ticket: it is removed from the queue, the user is
     * told, and its file is deleted.
     */
    public void onProxyLoginError(String error, Throwable cause) {
        LocalJobManager.getInstance().removeActiveJob(ticket);
        UniversalUI.showJobCancelled(ticket.Metadata.UserName);
        deleteJob();
    }

    private void exceptionCancelJob() {
        LocalJobManager.getInstance().removeActiveJob(ticket);
        UniversalUI.showMessage(ticket.Metadata.UserName, "job_submission_failed_title", "dialog_job_canceled_message");
        deleteJob();
    }

    private void exceptionParsingJob(String errorMessage) {
        LocalJobManager.getInstance().removeActiveJob(ticket);

        // Any error message that contains "101" anywhere, for example "code 1012", selects the
        // parsing-failed label; all other messages get the submission-failed label.
        String messageText = (errorMessage.contains("101")) ? "job_parsing_failed_label" : "job_submission_failed_label";
        UniversalUI.showMessage(ticket.Metadata.UserName, "job_submission_failed_title", messageText);
        deleteJob();
    }

    public JobTicket getTicket() {
        return ticket;
    }

    public void setTicket(JobTicket ticket) {
        this.ticket = ticket;
    }

    private void setRestTemplateForOAuthService() {
        oauthService.setTicket(ticket);
        // The template targets the ticket's IDP address. Because this handler is its proxy-auth
        // listener, proxy-login outcomes on it come back to onProxyLoginSuccess or
        // onProxyLoginError.
        ProxyRestTemplate restTemplate = JobRestTemplateFactory.getProxyRestTemplate(ticket.Route.Destination.IDPAddress, ticket);
        restTemplate.setProxyAuthListener(this);
        oauthService.setRestTemplate(restTemplate);
    }

    private void deleteJob() {
        // After a successful encryptToPost, JobPath names the encrypted copy in "post", so that is
        // the file deleted.
        if (ticket.JobPath != null) {
            logger.info("Deleting job..");
            deleteJobFile(ticket.JobPath);
        }
    }

    @Override
    public void onOfflineNotificationReceived(Printer printer, JobTicket ticket) {
        // A printer with no IP address cannot take the job directly, so the stored ticket fails
        // with a connection error.
        if(printer.getIpAddress() == null) {
            handleConnectionFailure();
            return;
        }
        // Routes the job to the chosen printer's address before its file is prepared with that
        // printer's properties and sent offline.
        ticket.Route.Destination.DirectPrintIPAddress = printer.getIpAddress();
        preProcessJobFileBeforeSubmitting(ticket, printer.getProperties());
        postCaptureHandler.processOffline(ticket);
    }

    @Override
    public void onOfflineNotificationClosed(final JobTicket ticket) {
        // Removes the ticket it was given from the queue, but deletes the file of the ticket
        // stored in the field.
        LocalJobManager.getInstance().removeActiveJob(ticket);
        deleteJob();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    private void handleOfflineJob() {
        try {
            // With offline printing enabled, the app is marked offline and a notification is
            // launched for the job's user. Its outcome comes back through
            // onOfflineNotificationReceived or onOfflineNotificationClosed.
            if (PrinterAppDataPersistence.getInstance().isOfflinePrintEnabled()) {
                logger.debug("Offline print enabled");
                PrinterAppDataPersistence.getInstance().setLPMCOffline(true);
                OfflineNotifcationLauncher offlineNotifcationLauncher = new OfflineNotifcationLauncher(Runtime.getRuntime(), ticket, false);
                offlineNotifcationLauncher.registerListener(this);
                offlineNotifcationLauncher.start(ticket.Metadata.UserName);
            } else {
                handleConnectionFailure();
            }
        } catch (Exception innerE) {
            logger.error(innerE.getMessage());
            // Any failure while launching the notification ends the same way as offline printing
            // being disabled.
            handleConnectionFailure();
        }
    }

    /**
     * Removing the job from the queue lets ActiveJobsListener move on to the next job. The user's
     * last-used printer is also reset.
     */
    private void handleConnectionFailure() {
        UniversalUI.showConnectionErrorMessageBox(ticket.Metadata.UserName);
        deleteJobFile(ticket.JobPath);
        LocalJobManager.getInstance().removeActiveJob(ticket);
        PrinterAppDataPersistence.getInstance().resetLastUsedPrinterByUser(ticket.Metadata.UserName);
    }
}
