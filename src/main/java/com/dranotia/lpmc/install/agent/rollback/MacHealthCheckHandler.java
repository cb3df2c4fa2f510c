/*
 * Supplies the macOS launch daemon list from Constants, and the controller that OSCommandFactory
 * returns once per handler, to the checks in HealthCheckHandler. getServiceName returns a fixed
 * daemon label.
 */
package com.dranotia.lpmc.install.agent.rollback;

import com.dranotia.lpmc.install.agent.util.Constants;
import com.dranotia.lpmc.install.agent.util.OSCommandFactory;

import java.util.List;

public class MacHealthCheckHandler implements HealthCheckHandler {

    private final ServiceControl serviceControl = OSCommandFactory.getInstance().getServiceController();

    @Override
    public List<String> getServices() {
        return Constants.MAC_LAUNCH_DAEMONS;
    }

    @Override
    public ServiceControl getServiceControl() {
        return serviceControl;
    }

    @Override
    public String getServiceName() {
        return "com.dranotia.lpmc.universal.service";
    }
}
