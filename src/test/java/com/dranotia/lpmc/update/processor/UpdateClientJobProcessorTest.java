/*
 * Drives UpdateClientJobProcessor.processResponse with update offers built by offer and checks
 * when it acknowledges the job, asks the user through the snooze dialog, shows a notice, and
 * starts the mocked DownloadingState. The mocked StatePersistence loads the shared appState field,
 * so the values the processor writes into the state can be asserted directly. downloading.execute
 * records "newVersion from oldVersion" for each start, and downloading.next sets the processor's
 * state to null, so no state follows the download. Acknowledgement commands and snooze dialogs are
 * caught by construction mocks, and tearDown closes them.
 */
package com.dranotia.lpmc.update.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.update.appstate.StatePersistence;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.update.command.ApplicationTokenCommand;
import com.dranotia.lpmc.update.command.UpdateJobStatusCommand;
import com.dranotia.lpmc.update.state.DownloadingState;
import com.dranotia.lpmc.update.userapp.NotificationUtil;
import com.dranotia.lpmc.update.userapp.SnoozeDialogLauncher;
import com.dranotia.mse.lpm.domain.api.v3.users.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;

/**
 * UPDATE_CLIENT jobs: when the offer is taken, when the user is asked first, and what starts the update
 * chain (its first state, the download, stands in here and records the state it is given).
 */
class UpdateClientJobProcessorTest {

    static final UUID JOB = UUID.randomUUID();
    static final UUID ORG = UUID.randomUUID();

    /**
     * setUp sets this to POLLING; one test switches it to DOWNLOADING to show an update already
     * running.
     */
    final ApplicationState appState = new ApplicationState();
    final OSUtility osUtility = mock(OSUtility.class);
    final NotificationUtil notifications = mock(NotificationUtil.class);
    final DownloadingState downloading = mock(DownloadingState.class);
    /**
     * One entry per execute call on the download state, such as "3.7.0 from 3.6.0".
     */
    final List<String> downloadedVersions = new ArrayList<>();
    MockedStatic<OSUtility> osUtilityStatic;
    MockedStatic<StatePersistence> persistenceStatic;
    MockedStatic<NotificationUtil> notificationStatic;
    MockedConstruction<UpdateJobStatusCommand> acks;
    MockedConstruction<SnoozeDialogLauncher> snoozeDialogs;
    UpdateClientJobProcessor processor;

    @BeforeEach
    void setUp() {
        appState.currentState = ApplicationState.State.POLLING;
        StatePersistence persistence = mock(StatePersistence.class);
        when(persistence.loadState()).thenReturn(appState);
        persistenceStatic = mockStatic(StatePersistence.class);
        persistenceStatic.when(StatePersistence::getInstance).thenReturn(persistence);
        osUtilityStatic = mockStatic(OSUtility.class);
        osUtilityStatic.when(OSUtility::getInstance).thenReturn(osUtility);
        // The trailing newline is deliberate; the expected "3.7.0 from 3.6.0" shows that it does
        // not reach oldVersion.
        when(osUtility.getLPMCVersion()).thenReturn("3.6.0\n");
        notificationStatic = mockStatic(NotificationUtil.class);
        notificationStatic.when(NotificationUtil::getInstance).thenReturn(notifications);
        acks = mockConstruction(UpdateJobStatusCommand.class);
        snoozeDialogs = mockConstruction(SnoozeDialogLauncher.class);
        // Records the versions the processor put into the ApplicationState it hands to the
        // download step.
        doAnswer(call -> downloadedVersions.add(call.<ApplicationState>getArgument(0).newVersion + " from "
                + call.<ApplicationState>getArgument(0).oldVersion)).when(downloading).execute(any(), any());
        // Clearing the processor's state leaves no next step, so only the download step is
        // reached.
        doAnswer(call -> {
            call.<UpdateClientJobProcessor>getArgument(0).setState(null);
            return null;
        }).when(downloading).next(any());
        // The download mock is passed as the first state of the chain; the ObjectMapper is a plain
        // Jackson instance.
        processor = new UpdateClientJobProcessor(mock(ApplicationTokenCommand.class), Optional.of(downloading), new ObjectMapper());
    }

    @AfterEach
    void tearDown() {
        snoozeDialogs.close();
        acks.close();
        notificationStatic.close();
        osUtilityStatic.close();
        persistenceStatic.close();
    }

    /**
     * Both offers point at 3.7.0 as the requested version and 3.6.0 as the current one; requested
     * and overdue become updateRequested and updateDeadlineExceeded.
     */
    static String offer(final boolean requested, final boolean overdue) {
        return "{\"id\":\"" + JOB + "\",\"requestedVersionPackageLink\":\"http://127.0.0.1:8090/packages/lpmc-3.7.0.sh\","
                + "\"currentVersionPackageLink\":\"http://127.0.0.1:8090/packages/lpmc-3.6.0.sh\",\"lpmcVersion\":\"3.7.0\","
                + "\"updateRequested\":" + requested + ",\"updateDeadlineExceeded\":" + overdue + "}";
    }

    /**
     * Users are empty User objects: only the number of local users and their names matter to these
     * tests, and the LinkedHashMap keeps them in the order given.
     */
    void localUsers(final String... names) {
        Map<String, User> users = new LinkedHashMap<>();
        for (String name : names) {
            users.put(name, new User());
        }
        when(osUtility.getLocalUsers()).thenReturn(users);
    }

    @Test
    void anOfferWhileAnUpdateIsUnderWayIsIgnored() throws Exception {
        appState.currentState = ApplicationState.State.DOWNLOADING;
        localUsers("alice");

        // An offer that arrives while the state is DOWNLOADING gives null, sends no
        // acknowledgement and starts no download.
        assertNull(processor.processResponse(offer(true, false), ORG, null));

        assertEquals(List.of(), acks.constructed());
        assertEquals(List.of(), downloadedVersions);
        // get(0) shows that a SnoozeDialogLauncher is still constructed in this case, but it is
        // never started.
        verify(snoozeDialogs.constructed().get(0), never()).start(any());
    }

    @Test
    void theOneLocalUserIsAskedAndOnlyInstallNowStartsTheDownload() throws Exception {
        localUsers("alice");

        processor.processResponse(offer(true, false), ORG, null);

        // The offered job id is written into the persisted application state.
        assertEquals(JOB.toString(), appState.updateJobId);
        verify(acks.constructed().get(0)).sendAcknowledgement(eq(JOB), any(), eq(ORG));
        SnoozeDialogLauncher snoozeDialog = snoozeDialogs.constructed().get(0);
        // With exactly one local user and an offer that is not overdue, the dialog is started for
        // that user and nothing downloads yet.
        verify(snoozeDialog).start("alice");
        assertEquals(List.of(), downloadedVersions);

        // Dialog answers arrive as "response:" followed by the button id; the install-later answer
        // starts nothing.
        processor.setSnoozeDialogResponse("response:installLaterButton", "alice");
        assertEquals(List.of(), downloadedVersions);
        processor.setSnoozeDialogResponse("response:installNowButton", "alice");
        // Only the install-now answer starts the download, once, from 3.6.0 to 3.7.0.
        assertEquals(List.of("3.7.0 from 3.6.0"), downloadedVersions);
        // The requested package link from the offer is copied into the state before the download
        // starts.
        assertEquals("http://127.0.0.1:8090/packages/lpmc-3.7.0.sh", appState.requestedPackageFileLink);
    }

    @Test
    void anOverdueOfferOrOneForSeveralUsersIsInstalledAtOnceWithANotice() throws Exception {
        localUsers("alice");
        // An overdue offer with a single user skips the dialog.
        processor.processResponse(offer(true, true), ORG, null);
        localUsers("alice", "bob");
        // A second offer, not overdue but with two local users, passed together with the user name
        // bob.
        processor.processResponse(offer(true, false), ORG, "bob");

        verify(snoozeDialogs.constructed().get(0), never()).start(any());
        // The notice's argument is the user name given to processResponse: null for the first call
        // and bob for the second.
        verify(notifications).showUpdateAvailableASAPNotification(null);
        verify(notifications).showUpdateAvailableASAPNotification("bob");
        // Each offer starts the download at once, so both calls record a start.
        assertEquals(List.of("3.7.0 from 3.6.0", "3.7.0 from 3.6.0"), downloadedVersions);
    }
}
