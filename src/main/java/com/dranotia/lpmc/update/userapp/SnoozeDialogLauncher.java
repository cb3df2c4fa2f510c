package com.dranotia.lpmc.update.userapp;

import com.dranotia.lpmc.universal.commons.network.userapp.AbstractUILauncher;
import com.dranotia.lpmc.universal.commons.utility.Constants;
import com.dranotia.lpmc.update.processor.UpdateClientJobProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SnoozeDialogLauncher class is responsible for launching and managing the snooze dialog
 * interaction in the update process. It extends the {@link AbstractUILauncher} class
 * to reuse common UI handling logic while providing customized functionality for snooze dialogs.
 */
public class SnoozeDialogLauncher extends AbstractUILauncher {

  /**
   * instance of the actual class to be used for logging purpose.
   */
  private final Logger logger = LoggerFactory.getLogger(SnoozeDialogLauncher.class);

  /**
   * username to be used to launch UI in user session
   */
  private String username;

  /**
   * listener for reading and handling the response.
   */
  private UpdateClientJobProcessor listener;

  /**
   * Constructor for SnoozeDialogLauncher.
   * @param runtime Runtime instance for managing the process.
   */
  public SnoozeDialogLauncher(final Runtime runtime) {

    super(runtime);
  }
  /**
   * Stores the username for the UI to be launched and starts the launcher thread.
   * @param username in session
   */
  public void start(final String username) {
    // Assigned before super.start() so the value is already set when that call begins.
    this.username = username;
    super.start();
  }

  /**
   * Register listener for reading and handling the response.
   * @param updateHandler Listener for reading and handling the response.
   */
  public synchronized void registerListener(final UpdateClientJobProcessor updateHandler) {
    this.listener = updateHandler;
  }

  /**
   * This method returns username to be used for UI launcher
   * @return username
   */
  protected String getUsername() {
    return username;
  }

  /**
   * This method appends the required arguments to be passed while launching the UI.
   * @return String[] of arguments
   */
  protected String[] getCommandArguments() {
    // The task code is formatted as one array element, "-t <code>", rather than as two separate
    // arguments.
    return new String[] {String.format("-t %d", getTaskCode())};
  }

  @Override
  protected int getTaskCode() {
    return Constants.UICommandCode.SHOW_SNOOZE_DIALOG.getValue();
  }

  /**
   * Handle the response from the UI
   * @param stdLine is the output
   * @return true if ui process is handled else return false
   */
  protected boolean handleStdInResponse(final String stdLine) {
    logger.debug("snoozeDialog response: {}", stdLine);
    boolean handled = false;
    // lastIndexOf takes the last marker, and everything from there on is passed on with the prefix
    // kept, e.g. "x response:snooze" gives "response:snooze".
    int index = stdLine.lastIndexOf("response:");
    if (index >= 0) {
      // registerListener must have been called before a response line arrives.
      listener.setSnoozeDialogResponse(stdLine.substring(index), username);
      handled = true;
    } else if (stdLine.equals("LPMCUI::ClosingApp")) {
      handled = true;
    }
    return handled;
  }

  /**
   * Handle the error response from the UI
   * @param stdErrLine is the output
   * @return true if ui process is handled else return false
   */
  protected boolean handleStdErrResponse(final String stdErrLine) {
    // Lines on stderr are never treated as handled.
    return false;
  }

}
