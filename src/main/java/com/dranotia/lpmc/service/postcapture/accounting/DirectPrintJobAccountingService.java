/*
 * Turns a job ticket into direct-print accounting reports by two routes. The true-up route hands
 * the ticket to DeviceUsageEsfCommunicationService, which probes the printer's metadata endpoints
 * and posts client and job details to the first one that answers. The non-true-up route builds a
 * JobAccountingData payload from the ticket's token info, page count and print options and sends
 * it through PrintManagementService. When that send raises a client error, the response headers
 * and body are logged and the ticket's user is shown a failure message through UniversalUI.
 * Neither route keeps state between calls.
 */
package com.dranotia.lpmc.service.postcapture.accounting;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpm.parsing.library.parser.constants.Duplex;
import com.dranotia.lpmc.service.network.PrintManagementService;
import com.dranotia.lpmc.service.userapp.UniversalUI;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.mse.lpm.domain.api.v3.accounting.JobAccountingData;
import com.dranotia.mse.lpm.domain.api.v3.accounting.JobTypes;
import com.dranotia.mse.lpm.domain.api.v3.accounting.client.Client;
import com.dranotia.mse.lpm.domain.api.v3.accounting.device.Device;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.PrintOption;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Handles job accounting request for direct print
 */
@Service
public class DirectPrintJobAccountingService
{
    /**
     * Used only by the true-up registration route, which talks to the printer rather than the
     * cloud.
     */
    private final DeviceUsageEsfCommunicationService deviceUsageEsfCommunicationService;

    /**
     * Sends payloads to the cloud for both the true-up and the non-true-up submission.
     */
    private final PrintManagementService printManagementService;

    private final Logger logger = LogManager.getLogger();

    public DirectPrintJobAccountingService(
        final DeviceUsageEsfCommunicationService deviceUsageCommunicationService,
        final PrintManagementService printManagementService)
    {
        deviceUsageEsfCommunicationService = deviceUsageCommunicationService;
        this.printManagementService = printManagementService;
    }

    /**
     * This service registered job ticket with accounting services
     *
     * @param ticket the job ticket
     *
     * @return true if submission was successful, false otherwise
     */
    public boolean registerForTrueUpJobAccounting(final JobTicket ticket)
    {
        // Online mode means the device post carries the bearer token and the ticket's document id
        // as the job id.
        return registerForTrueUpJobAccounting(ticket, false);
    }

    /**
     * This service registered job ticket with accounting services
     *
     * @param ticket the job ticket
     * @param isOfflineMode Flag indicating whether offline mode is enabled.
     * @return true if submission was successful, false otherwise
     */
    public boolean registerForTrueUpJobAccounting(final JobTicket ticket, final boolean isOfflineMode)
    {
        if (ticket == null)
        {
            logger.error("registerForTrueUpJobAccounting: Job Ticket is null.");
            return false;
        }
        logger.debug("registerForTrueUpJobAccounting: invoked");
        boolean isDeviceUsageCommunicationSuccessful = false;

        // Anything not already handled inside the device service ends up here, so callers only
        // ever see false rather than an exception.
        try
        {
            isDeviceUsageCommunicationSuccessful =
                deviceUsageEsfCommunicationService.submitJobAccountingMetadata(ticket, isOfflineMode);
        }
        catch (Exception e)
        {
            logger.error("registerForTrueUpJobAccounting: Communication Error", e);
        }

        // False covers both the case where neither endpoint accepted the post and the case where
        // an exception was caught.
        return isDeviceUsageCommunicationSuccessful;
    }

    /**
     * Submits job ticket to accounting services.
     *
     * @param ticket the job ticket
     *
     * @return HTTP Response after submitting metadata to cloud
     */
    public ResponseEntity<String> submitTrueUpJobAccountingMetadata(final JobTicket ticket,
        final JobAccountingData jobAccountingData)
    {
        if (ticket == null)
        {
            logger.error("submitTrueUpJobAccountingMetadata: Job Ticket is null.");
            return ResponseEntity.badRequest().build();
        }

        try
        {
            // The type is always overwritten with DIRECTPRINT, whatever the caller set. The
            // trailing true is the flag the non-true-up route passes as false.
            jobAccountingData.setType(JobTypes.DIRECTPRINT);
            return printManagementService.sendJobAccountingData(ticket, jobAccountingData, true);
        }
        catch (HttpClientErrorException e)
        {
            logger.error("Exception occurred while sending TrueUp Job Accounting Data", e);
            logErrors(e);
            UniversalUI.showMessage(ticket.Metadata.UserName,
                "direct_print_job_accounting_failed_title",
                "direct_print_job_accounting_failed_label");
            // A null return marks a client error, as distinct from the 400 response built for a
            // missing ticket.
            return null;
        }
    }

    /**
     * Submits job ticket to accounting services.
     *
     * @param ticket the job ticket
     *
     * @return true if submission was successful, false otherwise
     */
    public boolean submitNonTrueUpJobAccountingMetadata(final JobTicket ticket)
    {
        ResponseEntity<String> response = null;
        if (ticket == null)
        {
            logger.error("submitNonTrueUpJobAccountingMetadata: Job Ticket is null.");
            return false;
        }

        try
        {
            // Online mode makes the builder parse the organization, identity and document ids from
            // the ticket. A JsonProcessingException from parsing the options is an IOException, so
            // it lands in the second catch.
            JobAccountingData jobAccountingMetadata = buildNonTrueUpJobAccountingPayload(ticket, false);
            response = printManagementService.sendJobAccountingData(ticket, jobAccountingMetadata, false);
        }
        catch( HttpClientErrorException e)
        {
            logger.error("Exception occurred while sending Non TrueUp Job Accounting Data", e);
            logErrors(e);
            UniversalUI.showMessage(ticket.Metadata.UserName,
                                    "direct_print_job_accounting_failed_title",
                                    "direct_print_job_accounting_failed_label");
            return false;
        }
        catch (IOException e)
        {
            // Payload-building failures are rethrown unchecked instead of being reported as false.
            throw new IllegalStateException(e);
        }

        // Only 200 OK or 202 Accepted count as success. Any other status is logged and yields
        // false without a message to the user, whereas a null response also notifies the user.
        if (response != null)
        {
            if (response.getStatusCode() != HttpStatus.ACCEPTED && response.getStatusCode() != HttpStatus.OK)
            {
                logger.error("Invalid Response Code: {}",response.getStatusCode());
            }
            else
            {
                return true;
            }
        }
        else
        {
            logger.error("Failed to submit job accounting metadata to cloud");
            UniversalUI.showDirectPrintJobAccountingFailed(ticket.Metadata.UserName);
        }

        return false;
    }

    /**
     * Build Job Accounting Payload based on details from job ticket object
     *
     * @param ticket the job ticket
     * @param isOfflineMode Flag indicating whether offline mode is enabled.
     * @return JobAccountingData object
     *
     * @throws JsonProcessingException If the json payload is incorrect.
     */
    public JobAccountingData buildNonTrueUpJobAccountingPayload(final JobTicket ticket, final boolean isOfflineMode)
        throws JsonProcessingException
    {

        var jobAccountingData = new JobAccountingData();

        // Offline payloads carry only the OFFLINEPRINT type; the organization, identity and
        // document ids stay unset. Online, each of those three strings must parse as a UUID, or
        // UUID.fromString throws IllegalArgumentException.
        if (isOfflineMode)
        {
            jobAccountingData.setType(JobTypes.OFFLINEPRINT);
        }
        else
        {
            jobAccountingData.setOrganizationId(
                    UUID.fromString(ticket.tokenInfo.resource_owner_organization_id));
            jobAccountingData.setType(JobTypes.DIRECTPRINT);
            jobAccountingData.setIdentityId(UUID.fromString(ticket.tokenInfo.resource_owner_id));
            jobAccountingData.setDocumentId(UUID.fromString(ticket.Metadata.DocId));
        }

        var metadata = ticket.JobMetadata.metadata;
        // pageCount feeds the physical page count, the total impressions and later the color
        // impressions. The duplex, color and copy values below are defaults that the options may
        // override. For example, pageCount 5 with no options gives 5 pages, 5 impressions, 5 color
        // impressions and 1 copy.
        jobAccountingData.setPhysicalPageCount(metadata.get("pageCount").asInt());
        jobAccountingData.setTotalImpressions(metadata.get("pageCount").asInt());
        jobAccountingData.setDuplex(Duplex.PRINTER);
        jobAccountingData.setColor(true);
        jobAccountingData.setCopyCount(1);

        // The "options" array is written back to a JSON string and read into PrintOption objects.
        var printOptions = new ObjectMapper().readValue(metadata.withArray("options").toString(),
                                                        PrintOption[].class);

        Arrays.stream(printOptions)
                .forEach(
                        printOption -> {
                            // Option types are matched case-insensitively, and unknown types are
                            // ignored. A later option of the same type overwrites an earlier one.
                            switch (printOption.getType().toLowerCase())
                            {
                                case "duplex":
                                    // The first Duplex constant whose outputValue equals the
                                    // option value wins. If none matches, the previous duplex
                                    // setting stays.
                                    var matchingDuplexOption = Arrays
                                            .stream(Duplex.values())
                                            .filter(it -> Objects.equals(it.outputValue(),
                                                                         printOption.value))
                                            .findFirst();
                                    matchingDuplexOption.ifPresent(jobAccountingData::setDuplex);
                                    break;
                                case "color":
                                    // Boolean.valueOf yields true only for "true", ignoring case,
                                    // so a value such as "yes" or "false" makes the job non-color
                                    // and zeroes its color impressions.
                                    jobAccountingData.setColor(Boolean.valueOf(printOption.value));
                                    break;
                                case "copies":
                                    // Integer.valueOf throws NumberFormatException for a
                                    // non-numeric value such as "two", and that exception
                                    // propagates out of the builder.
                                    jobAccountingData.setCopyCount(Integer.valueOf(printOption.value));
                                    break;
                            }
                        });
        // Only a color job has color impressions.
        jobAccountingData.setColorImpressions(jobAccountingData.getColor() ? metadata.get("pageCount").asInt() : 0);
        // Release mode and printed state are fixed values, not read from the ticket.
        jobAccountingData.setAutomaticRelease(false);
        jobAccountingData.setPrintedState("Sent to printer");

        var device = new Device();
        // The device is identified only by the ticket's direct-print IP address.
        device.setIpAddress(ticket.Route.Destination.DirectPrintIPAddress);
        jobAccountingData.setDevice(device);

        var client = new Client();
        // The client name is a fixed literal; only the version comes from the ticket's job
        // metadata.
        client.setName("LPMC");
        client.setVersion(ticket.JobMetadata.client.version);
        jobAccountingData.setClient(client);

        return jobAccountingData;
    }

    /**
     * Logs HTTP error.
     *
     * @param e the http error
     *
     */
    private void logErrors(final HttpClientErrorException e)
    {
        // Each response header is logged at info level before the body is logged at error level,
        // so both can be matched to the failed request.
        HttpHeaders headers = e.getResponseHeaders();
        assert headers != null;

        headers.forEach((headerName, values) -> { logger.info("{} : {}", headerName, values); });

        logger.error("ResponseBody: {}", e.getResponseBodyAsString());
    }
}
