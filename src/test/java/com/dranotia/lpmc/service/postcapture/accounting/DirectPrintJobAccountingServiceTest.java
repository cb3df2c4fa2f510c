/*
 * Builds and submits the accounting payload that DirectPrintJobAccountingService produces for a
 * direct print job, both online and offline. Each test starts from a ticket whose metadata holds a
 * parsed job's page count and print options. The payload is built from that metadata, the token
 * owner and the direct print address. One test first binds new settings into a real PostScript job
 * with LateBindHelper, so the accounting must follow the rewritten job. The last test covers the
 * post through PrintManagementService: an accepted response counts as success, while a 403 counts
 * as failure and shows a general message to the user.
 */
package com.dranotia.lpmc.service.postcapture.accounting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.when;

import com.dranotia.lpm.parsing.library.parser.constants.Duplex;
import com.dranotia.lpm.parsing.library.parser.constants.HolePunch;
import com.dranotia.lpm.parsing.library.parser.constants.Rendermode;
import com.dranotia.lpm.parsing.library.parser.constants.Staple;
import com.dranotia.lpm.pdl.parsing.library.parser.jobparsermanager.JobParserManager;
import com.dranotia.lpmc.service.jobcapture.LateBindHelper;
import com.dranotia.lpmc.service.network.PrintManagementService;
import com.dranotia.lpmc.service.userapp.UniversalUI;
import com.dranotia.lpmc.service.web.printrelease.LateBinding;
import com.dranotia.lpmc.universal.commons.models.configuration.Route;
import com.dranotia.lpmc.universal.commons.models.configuration.RouteDestination;
import com.dranotia.lpmc.universal.commons.models.job.ClientInfo;
import com.dranotia.lpmc.universal.commons.models.job.JobMetadata;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenInfo;
import com.dranotia.mse.lpm.domain.api.v3.accounting.JobAccountingData;
import com.dranotia.mse.lpm.domain.api.v3.accounting.JobTypes;
import com.dranotia.mse.lpm.domain.api.v3.client.PrinterProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpClientErrorException;

/**
 * The accounting the client itself reports for a direct or offline job the printer's embedded app did not take.
 */
class DirectPrintJobAccountingServiceTest {

    /**
     * Kept in a field so the submit test can stub its responses.
     */
    private final PrintManagementService printManagement = mock(PrintManagementService.class);
    private final DirectPrintJobAccountingService service =
            new DirectPrintJobAccountingService(mock(DeviceUsageEsfCommunicationService.class), printManagement);
    /**
     * JUnit makes a new test instance per test method, so each test gets its own ticket, which
     * setUp fills before the test runs.
     */
    private final JobTicket ticket = new JobTicket();

    @BeforeEach
    void setUp() throws Exception {
        ticket.Route = new Route();
        ticket.Route.Destination = new RouteDestination();
        ticket.Route.Destination.DirectPrintIPAddress = "10.1.2.3";
        ticket.Metadata = new LocalJobMetadata();
        ticket.Metadata.UserName = "alice";
        ticket.Metadata.DocId = UUID.randomUUID().toString();
        ticket.tokenInfo = new TokenInfo();
        ticket.tokenInfo.resource_owner_id = UUID.randomUUID().toString();
        ticket.tokenInfo.resource_owner_organization_id = UUID.randomUUID().toString();
        // JobMetadata is a Mockito mock, but its public fields are assigned directly below.
        ticket.JobMetadata = mock(JobMetadata.class);
        ticket.JobMetadata.client = new ClientInfo();
        // Three pages, two copies, mono and long-edge duplex. From this the first test expects a
        // physical page count and total impressions of 3, a copy count of 2 and zero color
        // impressions.
        ticket.JobMetadata.metadata = new ObjectMapper().readTree("{\"pageCount\":3,\"options\":["
                + "{\"type\":\"copies\",\"value\":2,\"modification\":\"simple\"},"
                + "{\"type\":\"color\",\"value\":false,\"modification\":\"simple\"},"
                + "{\"type\":\"duplex\",\"value\":\"longEdge\",\"modification\":\"simple\"}]}");
    }

    @Test
    void accountingOfAPrintedJobTakesItsPagesAndOptions() throws Exception {
        // The boolean marks the job as offline. The same ticket is built both ways so the two
        // results can be compared.
        JobAccountingData online = service.buildNonTrueUpJobAccountingPayload(ticket, false);
        JobAccountingData offline = service.buildNonTrueUpJobAccountingPayload(ticket, true);

        assertEquals(JobTypes.DIRECTPRINT, online.getType());
        assertEquals(ticket.tokenInfo.resource_owner_id, online.getIdentityId().toString());
        assertEquals(ticket.tokenInfo.resource_owner_organization_id, online.getOrganizationId().toString());
        assertEquals(ticket.Metadata.DocId, online.getDocumentId().toString());
        assertEquals(3, online.getPhysicalPageCount());
        // Total impressions equal the page count of 3, not 3 pages times 2 copies.
        assertEquals(3, online.getTotalImpressions());
        assertEquals(2, online.getCopyCount());
        assertEquals(Duplex.LONG_EDGE, online.getDuplex());
        assertFalse(online.getColor());
        assertEquals(0, online.getColorImpressions(), "a mono job has no color impressions");
        // The device address comes from the ticket's direct print address.
        assertEquals("10.1.2.3", online.getDevice().getIpAddress());

        // Offline, the job is no cloud document and its owner is set when the accounting is synced.
        assertEquals(JobTypes.OFFLINEPRINT, offline.getType());
        assertNull(offline.getIdentityId());
        assertNull(offline.getDocumentId());
    }

    @Test
    void settingsBoundIntoTheJobAreWhatItsAccountingReports(@TempDir final Path dir) throws Exception {
        // A PJL header wraps a two-page PostScript job that sets an RGB colour space. Parsing it
        // gives the metadata that the late binding then rewrites.
        Path job = Files.writeString(dir.resolve("job.prn"), "\u001b%-12345X@PJL SET USERNAME=\"alice\"\n"
                + "@PJL ENTER LANGUAGE=POSTSCRIPT\n%!PS\n%%Pages: 2\n/DeviceRGB setcolorspace\nshowpage\nshowpage\n");
        ticket.Metadata.FilePath = job;
        // The parser's JSON is read and only its /output/metadata subtree is kept, which has the
        // same place on the ticket as the setUp metadata.
        ticket.JobMetadata.metadata = new ObjectMapper().readTree(new JobParserManager().getParsedData(job.toString(), true, false))
                .at("/output/metadata");
        PrinterProperties picked = new PrinterProperties();
        picked.setCopies(3);
        picked.setColor(Rendermode.GRAYSCALE);
        picked.setDuplex(Duplex.SHORT_EDGE);
        picked.setStaple(Staple.PRINTER);
        picked.setHolePunch(HolePunch.PRINTER);
        LateBinding lateBinding = new LateBinding();
        // The picked printer properties become requested options: 3 copies, grayscale, short-edge
        // duplex, stapling and hole punch.
        lateBinding.setRequestedOptions(LateBindHelper.getRequestedOptionsFromPrinterProperties(picked));

        // The payload is built only after late binding, so it must reflect the bound settings
        // rather than the parsed ones.
        LateBindHelper.performLateBinding(lateBinding, ticket.JobMetadata.metadata, ticket.Metadata, false);
        JobAccountingData accounting = service.buildNonTrueUpJobAccountingPayload(ticket, false);

        // The file on disk must now carry the PJL copy count, and the recorded job size must match
        // the rewritten file. The file text serves as the failure message.
        assertTrue(Files.readString(job).contains("@PJL SET COPIES=3"), Files.readString(job));
        assertEquals(Files.size(job), ticket.Metadata.parsedData.get("jobSize").asLong());
        assertEquals(3, accounting.getCopyCount());
        assertEquals(Duplex.SHORT_EDGE, accounting.getDuplex());
        // Grayscale was bound, so the RGB job is reported as mono with no color impressions.
        assertFalse(accounting.getColor());
        assertEquals(0, accounting.getColorImpressions());
    }

    @Test
    void postedAccountingCountsOnlyWhenTheServerAcceptsIt() throws Exception {
        // UniversalUI's static methods are mocked, so showing a message does nothing and the calls
        // can be verified.
        try (MockedStatic<UniversalUI> ui = mockStatic(UniversalUI.class)) {
            // An accepted response makes the submit return true.
            when(printManagement.sendJobAccountingData(eq(ticket), any(), eq(false))).thenReturn(ResponseEntity.accepted().build());
            assertTrue(service.submitNonTrueUpJobAccountingMetadata(ticket));

            // Here the 403 is thrown rather than returned. The submit must catch it, return false,
            // and show the general failure title and label to the ticket's user, and never the
            // direct-print failure dialog.
            when(printManagement.sendJobAccountingData(eq(ticket), any(), eq(false)))
                    .thenThrow(HttpClientErrorException.create(HttpStatus.FORBIDDEN, "Forbidden", new HttpHeaders(), null, null));
            assertFalse(service.submitNonTrueUpJobAccountingMetadata(ticket));
            ui.verify(() -> UniversalUI.showMessage("alice", "direct_print_job_accounting_failed_title",
                    "direct_print_job_accounting_failed_label"));
            ui.verify(() -> UniversalUI.showDirectPrintJobAccountingFailed(anyString()), never());
        }
    }
}
