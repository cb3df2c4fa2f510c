/*
 * Parses a GET_CONFIG job response into a Configuration, applies it locally and acknowledges the
 * job. processResponse sets the polling interval from the call-home frequency. It calls
 * handleResponse only when the response carries an offline print config or a print assignment,
 * then sends a SUCCESS acknowledgement for the configuration id. handleResponse compares the
 * cloud's offline-print flag with the locally persisted one, saves the configuration through
 * persistPrinterConfig, and relaunches the system tray when needed. State is shared through the
 * PrinterAppDataPersistence and OSUtility singletons.
 */
package com.dranotia.lpmc.update.processor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpmc.universal.commons.network.exception.ServerOfflineException;
import com.dranotia.lpmc.universal.commons.printer.PrinterAppData;
import com.dranotia.lpmc.universal.commons.printer.PrinterAppDataPersistence;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.update.command.ApplicationTokenCommand;
import com.dranotia.lpmc.update.command.UpdateJobStatusCommand;
import com.dranotia.mse.lpm.domain.api.v1.client.JobStatusMessage;
import com.dranotia.mse.lpm.domain.api.v1.client.JobType;
import com.dranotia.mse.lpm.domain.api.v3.client.Configuration;
import com.dranotia.mse.lpm.domain.api.v3.client.OfflinePrintConfiguration;
import com.dranotia.mse.lpm.domain.api.v3.printassignments.PrintAssignment;
import com.dranotia.mse.lpm.domain.api.v3.users.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class GetConfigJobProcessor implements JobProcessor {

    private final Logger logger = LoggerFactory.getLogger(GetConfigJobProcessor.class);
    private final ApplicationTokenCommand applicationTokenCommand;

    /**
     * Spring injects the token command lazily as a proxy, so it is resolved on first use; here it
     * is only used to build the acknowledgement command in sendACK.
     */
    public GetConfigJobProcessor(@Lazy final ApplicationTokenCommand applicationTokenCommand) {
        this.applicationTokenCommand = applicationTokenCommand;
    }


    /**
     * Returns the parsed Configuration, or null when Jackson yields nothing or the JSON cannot be
     * parsed. A parse failure is only logged, so no acknowledgement is sent for it. A
     * ServerOfflineException from the acknowledgement reaches the caller.
     */
    @Override
    public Configuration processResponse(final String responseData, UUID orgId, String user) throws ServerOfflineException {
        logger.debug("GET_CONFIG response: {}", responseData);
        ObjectMapper mapper = new ObjectMapper();
        Configuration response = null;
        try {
            response = mapper.readValue(responseData, Configuration.class);
            if (response != null) {
                // intValue() drops any fraction before multiplying by 60, so a frequency of 4
                // hours becomes an interval of 240 minutes.
                OSUtility.getInstance().setPollingIntervalInMinutes(response.getClientCallHomeFrequencyInHours().intValue() * 60);
                // A response with neither part skips local persistence, but it is still
                // acknowledged below.
                if (response.getOfflinePrintConfig() != null || response.getPrintAssignment() != null) {
                    handleResponse(response);
                }
                sendACK(response.getId(), orgId);
            }
        } catch (JsonProcessingException e) {
            logger.error("Json processing failed for GET_CONFIG response", e);
        }
        return response;
    }

    @Override
    public JobType getJobType() {
        return JobType.GET_CONFIG;
    }

    /**
     * Both flags and the offline state default to false and are only read when an offline config
     * is present. Without one, the block below runs only for a print assignment and the tray is
     * never relaunched.
     */
    private void handleResponse(final Configuration configuration) {
        logger.debug("Handling get configuration response: {}", configuration);
        OfflinePrintConfiguration offlinePrintConfiguration = configuration.getOfflinePrintConfig();
        boolean currentOfflinePrintEnabledStatusInCloud = false;
        boolean offlinePrintEnabledStatusInLPMC = false;
        boolean isLPMCOffline = false;
        if (offlinePrintConfiguration != null) {
            currentOfflinePrintEnabledStatusInCloud = offlinePrintConfiguration.getOfflinePrintEnabled();
            offlinePrintEnabledStatusInLPMC = PrinterAppDataPersistence.getInstance().isOfflinePrintEnabled();
            isLPMCOffline = PrinterAppDataPersistence.getInstance().isLPMCOffline();
        }
        // Persisting also happens when offline print is on locally but off in the cloud, so
        // switching it off is saved too.
        if (currentOfflinePrintEnabledStatusInCloud || offlinePrintEnabledStatusInLPMC
            || configuration.getPrintAssignment() != null) {
            logger.debug("offlinePrintEnabled: {}", currentOfflinePrintEnabledStatusInCloud);
            persistPrinterConfig(configuration);
            // Relaunches on a flip in either direction, for example local true and cloud false. It
            // also relaunches whenever the client is marked offline, even when the flag has not
            // changed.
            if (offlinePrintEnabledStatusInLPMC != currentOfflinePrintEnabledStatusInCloud || isLPMCOffline) {
                logger.info("offlinePrint status changed, relaunching systemTray");
                PrinterAppDataPersistence.getInstance().relaunchSystemTray();
            }
        }
    }

    /**
     * ServerOfflineException is rethrown so the caller sees the server as offline. Any other
     * failure is only logged, and the configuration already applied stays in place.
     */
    private void sendACK(UUID id, UUID orgId) throws ServerOfflineException {
        logger.info("Attempting to Sending ACK for {}", id);
        try {
            UpdateJobStatusCommand updateJobStatusCommand = new UpdateJobStatusCommand(applicationTokenCommand);
            JobStatusMessage updateStatus = new JobStatusMessage();
            updateStatus.status = "SUCCESS";
            updateStatus.errorMessage = "Configuration successfully updated.";
            updateJobStatusCommand.sendAcknowledgement(id, updateStatus, orgId);
        } catch (ServerOfflineException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Failed to send acknowledgement for jobId {}, Exception", id, e);
        }
    }

    /**
     * Loads the current PrinterAppData, optionally rebuilds its local user map, attaches the whole
     * configuration and saves it back. The existing user map is kept when there is no assignment
     * or no printer list.
     */
    private void persistPrinterConfig(final Configuration configuration) {
        logger.info("Attempting to persist printer configuration");
        logger.debug("Persisting printer configuration: {}", configuration);
        PrinterAppData printerAppData = PrinterAppDataPersistence.getInstance().getPrinterAppData();
        PrintAssignment printAssignment = configuration.getPrintAssignment();
        if (printAssignment != null && printAssignment.getPrinters() != null) {
            // Flattens the users of every printer into one list. Duplicates do no harm because the
            // list is only queried with contains().
            List<String> userList = printAssignment.getPrinters().stream().flatMap(printer -> printer.getUsers().stream()).toList();
            HashMap<String, String> localUserMapping = new HashMap<>();
            // Each local account maps to its identity id when any printer assignment lists that
            // id, and otherwise to its identity email. An assigned account therefore maps to the
            // id string, and an unassigned one to its email.
            for (Map.Entry<String, User> entry : OSUtility.getInstance().getLocalUsers().entrySet()) {
                String identityId = entry.getValue().getIdentityId().toString();
                if (userList.contains(identityId)) {
                    localUserMapping.put(entry.getKey(), identityId);
                } else {
                    localUserMapping.put(entry.getKey(), entry.getValue().getIdentityEmail());
                }
            }
            // The new map replaces the previous one, so accounts no longer present locally drop
            // out.
            printerAppData.setLocalUserMap(localUserMapping);
        }
        printerAppData.setConfiguration(configuration);
        PrinterAppDataPersistence.getInstance().savePrinterData(printerAppData);
        logger.info("Printer configuration persisted successfully");
    }
}
