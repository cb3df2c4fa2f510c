/*
 * Lifecycle contract for a job listener: start, stop, and its worker thread.
 */
package com.dranotia.lpmc.service.jobcapture;

public interface PrintJobListener {
  void start();

  void stop();

  Thread getWorker();
}
