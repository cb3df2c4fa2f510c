/*
 * Produces Document records for locally stored jobs whose ids were requested. Setters configure
 * one shared JobFileLink and the target status. build then scans the local job directory and keeps
 * jobs listed in jobIdList. Each kept job gets a link, the status and a storage client, plus a
 * checksum when the status is READY.
 */
package com.dranotia.lpmc.job;

import com.dranotia.lpmc.universal.commons.app.AppData;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.mse.lpm.domain.api.v3.documents.Document;
import com.dranotia.mse.lpm.domain.api.v3.documents.DocumentStatus;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.StorageClient;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class JobFileLinkBuilder {
    private final JobFileLink fileLink;
    /**
     * Defaults to empty, so build returns an empty list until ids are supplied.
     */
    private List<String> jobIdList = Collections.emptyList();
    private DocumentStatus targetDocumentStatus;

    public JobFileLinkBuilder() {
        this(new JobFileLink());
    }

    public JobFileLinkBuilder(final JobFileLink link) {
        this.fileLink = link;
    }

    public JobFileLinkBuilder setIpAddress(final String ipAddress) {
        fileLink.setHostname(ipAddress);
        return this;
    }

    /**
     * Takes a primitive int, so once this is called the link always includes a port.
     */
    public JobFileLinkBuilder setReleasePort(final int releasePort) {
        fileLink.setReleasePort(releasePort);
        return this;
    }

    public JobFileLinkBuilder setResourceOwnerOrganizationId(final String resourceOwnerOrganizationId) {
        fileLink.setResourceOwnerOrganizationId(resourceOwnerOrganizationId);
        return this;
    }

    public JobFileLinkBuilder setResourceOwnerId(final String resourceOwnerId) {
        fileLink.setResourceOwnerId(resourceOwnerId);
        return this;
    }

    public JobFileLinkBuilder setJobIdList(final List<String> jobIdList) {
        this.jobIdList = jobIdList;
        return this;
    }

    public JobFileLinkBuilder setTargetDocumentStatus(final DocumentStatus documentStatus) {
        this.targetDocumentStatus = documentStatus;
        return this;
    }

    public final List<Document> build() {
        List<LocalJobMetadata> metadataList = LocalJobManager.getInstance().getLocalJobs(OSUtility.getInstance().getJobPath());
        // Set.of holds the one storage client recorded in AppData and throws if that client is
        // null.
        Set<StorageClient> storageClientList = Set.of(AppData.getInstance().getStorageClient());
        return metadataList.stream()
                .filter(metadata -> jobIdList.contains(metadata.DocId))
                .map(metadata -> {
                    final Document printDoc = new Document();
                    // DocId must be in UUID text form, or UUID.fromString throws and build fails.
                    printDoc.setId(UUID.fromString(metadata.DocId));
                    // fileLink is null only when the one-argument constructor was given null; then
                    // documents carry just their id.
                    if (null != fileLink) {
                        // The same link object is reused, so its job id is set and turned into a
                        // string right away; after build it holds the last matched id.
                        fileLink.setJobId(metadata.DocId);
                        printDoc.setFileLink(fileLink.toString());
                        printDoc.setDocumentStatus(targetDocumentStatus);
                        if (targetDocumentStatus == DocumentStatus.READY) printDoc.setCheckSum(metadata.checkSum);   
                        printDoc.setStorageClients(storageClientList); 
                    }
                    return printDoc;
                }).toList();
    }
}
