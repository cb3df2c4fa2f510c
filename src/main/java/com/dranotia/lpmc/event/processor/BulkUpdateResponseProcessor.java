/*
 * In the Hybrid profile, handles a bulk update response by removing the local copies of jobs the
 * server reported as errors. processEvent reads the results, the local job list and the ticket
 * from the event and passes them to deleteJobs. deleteJobs matches local jobs to error documents
 * by id and deletes the files of each match. For each job it deletes, it calls
 * HybridJobDeleteProcessor directly. Jobs not in the error list are untouched.
 */
package com.dranotia.lpmc.event.processor;

import com.dranotia.lpmc.event.BulkUpdateResponseEvent;
import com.dranotia.lpmc.event.HybridJobDeleteEvent;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.mse.lpm.domain.api.v3.documents.BulkUpdateResults;
import com.dranotia.mse.lpm.domain.api.v3.documents.Document;

import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

/**
 * Processes Bulk Job Response from Universal Service.
 * <p>Used for Hybrid mode
 * <p>Removes jobs in error response from Universal Service
 */
@Service
@Profile("Hybrid")
public class BulkUpdateResponseProcessor extends EventProcessor<BulkUpdateResponseEvent>
{

    private final Logger logger = LogManager.getLogger();
    private final HybridJobDeleteProcessor hybridJobDeleteProcessor;

    public BulkUpdateResponseProcessor(HybridJobDeleteProcessor hybridJobDeleteProcessor)
    {
        this.hybridJobDeleteProcessor = hybridJobDeleteProcessor;
    }

    @Override
    public void processEvent(BulkUpdateResponseEvent bulkUpdateResponseEvent)
    {
        BulkUpdateResults result = bulkUpdateResponseEvent.getBulkUpdateResults();
        List<Document> errorList = result.getError();
        List<LocalJobMetadata> localUserJobs = bulkUpdateResponseEvent.localJobMetadata();
        JobTicket ticket = bulkUpdateResponseEvent.jobTicket();

        // CollectionUtils.size counts a null success list as 0.
        logger.info("Bulk update success count: {}", CollectionUtils.size(result.getSuccess()));

        // This list holds the jobs whose files could not be removed; the filter in deleteJobs keeps
        // only those.
        var undeletedJobs = deleteJobs(localUserJobs, errorList, ticket);
        logger.info("Deleted {}/{} local jobs.", undeletedJobs.size(), errorList.size());
        if (!undeletedJobs.isEmpty())
        {
            logger.error("Unable to remove {}", errorList);
        }

        // Success documents are only counted and logged; this method does no other work for them.
        List<Document> readyList = result.getSuccess();
        if (readyList.isEmpty())
        {
            logger.info("No server jobs for synchronization, local jobs are: {}", localUserJobs);
        }
    }

    /**
     * Both lists, and each job's DocId and FilePath, must be non-null. An empty result means every
     * matched job was removed or no job matched.
     */
    protected List<LocalJobMetadata> deleteJobs(List<LocalJobMetadata> localUserJobs, List<Document> errorList,
                                                JobTicket ticket)
    {
        // A job matches when its DocId equals the text of an error document's UUID. UUID.toString
        // gives the lowercase form, so an uppercase DocId never matches.
        return localUserJobs.stream()
                .filter(meta -> errorList.stream()
                        .anyMatch(inError -> meta.DocId.contentEquals(inError.getId().toString()))
                )
                // keeps only the jobs whose local files could not be deleted
                .filter(job ->
                {
                    var path = job.FilePath;
                    try
                    {
                        // The JSON metadata file is deleted first; if this fails, both files stay.
                        Files.delete(path);
                        // Every ".json" is removed from the path, so /jobs/abc.json becomes
                        // /jobs/abc. If this delete fails, the JSON file is already gone but the
                        // job is still returned and no mirror deletion is sent.
                        Files.delete(Paths.get(path.toString().replace(".json", "")));
                        // Mirror deletion is requested one job at a time, and only after both
                        // local deletes succeed.
                        hybridJobDeleteProcessor.processEvent(new HybridJobDeleteEvent(ticket, List.of(job)));
                        return false;
                    }
                    catch (NoSuchFileException x)
                    {
                        // Both specific exceptions extend IOException, so they must be caught
                        // before it; each failure is logged and the job is kept.
                        logger.error(String.format("%s: no such file or directory%n", path), x);
                    }
                    catch (DirectoryNotEmptyException x)
                    {
                        logger.error(String.format("%s not empty%n", path), x);
                    }
                    catch (IOException x)
                    {
                        logger.error("File permission problems", x);
                    }
                    return true;
                })
                .toList();
    }

}
