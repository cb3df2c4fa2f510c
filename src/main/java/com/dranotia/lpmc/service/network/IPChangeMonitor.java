package com.dranotia.lpmc.service.network;

import com.dranotia.lpmc.event.ServiceStartEvent;
import com.dranotia.lpmc.event.processor.IPChangeProcessor;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.network.utility.NetUtils;

import java.time.LocalDateTime;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

/**
 * Monitors IP address changes for the LPMC service and handles IP change events.
 * <p>
 * This component periodically checks the system's IP address and triggers appropriate
 * event handlers when changes are detected.
 */
@Component
@Profile("Hybrid")
public class IPChangeMonitor implements Runnable {
    private final Logger logger = LogManager.getLogger();

    /**
     * Stays null until a lookup returns an address. While it is null, the first non-null address
     * raises a ServiceStartEvent.
     */
    private String currentIP = null;
    private final long intervalInSeconds;
    private final IPChangeProcessor ipChangeProcessor;
    private Thread worker;

    /**
     * Constructs a new IPChangeMonitor with the specified configuration and event processor.
     *
     * @param configuration     The LPMC configuration containing schedule settings
     * @param ipChangeProcessor The processor that handles IP change events
     */
    public IPChangeMonitor(final LpmcConfiguration configuration, final IPChangeProcessor ipChangeProcessor) {
        // Read once; later configuration changes do not affect a running monitor.
        this.intervalInSeconds = configuration.getScheduleSettings().getIpChangeMonitorIntervalInSeconds();
        this.ipChangeProcessor = ipChangeProcessor;
    }

    /**
     * Starts the IP change monitoring thread.
     * <p>
     * Initializes the current IP address and begins the monitoring process.
     */
    public void start() {
        try {
            // If this lookup fails, currentIP stays null and the first successful check in run()
            // raises a ServiceStartEvent. If it succeeds, the starting address raises no event.
            currentIP = NetUtils.getInstance().getLocalIpAddress();
        } catch (Exception e) {
            logger.error("Error during IP change monitor startup due to {}", e.getMessage());
        }
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Stops the IP change monitoring thread.
     * <p>
     * Interrupts the monitoring thread.
     */
    public void stop() {
        try {
            worker.interrupt();
        } catch (Exception e) {
            logger.info("IPChangeMonitor stopped");
        }
    }

    /**
     * Main monitoring loop that periodically checks for IP changes.
     * <p>
     * Continues running until the thread is interrupted, sleeping between checks
     * according to the configured interval.
     */
    @Override
    public void run() {
        logger.info("IPChangeMonitor started.");
        // The loop ends when the worker's interrupt flag is set. sleep() restores that flag after
        // an interrupt, so an interrupt during the wait also ends the loop.
        while (!worker.isInterrupted()) {
            try {
                // Errors are logged and the loop continues, so one failed lookup does not end
                // monitoring.
                refreshIPAddress();
            } catch (Exception e) {
                logger.error("Exception in IPChangeMonitor due to {}", e.getMessage());
                logger.debug(Arrays.toString(e.getStackTrace()));
            }

            sleep();
        }
    }

    /**
     * Checks for changes in the system's IP address.
     * <p>
     * If a change is detected, updates the current IP address and triggers
     * a service start event through the event processor.
     */
    void refreshIPAddress() {
       logger.debug("IPChangeMonitor checking for new IP address - Started");
       String refreshIP = NetUtils.getInstance().getLocalIpAddress();

        // A null lookup result changes nothing and the previous address is kept. When this branch
        // is not taken and refreshIP is non-null, currentIP is already non-null.
        if ( currentIP == null && refreshIP != null) {
            currentIP = refreshIP;
            logger.info("New selected ipaddress: {}", refreshIP);
            ipChangeProcessor.processEvent(new ServiceStartEvent());
        } else if (refreshIP != null && !currentIP.equalsIgnoreCase(refreshIP)) {
            logger.info("Updating ipaddress to: {}", refreshIP);
            currentIP = refreshIP;
            ipChangeProcessor.processEvent(new ServiceStartEvent());

        }
        logger.debug("IPChangeMonitor checking for new IP address - Finished. Next refresh at {}", LocalDateTime.now().plusSeconds(intervalInSeconds));
    }

    /**
     * Sleeps for the configured interval between IP checks.
     * <p>
     * Handles interruption by restoring the interrupted status and logging the error.
     */
    private void sleep() {
        try {
            // The interval is in seconds; for example, 30 becomes 30000 ms.
            Thread.sleep(intervalInSeconds * 1000);
        } catch(InterruptedException e) {
            // Restore interrupted state...
            Thread.currentThread().interrupt();
            logger.error("Interrupted Exception: ", e);
        }
    }
}
