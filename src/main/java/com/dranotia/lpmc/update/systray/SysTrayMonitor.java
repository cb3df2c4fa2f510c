package com.dranotia.lpmc.update.systray;

/**
 * Defines the behavior for monitoring and managing the system tray functionality.
 *
 * <p>Implementing classes are expected to provide methods to start, stop, and launch
 * the system tray monitoring process. This interface is designed to be simple, focusing
 * on core lifecycle operations.</p>
 */
public interface SysTrayMonitor {

  /**
   * Starts the system tray monitor.
   */
  void start();

  /**
   * Stops the system tray monitor.
   */
  void stop();

  /**
   * Launches the system tray application.
   */
  void launchSysTray();
}
