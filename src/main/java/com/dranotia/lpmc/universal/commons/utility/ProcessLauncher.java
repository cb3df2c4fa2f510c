package com.dranotia.lpmc.universal.commons.utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Launches a process on OS.
 */
public class ProcessLauncher implements Runnable {
  protected Thread worker;
  private Process process;
  private boolean stopRequested;
  private String[] cmdWithParam;
  /**
   * Timeout in seconds. 0 means run returns right after launching, without waiting for the
   * process.
   */
  int processWaitTimeout = 0;
  private final Runtime runtime;
  private File workingDir;

  private final Logger logger = LoggerFactory.getLogger(ProcessLauncher.class);

  public ProcessLauncher(Runtime runtime) {
    this.runtime = runtime;
  }

  /**
   * Set the command that has to be executed, along with the command parameters
   * @param cmdwithParam
   */
  public void setCommandWithParams(String[] cmdwithParam) {
    this.cmdWithParam = cmdwithParam;
  }

  /**
   * Starts a thread that starts the process.
   */
  public void start() {
    synchronized (this) {
      stopRequested = false;
    }
    worker = new Thread(this);
    worker.start();
  }

  /**
   * Starts a thread that starts the process with timeout in seconds.
   */
  public void start(int timeout) {
    // The timeout and directory fields keep their values, so a later start() reuses them. Set them
    // before the worker thread starts, because run reads them there.
    processWaitTimeout = timeout;
    this.start();
  }

  public void start(File dir) {
    workingDir = dir;
    this.start();
  }

  /**
   * Stops the process, if not already stopped.
   */
  public synchronized void stop() {
    stopRequested = true;
    if (process != null && process.isAlive()) {
      // destroy does not wait for the process to exit.
      process.destroy();
    }
  }

  /**
   * Start the process and wait for the process to complete.
   */
  @Override
  public void run() {
    try {
      if (cmdWithParam != null) {
        if (workingDir != null) {
          process = this.runtime.exec(cmdWithParam, null, workingDir);
        } else {
          process = this.runtime.exec(cmdWithParam);
        }
        synchronized (this) {
          if (stopRequested) {
            process.destroy();
          }
        }
        if (processWaitTimeout > 0) {
          if (!process.waitFor(processWaitTimeout, TimeUnit.SECONDS)) {
            logger.info("Process {} timed out.", cmdWithParam[0]);
            // After a timeout the process is destroyed. No exit code is read.
            process.destroy();
          }
        }
        logger.info("Finished Launching the process");
      } else {
        logger.error("Unable to execute Process with no command set");
      }
    } catch (IOException e) {
      logger.error("Failed to Launch Process." + cmdWithParam[0], e);
    } catch (InterruptedException ie) {
      // Restores the interrupt flag so code further up the thread can still see it.
      Thread.currentThread().interrupt();
      logger.error("Process Wait Exception for: " + cmdWithParam[0], ie);
    }
  }

  /**
   * Waits for the launcher thread to finish.
   */
  public void waitForThreadToFinish() {
    try {
      // start must have been called first, or worker is null.
      worker.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      logger.error("Thread interrupted", e);
    }
  }

  /**
   * Returns the input stream - This gets the messages from the process
   */
  protected InputStream getProcessInputStream() {
    // Only valid after run has executed the command. Before that, process is null.
    return process.getInputStream();
  }

  /**
   * Returns the Error stream
   */
  protected InputStream getProcessErrorStream() {
    return process.getErrorStream();
  }
}
