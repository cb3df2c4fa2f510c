/*
 * Keeps one process-wide registry of job tickets: active and authenticating tickets keyed by
 * ticket Id in insertion order, job paths of pending offline jobs keyed by a resource owner id,
 * and per-ticket retry counts. The synchronized methods share these maps under the instance lock,
 * so threads see consistent map contents. getLocalJobs and both deleteJob overloads work only on
 * the file system and take no lock. They read job metadata JSON from a spool directory, or delete
 * a job file together with its JSON sidecar.
 */
package com.dranotia.lpmc.job;

import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.models.job.JsonObject;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is responsible for mapping local jobs
 */
public final class LocalJobManager extends JsonObject {
    private static final Logger LOGGER = LogManager.getLogger();
    private static LocalJobManager instance;
    /**
     * Keyed by ticket Id; the LinkedHashMap keeps insertion order so getFirstActiveJob returns the
     * oldest entry still present.
     */
    private final Map<String, JobTicket> activeJobs;
    /**
     * Maps a resource owner id to a job path; a later ticket for the same owner replaces the
     * earlier path.
     */
    private final Map<String, String> pendingOfflineJobs;
    private final Map<String, JobTicket> authenticatingJobs;
    /**
     * Ids with no entry count as zero retries.
     */
    private final Map<String, Integer> jobRetryCount;

    private LocalJobManager() {
        activeJobs = new LinkedHashMap<>();
        pendingOfflineJobs = new LinkedHashMap<>();
        authenticatingJobs = new LinkedHashMap<>();
        jobRetryCount = new LinkedHashMap<>();
    }

    /**
     * Static synchronization makes concurrent first callers share a single created instance.
     */
    public static synchronized LocalJobManager getInstance() {
        if (null == instance) {
            instance = new LocalJobManager();
        }

        return instance;
    }

    /**
     * Putting a ticket whose Id is already present replaces the value but keeps the entry's
     * original position in iteration order.
     */
    public synchronized void addActiveJob(final JobTicket ticket) {
        activeJobs.put(ticket.Id, ticket);
    }

    public synchronized void removeActiveJob(final JobTicket ticket) {
        activeJobs.remove(ticket.Id);
    }

    public synchronized int getActiveJobCount() {
        return activeJobs.size();
    }

    /**
     * Linear scan comparing each active ticket's Metadata.UserName to the argument with equals,
     * stopping at the first match; an empty map gives false.
     */
    public synchronized boolean hasActiveJob(final String userName) {
        boolean hasActiveJob = false;
        if(!activeJobs.isEmpty()) {
            for (Map.Entry<String, JobTicket> entry : activeJobs.entrySet()) {
                if(entry.getValue().Metadata.UserName.equals(userName)) {
                    hasActiveJob = true;
                    break;
                }
            }
        }

        return hasActiveJob;
    }

    /**
     * Returns null when there are no active tickets, otherwise the earliest-inserted one, which
     * stays in the map.
     */
    public synchronized JobTicket getFirstActiveJob() {
        JobTicket ticket = null;
        if(!activeJobs.isEmpty()) {
            Map.Entry<String, JobTicket> entry = activeJobs.entrySet().iterator().next();
            ticket = entry.getValue();
        }

        return ticket;
    }

    public synchronized void addPendingOfflineJob(final JobTicket ticket) {
        pendingOfflineJobs.put(ticket.Metadata.ResourceOwnerId, ticket.JobPath);
    }

    /**
     * Removing an id that is not present leaves the map unchanged.
     */
    public synchronized void removePendingOfflineJob(final String resourceOwnerID) {
        // remove the pending offline job by resource owner id
        try{
            if(!pendingOfflineJobs.isEmpty()) {
                pendingOfflineJobs.remove(resourceOwnerID);
            }
        } catch(Exception e) {
            LOGGER.error("Error in removing active job: {}", e.getMessage());
        }
    }

    public List<LocalJobMetadata> getLocalJobs(final String jobPath) {
        return getLocalJobs(jobPath, null);
    }

    /**
     * Walks the whole tree under jobPath and keeps regular files ending in .json whose parent
     * directory path ends with "post", e.g. /spool/alice/post/job1.json. Each is parsed into
     * LocalJobMetadata, and entries that parse to null, lack a DocId, or differ from a non-null
     * filter are dropped. A non-directory argument throws IllegalArgumentException. If the walk
     * throws an IOException, it is logged and an empty list is returned.
     */
    public List<LocalJobMetadata> getLocalJobs(final String jobPath, final LocalJobMetadata filter) {
        Path path = Paths.get(jobPath);
        if (!Files.isDirectory(path)) {
            throw new IllegalArgumentException("Path must be a directory!");
        }

        List<LocalJobMetadata> result = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(path)) {
            walk
                .filter(regularFile -> Files.isRegularFile(regularFile))
                .filter(p -> p.getParent().toString().endsWith("post"))
                .filter(p -> p.getFileName().toString().endsWith(".json"))
                .toList()
                .forEach((file) -> {
                    LocalJobMetadata meta = super.fromPath(file, LocalJobMetadata.class);
                    if (null != meta && meta.DocId != null
                            && (null == filter || meta.equals(filter))) {
                        // Records where the metadata was read from so deleteJob can later find the
                        // file and its job file.
                        meta.FilePath = file;
                        result.add(meta);
                    }
                });
        } catch (IOException e) {
            LOGGER.error("Failed reading directory: {}", jobPath, e.fillInStackTrace());
        }

        return result;
    }

    /**
     * Looks up the given key in the map filled by addPendingOfflineJob and removes the entry, so a
     * second call with the same key returns null.
     */
    public synchronized String getLocalOfflineJobPath(final String offlinePendingJobTicketID) {
        String offlineJobPath = null;
        // get the offline job path by ticket id
        try{
            if(!pendingOfflineJobs.isEmpty() && pendingOfflineJobs.containsKey(offlinePendingJobTicketID)) {
                offlineJobPath = pendingOfflineJobs.get(offlinePendingJobTicketID);
                pendingOfflineJobs.remove(offlinePendingJobTicketID);
            }
        } catch(Exception e) {
            LOGGER.error("Error in getting offline job path: {}", e.getMessage());
        }

        return offlineJobPath;
    }

    public void deleteJob(final LocalJobMetadata job) {
        try {
            Files.deleteIfExists(job.FilePath);

            // Strips every ".json" from the path string to reach the job file beside its metadata,
            // e.g. /spool/alice/post/job1.json becomes /spool/alice/post/job1. An IOException on
            // the first delete skips the second.
            Path jobPath = Paths.get(job.FilePath.toString().replace(".json", ""));
            Files.deleteIfExists(jobPath);
        } catch (IOException e) {
            LOGGER.error("Failed to delete job by jobMetadata: {}", job.FilePath, e);
        }
    }

    public void deleteJob(final Path filepath) {
        try {
            // Mirrors the metadata overload in the other direction: deletes the job file first,
            // then the same path with ".json" appended.
            Files.deleteIfExists(filepath);

            Path jobPath = Paths.get(filepath.toString().concat(".json"));
            Files.deleteIfExists(jobPath);
        } catch (IOException e) {
            LOGGER.error("Failed to delete job by path: {}", filepath);
        }
    }

    public synchronized void addAuthenticatingJob(final JobTicket ticket) {
        authenticatingJobs.put(ticket.Id, ticket);
    }

    public synchronized void removeAuthenticatingJob(final JobTicket ticket) {
        authenticatingJobs.remove(ticket.Id);
    }

    /**
     * Same ordering rule as getFirstActiveJob: the oldest remaining authenticating ticket, or null
     * when none.
     */
    public synchronized JobTicket getFirstAuthenticatingJob() {
        JobTicket ticket = null;
        if(!authenticatingJobs.isEmpty()) {
            Map.Entry<String, JobTicket> entry = authenticatingJobs.entrySet().iterator().next();
            ticket = entry.getValue();
        }

        return ticket;
    }

    public synchronized void incrementJobRetryCount(final JobTicket ticket) {
        // Starts from zero for unseen Ids, so the first call stores 1 and the third stores 3.
        jobRetryCount.put(ticket.Id, jobRetryCount.getOrDefault(ticket.Id, 0) + 1);
    }

    public synchronized int getJobRetryCount(final JobTicket ticket) {
        return jobRetryCount.getOrDefault(ticket.Id, 0);
    }

    /**
     * Removing the entry makes getJobRetryCount return 0 again.
     */
    public synchronized void resetJobRetryCount(final JobTicket ticket) {
        jobRetryCount.remove(ticket.Id);
    }

}
