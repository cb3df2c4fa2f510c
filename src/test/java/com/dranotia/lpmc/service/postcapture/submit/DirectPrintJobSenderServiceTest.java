/*
 * Tests for DirectPrintJobSenderService, which must try a job's delivery paths in a set order. The
 * IPP and PrintCryption2 senders are mocks, and LocalKeys and EncryptedFileHandler are static
 * mocks. Each test builds a ticket on a fresh job file and stubs the status each sender returns.
 * It then calls sendJobToPrinter once and verifies which paths ran and in what order. The static
 * mocks must be registered before a send, because the sender decrypts the job first. They must be
 * closed afterwards, or the next test on the same thread cannot register them again.
 */
package com.dranotia.lpmc.service.postcapture.submit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.dranotia.lpmc.service.postcapture.submit.ipp.IPPJobSender;
import com.dranotia.lpmc.service.postcapture.submit.secureprint.PrintCryption2JobSender;
import com.dranotia.lpmc.universal.commons.models.configuration.Route;
import com.dranotia.lpmc.universal.commons.models.configuration.RouteDestination;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.DirectPrintSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.configuration.json.OfflinePrintSettings;
import com.dranotia.lpmc.universal.commons.models.job.JobMetadata;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.crypto.EncryptedFileHandler;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.InOrder;
import org.mockito.MockedStatic;

/**
 * The order in which a direct or offline job is offered to the printer: IPPS, PrintCryption2, IPP and raw 9100,
 * as the job's format and the secure print settings allow, until one path sends it.
 */
class DirectPrintJobSenderServiceTest {

    /**
     * The bytes the decrypt stub writes, whatever the stored file holds. The raw-port test
     * compares the bytes the printer socket received with this array, which shows the decrypted
     * content reaches the printer unchanged.
     */
    private static final byte[] JOB = "%PDF-1.4 job".getBytes(StandardCharsets.US_ASCII);

    /**
     * Each test gets a new directory. This matters because ticket() uses Files.createFile, which
     * throws if job.prn already exists, so ticket() can be called only once per test.
     */
    @TempDir
    Path dir;

    /**
     * An unstubbed call on these mocks returns null rather than a StatusCode. For example, the PCL
     * test never stubs ipp, and it checks that ipp is never called at all.
     */
    private final IPPJobSender ipp = mock(IPPJobSender.class);
    private final PrintCryption2JobSender printCryption2 = mock(PrintCryption2JobSender.class);
    /**
     * A real settings object, not a mock. The config mock returns this same instance, so setters
     * called inside a test change what getDirectPrintSettings hands the sender.
     */
    private final DirectPrintSettings directPrintSettings = new DirectPrintSettings();
    /**
     * getOfflinePrintSettings is stubbed only in the offline test and returns null everywhere
     * else.
     */
    private final LpmcConfiguration config = mock(LpmcConfiguration.class);
    private DirectPrintJobSenderService sender;
    private MockedStatic<EncryptedFileHandler> encryptedFileHandler;
    private MockedStatic<LocalKeys> localKeys;

    @BeforeEach
    void setUp() {
        // The stub is made before the service is constructed, so it holds from the very first call
        // on config.
        when(config.getDirectPrintSettings()).thenReturn(directPrintSettings);
        sender = new DirectPrintJobSenderService(config);
        sender.setIppJobSender(ipp);
        sender.setPrintCryption2JobSender(printCryption2);
        // The job is kept encrypted; the sender decrypts it beside the job before sending.
        localKeys = mockStatic(LocalKeys.class);
        // getInstance returns a plain mock, so the test reads no real keys.
        localKeys.when(LocalKeys::getInstance).thenReturn(mock(LocalKeys.class));
        encryptedFileHandler = mockStatic(EncryptedFileHandler.class);
        // The stub ignores the source path and key, and writes JOB into argument 1, the stream the
        // sender decrypts into.
        encryptedFileHandler.when(() -> EncryptedFileHandler.decrypt(anyString(), any(OutputStream.class), any()))
                .thenAnswer(call -> {
                    call.getArgument(1, OutputStream.class).write(JOB);
                    return null;
                });
    }

    @AfterEach
    void tearDown() {
        // Closing releases each static mock from this thread. Mockito refuses a second mockStatic
        // of a class that is still mocked on the same thread.
        encryptedFileHandler.close();
        localKeys.close();
    }

    /**
     * The mimeType in the metadata node decides which paths are tried. The JobMetadata mock still
     * carries real fields, so assigning metadata directly works.
     */
    private JobTicket ticket(final Settings.DestType destination, final String mimeType, final String printer) throws IOException {
        JobTicket ticket = new JobTicket();
        // The file is created empty, and its content comes only from the decrypt stub. The sender
        // writes the decrypted copy beside it as job.prn.tmp.
        ticket.JobPath = Files.createFile(dir.resolve("job.prn")).toString();
        ticket.Route = new Route();
        ticket.Route.Destination = new RouteDestination();
        ticket.Route.Destination.DestinationType = destination;
        ticket.Route.Destination.DirectPrintIPAddress = printer;
        ticket.JobMetadata = mock(JobMetadata.class);
        ticket.JobMetadata.metadata = new ObjectMapper().createObjectNode().put("mimeType", mimeType);
        return ticket;
    }

    /**
     * With default settings, PDF goes to IPPS (flag true), then PrintCryption2, then plain IPP
     * (flag false). The first two return FAILED and the third SUCCESS, so no IOException is
     * expected.
     */
    @Test
    void pdfTriesIppsThenPrintCryption2ThenIppAndStopsAtTheFirstThatSends() throws Exception {
        when(ipp.sendJobToPrinter(eq(true), anyString(), any(), anyString())).thenReturn(StatusCode.FAILED);
        when(printCryption2.sendJobToPrinter(anyString(), anyString())).thenReturn(StatusCode.FAILED);
        when(ipp.sendJobToPrinter(eq(false), anyString(), any(), anyString())).thenReturn(StatusCode.SUCCESS);

        sender.sendJobToPrinter(ticket(Settings.DestType.DIRECT_PRINT, "application/pdf", "10.1.2.3"));

        InOrder order = inOrder(ipp, printCryption2);
        order.verify(ipp).sendJobToPrinter(eq(true), eq("10.1.2.3"), any(), eq("application/pdf"));
        // PrintCryption2 receives the decrypted copy: for dir/job.prn, that is dir/job.prn.tmp.
        order.verify(printCryption2).sendJobToPrinter("10.1.2.3", dir.resolve("job.prn.tmp").toString());
        order.verify(ipp).sendJobToPrinter(eq(false), eq("10.1.2.3"), any(), eq("application/pdf"));
        assertFalse(Files.exists(dir.resolve("job.prn.tmp")), "the decrypted copy is removed");
    }

    /**
     * When both secure flags are set, PrintCryption2 comes first, then IPPS, and plain IPP is
     * never tried. With every path returning FAILED, the send ends in an IOException.
     */
    @Test
    void securePrintSettingsPutPrintCryption2FirstAndKeepOnlyTheSecurePaths() throws Exception {
        directPrintSettings.setPreferSecurePrintUsingPrintCryption(true);
        directPrintSettings.setAllowSecurePrintOnly(true);
        when(printCryption2.sendJobToPrinter(anyString(), anyString())).thenReturn(StatusCode.FAILED);
        when(ipp.sendJobToPrinter(anyBoolean(), anyString(), any(), anyString())).thenReturn(StatusCode.FAILED);

        JobTicket ticket = ticket(Settings.DestType.DIRECT_PRINT, "application/pdf", "10.1.2.3");
        // The ticket is built outside the lambda, so the asserted IOException can only come from
        // the send and not from createFile.
        assertThrows(IOException.class, () -> sender.sendJobToPrinter(ticket));

        InOrder order = inOrder(ipp, printCryption2);
        order.verify(printCryption2).sendJobToPrinter(anyString(), anyString());
        order.verify(ipp).sendJobToPrinter(eq(true), anyString(), any(), anyString());
        verify(ipp, never()).sendJobToPrinter(eq(false), anyString(), any(), anyString());
    }

    /**
     * A CLOUD_SERVER route reads the offline settings instead of the direct ones. Here
     * PrintCryption2 is preferred and succeeds, so IPPS never runs, whereas the default direct
     * settings would try IPPS first.
     */
    @Test
    void offlineJobOfACloudRouteFollowsTheOfflinePrintSettings() throws Exception {
        OfflinePrintSettings offlinePrintSettings = new OfflinePrintSettings();
        offlinePrintSettings.setPreferSecurePrintUsingPrintCryption(true);
        when(config.getOfflinePrintSettings()).thenReturn(offlinePrintSettings);
        when(printCryption2.sendJobToPrinter(anyString(), anyString())).thenReturn(StatusCode.SUCCESS);

        sender.sendJobToPrinter(ticket(Settings.DestType.CLOUD_SERVER, "application/pdf", "10.1.2.3"));

        verify(ipp, never()).sendJobToPrinter(anyBoolean(), anyString(), any(), anyString());
    }

    /**
     * NETWORK_ERROR ends the chain at once with an IOException. FAILED, by contrast, moves on to
     * the next path.
     */
    @Test
    void networkErrorStopsTheRemainingPaths() throws Exception {
        when(ipp.sendJobToPrinter(eq(true), anyString(), any(), anyString())).thenReturn(StatusCode.NETWORK_ERROR);

        JobTicket ticket = ticket(Settings.DestType.DIRECT_PRINT, "application/pdf", "10.1.2.3");
        assertThrows(IOException.class, () -> sender.sendJobToPrinter(ticket));

        verify(printCryption2, never()).sendJobToPrinter(anyString(), anyString());
        verify(ipp, never()).sendJobToPrinter(eq(false), anyString(), any(), anyString());
    }

    @Test
    void pclGoesToPrintCryption2ThenToRawPort9100() throws Exception {
        when(printCryption2.sendJobToPrinter(anyString(), anyString())).thenReturn(StatusCode.FAILED);
        try (ServerSocket printer = new ServerSocket(DirectPrintJobSenderService.PRINTER_PORT, 1,
                InetAddress.getByName("127.0.0.9"))) {
            // The accept runs on another thread because sendJobToPrinter blocks this one.
            // readAllBytes returns only at end of stream, that is, once the sender closes its
            // socket.
            CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = printer.accept(); InputStream in = socket.getInputStream()) {
                    return in.readAllBytes();
                } catch (IOException e) {
                    // The checked exception is wrapped because a Supplier cannot throw it;
                    // received.get() would then throw an ExecutionException.
                    throw new IllegalStateException(e);
                }
            });

            sender.sendJobToPrinter(ticket(Settings.DestType.DIRECT_PRINT, "application/pcl", "127.0.0.9"));

            assertArrayEquals(JOB, received.get());
        }
        // These checks run after the socket is closed and show that the raw path followed
        // PrintCryption2 and that IPP played no part.
        verify(printCryption2).sendJobToPrinter(anyString(), anyString());
        verify(ipp, never()).sendJobToPrinter(anyBoolean(), anyString(), any(), anyString());
    }
}
