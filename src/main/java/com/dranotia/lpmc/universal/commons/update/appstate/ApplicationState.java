/*
 * Serializable record of an update run: current state, old and new versions, install type, package
 * and log paths, package links and job id. StatePersistence writes it to the update_state file and
 * reads it back, starting from INVALID with both versions "0" until a file is loaded.
 */
package com.dranotia.lpmc.universal.commons.update.appstate;

import java.io.Serializable;

public class ApplicationState implements Serializable {

  /**
   * Changing this makes saved state files fail to deserialize, and StatePersistence then keeps its
   * current state.
   */
  private static final long serialVersionUID = 159753L;

  public enum State {
    @SuppressWarnings("java:S115")
    UPDATED_STARTUP,
    @SuppressWarnings("java:S115")
    POLLING,
    @SuppressWarnings("java:S115")
    DOWNLOADING,
    @SuppressWarnings("java:S115")
    INSTALL_AGENT_STARTUP,
    @SuppressWarnings("java:S115")
    INSTALLING,
    @SuppressWarnings("java:S115")
    INSTALL_SUCCESS,
    @SuppressWarnings("java:S115")
    INSTALL_ERROR,
    @SuppressWarnings("java:S115")
    INSTALL_TIMEOUT,
    @SuppressWarnings("java:S115")
    ROLLING_BACK,
    @SuppressWarnings("java:S115")
    ROLLBACK_STARTUP,
    @SuppressWarnings("java:S115")
    INVALID
  }

  public enum  InstallType {
    @SuppressWarnings("java:S115")
    STANDALONE,
    @SuppressWarnings("java:S115")
    COMBINED
  }

  public State currentState;
  public String oldVersion;
  public String newVersion;
  public InstallType installType;
  public String installLogPath;
  public String installPackagePath;
  public String oldInstallPackagePath;
  public String requestedPackageFileLink;
  public String currentPackageFileLink;
  public String updateJobId;

}
