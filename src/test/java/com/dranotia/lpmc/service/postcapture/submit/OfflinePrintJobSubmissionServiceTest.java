package com.dranotia.lpmc.service.postcapture.submit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.dranotia.lpmc.job.LocalJobManager;
import com.dranotia.lpmc.service.network.PrintManagementService;
import com.dranotia.lpmc.service.postcapture.accounting.DeviceUsageEsfCommunicationService;
import com.dranotia.lpmc.service.postcapture.accounting.DirectPrintJobAccountingService;
import com.dranotia.lpmc.service.userapp.UniversalUI;
import com.dranotia.lpmc.universal.commons.models.configuration.Route;
import com.dranotia.lpmc.universal.commons.models.configuration.RouteDestination;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.job.ClientInfo;
import com.dranotia.lpmc.universal.commons.models.job.JobMetadata;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.network.crypto.EncryptedFileHandler;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.dranotia.lpmc.universal.commons.printer.PrinterAppDataPersistence;
import com.dranotia.mse.lpm.domain.api.v3.client.Printer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

/**
 * An offline job once printed: the printer's embedded app that registered it calls the accounting back later,
 * otherwise the client keeps the accounting encrypted in the user's offline folder until the server is back.
 */
class OfflinePrintJobSubmissionServiceTest {

    @TempDir
    Path dir;

    private final DirectPrintJobSenderService sender = mock(DirectPrintJobSenderService.class);
    private final DeviceUsageEsfCommunicationService printerApp = mock(DeviceUsageEsfCommunicationService.class);
    private final OfflinePrintJobSubmissionService service = new OfflinePrintJobSubmissionService(sender,
            new DirectPrintJobAccountingService(printerApp, mock(PrintManagementService.class)));
    private final PrinterAppDataPersistence printers = mock(PrinterAppDataPersistence.class);
    private MockedStatic<UniversalUI> ui;
    private MockedStatic<PrinterAppDataPersistence> printerAppData;
    private MockedStatic<EncryptedFileHandler> encryptedFileHandler;
    private MockedStatic<LocalKeys> localKeys;
    private JobTicket ticket;
    private Path job;

    @BeforeEach
    void setUp() throws Exception {
        ui = mockStatic(UniversalUI.class);
        printerAppData = mockStatic(PrinterAppDataPersistence.class);
        printerAppData.when(PrinterAppDataPersistence::getInstance).thenReturn(printers);
        encryptedFileHandler = mockStatic(EncryptedFileHandler.class);
        localKeys = mockStatic(LocalKeys.class);
        localKeys.when(LocalKeys::getInstance).thenReturn(mock(LocalKeys.class));

        Path post = Files.createDirectories(dir.resolve("alice/DirectPrint/post"));
        job = Files.writeString(post.resolve("job.prn"), "encrypted job");
        ticket = new JobTicket();
        ticket.Id = UUID.randomUUID().toString();
        ticket.JobPath = job.toString();
        ticket.Route = new Route();
        ticket.Route.Destination = new RouteDestination();
        ticket.Route.Destination.DestinationType = Settings.DestType.DIRECT_PRINT;
        ticket.Route.Destination.DirectPrintIPAddress = "10.1.2.3";
        ticket.Metadata = new LocalJobMetadata();
        ticket.Metadata.UserName = "alice";
        ticket.JobMetadata = mock(JobMetadata.class);
        ticket.JobMetadata.name = "Quarterly report";
        ticket.JobMetadata.client = new ClientInfo();
        ticket.JobMetadata.metadata = new ObjectMapper().readTree(
                "{\"mimeType\":\"application/pdf\",\"pageCount\":3,\"options\":[{\"type\":\"copies\",\"value\":2}]}");
    }

    @AfterEach
    void tearDown() {
        localKeys.close();
        encryptedFileHandler.close();
        printerAppData.close();
        ui.close();
    }

    @Test
    void jobRegisteredWithThePrintersAppWaitsForItsCallback() throws Exception {
        when(printerApp.submitJobAccountingMetadata(ticket, true)).thenAnswer(call -> {
            // The app knows the offline job by the ticket id.
            ticket.Metadata.ResourceOwnerId = ticket.Id;
            return true;
        });

        service.submitJobFile(ticket, null, null);

        verify(sender).sendJobToPrinter(ticket);
        assertEquals(job.toString(), LocalJobManager.getInstance().getLocalOfflineJobPath(ticket.Id));
        encryptedFileHandler.verifyNoInteractions();
        assertFalse(Files.exists(job));
    }

    @Test
    void withoutThePrintersAppTheAccountingIsKeptInTheOfflineFolder() throws Exception {
        Printer printer = new Printer();
        printer.setIpAddress("10.1.2.3");
        printer.setHostName("floor2-printer");
        when(printers.getPrinterByLocalUser("alice")).thenReturn(List.of(printer));
        encryptedFileHandler.when(() -> EncryptedFileHandler.encrypt(any(byte[].class), anyString(), any())).thenReturn(true);

        service.submitJobFile(ticket, null, null);

        ArgumentCaptor<byte[]> payload = ArgumentCaptor.forClass(byte[].class);
        encryptedFileHandler.verify(() -> EncryptedFileHandler.encrypt(payload.capture(),
                eq(dir.resolve("alice/DirectPrint/offline/job_analytics").toString()), any()));
        JsonNode accounting = new ObjectMapper().readTree(payload.getValue());
        assertEquals("offlinePrint", accounting.get("type").asText());
        assertEquals(2, accounting.get("copyCount").asInt());
        assertEquals("floor2-printer", accounting.at("/device/hostName").asText());
        assertFalse(accounting.has("identityId"), "the owner is set when the accounting is sent");
        assertFalse(Files.exists(job));
    }
}
