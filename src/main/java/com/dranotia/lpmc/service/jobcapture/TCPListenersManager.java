/*
 * Spring component that supplies the TCP listener setup, registered only when no IppServerManager
 * bean exists. It gives PrintJobListenerManager's startListeners and stopListeners one TCPListener
 * per route, all sharing the injected AuthenticatingJobsListener.
 */
package com.dranotia.lpmc.service.jobcapture;

import com.dranotia.lpmc.service.jobcapture.ipp.IppServerManager;
import com.dranotia.lpmc.universal.commons.models.configuration.Route;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnMissingBean(IppServerManager.class)
public class TCPListenersManager implements PrintJobListenerManager {
  private static final Logger LOGGER = LogManager.getLogger();

  /**
   * Filled by startListeners and emptied by stopListeners; a non-empty list marks the listeners as
   * started, so a second startListeners call does nothing.
   */
  private final List<PrintJobListener> listeners = new ArrayList<>();

  private final List<Route> routeList;

  private final AuthenticatingJobsListener authenticatingJobsListener;

  public TCPListenersManager(
      final List<Route> routeList,
      final AuthenticatingJobsListener authenticatingJobsListener) {
    this.routeList = routeList;
    this.authenticatingJobsListener = authenticatingJobsListener;
  }

  @NotNull
  @Override
  public PrintJobListener getPrintJobListener(final Route route) {
    // Builds a new listener on each call; the caller starts it and keeps it in listeners.
    return new TCPListener(route, authenticatingJobsListener);
  }

  @Override
  public List<PrintJobListener> getListeners() {
    return listeners;
  }

  @Override
  public List<Route> getRouteList() {
    return routeList;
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
