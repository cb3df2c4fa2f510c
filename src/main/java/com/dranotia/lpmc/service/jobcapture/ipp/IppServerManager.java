/*
 * Gives the listener manager one IPP listener per route, created on demand. Each listener shares
 * the authentication listener and print queue manager held here. The constructor clears the old
 * queue configuration through the queue manager, so this runs before any listener built by this
 * class creates queues for its route.
 */
package com.dranotia.lpmc.service.jobcapture.ipp;

import com.dranotia.lpmc.service.jobcapture.AuthenticatingJobsListener;
import com.dranotia.lpmc.service.jobcapture.PrintJobListener;
import com.dranotia.lpmc.service.jobcapture.PrintJobListenerManager;
import com.dranotia.lpmc.service.queuemanagement.IppPrintQueueManager;
import com.dranotia.lpmc.universal.commons.models.configuration.Route;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IppServerManager implements PrintJobListenerManager {
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * getListeners returns this list itself, not a copy, so changes made through it are seen here.
     */
    private final List<PrintJobListener> listeners = new ArrayList<>();
    private final List<Route> routeList;
    private final AuthenticatingJobsListener authenticatingJobsListener;
    private final IppPrintQueueManager ippPrintQueueManager;

    public IppServerManager(final List<Route> routeList, final AuthenticatingJobsListener authenticatingJobsListener,
                            final IppPrintQueueManager ippPrintQueueManager) {
        this.routeList = routeList;
        this.authenticatingJobsListener = authenticatingJobsListener;
        this.ippPrintQueueManager = ippPrintQueueManager;

        // delete old configuration
        this.ippPrintQueueManager.deleteOldConfig();
    }

    @Override
    public List<PrintJobListener> getListeners() {
        return listeners;
    }

    @Override
    public PrintJobListener getPrintJobListener(final Route route) {
        // Each call builds a new listener that has not been started; start() must be called on it
        // before its port opens.
        return new IppListener(route, authenticatingJobsListener, ippPrintQueueManager);
    }

    @Override
    public List<Route> getRouteList() {
        return this.routeList;
    }

    @Override
    public AuthenticatingJobsListener getAuthenticatingJobsListener() {
        return this.authenticatingJobsListener;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }
}
