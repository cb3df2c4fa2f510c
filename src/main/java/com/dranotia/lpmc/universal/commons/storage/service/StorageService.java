/*
 * Sends job files to a mirror device and removes documents from mirror devices, picking the
 * concrete storage service by device type. sendToMirror takes the mirror from the requesting
 * client; if none is set, it reports the stored documents to the workload handler and reads the
 * mirror from its reply. deleteDocumentsFromMirrors asks the workload handler which devices hold
 * which documents. It then groups the document ids by device and sends one delete per device. Both
 * public methods are marked @Async, so when called through a Spring proxy with async support they
 * run off the caller's thread and return nothing to it.
 */
package com.dranotia.lpmc.universal.commons.storage.service;

import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.mse.lpm.domain.api.v3.documents.Document;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.StorageClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;

/*
    Class to Store the given JobTicket to alternate device
 */
public class StorageService {
    private final Logger logger = LoggerFactory.getLogger(StorageService.class);
    EdgeStorageService edgeStorageService;
    PrinterHddStorageService printerHddStorageService;
    WorkloadHandlerService workloadHandlerService;

    public StorageService(EdgeStorageService edgeStorageService, PrinterHddStorageService printerHddStorageService,
                          WorkloadHandlerService workloadHandlerService) {
        this.edgeStorageService = edgeStorageService;
        this.printerHddStorageService = printerHddStorageService;
        this.workloadHandlerService = workloadHandlerService;
    }

    /*
       Method to Transfer the Mirror Data to Target Storage device from the Cloud
     */
    @Async
    public void sendToMirror(List<JobTicket> jobTickets, StorageClient requestingStorageClient) {
        // A mirror already set on the requesting client wins. Only otherwise is the workload
        // handler consulted, and that call also reports the documents as stored.
        StorageClient mirror = requestingStorageClient.getMirror() != null ? requestingStorageClient.getMirror() :
                findMirror(jobTickets, requestingStorageClient);
        if(mirror != null) {
            logger.info("mirror identifier {}", mirror.getDeviceId());
            // OPTRA, WINDOWS and LINUX share the edge upload path; any other type is logged and
            // skipped.
            switch (mirror.getType()) {
                case OPTRA, WINDOWS, LINUX -> edgeStorageService.uploadFile(jobTickets, mirror);
                case PRINTER_HDD -> printerHddStorageService.uploadFile(jobTickets, mirror);
                default -> logger.warn("{} not supported for mirroring", mirror.getType());
            }
        } else {
            logger.debug("No Mirror Device Found for {}", requestingStorageClient.getDeviceId());
        }
    }

    /*
       Triggering documentDeletion on other mirror devices
     */
    @Async
    public void deleteDocumentsFromMirrors(JobTicket jobTicket, List<Document> documentList,
                                           StorageClient requestingStorageClient){
        // An empty list means nothing to delete, so the workload handler is not called.
        if(documentList.isEmpty()) {
            return;
        }
        // The result is empty on a 404, on a reply without a body, or on a transport failure;
        // other HTTP errors throw out of this method.
        Optional<List<Document>> documentStorageClients =
                workloadHandlerService.fetchDocumentsToBeDeleted(jobTicket, documentList, requestingStorageClient);
        logger.debug("fetching documents to be deleted for storageClientType: {} " +
                "storageClientDeviceId: {}", requestingStorageClient.getType(),
                requestingStorageClient.getDeviceId());
        if(documentStorageClients.isPresent()) {
            // Creating Storage client to Document Ids Mapping
            Map<StorageClient, List<UUID>> storageClientToDocumentMapping = new HashMap<>();
            documentStorageClients.get().forEach(document -> {
                document.getStorageClients().forEach(storageClient -> {
                    logger.debug("document {} association to be removed from {}", document.getId(),
                            storageClient.getDeviceId());
                    // The first time a client is seen, get returns null, so a new list is made and
                    // the put below stores it; for a known client the put puts back the same list.
                    // For example, document A on c1 and c2 plus document B on c1 give c1 -> [A, B]
                    // and c2 -> [A].
                    List<UUID> documentIdListPerClient = storageClientToDocumentMapping.get(storageClient);
                    if(documentIdListPerClient == null) {
                        documentIdListPerClient = new ArrayList<>();
                    }
                    // Populate Map for Client to Document Mapping
                    documentIdListPerClient.add(document.getId());
                    storageClientToDocumentMapping.put(storageClient, documentIdListPerClient);
                });
            });

            // Triggering Delete Request for all the devices in mirror
            storageClientToDocumentMapping.forEach((storageClient, documentIdList) ->  {
                logger.debug("removing association from {} of type {}", storageClient.getDeviceId(),
                        storageClient.getType());
                // Triggering storage client specific delete request
                switch (storageClient.getType()) {
                    case OPTRA, WINDOWS, LINUX ->
                            edgeStorageService.deleteFile(documentIdList, storageClient, jobTicket.token.access_token);
                    case PRINTER_HDD ->
                            printerHddStorageService.deleteFile(documentIdList, storageClient, jobTicket.token.access_token);
                    default -> logger.warn("Storage type {} not supported", storageClient.getType());
                }
            });
        }
    }

    /*
        Method to fetch Mirror storage Client for the known documents
     */
    private StorageClient findMirror(List<JobTicket> jobTickets, StorageClient requestingStorageClient) {
        // Reports the documents of all tickets, by id and checksum, as stored by the requesting
        // client, then takes the mirror from the storage client the workload handler returns. The
        // organization id and token come from the first ticket only. The result is null for an
        // empty ticket list, a failed or empty reply, or a reply whose mirror is null.
        Set<Document> documents = new HashSet<>();
        jobTickets.forEach(jobTicket -> {
            Document document = new Document();
            // DocId must be a UUID string; otherwise UUID.fromString throws
            // IllegalArgumentException and no mirror lookup happens.
            document.setId(UUID.fromString(jobTicket.Metadata.DocId));
            document.setCheckSum(jobTicket.Metadata.checkSum);
            documents.add(document);
        });

        // Fetching the Mirror Device From Workload Handler Service
        Optional<JobTicket> optionalJobTicket = jobTickets.stream().findFirst();
        return optionalJobTicket.flatMap(
                jobTicket -> workloadHandlerService.sendSuccessfulJobStorageNotification(
                        UUID.fromString(jobTicket.tokenInfo.resource_owner_organization_id), jobTicket.token.access_token,
                        requestingStorageClient, documents))
                .map(StorageClient::getMirror)
                .orElse(null);
    }
}
