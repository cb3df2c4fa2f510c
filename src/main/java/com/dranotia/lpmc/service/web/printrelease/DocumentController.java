/*
 * Exposes the hybrid print-release endpoints, which hand a locally stored, encrypted print job to
 * the cloud service. The GET endpoint checks the caller through getDocumentMeta, streams the
 * decrypted job as the response body and can raise a release event afterwards. The PUT endpoint
 * does the same lookup and marks the document PROCESSING in the cloud. It then runs late binding
 * on a worker thread: decrypt to a temporary file, apply the requested options, re-encrypt over
 * the stored job, report READY with the applied options, and release or mirror. Meanwhile the
 * response writes a keep-alive byte until a shared AtomicBoolean flags completion, and a scheduled
 * task cancels the worker after the timeout.
 */
package com.dranotia.lpmc.service.web.printrelease;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpmc.event.HybridJobReleaseEvent;
import com.dranotia.lpmc.event.HybridJobSubmissionEvent;
import com.dranotia.lpmc.event.processor.HybridJobMirrorProcessor;
import com.dranotia.lpmc.event.processor.HybridJobReleaseProcessor;
import com.dranotia.lpmc.exception.DocumentNotFoundException;
import com.dranotia.lpmc.exception.PrintReleaseException;
import com.dranotia.lpmc.job.JobFileLink;
import com.dranotia.lpmc.job.JobTicketFactory;
import com.dranotia.lpmc.job.LocalJobManager;
import com.dranotia.lpmc.service.authentication.IDPOauthService;
import com.dranotia.lpmc.service.network.PrintManagementService;
import com.dranotia.lpmc.universal.commons.app.AppData;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.network.crypto.EncryptedFileHandler;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.dranotia.lpmc.universal.commons.network.exception.LpmcException;
import com.dranotia.lpmc.universal.commons.network.proxy.RestTemplateFactory;
import com.dranotia.lpmc.universal.commons.network.utility.NetUtils;
import com.dranotia.lpmc.universal.commons.storage.service.utils.StorageUtils;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.util.ApplicationContextUtil;
import com.dranotia.mse.lpm.domain.api.v3.documents.BulkUpdateResults;
import com.dranotia.mse.lpm.domain.api.v3.documents.Document;
import com.dranotia.mse.lpm.domain.api.v3.documents.DocumentStatus;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.PrintOption;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.PrintOptionModificationType;
import com.dranotia.mse.lpm.latebinding.LateBindingManager;
import com.dranotia.mse.lpm.latebinding.OutputJsonData;
import com.dranotia.mse.lpm.latebinding.ResponseOption;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Profile;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

@RestController
@RequestMapping("/cpm/print-management-service/v3.0")
@Profile("Hybrid")
public class DocumentController {

  /**
   * Both suffixes are appended to the docId inside the user's job folder, so docId "d1" uses the
   * temporary files d1inputFile.prn and d1outputFile.prn.
   */
  public static final String INPUT_FILE = "inputFile.prn";
  public static final String OUTPUT_FILE = "outputFile.prn";

  /**
   * Milliseconds between keep-alive bytes, used by Thread.sleep in the dummy stream.
   */
  public static final int DUMMY_BYTE_STREAMING_INTERVAL = 3000;

  /**
   * Read as seconds when the cancel task is scheduled in performLatebinding.
   */
  public static final long LATEBINDING_TIMEOUT = 600L; // 10 minutes

  /**
   * Not final, so that setLogger can replace it.
   */
  private Logger logger = LogManager.getLogger();
  private final LpmcConfiguration configuration;
  private final PrintManagementService printManagementService;

  private final HybridJobReleaseProcessor hybridJobReleaseProcessor;

  private final HybridJobMirrorProcessor hybridJobMirrorProcessor;

  public DocumentController(final LpmcConfiguration configuration,
      final PrintManagementService printManagementService,
      final HybridJobReleaseProcessor hybridJobReleaseProcessor,
      final HybridJobMirrorProcessor hybridJobMirrorProcessor) {
    this.configuration = configuration;
    this.printManagementService = printManagementService;
    this.hybridJobReleaseProcessor = hybridJobReleaseProcessor;
    this.hybridJobMirrorProcessor = hybridJobMirrorProcessor;
  }


  @GetMapping(value = "/test")
  public String test() {
    return "hello world";
  }


  /**
   * send decrypted file to SAAS
   *
   * @return spring response
   */
  @GetMapping(value = "/organizations/{orgId}/users/{resourceOwnerId}/documents/{docId}")
  public ResponseEntity<StreamingResponseBody> streamDocumentContent(
      @RequestHeader("Authorization") final String authorization,
      @PathVariable final String orgId, @PathVariable final String resourceOwnerId,
      @PathVariable final String docId, @RequestParam(value = "delete", required = false,
          defaultValue = "false") final boolean delete) {

    logger.info("Hybrid job release started for : {}", docId);

    JobTicket ticket;
    LocalJobMetadata jobMeta;
    try {
      // The ticket is created first because getDocumentMeta fills in its token, token info and
      // metadata.
      ticket = newTicket();

      jobMeta =
          getDocumentMeta(authorization, orgId, resourceOwnerId, docId, ticket);
    } catch (LpmcException e) {
      // As in performLatebinding, the error code of the LpmcException becomes the HTTP status.
      logger.error(e.getLocalizedMessage());
      return new ResponseEntity<>(HttpStatus.valueOf(e.getErrorCode()));
    }

    // Derives the encrypted print file path from the metadata path, so "/jobs/u1/d1.json" becomes
    // "/jobs/u1/d1"; String.replace removes every occurrence of ".json", not only a trailing one.
    String printFilePath = jobMeta.FilePath.toString().replace(".json", "");

    // The body runs after this method returns, when Spring writes the response, so decryption goes
    // straight into the HTTP output. The release event is raised only after decrypt returns, and
    // only when delete is true.
    StreamingResponseBody stream = outputStream -> {
      EncryptedFileHandler.decrypt(printFilePath, outputStream, LocalKeys.getInstance());
      logger.info("Hybrid job release complete for: {}", docId);
      if (delete) {
        HybridJobReleaseEvent releaseJobEvent = new HybridJobReleaseEvent(jobMeta, ticket);
        hybridJobReleaseProcessor.processEvent(releaseJobEvent);
      }

    };
    logger.info("Releasing job from: {}", printFilePath);

    return new ResponseEntity<>(stream, HttpStatus.OK);
  }

  /**
   * perform latebinding()
   *
   * @return spring response
   */
  @PutMapping(value = "/organizations/{orgId}/users/{resourceOwnerId}/documents/{docId}")
  public ResponseEntity<StreamingResponseBody> performLatebinding(
      @RequestHeader("Authorization") final String authorization,
      @PathVariable final String orgId, @PathVariable final String resourceOwnerId,
      @PathVariable final String docId, @RequestBody final String payload,
      @RequestParam(value = "delete", required = false,
          defaultValue = "false") final boolean delete) {

    // Shared by the worker, the cancel task, the outer catch blocks and the keep-alive stream; any
    // of them setting it to true ends the stream.
    AtomicBoolean processingComplete = new AtomicBoolean(false);
    // Built before the try so that the outer catch blocks and the cancel task always have an
    // object to pass to cleanUp; the worker replaces it with a fresh one from the same payload.
    AtomicReference<LateBinding> lateBinding = new AtomicReference<>(new LateBinding(payload));

    try {
      // If latebinding is disabled, then use the original streamDocumentContent method.
      if (configuration.getHybridPrintSettings() != null
          && !configuration.getHybridPrintSettings().isLateBindingEnabled()) {
        logger.info("Late-binding is disabled for this client! Releasing without late binding.");
        return streamDocumentContent(authorization, orgId, resourceOwnerId, docId, delete);
      }

      logger.info("Late-binding request received for Job: {} with payload: {}", docId, payload);

      logger.info("Setting job status in LCS as Processing");
      JobTicket ticket = newTicket();
      LocalJobMetadata jobMeta =
          getDocumentMeta(authorization, orgId, resourceOwnerId, docId, ticket);
      // Mark the job as processing in the cloud before latebinding starts
      detachJobBeforeLatebinding(jobMeta, ticket);

      // This body only writes keep-alive bytes; the late-bound job itself is never part of this
      // response.
      StreamingResponseBody dummyStream = getDummyStreamingResponseBody(processingComplete);

      // The per-user folder under the job path holds both temporary files.
      String jobPath = OSUtility.getInstance().getJobPath() + File.separator + jobMeta.UserName;

      // Run late-binding process in a separate thread
      ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

      // Runs in order: decrypt, late binding, re-encryption and cloud update, cleanup, then
      // release or mirror. Any exception stops it before release or mirror.
      Future<?> processingFuture = executor.submit(() -> {
        logger.info("Late-binding -- starting processing in separate thread");
        lateBinding.set(new LateBinding(payload));

        String printFilePath = jobMeta.FilePath.toString().replace(".json", "");
        logger.info("Late-binding job from: {}", printFilePath);

        String inputFileName = docId + INPUT_FILE;
        String outputFileName = docId + OUTPUT_FILE;

        File inputFile = new File(String.format("%s/%s", jobPath, inputFileName));
        // The decrypted, unencrypted job is written to the temporary input file that
        // LateBindingManager reads.
        try (FileOutputStream fos = new FileOutputStream(inputFile.getAbsolutePath())) {

          // first decrypt to local disk
          EncryptedFileHandler.decrypt(printFilePath, fos, LocalKeys.getInstance());
          logger.debug("Late-binding -- completing decryption");

          logger.info("Late-binding -- starting latebinding");

          lateBinding.get().setInputFilePath(inputFile.getAbsolutePath());

          lateBinding.get().setOutputFilePath(String.format("%s/%s", jobPath, outputFileName));

          // Set the parsed data to be used for latebinding
          lateBinding.get().setParsedData(jobMeta.parsedData);

          // The request string comes from the held LateBinding, because AtomicReference.toString
          // returns String.valueOf of its current value. The returned string is parsed below into
          // an OutputJsonData.
          String latebindingOutput =
              new LateBindingManager().processLateBinding(lateBinding.toString());
          System.gc();


          OutputJsonData result =
              lateBinding.get().fromString(latebindingOutput, OutputJsonData.class);
          logger.info("Late-binding -- result: {}, Message: {}", result.getResult(),
              result.getErrorMessage());

          File fileToStream = new File(lateBinding.get().getOutputFilePath());
          // Success is judged only by a non-empty output file; result.getResult() is logged but
          // does not decide the branch.
          if (fileToStream.exists() && fileToStream.length() > 0) {
            postLateBinding(jobMeta, lateBinding.get(), printFilePath, result, ticket);
          } else {
            processingComplete.set(true);
            logger.error("Late-binding failed -- output not found");
            // Thrown inside the try, so the catch below handles it: the flag is set, the executor
            // is stopped and nothing is released or mirrored.
            throw new PrintReleaseException(HttpStatus.INTERNAL_SERVER_ERROR);
          }
        } catch (Exception e) {
          // Also catches failures from postLateBinding, such as encryption. Setting the flag ends
          // the keep-alive stream, and shutdownNow removes the still-pending cancel task.
          processingComplete.set(true);
          logger.error("Late-binding -- failed: {}", e.getLocalizedMessage());
          // A job that was not late-bound is neither released nor mirrored.
          executor.shutdownNow();
          return;
        } finally {
          // Runs on success and failure alike, so the temporary files are gone before any release
          // or mirror event.
          cleanUp(lateBinding.get());
        }
        // Release or mirror logic
        if (delete) {
          HybridJobReleaseEvent releaseJobEvent = new HybridJobReleaseEvent(jobMeta, ticket);
          hybridJobReleaseProcessor.processEvent(releaseJobEvent);
        } else {
          ticket.JobPath = printFilePath;
          HybridJobSubmissionEvent hybridJobSubmissionEvent = new HybridJobSubmissionEvent(ticket);
          hybridJobMirrorProcessor.processEvent(hybridJobSubmissionEvent);
        }
        // Set only after the event has been processed, so the client's keep-alive stream lasts
        // until release or mirroring is done.
        processingComplete.set(true);
        logger.info("Late-binding -- finished processing in separate thread");
        // shutdownNow removes the waiting cancel task from the queue, so it does not fire later
        // against a finished job.
        executor.shutdownNow();
      });

      // Run a cancel task when the lateBinding is taking too long and not completing in the timeout
      // period
      Runnable cancelTask = () -> {
        // The flag is set first so the keep-alive stream stops even if cancellation fails.
        // cancel(true) interrupts the worker if it is running and returns false if it has already
        // completed.
        processingComplete.set(true);
        boolean isCancelled = processingFuture.cancel(true);
        if (isCancelled) {
          logger.info("Late-binding taking too long -- task cancelled");
        } else {
          logger.info("Late-binding taking too long -- task cancellation failed");
        }
        cleanUp(lateBinding.get());
      };

      // Schedule the job to run at specific Timeout
      executor.schedule(cancelTask, LATEBINDING_TIMEOUT, TimeUnit.SECONDS);
      // shutdown rejects new tasks, but by default a scheduled task that is already queued still
      // runs after its delay; only the worker's shutdownNow removes the cancel task early.
      executor.shutdown();

      // Continuously send a dummy byte to keep Esf engaged.

      logger.info("Late-binding -- sending ok response");
      // Status and headers go out now; the client then receives keep-alive bytes until
      // processingComplete is set.
      return new ResponseEntity<>(dummyStream, HttpStatus.OK);
    } catch (LpmcException e) {
      // Reached only for errors before the worker was submitted: lookup, ticket creation or the
      // PROCESSING update. An LpmcException's error code becomes the HTTP status; any other
      // exception gives 500.
      processingComplete.set(true);
      cleanUp(lateBinding.get());
      logger.error(e.getLocalizedMessage(), e);
      return new ResponseEntity<>(HttpStatus.valueOf(e.getErrorCode()));
    } catch (Exception e) {
      processingComplete.set(true);
      cleanUp(lateBinding.get());
      logger.error(e.getLocalizedMessage(), e);
      return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }
  }

  /**
   * Keep-alive body. The flag is checked before each write, so streaming ends at most one interval
   * after completion. For example, 30 seconds of late binding sends about ten bytes of value 1.
   */
  private StreamingResponseBody getDummyStreamingResponseBody(
      final AtomicBoolean processingComplete) {
    byte[] dummyByteArray = {1};
    return outputStream -> {
      while (!processingComplete.get()) {
        logger.debug("Late-binding -- streaming dummy byte to keep Esf engaged");
        outputStream.write(dummyByteArray);
        outputStream.flush();
        try {
          // Stream a dummy byte every DUMMY_BYTE_STREAMING_INTERVAL ms to keep ESF engaged during
          // latebinding
          Thread.sleep(DUMMY_BYTE_STREAMING_INTERVAL);
        } catch (Exception e) {
          logger.error("Late-binding -- streaming dummy byte failed: {}", e.getLocalizedMessage());
          // Restores the interrupt flag and stops streaming when the thread is interrupted.
          if (e instanceof InterruptedException) {
            // Restores the interrupt flag so the thread writing the response still sees the
            // interruption after the body returns.
            Thread.currentThread().interrupt();
            return;
          }
        }
      }
    };
  }

  /**
   * The checksum is taken from the unencrypted late-bound output before it is encrypted over
   * printFilePath, so the stored job then holds the late-bound content. The local metadata is
   * updated from the applied options and the document is reported READY in the cloud. An
   * encryption failure throws, which the worker's catch turns into no release or mirror.
   */
  private void postLateBinding(final LocalJobMetadata jobMeta, final LateBinding lateBinding,
      final String printFilePath, final OutputJsonData result, final JobTicket ticket) {
    logger.info("postLateBinding -- started");

    jobMeta.checkSum = StorageUtils.calculateCheckSum(lateBinding.getOutputFilePath());

    if (!EncryptedFileHandler.encrypt(lateBinding.getOutputFilePath(), printFilePath,
        LocalKeys.getInstance())) {
      throw new PrintReleaseException(HttpStatus.INTERNAL_SERVER_ERROR.value(),
          "Unable to encrypt print job adjusted with latebinding");
    }

    jobMeta.update(new ObjectMapper().valueToTree(result.getOptions()));

    logger.info("postLateBinding - setting the Job status as READY in LCS");
    // Update Latebinding metadata in CLOUD
    updateLatebindMetadataToCloud(jobMeta, result.getOptions(), ticket);

    logger.info("postLateBinding() -- finished");
  }

  /**
   * Called from the worker's finally block, the cancel task and the outer catch blocks, so it can
   * run more than once for one job; deleteIfExists makes repeats harmless. Any exception, such as
   * one from a path that was never set, is only logged.
   */
  private void cleanUp(final LateBinding lateBinding) {
    logger.info("postLateBinding --  Cleanup latebinding input and output files");
    try {

      System.gc();

      Files.deleteIfExists(Path.of(lateBinding.getInputFilePath()));
      Files.deleteIfExists(Path.of(lateBinding.getOutputFilePath()));

    } catch (Exception e) {
      logger.error("postLateBinding -- Failed cleanup", e);
    }
  }

  /**
   * Authenticates the caller and finds the local job. On success the ticket holds the token, token
   * info and metadata that later cloud updates and events rely on.
   */
  LocalJobMetadata getDocumentMeta(final String authorization,
      final String orgId, final String resourceOwnerId, final String docId,
      final JobTicket ticket) throws LpmcException {
    // Ensure that ticket has an IDP token.

    String[] tokens = authorization.split("\\s+");
    // "Bearer abc" gives type Bearer and token abc. A header with any other number of
    // whitespace-separated parts, such as just "abc", is taken whole as a Bearer token.
    if (tokens.length != 2) {
      ticket.token.token_type = "Bearer";
      ticket.token.access_token = authorization;
    } else {
      ticket.token.token_type = tokens[0];
      ticket.token.access_token = tokens[1];
    }

    // Token info is fetched from the IDP through a proxy RestTemplate for the ticket's IDP
    // address. An expired token is renewed, but the token info from before renewal is kept on the
    // ticket.
    RestTemplateFactory restTemplateFactory = RestTemplateFactory.getInstance();
    IDPOauthService oauthService =
        new IDPOauthService(configuration, ApplicationContextUtil.getConfigurationManager());
    oauthService.setTicket(ticket);
    oauthService
        .setRestTemplate(restTemplateFactory.getProxyRestTemplate(ticket.Route.Destination.IDPAddress));
    ticket.tokenInfo = oauthService.getTokenInfo(ticket.token);
    if (null != ticket.tokenInfo && ticket.tokenInfo.isTokenExpired) {
      ticket.token = oauthService.renewToken(ticket.token);
    }

    // No token info gives 401. A resource owner in the path that differs, by case-sensitive
    // comparison, from the token's owner gives 403.
    if (null == ticket.tokenInfo) {
      throw new PrintReleaseException(HttpStatus.UNAUTHORIZED);
    } else if (0 != resourceOwnerId.compareTo(ticket.tokenInfo.resource_owner_id)) {
      throw new DocumentNotFoundException(HttpStatus.FORBIDDEN);
    }

    // Local jobs are filtered by organization, owner and document id. No match gives 404;
    // otherwise the first match is stored on the ticket and returned.
    LocalJobMetadata localJobMetadata = new LocalJobMetadata();
    localJobMetadata.ResourceOwnerOrganizationId = orgId;
    localJobMetadata.ResourceOwnerId = resourceOwnerId;
    localJobMetadata.DocId = docId;

    List<LocalJobMetadata> documents = LocalJobManager.getInstance()
        .getLocalJobs(OSUtility.getInstance().getJobPath(), localJobMetadata);

    if (documents.isEmpty()) {
      throw new DocumentNotFoundException(HttpStatus.NOT_FOUND);
    }

    ticket.Metadata = documents.getFirst();
    return documents.getFirst();
  }

  /**
   * this method to create new ticket
   * 
   * @return new ticket object
   */
  protected JobTicket newTicket() {
    // create ticket
    JobTicketFactory jobTicketFactory = new JobTicketFactory(configuration);
    // A null ticket from the factory is reported as 501.
    JobTicket newTicket = jobTicketFactory.newTicket(Settings.DestType.CLOUD_HYBRID);
    if (null == newTicket) {
      throw new PrintReleaseException(HttpStatus.NOT_IMPLEMENTED);
    }
    return newTicket;
  }

  public Logger getLogger() {
    return logger;
  }

  public void setLogger(final Logger logger) {
    this.logger = logger;
  }

  /**
   * Marks the cloud document PROCESSING, with its file link and requested options nulled. It does
   * nothing without token info. An empty bulk-update result is only left unlogged and is not
   * treated as an error.
   */
  private void detachJobBeforeLatebinding(final LocalJobMetadata job, final JobTicket ticket) {
    if (null == ticket.tokenInfo) {
      return;
    }

    Document doc = new Document();
    doc.setId(UUID.fromString(job.DocId));
    doc.setFileLink(null);
    doc.setRequestedOptions(null);
    doc.setDocumentStatus(DocumentStatus.PROCESSING);
    doc.setStorageClients(Set.of(AppData.getInstance().getStorageClient()));

    List<Document> jobList = List.of(doc);
    Optional<BulkUpdateResults> bulkUpdateResults =
        printManagementService.bulkUpdateDocumentMetadata(ticket, jobList);
    if (bulkUpdateResults.isPresent()) {
      logger.info("Document: {} status changed to {}", job.DocId, DocumentStatus.PROCESSING);
    }
  }

  /**
   * Builds the cloud document from this host's local IP, the route's release port and the token's
   * owner ids. It adds the applied options, READY status and the checksum set in postLateBinding,
   * then sends them in one bulk update.
   */
  private void updateLatebindMetadataToCloud(final LocalJobMetadata job,
      final List<ResponseOption> requestedOptions, final JobTicket ticket) {

    Document doc = new Document();
    JobFileLink fileLink = new JobFileLink();
    if (null == ticket.tokenInfo) {
      return;
    }
    doc.setId(UUID.fromString(job.DocId));
    fileLink.setHostname(NetUtils.getInstance().getLocalIpAddress());
    fileLink.setReleasePort(ticket.Route.ReleasePort);
    fileLink.setResourceOwnerId(ticket.tokenInfo.resource_owner_id);
    fileLink.setResourceOwnerOrganizationId(ticket.tokenInfo.resource_owner_organization_id);
    fileLink.setJobId(job.DocId);
    doc.setFileLink(fileLink.toString());
    doc.setRequestedOptions(requestedOptions.stream().map(responseOption -> {
      PrintOption printOption = new PrintOption();
      // An unrecognised modification type is logged, and the option is still sent without a
      // modification type.
      switch (responseOption.getModification()) {
        case SIMPLE:
          printOption.setModificationType(PrintOptionModificationType.SIMPLE);
          break;
        case COMPLEX:
          printOption.setModificationType(PrintOptionModificationType.COMPLEX);
          break;
        case DISABLED:
          printOption.setModificationType(PrintOptionModificationType.DISABLED);
          break;
        default:
          logger.warn("Invalid modification type: {}", responseOption.getModification());
      }
      printOption.setType(responseOption.getName());
      // The value is stringified, so the Boolean values set by LateBinding are sent as "true" or
      // "false".
      printOption.setValue(responseOption.getValue().toString());
      printOption.setResult(responseOption.getResult());
      return printOption;
    }).toList());
    doc.setDocumentStatus(DocumentStatus.READY);
    doc.setCheckSum(job.checkSum);
    doc.setStorageClients(Set.of(AppData.getInstance().getStorageClient()));

    List<Document> jobList = List.of(doc);
    Optional<BulkUpdateResults> result =
        printManagementService.bulkUpdateDocumentMetadata(ticket, jobList);
    // A failed update is only logged; the worker still goes on to release or mirror.
    if (result.isPresent()) {
      logger.info("update job result; {}", result.toString());
    } else {
      logger.info("update job failed");
    }

  }

}
