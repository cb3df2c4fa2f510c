package com.dranotia.lpmc.update.systray;

import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.util.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Concrete implementation of {@link SysTrayMonitor} for Windows systems.
 *
 * <p><b>Singleton:</b> Use {@link #getInstance()} to access the instance.</p>
 *
 * <p>Periodically launches the system tray application on Windows using a background thread.</p>
 *
 * <p><b>Thread Safety:</b> Monitoring runs in a single background thread and is managed internally.</p>
 */
public final class WindowsSysTrayMonitor implements SysTrayMonitor, Runnable {

  /**
   * Logger for this class.
   */
  private final Logger logger = LoggerFactory.getLogger(WindowsSysTrayMonitor.class);

  /**
   * Background thread that performs the periodic monitoring tasks.
   */
  private Thread worker;

  /**
   * Singleton instance of {@code WindowsSysTrayMonitor}.
   */
  private static final WindowsSysTrayMonitor INSTANCE = new WindowsSysTrayMonitor();

  /**
   * Private so that INSTANCE is the only object of this class and every caller shares it.
   */
  private WindowsSysTrayMonitor() {
  }

  /**
   * Returns the singleton instance of {@code WindowsSysTrayMonitor}.
   *
   * @return the singleton instance
   */
  public static WindowsSysTrayMonitor getInstance() {
    return INSTANCE;
  }

  /**
   * Starts the system tray monitor on a new background thread.
   *
   * <p><b>Thread Safety:</b> A new monitoring thread is created each time this method is called.</p>
   */
  @Override
  public void start() {
    // run() polls the interrupt flag of this field, so stop() must interrupt the thread stored
    // here by the most recent start().
    worker = new Thread(this);
    worker.setName("WindowsSysTrayMonitor");
    worker.start();
  }

  /**
   * Stops the system tray monitor by interrupting the monitoring thread.
   */
  @Override
  public void stop() {
    try {
      // The interrupt wakes the worker from sleep() or waitFor(). Both handlers re-set the flag,
      // so the loop condition in run() sees it and ends.
      worker.interrupt();
    } catch (Exception e) {
      logger.info("WindowsSysTrayMonitor stopped");
    }
  }


  /**
   * Launches the system tray process on Windows.
   *
   * <p>This method constructs a command to execute the LPMC app launcher with the "systraymonitor" parameter.</p>
   *
   * <p><b>Thread Safety:</b> Can be safely called from the monitoring thread.</p>
   */
  @Override
  public void launchSysTray() {

    // Debug log for monitoring system tray
    logger.debug("monitoring systray");

    // Name of the LPMC app launcher, resolved from the working directory
    String winLauncher = "lpmc-app-launcher-win.exe";

    // Command to execute the launcher with the necessary arguments
    String[] command = {"cmd.exe", "/c", winLauncher, "non-sudo", "systraymonitor"};

    // Execute the command
    execute(command);
  }

  /**
   * Retrieves the directory of the LPMC UI launcher on Windows.
   *
   * <p><b>Thread Safety:</b> This method is safe to call from multiple threads.</p>
   *
   * @return the path to the launcher
   */
  private String getUILauncherLocation() {
    // Retrieve the binary location of the LPMC UI launcher
    String winLauncher = OSUtility.getInstance().getBinaryLocation();

    // Return the path with appropriate OS-specific formatting with replace / to \
    return winLauncher.replace("/", "\\");
  }

  /**
   * Executes a system command.
   *
   * <p>This method runs the provided command in a new process and redirects error streams to standard output.
   * It logs the output of the process and waits for its completion.</p>
   *
   * <p><b>Thread Safety:</b> This method is safe to call from any thread, but should not be called concurrently
   * from multiple threads for the same command.</p>
   *
   * @param command the command to execute
   */
  private void execute(final String[] command) {

    // The command names the launcher without a path, so the working directory set below decides
    // which executable cmd.exe finds.
    ProcessBuilder processBuilder = new ProcessBuilder();

    // Set the command for the process
    processBuilder.command(command);

    // Set the working directory for the process
    File parentDir = new File(getUILauncherLocation());
    // The binary location with "/" turned into "\", e.g. "C:/x/bin" becomes "C:\x\bin".
    processBuilder.directory(parentDir);

    // Redirect error stream to the standard output stream
    processBuilder.redirectErrorStream(Boolean.TRUE);

    try {
      // Start the process
      Process process = processBuilder.start();

      // stderr is merged into stdout above, so draining this single stream keeps the child from
      // blocking on a full output pipe.
      BufferedReader stdoutReader = new BufferedReader(
          new InputStreamReader(process.getInputStream()));

      // Log output from the process
      String line;
      // Returns null only when the child closes its output, normally when it exits, so this loop
      // can block for as long as the launcher runs.
      while ((line = stdoutReader.readLine()) != null) {
        logger.debug("systray:{}", line); // Log each line of output
      }
      stdoutReader.close();

      // Wait for the process to complete with a 1-minute timeout
      boolean success = process.waitFor(1, TimeUnit.MINUTES);
      // False means the process had not exited within one minute. The exit code is not read, so a
      // launcher that exits with an error still logs true.
      logger.info("System tray monitor execution success: {}", success);

    } catch (IOException e) {
      logger.error("Failed to execute command. {}", e.getLocalizedMessage()); // Log IO exceptions
    } catch (InterruptedException e) {
      // Preserve interrupt status and log the interruption
      Thread.currentThread().interrupt();
      logger.error("Interrupted Exception while executing command: {}", e.getMessage()); // Log InterruptedException
    } catch (Exception e) {
      logger.error("Exception while executing command: {}", e.getMessage()); // Log general exceptions
    }
  }

  /**
   * Main loop for the monitoring thread.
   *
   * <p>This method periodically invokes the system tray launch process until the thread is interrupted.</p>
   *
   * <p><b>Thread Safety:</b> The run method is designed to be executed in a single background thread,
   * and should not be called directly by users.</p>
   */
  @Override
  public void run() {
    logger.info("WindowsSysTrayMonitor started.");
    // The first launch waits one full interval, which is 120 seconds with the current constant.
    sleep();
    // The loop ends only once the flag is set. An interrupt caught inside sleep() or execute() is
    // restored there, so it still reaches this check.
    while (!worker.isInterrupted()) {
      try {
        // Launch the system tray
        launchSysTray();
      } catch (Exception e) {
        // Log any exceptions that occur during monitoring
        logger.error("Exception in WindowsSysTrayMonitor due to {}", e.getMessage());
      }
      // Sleep to wait for the next monitoring cycle
      sleep();
    }
  }

  /**
   * Sleeps for the specified monitoring interval.
   *
   * <p>This method is used to pause the monitoring thread between iterations to avoid excessive
   * polling of the system tray application.</p>
   *
   * <p><b>Thread Safety:</b> This method can be safely called by the monitoring thread.</p>
   */
  private void sleep() {
    // 120 seconds times 1000 gives 120000 ms between launches.
    try {
      // Sleep for the specified interval between system tray launches
      Thread.sleep(Constants.SYSTEM_TRAY_MONITOR_INTERVAL_IN_SECONDS * 1000);
    } catch (InterruptedException e) {
      // Preserve interrupt status and log the interruption
      Thread.currentThread().interrupt();
      logger.error("Interrupted Exception: ", e); // Log InterruptedException
    }
  }
}
