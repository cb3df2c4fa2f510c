/*
 * Receives one print job from an accepted socket on the calling thread. start reads a first block
 * of up to BUFFER_SIZE bytes and asks PJLJobParser for the username in it. It derives the file
 * name and path through the PrintJobHandler defaults, writes that block and the rest of the stream
 * to the file, and closes the socket. The file path is recorded and the job queued via processJob
 * only when a username was found; any exception goes to handleException.
 */
package com.dranotia.lpmc.service.jobcapture;

import com.dranotia.lpmc.service.parser.PJLJobParser;
import com.dranotia.lpmc.universal.commons.models.configuration.Route;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Path;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TCPClientHandler implements PrintJobHandler {

  private static final Logger LOGGER = LogManager.getLogger();

  private final Socket clientSocket;

  private final PJLJobParser jobParser;

  private final Route route;
  private final AuthenticatingJobsListener authenticatingJobsListener;

  public TCPClientHandler(
      final Socket socket,
      final PJLJobParser parser,
      final Route route,
      final AuthenticatingJobsListener authenticatingJobsListener) {
    clientSocket = socket;
    jobParser = parser;
    this.route = route;
    this.authenticatingJobsListener = authenticatingJobsListener;
  }

  public void start() {

    LocalJobMetadata metadata = new LocalJobMetadata();

    try (InputStream in = clientSocket.getInputStream()) {
      String jobId = UUID.randomUUID().toString();
      String fileName = null;
      String jobPath = null;

      byte[] buffer = new byte[BUFFER_SIZE];

      // A single read may return fewer bytes than the buffer holds, and the username is looked for
      // only in this first chunk.
      int bytes = in.read(buffer, 0, buffer.length);

      if ((bytes != -1) && (metadata.UserName == null)) {
        metadata.UserName = jobParser.getUsername(buffer);

        if (metadata.UserName != null) {
          fileName = generateFilename(metadata.UserName, jobId);
          jobPath = makePath(metadata.UserName, fileName);
        }
      }

      // The first chunk is written before the loop reads more, so the file holds the stream from
      // its first byte.
      try (FileOutputStream fos = new FileOutputStream(jobPath)) {
        while (bytes != -1) {
          fos.write(buffer, 0, bytes);
          bytes = in.read(buffer, 0, buffer.length);
        }
      }
      clientSocket.close();

      if (metadata.UserName != null) {
        metadata.FilePath = Path.of(jobPath);
        processJob(metadata, fileName, jobPath);
      }
    } catch (Exception e) {
      handleException(e, metadata);
    }
  }

  @Override
  public Route getRoute() {
    return route;
  }

  @Override
  public AuthenticatingJobsListener getAuthenticatingJobsListener() {
    return authenticatingJobsListener;
  }

  @Override
  public Logger getLogger() {
    return LOGGER;
  }
}
