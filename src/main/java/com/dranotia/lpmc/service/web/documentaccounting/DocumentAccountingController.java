/*
 * Receives device usage accounting records for an organization and routes each one either to an
 * encrypted offline file or to an online true-up submission. The JSON payload is parsed into
 * JobAccountingData. A request without an Authorization header gets the "Offline" default, which
 * locates the user's offline job, rewrites its path and writes the record encrypted beside it.
 * With a header, the record goes through the self-injected proxy to the submission, which
 * validates the token, finds the matching local job, deletes it and hands the ticket to the
 * accounting service. One JobTicket built at startup is shared by every online request, so both
 * methods that mutate it are synchronized.
 */
package com.dranotia.lpmc.service.web.documentaccounting;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpmc.exception.DocumentNotFoundException;
import com.dranotia.lpmc.exception.PrintReleaseException;
import com.dranotia.lpmc.job.JobTicketFactory;
import com.dranotia.lpmc.job.LocalJobManager;
import com.dranotia.lpmc.service.authentication.IDPOauthService;
import com.dranotia.lpmc.service.postcapture.accounting.DirectPrintJobAccountingService;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.network.crypto.EncryptedFileHandler;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.dranotia.lpmc.universal.commons.network.exception.LpmcException;
import com.dranotia.lpmc.universal.commons.network.proxy.RestTemplateFactory;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.util.ApplicationContextUtil;
import com.dranotia.mse.lpm.domain.api.v3.accounting.JobAccountingData;
import com.dranotia.mse.lpm.domain.api.v3.accounting.JobTypes;

import jakarta.annotation.PostConstruct;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Endpoint that receives job metadata used for document accounting.
 */
@RestController
@RequestMapping("/cpm/print-management-service/v3.0")
public class DocumentAccountingController {

    private final Logger logger = LogManager.getLogger();
    private final LpmcConfiguration configuration;
    private final IDPOauthService oauthService;
    private final DocumentAccountingController docAccountingController;
    private final DirectPrintJobAccountingService directPrintJobAccountingService;
    /**
     * Built once in init and reused by every online request; its token, tokenInfo and Metadata are
     * overwritten on each call.
     */
    private JobTicket directPrintJobTicket;
    /**
     * Reader for incoming payloads; it stays null when init finds no configuration.
     */
    private ObjectMapper objectMapper;

    public DocumentAccountingController(LpmcConfiguration configuration, @Lazy DocumentAccountingController docAccountingController, DirectPrintJobAccountingService directPrintJobAccountingService) {
        this.configuration = configuration;
        // Created here rather than injected, with the configuration manager taken from the static
        // application context helper.
        this.oauthService = new IDPOauthService(configuration, ApplicationContextUtil.getConfigurationManager());
        this.docAccountingController = docAccountingController;
        this.directPrintJobAccountingService = directPrintJobAccountingService;
    }

    @PostConstruct
    void init() {
        if (configuration != null) {
            JobTicketFactory jobTicketFactory = new JobTicketFactory(configuration);
            // A client without direct print settings (Hybrid) takes the callbacks of its hybrid jobs.
            this.directPrintJobTicket = configuration.getDirectPrintSettings() != null
                    ? jobTicketFactory.newTicket(Settings.DestType.DIRECT_PRINT)
                    : jobTicketFactory.newTicket(Settings.DestType.CLOUD_HYBRID);

            objectMapper = new ObjectMapper();
            // Payload fields that JobAccountingData does not declare are ignored instead of
            // failing the request with 400.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
    }

    /**
     * Malformed JSON or a missing identity ID gives 400, a failed offline write gives 500, and
     * otherwise the result is 202.
     */
    @PostMapping("/organizations/{orgId}/jobs")
    public ResponseEntity<String> processDeviceUsageDocumentAccounting(
            @RequestBody final String payload,
            @RequestHeader(value = "Authorization", required = false, defaultValue = "Offline") String authorization,
            @PathVariable final String orgId) {

        logger.debug("processDeviceUsageDocumentAccounting: invoked");

        JobAccountingData jobAccountingData;

        try {
            jobAccountingData = objectMapper.readValue(payload, JobAccountingData.class);
        } catch (JsonProcessingException e) {
            logger.error("processDeviceUsageDocumentAccounting: failed to deserialize payload - {}", e.getMessage());
            return ResponseEntity.badRequest().build();
        }

        if(null == jobAccountingData.getIdentityId()) {
            logger.error("processDeviceUsageDocumentAccounting: Identity ID is null");
            return ResponseEntity.badRequest().build();
        }

        // Exact, case-sensitive match, so a header literally equal to "Offline" is handled the
        // same as a missing header.
        if (authorization.equals("Offline")) {
            final boolean isSuccess = encryptOfflineMetadata(jobAccountingData);

            if(!isSuccess) {
                return ResponseEntity.internalServerError().build();
            }
            logger.info("encryptOfflineMetadata: Encrypting offline metadata successful.");
        } else {
            // Goes through the proxy so the submission can run off the request thread; when it
            // runs asynchronously, its outcome, including token or lookup exceptions, does not
            // reach this response.
            docAccountingController.submitTrueUpJobAccountingMetadata(authorization, orgId, jobAccountingData);
        }

        return ResponseEntity.accepted().build();
    }

    /**
     * Returns true only when the encrypted file is written; a missing offline job, a serialization
     * error or a failed encryption each give false.
     */
    boolean encryptOfflineMetadata(final JobAccountingData jobAccountingData) {
        var isSuccess = false;
        logger.info("encryptOfflineMetadata: Encrypting offline metadata...");

        // The identity ID is the key under which LocalJobManager looks up the offline job path.
        var stringIdentityUUID = String.valueOf(jobAccountingData.getIdentityId());
        var offlineJobDir = getLocalOfflineJobDir(stringIdentityUUID);
        // Offline job does not exist
        if(offlineJobDir == null || offlineJobDir.isEmpty()) {
            logger.error("encryptOfflineMetadata: Offline job does not exist.");
            return false;
        }

        // Strips a trailing extension only when the last dot is past index 0 and after the last
        // slash or backslash: "/data/post/job.pdf" becomes "/data/post/job", while
        // "/data/v1.2/job" stays unchanged.
        if (offlineJobDir.lastIndexOf(".") > 0
                && offlineJobDir.lastIndexOf(".") > Math.max(offlineJobDir.lastIndexOf('/'), offlineJobDir.lastIndexOf('\\'))) {
            offlineJobDir = offlineJobDir.substring(0, offlineJobDir.lastIndexOf("."));
        }
        // Next, every occurrence of "post" in the path becomes "offline", so "/data/post/job"
        // leads to the file "/data/offline/job_TU_analytics".
        logger.debug("encryptOfflineMetaData directory {}", offlineJobDir);

        // modify the offline path
        var destinationPath = offlineJobDir.replace("post", "offline");

        try {
            // The record is modified in place and marked OFFLINEPRINT before it is serialized.
            jobAccountingData.setType(JobTypes.OFFLINEPRINT);
            // A missing or zero execution time is replaced by the current epoch milliseconds, so a
            // stored record never carries a null or zero time.
            if(null == jobAccountingData.getExecutionTime() || jobAccountingData.getExecutionTime() == 0) {
                logger.debug("encryptOfflineMetadata: No execution time from DU, setting time for offline job.");
                jobAccountingData.setExecutionTime(System.currentTimeMillis());
            }

            // A fresh default ObjectMapper writes the record, so the read-side setting for unknown
            // properties plays no part here.
            String trueUpData = new ObjectMapper().writeValueAsString(jobAccountingData);

            // The output file is the rewritten path plus "_TU_analytics", encrypted with the
            // process-wide LocalKeys instance; the boolean result decides isSuccess.
            if(EncryptedFileHandler.encrypt(trueUpData.getBytes(), destinationPath + "_TU_analytics", LocalKeys.getInstance())) {
                logger.info("encryptOfflineMetadata: Offline metadata encrypted successfully.");
                isSuccess = true;
            } else{
                logger.error("encryptOfflineMetadata: Failed to encrypt offline metadata.");
            }
        } catch (JsonProcessingException e) {
            logger.error("encryptOfflineMetadata: Failed to build non true up job accounting payload - ", e);
        }

        return isSuccess;
    }

    String getLocalOfflineJobDir(final String resourceOwnerId) {
        return LocalJobManager.getInstance().getLocalOfflineJobPath(resourceOwnerId);
    }

    /**
     * Sets the shared ticket's Metadata to the validated local job, deletes that job through
     * LocalJobManager, then submits the ticket and the accounting data to the direct print
     * accounting service. An exception from getLocalDocumentMetadata stops the method before
     * anything is deleted.
     */
    @Async
    synchronized void submitTrueUpJobAccountingMetadata(final String authorization, final String orgId, final JobAccountingData jobAccountingData) {
        logger.debug("submitTrueUpJobAccountingMetadata: invoked");

        final var jobMetadata = getLocalDocumentMetadata(authorization, orgId, String.valueOf(jobAccountingData.getIdentityId()), String.valueOf(jobAccountingData.getDocumentId()));

        directPrintJobTicket.Metadata = jobMetadata;
        LocalJobManager.getInstance().deleteJob(jobMetadata);

        directPrintJobAccountingService.submitTrueUpJobAccountingMetadata(directPrintJobTicket, jobAccountingData);
    }

    /**
     * Authenticates the caller and returns the local job the call refers to. The token is stored
     * on the shared ticket, checked with the identity provider through a proxy-aware RestTemplate
     * and renewed if expired. Its resource owner must equal resourceOwnerId, and the job directory
     * is then searched for a job matching organization, owner and document ID.
     */
    synchronized LocalJobMetadata getLocalDocumentMetadata(final String authorization, final String orgId, final String resourceOwnerId, final String docId) throws LpmcException {
        final String[] tokens = authorization.split("\\s+");
        // "Bearer abc" splits into type "Bearer" and token "abc"; a bare "abc", or any value that
        // does not split into exactly two parts, is stored whole as the access token with type
        // "Bearer".
        if (tokens.length != 2) {
            directPrintJobTicket.token.token_type = "Bearer";
            directPrintJobTicket.token.access_token = authorization;
        } else {
            directPrintJobTicket.token.token_type = tokens[0];
            directPrintJobTicket.token.access_token = tokens[1];
        }

        final var restTemplateFactory = RestTemplateFactory.getInstance();
        oauthService.setTicket(directPrintJobTicket);
        oauthService.setRestTemplate(restTemplateFactory.getProxyRestTemplate(directPrintJobTicket.Route.Destination.IDPAddress));

        directPrintJobTicket.tokenInfo = oauthService
                .getTokenInfo(directPrintJobTicket.token);

        // Only the token is renewed; tokenInfo keeps the value fetched above, and the owner check
        // below uses that info.
        if (null != directPrintJobTicket.tokenInfo && directPrintJobTicket.tokenInfo.isTokenExpired) {
            directPrintJobTicket.token = oauthService.renewToken(directPrintJobTicket.token);
        }

        // Token info that could not be obtained is reported as 401.
        if (null == directPrintJobTicket.tokenInfo) {
            throw new PrintReleaseException(HttpStatus.UNAUTHORIZED);
        }

        // Exact string comparison; a token that belongs to a different resource owner gets 403
        // before any job lookup.
        if (0 != resourceOwnerId.compareTo(directPrintJobTicket.tokenInfo.resource_owner_id)) {
            throw new DocumentNotFoundException(HttpStatus.FORBIDDEN);
        }

        final var localJobMetadata = new LocalJobMetadata();
        localJobMetadata.ResourceOwnerOrganizationId = orgId;
        localJobMetadata.ResourceOwnerId = resourceOwnerId;
        localJobMetadata.DocId = docId;

        final List<LocalJobMetadata> documents = LocalJobManager.getInstance()
                .getLocalJobs(OSUtility.getInstance().getJobPath(), localJobMetadata);

        // No matching local job gives 404.
        if (documents.isEmpty()) {
            throw new DocumentNotFoundException(HttpStatus.NOT_FOUND);
        }

        // Only the first matching document is used
        return documents.getFirst();
    }
}
