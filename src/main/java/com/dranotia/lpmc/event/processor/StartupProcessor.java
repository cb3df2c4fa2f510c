/*
 * Runs once on a service start event: it sets up the firewall rules, trust store, token cache and
 * print queues, then reconciles each user's local jobs with the documents held in the cloud, and
 * finally re-queues job files left in "pre" folders. The ticket and userJob fields are shared,
 * mutable per-user state: reloadTokenCache and syncAllUserJobs each replace ticket, and each
 * per-user loop stores the current user in userJob before calling code that reads both. syncJobs
 * fetches the user's cloud documents, re-registers any that still have local copies through a bulk
 * metadata update, and passes the ready and missing lists to the bulk update response processor.
 * As a proxy auth listener, a successful proxy login reruns the whole sync.
 */
package com.dranotia.lpmc.event.processor;

import com.dranotia.lpmc.event.BulkUpdateResponseEvent;
import com.dranotia.lpmc.event.ServiceStartEvent;
import com.dranotia.lpmc.job.EncryptedJobUtils;
import com.dranotia.lpmc.job.JobFileLink;
import com.dranotia.lpmc.job.JobTicketFactory;
import com.dranotia.lpmc.job.LocalJobManager;
import com.dranotia.lpmc.job.UserJob;
import com.dranotia.lpmc.service.authentication.TokenHandler;
import com.dranotia.lpmc.service.firewall.FirewallManager;
import com.dranotia.lpmc.service.network.PrintManagementService;
import com.dranotia.lpmc.service.queuemanagement.PrintQueueManager;
import com.dranotia.lpmc.service.userapp.UniversalUI;
import com.dranotia.lpmc.universal.commons.app.AppData;
import com.dranotia.lpmc.universal.commons.models.configuration.Route;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.network.authentication.ProxyAuthListener;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenInfo;
import com.dranotia.lpmc.universal.commons.network.exception.ProxyAuthenticationRequiredException;
import com.dranotia.lpmc.universal.commons.network.truststore.TrustStoreManager;
import com.dranotia.lpmc.universal.commons.network.utility.NetUtils;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.util.ApplicationContextUtil;
import com.dranotia.mse.lpm.domain.api.v3.documents.BulkUpdateResults;
import com.dranotia.mse.lpm.domain.api.v3.documents.Document;
import com.dranotia.mse.lpm.domain.api.v3.documents.DocumentStatus;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.PrintReleaseClientMode;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.StorageClient;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.web.client.ResourceAccessException;

/**
 * Spring injects an empty Optional when no queue manager, print management service or bulk update
 * processor bean exists, so each of those steps is skipped rather than stopping startup.
 */
@Component
public class StartupProcessor extends EventProcessor<ServiceStartEvent> implements ProxyAuthListener
{
    private static final Logger    LOGGER = LogManager.getLogger();

    private final JobTicketFactory jobTicketFactory;
    private final TokenHandler     tokenHandler;

    /**
     * Overwritten for every user processed; after a loop ends they hold the last user's ticket
     * state and user.
     */
    private JobTicket ticket;
    private UserJob   userJob;

    private final Optional<PrintQueueManager> printQueueManager;

    /**
     * Scanned by getRoute, where the last route whose destination type matches a recovered job's
     * folder is selected.
     */
    private final List<Route> routeList;

    private final Optional<PrintManagementService>       printManagementService;
    private final Optional<BulkUpdateResponseProcessor>  bulkUpdateResponseProcessor;
    private final FirewallManager firewallManager;

    public StartupProcessor(final JobTicketFactory jobTicketFactory,
                            final Optional<PrintQueueManager> printQueueManager,
                            final List<Route> routeList,
                            final Optional<PrintManagementService> printManagementService,
                            final Optional<BulkUpdateResponseProcessor> bulkUpdateResponseProcessor,
                            final FirewallManager firewallManager)
    {
        this.jobTicketFactory = jobTicketFactory;
        this.tokenHandler = new TokenHandler();

        this.printQueueManager = printQueueManager;
        this.routeList = routeList;
        this.printManagementService = printManagementService;
        this.bulkUpdateResponseProcessor = bulkUpdateResponseProcessor;
        this.firewallManager = firewallManager;
    }

    @Override
    public void processEvent(final ServiceStartEvent item)
    {
        LOGGER.info("Process startup event");

        // Each step runs in sequence on the event thread; only queue creation and job sync catch
        // their own failures, so an exception from the first four calls ends processing before the
        // later steps.
        firewallManager.addFirewallRules();
        // add the user certificates to the trust store used by this application
        TrustStoreManager.updateTrustStoreWithUserCerts();
        // remove older roaming directories
        OSUtility.getInstance().deleteTraditionalRoamingFolder();

        // Load the cache
        reloadTokenCache();

        createPortsAndPrintQueues();

        try
        {
            // Sync failures are only logged here so that pre-folder recovery below still runs.
            syncAllUserJobs();
        }
        catch (Exception e)
        {
            LOGGER.warn("Failed to sync all user jobs due to {}", e.getMessage());
        }

        recoverPreFolderJobs();
    }

    /**
     * Refreshes the host name, IP address, service port and MAC address of the shared storage
     * client; the free and total disk space values are passed back unchanged from the current
     * client. reviveJobs later attaches this client to every revived document.
     */
    private void updateStorageClientDetails()
    {
        final LpmcConfiguration configuration = ApplicationContextUtil.getLpmcConfiguration();
        AppData.getInstance().updateStorageClient(NetUtils.getInstance().getLocalHostname(),
                                                  NetUtils.getInstance().getLocalIpAddress(),
                                                  configuration.getListenerPortSettings().getUniversalServicePort(),
                                                  NetUtils.getInstance().getLocalMacAddress(),
                                                  AppData.getInstance().getStorageClient().getFreeDiskSpace(),
                                                  AppData.getInstance().getStorageClient().getTotalDiskSpace());
    }

    /**
     * Always replaces the ticket left by reloadTokenCache with a fresh hybrid ticket; a null
     * ticket means hybrid is not configured, and no user is synced.
     */
    protected void syncAllUserJobs()
    {
        // create ticket for hybrid
        this.ticket = jobTicketFactory.newTicket(Settings.DestType.CLOUD_HYBRID);
        if (null == ticket)
        {
            LOGGER.info("Hybrid is not configured. Skipping syncAllUserJobs");
        }
        else
        {
            // Runs once, before the user loop, so all revived documents share the same storage
            // client details.
            updateStorageClientDetails();

            // executeSyncUp takes no arguments and reads the user from the userJob field, so the
            // assignment must come first.
            new UserJob().forEach(user -> {
                this.userJob = user;
                executeSyncUp();
            });
        }
    }

    /**
     * When the queue manager is present, old queues are deleted and then new ones created; if
     * deletion throws, creation is skipped, because both are in the same try, and the error is
     * only logged.
     */
    protected void createPortsAndPrintQueues()
    {
        try
        {
            if (this.printQueueManager.isPresent())
            {
                printQueueManager.get().deleteOldPrintQueues();
                printQueueManager.get().createPrintQueues();
            }

        }
        catch (Exception e)
        {
            LOGGER.error(e);
        }
    }

    /**
     * Syncs the user currently held in userJob using the shared ticket, giving the ticket fresh
     * metadata that carries only this user's name. A proxy-auth failure registers this object as
     * the listener, so a later successful login reruns syncAllUserJobs for every user. An
     * unreachable server shows a connection error box, and any other failure goes to
     * onProxyLoginError, which only logs it.
     */
    protected void executeSyncUp()
    {
        // This is a JVM-wide system property, so after the loop it names the last user synced.
        System.setProperty("lpmc.user.name", userJob.getUserName());
        LOGGER.info("Job sync for user {} starting...", userJob.getUserName());
        try
        {
            ticket.Metadata = new LocalJobMetadata();
            ticket.Metadata.UserName = userJob.getUserName();

            validateSyncJobs(ticket, userJob);
        }
        catch (ProxyAuthenticationRequiredException e) // proxy login required ?
        {
            e.getRestTemplate().setProxyAuthListener(this);
            LOGGER.warn("Job sync failed for user {}, proxy auth required will retry...", userJob.getUserName());
        }
        catch (ResourceAccessException rae)
        {
            LOGGER.warn("Unable to connect to server. Contact your system administrator");
            UniversalUI.showConnectionErrorMessageBox(ticket.Metadata.UserName);
        }
        catch (Exception e)
        {
            onProxyLoginError(String.format("Job sync failed for user '%s'", userJob.getUserName()), e);
        }
    }

    /**
     * Returns without any network call when the user has no local jobs or no saved token;
     * otherwise it hands syncJobs to the token handler as the callback that receives the validated
     * token info.
     */
    protected void validateSyncJobs(final JobTicket jobTicket, final UserJob user) throws RuntimeException
    {
        final List<LocalJobMetadata> localUserJobs = user.getLocalJobs();
        if (localUserJobs.isEmpty())
        {
            LOGGER.info("Skipping job synchronization since there are no local jobs");
            return;
        }
        if (tokenHandler.getSavedToken(jobTicket) == null)
        {
            LOGGER.info("Skipping job synchronization because there is no token.");
            return;
        }

        tokenHandler.validateToken(jobTicket, (tokenInfo) -> syncJobs(tokenInfo, localUserJobs));
    }

    /**
     * Reads the ticket field, not the ticket passed to validateSyncJobs; executeSyncUp passes that
     * same object. Returns false when the ticket has no token, when no print management service
     * exists, or when the document list cannot be fetched. A null tokenInfo throws, and the
     * exception reaches executeSyncUp's generic catch.
     */
    boolean syncJobs(final TokenInfo tokenInfo, final List<LocalJobMetadata> localUserJobs)
    {
        LOGGER.info("syncJobs, token {} validated", tokenInfo);
        boolean success = false;
        if (null == tokenInfo)
        {
            throw new IllegalStateException("Unable to renew access token");
        }

        if (null != ticket.token && printManagementService.isPresent())
        {
            final Optional<List<Document>> userDocuments = printManagementService.get()
                                                                                 .getAllUserDocumentsFromCloud(ticket);
            // An empty Optional marks a failed fetch; a fetched but empty list continues and
            // yields an empty ready list.
            if (userDocuments.isEmpty())
            {
                LOGGER.error("User '{}'. failed retrieving list of documents from CPM", ticket.Metadata.UserName);
                return false;
            }
            else
            {
                // filter by mode and status
                final List<Document> readyList = userDocuments.get().
                                                              stream().
                                                              filter(document -> document.getClient().getMode() == null ||
                                                                                 document.getClient().getMode() == PrintReleaseClientMode.HYBRID).
                                                              filter(document -> Set.of(DocumentStatus.READY, DocumentStatus.DETACHED).contains(document.getDocumentStatus())).
                                                              collect(Collectors.toList());

                // Keeps documents whose client mode is null or hybrid and whose status is READY or
                // DETACHED, then revives those with a local copy. Example: cloud ready A and B,
                // local A and C, so A is revived, the ready list becomes B and the local list
                // becomes C.
                final List<Document> reviveJobs = reviveJobs(ticket, readyList, localUserJobs);
                if (!reviveJobs.isEmpty())
                {
                    LOGGER.info("Revive jobs: {}", reviveJobs);
                    // reviveJobs returns the same Document instances taken from readyList, so
                    // these are removed from it; local entries are matched by DocId text.
                    readyList.removeAll(reviveJobs);
                    localUserJobs.removeIf(jobMetadata -> reviveJobs.stream().
                                                                     anyMatch(serverJob -> serverJob.getId().toString().contentEquals(jobMetadata.DocId)));
                }

                // The first active local job, if any, is left out of the not-in-cloud list below.
                final Predicate<LocalJobMetadata> activeJobFilter = getActiveJobFilterPredicate();

                // Each remaining local job becomes a Document holding only its id; a DocId that is
                // not a UUID makes UUID.fromString throw, which aborts this user's sync.
                final List<Document> notInCloudAnymore = localUserJobs.stream().
                                                                       filter(activeJobFilter).
                                                                       map(localJobMetadata -> {
                                                                           Document doc = new Document();
                                                                           doc.setId(UUID.fromString(localJobMetadata.DocId));
                                                                           return doc;
                                                                       }).
                                                                       toList();

                // Success holds cloud documents with no local copy; error holds local jobs with no
                // ready cloud document, as in B and C from the example above.
                final BulkUpdateResults result = new BulkUpdateResults();
                result.setSuccess(readyList);
                result.setError(notInCloudAnymore);

                final BulkUpdateResponseEvent event = new BulkUpdateResponseEvent(result);
                event.setJobTicket(ticket);
                // The event carries the local list after revived entries were removed.
                event.setLocalJobMetadata(localUserJobs);

                bulkUpdateResponseProcessor.ifPresent(bulkProc -> bulkProc.processEvent(event));
                // Set to true even when no bulk update processor bean exists and the event is
                // dropped.
                success = true;
            }
        }

        return success;
    }

    /**
     * With no active job, every local job passes. Otherwise the active job is fetched once and its
     * document id is used for each element tested.
     */
    private Predicate<LocalJobMetadata> getActiveJobFilterPredicate()
    {
        final Predicate<LocalJobMetadata> filter;
        final var activeJob = LocalJobManager.getInstance().getFirstActiveJob();
        if (activeJob == null)
        {
            filter = (localJobMetadata) -> true;
        }
        else
        {
            // filter out the active job
            final String activeDocId = activeJob.Metadata.DocId;
            // Objects.equals lets null DocIds be compared without throwing.
            filter =
                   (localJobMetadata) -> !Objects.equals(localJobMetadata.DocId,
                                                         activeDocId);

        }
        return filter;
    }

    /**
     * Pairs each ready document with every local job whose DocId equals the document's UUID text,
     * which UUID.toString renders in lowercase hex. Each paired document is rewritten in place
     * with a file link, READY status, no requested options, a checksum and the local storage
     * client, then all are sent in one bulk metadata update. Returns the paired documents in
     * readyList order, once per matching local job.
     */
    private List<Document> reviveJobs(final JobTicket jobTicket,
                                      final List<Document> readyList,
                                      final List<LocalJobMetadata> localUserJobs)
    {
        final List<Pair<Document, LocalJobMetadata>> forRevivalList = readyList.stream().
                                                                                flatMap(
                                                                                        doc -> localUserJobs.stream().
                                                                                                             filter(
                                                                                                                    localJob -> localJob.DocId.contentEquals(
                                                                                                                                                             doc.getId().toString())).
                                                                                                             map(localJobMetadata -> new ImmutablePair<>(
                                                                                                                                                       doc,
                                                                                                                                                       localJobMetadata))).
                                                                                collect(
                                                                                        Collectors.toList());

        if (!forRevivalList.isEmpty())
        {
            final List<Document> payload = new ArrayList<>();
            // A single link object is reused; only its job id changes per document.
            final JobFileLink fileLink = new JobFileLink();
            final Set<StorageClient> storageClientList = Set.of(AppData.getInstance().getStorageClient());
            fileLink.setHostname(NetUtils.getInstance().getLocalIpAddress());
            fileLink.setReleasePort(jobTicket.Route.ReleasePort);
            fileLink.setResourceOwnerId(jobTicket.tokenInfo.resource_owner_id);
            fileLink.setResourceOwnerOrganizationId(jobTicket.tokenInfo.resource_owner_organization_id);

            forRevivalList.forEach(docAndPathPair -> {
                final Document doc = docAndPathPair.getLeft();
                fileLink.setJobId(doc.getId().toString());
                // The link text is captured as a String before the next iteration changes the job
                // id.
                doc.setFileLink(fileLink.toString());

                doc.setRequestedOptions(null);
                doc.setDocumentStatus(DocumentStatus.READY);

                // The stored checksum is used when present; otherwise it is computed from the job
                // file path with every ".json" removed, e.g. "abc.prn.json" becomes "abc.prn".
                final String checkSum = docAndPathPair.getRight().checkSum;
                if (checkSum != null)
                {
                    doc.setCheckSum(checkSum);
                }
                else
                {
                    doc.setCheckSum(EncryptedJobUtils.getDecryptedFileChecksum(docAndPathPair.getRight().FilePath.toString().replace(".json",
                                                                                                                                     "")));
                }
                doc.setStorageClients(storageClientList);
                payload.add(doc);
            });

            // Sent with the ticket field rather than jobTicket; syncJobs passes that same object.
            printManagementService.ifPresent(pms -> pms.bulkUpdateDocumentMetadata(ticket, payload));
        }

        return forRevivalList.stream().
                              flatMap(pair -> Stream.of(pair.getLeft())).
                              toList();
    }

    /**
     * Reloads the saved tokens of every user into the token cache
     */
    private void reloadTokenCache()
    {
        // reload all tokens for each user folder
        LOGGER.info("reloadTokenCache: begin");

        // CLOUD_HYBRID build first, select the first successful build.
        ticket = Optional.ofNullable(jobTicketFactory.newTicket(Settings.DestType.CLOUD_HYBRID)).
                          orElseGet(
                                    () -> Optional.ofNullable(jobTicketFactory.newTicket(Settings.DestType.CLOUD_SERVER)).
                                                   orElseGet(
                                                             () -> jobTicketFactory.newTicket(Settings.DestType.DIRECT_PRINT)));

        // Falls back from hybrid to cloud server to direct print, and stops at the first non-null
        // ticket; all three may be null.
        if (ticket != null)
        {
            // Every user reuses the one ticket with fresh metadata, so each saved-token lookup
            // targets that user.
            new UserJob().forEach(user -> {
                this.userJob = user;
                ticket.Metadata = new LocalJobMetadata();
                ticket.Metadata.UserName = userJob.getUserName();

                try
                {
                    // Overwritten per user; after the loop, ticket.token holds the last user's
                    // saved token.
                    ticket.token = tokenHandler.getSavedToken(ticket);

                    // The result is only logged; a failure for one user is caught per user so that
                    // the remaining users are still processed.
                    if (tokenHandler.getTokenInfo(ticket))
                    {
                        LOGGER.debug("successful reload tokenInfo cache");
                    }
                    else
                    {
                        LOGGER.debug("unable reload tokenInfo cache");
                    }
                }
                catch (Exception e)
                {
                    LOGGER.error("unable reload tokenInfo cache", e);
                }
            });
        }
        else
        {
            LOGGER.info("Ticket is null cannot reload token cache");
        }
    }

    /**
     * Recovers incomplete print jobs from the "pre" folders below the job path
     */
    void recoverPreFolderJobs()
    {
        // The whole tree below the job path is walked, so a walk error ends recovery for all
        // folders at once.
        final Path path = Paths.get(OSUtility.getInstance().getJobPath());
        LOGGER.info("recoverPreFolderJobs::Trying to recover prn or ps files from:{}", path);

        if (!Files.isDirectory(path))
        {
            LOGGER.info("Skip print file recovery. JobPath defined is not a valid.");
            return;
        }

        // The stream is closed by try-with-resources, and toList collects every matching folder
        // before any is processed.
        try (Stream<Path> walk = Files.walk(path))
        {
            // Only "<jobPath>/<user>/<destination>/pre" folders are scanned: the name must be
            // exactly "pre" and its parent a destination folder, so a user folder named "pre" is not.
            walk.
                filter(candidate -> Files.isDirectory(candidate)).
                filter(p -> p.getFileName().toString().equals("pre")).
                filter(p -> Settings.DestType.getEnum(p.getParent().getFileName().toString()) != Settings.DestType.UNSUPPORTED).
                toList().forEach(filePath -> {
                                     LOGGER.debug("print file path:{}", filePath);
                                     // An exception thrown for one folder propagates out of
                                     // forEach and skips all folders not yet processed.
                                     addPrnFilesToActiveQueue(filePath.toAbsolutePath());
                                 });
        }
        catch (Exception e)
        {
            LOGGER.error("Failed getting user's directory: ", e);
        }
    }

    /**
     * Adds the job files found below a "pre" folder to the active jobs
     *
     * @param preFolderPath the "pre" folder to scan
     */
    private void addPrnFilesToActiveQueue(Path preFolderPath)
    {
        // Re-queues files ending in the configured job extension at any depth below the folder;
        // each becomes an active job with its own ticket and no cloud call.
        LOGGER.info("addPrnFilesToActiveQueue:: Trying to add prn files from:{}", preFolderPath);

        if (!Files.isDirectory(preFolderPath))
        {
            // Callers pass only directories found by the walk, so this is a precondition check.
            throw new IllegalArgumentException("addPrnFilesToActiveQueue::Path must be a directory!");
        }

        LpmcConfiguration configuration = ApplicationContextUtil.getLpmcConfiguration();

        try (Stream<Path> walk = Files.walk(preFolderPath))
        {
            walk.
                filter(candidate -> Files.isRegularFile(candidate)).
                filter(p -> p.getFileName().toString().endsWith(configuration.getJobFileExtension())).
                toList().forEach(file -> {

                                     final LocalJobMetadata metadata = new LocalJobMetadata();
                                     // The user name comes from the file's parent folder: for job
                                     // path "/jobs" and file "/jobs/alice/dest/pre/x.prn",
                                     // getUsername gets "/jobs/alice/dest/pre" and returns
                                     // "alice".
                                     metadata.UserName = getUsername(file.getParent().toString());
                                     metadata.JobName = file.getFileName().toString();

                                     LOGGER.debug("file path:{}", file.getFileName());
                                     // This local ticket shadows the ticket field, which stays
                                     // unchanged.
                                     JobTicket ticket = getJobTicket(metadata,
                                                                     file.getFileName().toString(),
                                                                     file.toAbsolutePath().toString());

                                     if (ticket != null)
                                     {
                                         LocalJobManager.getInstance().addActiveJob(ticket);
                                         LOGGER.info("Done adding to active job {}", file.getFileName());
                                     }
                                     else
                                     {
                                         LOGGER.debug("Cannot process {} since no Route available", file.getFileName());
                                     }
                                 });
        }
        catch (Exception e)
        {
            // Caught per folder, so recoverPreFolderJobs goes on to the next "pre" folder.
            LOGGER.error("addPrnFilesToActiveQueue::Failed reading directory: ", e);
        }
    }

    /**
     * Get job ticket to be used for recovery
     *
     * @return JobTicket, or null if no route matches the job path
     */
    private JobTicket getJobTicket(final LocalJobMetadata metadata, String fileName, String jobPath)
    {
        LOGGER.info("getJobTicket::getting job ticket for fileName:{}  -- jobPath{}", fileName, jobPath);
        final Route route = getRoute(jobPath);
        if (route == null)
        {
            LOGGER.error("Unable to generate ticket since route is null");
            return null;
        }

        final JobTicket jobTicket = new JobTicket();
        // A random id is generated on every call, so recovering the same file twice yields two
        // distinct tickets.
        jobTicket.Id = UUID.randomUUID().toString();
        jobTicket.LocalJobName = fileName;
        jobTicket.JobPath = jobPath;
        jobTicket.Route = route;
        jobTicket.Metadata = metadata;

        LOGGER.debug("return getJobTicket:{}", jobTicket);

        return jobTicket;
    }

    /**
     * Extracts the user name from a path below the job path
     *
     * @return String
     */
    private String getUsername(String jobPath)
    {
        LOGGER.info("getUsername::{}", jobPath);
        final String jPath = OSUtility.getInstance().getJobPath();

        // Drops the job path, then the last two path segments. Example: "/jobs/alice/dest/pre"
        // becomes "alice/dest" and then "alice". The path must lie below the job path, or
        // substring throws.
        final String usernameSource = jobPath.substring(jPath.length() + 1, jobPath.lastIndexOf(File.separator));
        return usernameSource.substring(0, usernameSource.lastIndexOf(File.separator));
    }

    /**
     * Gets the route whose destination type matches the folder in the job path
     *
     * @return Route, or null if none matches
     */
    private Route getRoute(String jobPath)
    {
        LOGGER.info("getRoute::getting route for {}", jobPath);

        final String jPath = OSUtility.getInstance().getJobPath();

        // Cuts at the last separator followed by "pre", then takes the last segment as the
        // destination name. Example: "/jobs/alice/dest/pre/x.prn" becomes "alice/dest", which
        // gives "dest".
        final String usernameSource = jobPath.substring(jPath.length() + 1, jobPath.lastIndexOf(File.separator + "pre"));
        final String routeStr = usernameSource.substring(usernameSource.lastIndexOf(File.separator) + 1);

        final Settings.DestType routeDestType = Settings.DestType.getEnum(routeStr);
        Route selectedRoute = null;
        // There is no break, so when several routes share the destination type, the last one in
        // routeList wins; no match returns null.
        for (Route route : routeList)
        {
            if (route.Destination.DestinationType == routeDestType)
            {
                selectedRoute = route;
            }
        }
        return selectedRoute;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProxyLoginSuccess(final String userName, final String password)
    {
        // The supplied credentials are not used here; all users are synced again with a new hybrid
        // ticket.
        syncAllUserJobs();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProxyLoginError(final String error, final Throwable cause)
    {
        // Also receives generic sync failures from executeSyncUp, and only logs them.
        LOGGER.error(error, cause);
    }

    /**
     * Returns whichever ticket the most recent loop or setter left in the shared field.
     */
    public JobTicket getTicket()
    {
        return ticket;
    }

    public void setTicket(final JobTicket ticket)
    {
        this.ticket = ticket;
    }

    public UserJob getUserJob()
    {
        return userJob;
    }

    public void setUserJob(final UserJob userJob)
    {
        this.userJob = userJob;
    }
}
