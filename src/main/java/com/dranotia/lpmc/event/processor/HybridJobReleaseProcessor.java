/*
 * In the Hybrid profile, releases one local job. processEvent first deletes the job's JSON
 * metadata file and the matching file without the .json suffix, then asks HybridJobDeleteProcessor
 * to delete the job from mirror storage. deleteJob logs and absorbs file errors, so mirror
 * deletion is requested even when the local deletion fails.
 */
package com.dranotia.lpmc.event.processor;

import com.dranotia.lpmc.event.HybridJobDeleteEvent;
import com.dranotia.lpmc.event.HybridJobReleaseEvent;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;

import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("Hybrid")
public class HybridJobReleaseProcessor extends EventProcessor<HybridJobReleaseEvent>
{
    private final Logger logger = LogManager.getLogger();

    private final HybridJobDeleteProcessor hybridJobDeleteProcessor;

    public HybridJobReleaseProcessor(HybridJobDeleteProcessor hybridJobDeleteProcessor)
    {
        this.hybridJobDeleteProcessor = hybridJobDeleteProcessor;
    }

    @Override
    public void processEvent(HybridJobReleaseEvent event)
    {
        deleteJob(event.getLocalJobMetadata());
        hybridJobDeleteProcessor
                .processEvent(
                        new HybridJobDeleteEvent(
                                event.getJobTicket(),
                                List.of(event.getLocalJobMetadata())
                        )
                );
    }

    private void deleteJob(LocalJobMetadata localJobMetadata)
    {
        var path = localJobMetadata.FilePath;
        try
        {
            // If this first delete fails, the second is skipped and both files stay.
            Files.delete(path);
            // Every ".json" is removed from the path, so /jobs/abc.json becomes /jobs/abc.
            Files.delete(Paths.get(path.toString().replace(".json", "")));
            logger.info("Deleted local job: {}", localJobMetadata.FilePath);
        }
        catch (NoSuchFileException x)
        {
            // Both specific exceptions extend IOException, so they are caught first; each case is
            // only logged.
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
    }
}
