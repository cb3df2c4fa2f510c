package com.dranotia.lpmc.service.jobcapture;

import com.dranotia.lpmc.universal.commons.models.configuration.Route;

import java.util.List;

import org.apache.logging.log4j.Logger;

public interface PrintJobListenerManager {
  /**
   * Running means the listeners list is non-empty. With a null route list, nothing starts. An
   * exception partway is only logged and keeps the listeners already added.
   */
  default void startListeners() {
    try {
      if (!isStarted() && getRouteList() != null) {
        getAuthenticatingJobsListener().start();

        for (Route route : getRouteList()) {
          PrintJobListener listener = getPrintJobListener(route);
          listener.start();
          getListeners().add(listener);
        }
      }
    } catch (Exception e) {
      getLogger().error("startListeners:: Exception ", e);
    }
  }

  /**
   * Route listeners stop before the authenticating listener. Clearing the list lets startListeners
   * run again.
   */
  default void stopListeners() {
    for (PrintJobListener listener : getListeners()) {
      listener.stop();
    }
    getListeners().clear();
    getAuthenticatingJobsListener().stop();
  }

  private boolean isStarted() {
    return !getListeners().isEmpty();
  }

  /**
   * Get the job listeners running in the service.
   *
   * @return list of print job listeners
   */
  List<PrintJobListener> getListeners();

  /**
   * Get the job listener for a route.
   *
   * @param route route the listener receives jobs on.
   * @return instance of the specific listener
   */
  PrintJobListener getPrintJobListener(Route route);

  /**
   * Get the list of routes to start job listeners for.
   *
   * @return list of routes
   */
  List<Route> getRouteList();

  AuthenticatingJobsListener getAuthenticatingJobsListener();

  Logger getLogger();
}
