/*
 * Tests for the two picker callbacks of DirectPrintJobSubmissionService. onNotificationReceived
 * gets the chosen printer, and onNotificationClosed handles a cancel. The sender, accounting and
 * print management services are mocks, and UniversalUI and PrinterAppDataPersistence are static
 * mocks. Each test writes a job file and its .json sidecar into a temp directory. It then checks
 * the call order, which files remain afterwards and which UI message appeared.
 */
package com.dranotia.lpmc.service.postcapture.submit;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.dranotia.lpmc.service.network.PrintManagementService;
import com.dranotia.lpmc.service.postcapture.accounting.DirectPrintJobAccountingService;
import com.dranotia.lpmc.service.userapp.DirectPrintNotificationLauncher;
import com.dranotia.lpmc.service.userapp.UniversalUI;
import com.dranotia.lpmc.universal.commons.models.configuration.Route;
import com.dranotia.lpmc.universal.commons.models.configuration.RouteDestination;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.job.JobMetadata;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.printer.PrinterAppDataPersistence;
import com.dranotia.mse.lpm.domain.api.v3.client.Printer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.InOrder;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.springframework.web.client.ResourceAccessException;

/**
 * What a direct print job goes through once the user has answered the printer picker: the accounting is left to
 * the printer's embedded app when it registers the job, otherwise the client posts it; cancelling drops the job.
 */
class DirectPrintJobSubmissionServiceTest {

    /**
     * Passed to deleteDocumentMetadata as a one-element list; that call is stubbed to return true
     * in setUp.
     */
    private static final String DOC_ID = "5d0c7f1e-8a54-4a3c-9f0e-2b1f3e0a9c11";

    @TempDir
    Path dir;

    private final DirectPrintJobSenderService sender = mock(DirectPrintJobSenderService.class);
    private final DirectPrintJobAccountingService accounting = mock(DirectPrintJobAccountingService.class);
    private final PrintManagementService printManagement = mock(PrintManagementService.class);
    /**
     * JUnit creates a new test instance for each test method, so every test gets fresh mocks and a
     * fresh service.
     */
    private final DirectPrintJobSubmissionService service = new DirectPrintJobSubmissionService(sender, accounting, printManagement);
    /**
     * With no stubs, the UI calls do nothing; ui.verify later checks that they were made.
     */
    private MockedStatic<UniversalUI> ui;
    private MockedStatic<PrinterAppDataPersistence> printerAppData;
    private JobTicket ticket;
    private Path job;

    @BeforeEach
    void setUp() throws Exception {
        ui = mockStatic(UniversalUI.class);
        printerAppData = mockStatic(PrinterAppDataPersistence.class);
        // A plain mock, so no stored printer app data is read or written.
        printerAppData.when(PrinterAppDataPersistence::getInstance).thenReturn(mock(PrinterAppDataPersistence.class));

        // The content is only a placeholder, since the sender is mocked. The sidecar sits at the
        // job's path plus .json, and tests check whether both files were deleted.
        job = Files.writeString(dir.resolve("job.prn"), "encrypted job");
        Files.writeString(dir.resolve("job.prn.json"), "{}");
        ticket = new JobTicket();
        ticket.JobPath = job.toString();
        ticket.Route = new Route();
        ticket.Route.Destination = new RouteDestination();
        ticket.Route.Destination.DestinationType = Settings.DestType.DIRECT_PRINT;
        ticket.Metadata = new LocalJobMetadata();
        ticket.Metadata.UserName = "alice";
        ticket.Metadata.DocId = DOC_ID;
        ticket.JobMetadata = mock(JobMetadata.class);
        ticket.JobMetadata.name = "Quarterly report";
        ticket.JobMetadata.metadata = new ObjectMapper().createObjectNode().put("mimeType", "application/pdf");
        // This stub matches only this ticket and exactly this list; any other arguments return
        // false.
        when(printManagement.deleteDocumentMetadata(ticket, List.of(DOC_ID))).thenReturn(true);
    }

    @AfterEach
    void tearDown() {
        printerAppData.close();
        ui.close();
    }

    /**
     * A printer that carries nothing but its address, which may be null.
     */
    private static Printer printer(final String ipAddress) {
        Printer printer = new Printer();
        printer.setIpAddress(ipAddress);
        return printer;
    }

    /**
     * Once the printer's app accepts the job for true-up accounting, the order is register, send,
     * then delete the cloud metadata. The client posts no accounting, and the job file stays in
     * place.
     */
    @Test
    void jobRegisteredWithThePrintersAppIsSentAndItsAccountingLeftToTheAppsCallback() throws Exception {
        when(accounting.registerForTrueUpJobAccounting(ticket)).thenReturn(true);

        service.onNotificationReceived(ticket, printer("10.1.2.3"));

        InOrder order = inOrder(accounting, sender, printManagement);
        order.verify(accounting).registerForTrueUpJobAccounting(ticket);
        order.verify(sender).sendJobToPrinter(ticket);
        order.verify(printManagement).deleteDocumentMetadata(ticket, List.of(DOC_ID));
        verify(accounting, never()).submitNonTrueUpJobAccountingMetadata(any());
        assertTrue(Files.exists(job), "the callback finds the job by its sidecar and deletes it");
        ui.verify(() -> UniversalUI.showSuccessNotification(anyString(), anyString(), anyString(), anyString()));
    }

    /**
     * registerForTrueUpJobAccounting is unstubbed and so returns false. The client therefore posts
     * the accounting after the send, deletes the cloud metadata, and removes both local files.
     */
    @Test
    void withoutThePrintersAppTheClientPostsTheAccountingAndDeletesTheJob() throws Exception {
        when(accounting.submitNonTrueUpJobAccountingMetadata(ticket)).thenReturn(true);

        service.onNotificationReceived(ticket, printer("10.1.2.3"));

        InOrder order = inOrder(accounting, sender, printManagement);
        order.verify(accounting).registerForTrueUpJobAccounting(ticket);
        order.verify(sender).sendJobToPrinter(ticket);
        order.verify(accounting).submitNonTrueUpJobAccountingMetadata(ticket);
        order.verify(printManagement).deleteDocumentMetadata(ticket, List.of(DOC_ID));
        assertFalse(Files.exists(job));
        assertFalse(Files.exists(dir.resolve("job.prn.json")));
        ui.verify(() -> UniversalUI.showSuccessNotification(anyString(), anyString(), anyString(), anyString()));
    }

    /**
     * Posting fails with ResourceAccessException, Spring's unchecked I/O error. The test has no
     * assertThrows, so onNotificationReceived must return normally for it to pass.
     */
    @Test
    void aFailureAfterTheSendDoesNotOfferThePrintedJobAgain() throws Exception {
        when(accounting.submitNonTrueUpJobAccountingMetadata(ticket)).thenThrow(new ResourceAccessException("cloud down"));

        // Every DirectPrintNotificationLauncher constructed inside this block is recorded; an
        // empty list shows the picker was never opened again.
        try (MockedConstruction<DirectPrintNotificationLauncher> picker = mockConstruction(DirectPrintNotificationLauncher.class)) {
            service.onNotificationReceived(ticket, printer("10.1.2.3"));

            verify(sender).sendJobToPrinter(ticket);
            assertTrue(picker.constructed().isEmpty(), "the picker is not reopened for a job the printer already has");
        }
    }

    /**
     * A printer with a null address is never sent the job. The local job is deleted, and a
     * connection error box names the ticket's user, alice.
     */
    @Test
    void printerWithoutAnAddressGetsNothingAndTheJobIsDropped() throws Exception {
        service.onNotificationReceived(ticket, printer(null));

        verify(sender, never()).sendJobToPrinter(any());
        assertFalse(Files.exists(job));
        ui.verify(() -> UniversalUI.showConnectionErrorMessageBox("alice"));
    }

    /**
     * A cancel sends nothing, deletes the cloud metadata for DOC_ID, and removes both the job and
     * its sidecar.
     */
    @Test
    void cancellingThePickerDeletesTheJobHereAndInTheCloud() throws Exception {
        service.onNotificationClosed(ticket);

        verify(sender, never()).sendJobToPrinter(any());
        verify(printManagement).deleteDocumentMetadata(ticket, List.of(DOC_ID));
        assertFalse(Files.exists(job));
        assertFalse(Files.exists(dir.resolve("job.prn.json")));
    }
}
