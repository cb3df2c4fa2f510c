/*
 * Checks that GetConfigJobProcessor.processResponse applies a GET_CONFIG response: it sets the
 * polling interval, stores the configuration and a local-user map in the printer data, saves that
 * data, relaunches the system tray and acknowledges the job as SUCCESS. The OSUtility.getInstance
 * and PrinterAppDataPersistence.getInstance singletons are replaced by static mocks.
 * UpdateJobStatusCommand is caught by a construction mock, so the acknowledgement can be checked
 * on the first instance the processor builds.
 */
package com.dranotia.lpmc.update.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.dranotia.lpmc.universal.commons.printer.PrinterAppData;
import com.dranotia.lpmc.universal.commons.printer.PrinterAppDataPersistence;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.update.command.ApplicationTokenCommand;
import com.dranotia.lpmc.update.command.UpdateJobStatusCommand;
import com.dranotia.mse.lpm.domain.api.v1.client.JobStatusMessage;
import com.dranotia.mse.lpm.domain.api.v3.users.User;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;

/**
 * GET_CONFIG jobs: the call-home frequency, the printer settings kept for the local users, and the
 * acknowledgement.
 */
class GetConfigJobProcessorTest {

    /**
     * Passed as the organization to processResponse and expected back unchanged in the
     * acknowledgement.
     */
    static final UUID ORG = UUID.randomUUID();
    /**
     * Listed as a user of printer floor-1 in the response, which is why alice is expected to map
     * to this id.
     */
    static final UUID ALICE = UUID.randomUUID();

    @Test
    void theConfigurationIsAppliedKeptForTheLocalUsersAndAcknowledged() throws Exception {
        UUID id = UUID.randomUUID();
        OSUtility osUtility = mock(OSUtility.class);
        // Two local users, and only alice's identity id appears under a printer; this is what
        // splits the expected map into an id entry and an email entry.
        when(osUtility.getLocalUsers()).thenReturn(Map.of("alice", user(ALICE, "alice@example.com"),
                "bob", user(UUID.randomUUID(), "bob@example.com")));
        PrinterAppDataPersistence printers = mock(PrinterAppDataPersistence.class);
        // A real PrinterAppData rather than a mock, so the map and configuration the processor
        // sets on it can be read back afterwards.
        PrinterAppData printerAppData = new PrinterAppData();
        when(printers.getPrinterAppData()).thenReturn(printerAppData);
        // The static and construction mocks apply only inside this block; closing them restores
        // the real classes for later tests.
        try (MockedStatic<OSUtility> osUtilityStatic = mockStatic(OSUtility.class);
             MockedStatic<PrinterAppDataPersistence> printersStatic = mockStatic(PrinterAppDataPersistence.class);
             MockedConstruction<UpdateJobStatusCommand> acks = mockConstruction(UpdateJobStatusCommand.class)) {
            osUtilityStatic.when(OSUtility::getInstance).thenReturn(osUtility);
            printersStatic.when(PrinterAppDataPersistence::getInstance).thenReturn(printers);

            new GetConfigJobProcessor(mock(ApplicationTokenCommand.class)).processResponse("{\"id\":\"" + id + "\","
                    + "\"clientCallHomeFrequencyInHours\":3,\"offlinePrintConfig\":{\"offlinePrintEnabled\":true},"
                    + "\"printAssignment\":{\"printers\":[{\"name\":\"floor-1\",\"users\":[\"" + ALICE + "\"]}]}}", ORG, null);

            // The response gives clientCallHomeFrequencyInHours 3, so the expected interval is 3 ×
            // 60 = 180 minutes.
            verify(osUtility).setPollingIntervalInMinutes(180);
            // A user among the printers' users is mapped to the identity id, any other to the email.
            assertEquals(Map.of("alice", ALICE.toString(), "bob", "bob@example.com"), printerAppData.getLocalUserMap());
            assertEquals(id, printerAppData.getConfiguration().getId());
            verify(printers).savePrinterData(printerAppData);
            // Offline printing was switched on in the cloud, so the system tray shows it.
            verify(printers).relaunchSystemTray();
            ArgumentCaptor<JobStatusMessage> status = ArgumentCaptor.forClass(JobStatusMessage.class);
            // get(0) needs the processor to have constructed at least one UpdateJobStatusCommand;
            // with none, it throws IndexOutOfBoundsException instead of failing on the verify.
            verify(acks.constructed().get(0)).sendAcknowledgement(eq(id), status.capture(), eq(ORG));
            assertEquals("SUCCESS", status.getValue().status);
        }
    }

    /**
     * Only the identity id and email are set, the two values the expected user map is built from.
     */
    static User user(final UUID identityId, final String email) {
        User user = new User();
        user.setIdentityId(identityId);
        user.setIdentityEmail(email);
        return user;
    }
}
