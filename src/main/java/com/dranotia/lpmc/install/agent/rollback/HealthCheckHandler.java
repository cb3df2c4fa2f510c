/*
 * Polls each listed service through the supplied ServiceControl and either starts the ones that
 * are not running or reports whether all of them are running. Implementations provide only the
 * service list, the controller and a fixed name.
 */
package com.dranotia.lpmc.install.agent.rollback;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface HealthCheckHandler {

    Logger LOGGER = LoggerFactory.getLogger(HealthCheckHandler.class);

    List<String> getServices();

    ServiceControl getServiceControl();

    default void checkAndRestartServices() {
        for (String service : getServices()) {
            String serviceState = getServiceControl().getState(service);
            LOGGER.info("{} : {}", service, serviceState);
            if (serviceState != null && !serviceState.equals(ServiceStatus.SERVICE_RUNNING)) {
                getServiceControl().start(service);
            }
        }
    }

    /**
     * A null state counts as started, and the loop stops at the first non-null state that is not
     * SERVICE_RUNNING. An empty service list returns true.
     */
    default boolean allServicesStarted() {
        boolean started = true;
        for (String service : getServices()) {
            String state = getServiceControl().getState(service);
            if (state != null && !state.equals(ServiceStatus.SERVICE_RUNNING)) {
                started = false;
                break;
            }
        }
        return started;
    }

    String getServiceName();
}
