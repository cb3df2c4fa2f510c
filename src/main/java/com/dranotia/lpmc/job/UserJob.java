/*
 * Lists per-user job directories directly under the spool path from OSUtility, skipping any whose
 * name contains "Processing". It yields one UserJob per directory, using the directory name as the
 * user name. Each call to iterator() takes a fresh snapshot of the directory and ignores the
 * UserJob it is called on. getLocalJobs passes the user's directory to the LocalJobManager
 * singleton to read that user's job metadata.
 */
package com.dranotia.lpmc.job;

import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import jakarta.annotation.Nonnull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * This class represents the user job directories under the job spool, excluding Processing
 */
public class UserJob implements Iterable<UserJob> {
    private static final Logger LOGGER = LogManager.getLogger(UserJob.class);
    private String userName;
    private Path jobPath;

    public String getUserName() {
        return userName;
    }

    public Path getJobPath() {
        return jobPath;
    }

    /**
     * Only UserJob objects produced by the iterator have jobPath set, so call this on those.
     */
    public List<LocalJobMetadata> getLocalJobs(){
        return LocalJobManager.getInstance().getLocalJobs(this.jobPath.toString());
    }

    @Nonnull
    @Override
    public Iterator<UserJob> iterator() {
        return new UserJobIterator();
    }

    static class UserJobIterator implements Iterator<UserJob> {
        private final List<Path> jobs;

        /**
         * Files.walk with depth 1 yields the spool directory itself plus its direct children,
         * hence the equals check; any error is logged and leaves the iterator empty.
         */
        UserJobIterator(){
            //convert to list to avoid iterate from Files.walk.
            Path dir = Paths.get(OSUtility.getInstance().getJobPath());
            jobs = new ArrayList<>();
            try(Stream<Path> pathStream = Files.walk(dir, 1)){
                jobs.addAll(pathStream
                        .filter(p -> Files.isDirectory(p)
                                && !p.equals(dir)
                                && !p.getFileName().toString().contains("Processing"))
                        .toList());
            } catch (Exception e) {
                LOGGER.error("Error while iterating user jobs", e);
            }
        }

        @Override
        public boolean hasNext() {
            return !jobs.isEmpty();
        }

        @Override
        public UserJob next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            UserJob job = new UserJob();
            // Consumes the snapshot in walk order; hasNext turns false once every listed directory
            // has been returned.
            Path path = jobs.removeFirst();
            job.jobPath = path;
            job.userName = path.getFileName().toString();
            return job;
        }

        @Override
        public void remove() {
        }
    }
}
