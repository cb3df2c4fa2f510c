package com.dranotia.lpmc.update.userapp;

import com.dranotia.lpmc.universal.commons.network.userapp.CommonsUniversalUI;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class responsible for managing notification across different platforms.
 */
public class NotificationUtil {

  /**
   * Singleton instance of the {@code NotificationUtil}.
   */
  private static NotificationUtil instance;

  /**
   * Base command prefix for showing a notification.
   */
  private static final String BASE_CMD = "-t 8 -mc ";

  /**
   * Command for not updated notification.
   */
  private static final String NO_UPDATE_NOTIFICATION_CMD = "no_update_available";

  /**
   * Command for update failed notification.
   */
  private static final String ROLLBACK_NOTIFICATION_CMD = "update_error_rollback_message";

  /**
   * Command for update successful notification.
   */
  private static final String ONLINE_NOTIFICATION_CMD = "update_complete";

  /**
   * Command for update available ASAP installation notification.
   */
  private static final String UPDATE_AVAILABLE_ASAP_NOTIF_CMD = "install_now_or_later_msg";

  /**
   * Logger instance for logging messages and events in this class.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(NotificationUtil.class);

  /**
   * Created on the first call and reused after that.
   */
  public static NotificationUtil getInstance() {
    if (instance == null) {
      instance = new NotificationUtil();
    }
    return instance;
  }

  /**
   * Display update notification.
   *
   * @param user logged-in user.
   */
  public void showOnlineNotification(final String user) {
    showNotification(ONLINE_NOTIFICATION_CMD, user);
  }

  /**
   * Display rollback notification.
   *
   * @param user logged-in user.
   */
  public void showRollbackNotification(final String user) {
    showNotification(ROLLBACK_NOTIFICATION_CMD, user);
  }

  /**
   * Display no update notification.
   *
   * @param user logged-in user.
   */
  public void showNoUpdateNotification(final String user) {
    showNotification(NO_UPDATE_NOTIFICATION_CMD, user);
  }

  /**
   * Display update ASAP notification.
   *
   * @param user logged-in user.
   */
  public void showUpdateAvailableASAPNotification(final String user) {
    showNotification(UPDATE_AVAILABLE_ASAP_NOTIF_CMD, user);
  }

  /**
   * Display notification.
   *
   * @param user logged-in user.
   */
  private void showNotification(final String cmd, final String user) {

    try {
      // A null user means no specific session, so the notification goes to every local user
      // instead.
      if (user != null) {
        executeNotificationCommand(cmd, user);
      } else {
        // no local user - log and exit
        if (OSUtility.getInstance().getLocalUsers().isEmpty()) {
          LOGGER.info("No local user found skipping no update prompt.");
        } else {
          // no logged-in user - go to every user
          OSUtility.getInstance().getLocalUsers().keySet().forEach(localUser -> {
            // A failure for one user is logged and the remaining users are still notified.
            try {
              executeNotificationCommand(cmd, localUser);
            } catch (IOException e) {
              LOGGER.error("Error executing notification command for user {}: {}", localUser, e.getMessage());
            }
          });
        }
      }
    } catch (IOException e) {
      // Only the single-user path reaches this handler, because per-user failures are caught
      // inside the loop.
      LOGGER.error(e.getMessage());
    } finally {
      // reset flag for manual update installation
      OSUtility.getInstance().setManualUpdate(false);
    }
  }

  /**
   * Executes notification command.
   *
   * @param cmd notification command string.
   * @param user logged-in user.
   * @throws IOException error occurred.
   */
  private void executeNotificationCommand(final String cmd, final String user) throws IOException {
    // The UI argument becomes, e.g., "-t 8 -mc update_complete".
    LOGGER.debug("Showing notification: {} for user: {}", cmd, user);
    // launch application on user session
    String[] launchCmd = CommonsUniversalUI.getLaunchCommand(user, BASE_CMD + cmd);
    CommonsUniversalUI.launch(launchCmd);
  }

}
