/*
 * Shared defaults for handlers that turn a received job into a queued ticket. generateFilename
 * fills the route's JobFormat template, and makePath builds and creates the destination directory
 * under the OS job path. processJob wraps the metadata in a JobTicket, queues it with
 * LocalJobManager and restarts the authenticating-jobs listener if its worker is not running.
 * Implementations supply only the route, that listener and a logger.
 */
package com.dranotia.lpmc.service.jobcapture;

import com.dranotia.lpmc.job.LocalJobManager;
import com.dranotia.lpmc.service.userapp.UniversalUI;
import com.dranotia.lpmc.universal.commons.models.configuration.Route;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.Logger;

public interface PrintJobHandler {

  /**
   * Read buffer size in bytes, used by handlers that copy the incoming stream.
   */
  int BUFFER_SIZE = 16384;

  default JobTicket getJobTicket(
      final LocalJobMetadata metadata, final String fileName, final String jobPath) {
    JobTicket ticket = new JobTicket();
    // Each ticket gets a fresh random id, separate from the id passed to generateFilename.
    ticket.Id = UUID.randomUUID().toString();
    ticket.LocalJobName = fileName;
    ticket.JobPath = jobPath;
    ticket.Route = getRoute();
    ticket.Metadata = metadata;
    return ticket;
  }

  default String generateFilename(String username, String id) {

    String prnFilename = getRoute().JobFormat;

    Date currentDate = new Date();
    String dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh-mm-ss." + "SSS").format(currentDate);

    // A null JobFormat is returned as is; otherwise every %d becomes the timestamp plus id, %i the
    // epoch milliseconds and %u the username, so "%u_%i.prn" for user1 at 1000 ms gives
    // user1_1000.prn.
    if (prnFilename != null) {
      String unique = dateFormat + "-" + id;
      prnFilename = prnFilename.replace("%d", unique);
      prnFilename = prnFilename.replace("%i", Long.toString(currentDate.getTime()));
      prnFilename = prnFilename.replace("%u", username);
    }
    return prnFilename;
  }

  default String makePath(String partialPath, String fileName) {
    String path = OSUtility.getInstance().getJobPath();
    Path basePath = Paths.get(path + "/").toAbsolutePath().normalize();

    path += "/" + partialPath + "/";

    path += getRoute().Destination.DestinationType.getName() + "/pre/";
    Path parentPath = Paths.get(path).toAbsolutePath().normalize();
    Path filePath = Paths.get(path + fileName).toAbsolutePath().normalize();
    // Rejects a partialPath that normalizes outside the job root, such as "../x", and a fileName
    // holding separators or "..", since its normalized parent then differs from the pre directory.
    if (!parentPath.startsWith(basePath) || !parentPath.equals(filePath.getParent())) {
      throw new IllegalArgumentException("Invalid job path");
    }
    File parent = new File(path);
    if (!parent.exists()) {
      parent.mkdirs();
    }
    // The returned string keeps the unnormalized form <jobPath>/<partialPath>/<destination
    // type>/pre/<fileName>.
    path += fileName;
    return path;
  }

  default void processJob(LocalJobMetadata metadata, String fileName, String jobPath) {
    JobTicket ticket = getJobTicket(metadata, fileName, jobPath);
    getLogger().info("Adding to activejob: {}", fileName);
    getLogger().debug("Active Job Count: {}", LocalJobManager.getInstance().getActiveJobCount());
    LocalJobManager.getInstance().addAuthenticatingJob(ticket);
    // The listener is started again when it has no worker, the worker has ended, or the worker's
    // interrupt flag is set.
    if (getAuthenticatingJobsListener().getWorker() == null
        || !getAuthenticatingJobsListener().getWorker().isAlive()
        || getAuthenticatingJobsListener().getWorker().isInterrupted()) {
      this.getAuthenticatingJobsListener().start();
    }
  }

  default void handleException(Exception e, LocalJobMetadata metadata) {
    getLogger().error("Exception encountered:", e);
    if (metadata.UserName != null) {
      UniversalUI.showJobCancelled(metadata.UserName);
    }
  }

  Route getRoute();

  AuthenticatingJobsListener getAuthenticatingJobsListener();

  Logger getLogger();
}
