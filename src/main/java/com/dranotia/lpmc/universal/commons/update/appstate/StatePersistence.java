package com.dranotia.lpmc.universal.commons.update.appstate;

import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lazily created singleton owning the single in-memory ApplicationState and its update_state file.
 */
public class StatePersistence {

  private final Logger logger = LoggerFactory.getLogger(StatePersistence.class);
  private final String appStateFile;
  private static StatePersistence instance = null;

  // The current state of the app, only set by the StatePersistence singleton
  private ApplicationState appState;

  private StatePersistence() {
    // Defaults used until loadState reads a file: INVALID state with both versions "0".
    appState = new ApplicationState();
    appState.currentState = ApplicationState.State.INVALID;
    appState.newVersion = "0";
    appState.oldVersion = "0";
    appStateFile = OSUtility.getInstance().getUpdaterLocation() + "/" + "update_state";
  }

  /**
   * Get the singleton instance of StatePersistence
   * @return the singleton instance of StatePersistence
   */
  public static StatePersistence getInstance() {
    if (instance == null) {
      instance = new StatePersistence();
    }
    return instance;
  }

  /**
   * Get the current state of the app
   * @return the current state of the app
   */
  public ApplicationState.State getState() {
    return appState.currentState;
  }

  /**
   * Load the application state from the state file
   * @return the application state
   */
  public ApplicationState loadState() {
    // On a missing or unreadable file the previous in-memory state is kept and returned.
    try (
            FileInputStream fileIn = new FileInputStream(appStateFile);
            ObjectInputStream objIn = new ObjectInputStream(fileIn)
    ) {
      appState = (ApplicationState) objIn.readObject();
    } catch (FileNotFoundException fne) {
      logger.info("No AppState File Found");
    } catch (IOException | ClassNotFoundException e) {
      logger.error("Failed to deserialize AppState",e);
    }
    return appState;
  }

  /**
   * Set and save the application state
   * @param state the state to set
   */
  public void saveState(ApplicationState.State state) {
    // Mutates the shared in-memory state first, so it changes even if the write below fails.
    appState.currentState = state;
    saveState(appState);
  }

  /**
   * Save the given application state
   * @param state the state to save
   */
  public void saveState( ApplicationState state) {
    // Overwrites the file with the full object each time; a write failure is only logged.
    try (   FileOutputStream stream = new FileOutputStream(appStateFile);
            ObjectOutputStream outStream = new ObjectOutputStream(stream)
    ) {
      outStream.writeObject(state);
    } catch (IOException e) {
      logger.error("Failed to serialize AppState",e);
    }
  }
}
