package com.dranotia.lpmc.service.jobcapture.ipp;

import com.hp.jipp.encoding.Attribute;
import com.hp.jipp.encoding.AttributeGroup;
import com.hp.jipp.encoding.IppInputStream;
import com.hp.jipp.encoding.IppOutputStream;
import com.hp.jipp.encoding.IppPacket;
import com.hp.jipp.encoding.Name;
import com.hp.jipp.encoding.Tag;
import com.hp.jipp.model.JobState;
import com.hp.jipp.model.Status;
import com.hp.jipp.model.Types;
import com.dranotia.lpmc.service.jobcapture.AuthenticatingJobsListener;
import com.dranotia.lpmc.service.jobcapture.PrintJobHandler;
import com.dranotia.lpmc.universal.commons.models.configuration.Route;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomUtils;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.io.HttpRequestHandler;
import org.apache.hc.core5.http.io.entity.AbstractHttpEntity;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;

/**
 * Handles incoming IPP (Internet Printing Protocol) requests and processes them accordingly.
 *
 * This class is responsible for:
 * - Parsing incoming IPP requests
 * - Generating appropriate IPP responses
 * - Managing print job submissions
 * - Providing printer capabilities and attributes
 */
public class IppHandler implements HttpRequestHandler, PrintJobHandler
{
    private static final Logger LOGGER = LogManager.getLogger();
    public static final String URI_PART_JOB = "/job/";

    final private AuthenticatingJobsListener authenticatingJobsListener;
    final private Route route;
    final private String printerUrl;
    final private Map<Integer, LocalJobMetadata> pendingIppJobQueue = new ConcurrentHashMap<>();

    /**
     * Constructs an IppHandler instance.
     *
     * @param authenticatingJobsListener The listener for job authentication
     * @param route The route for the printer
     */
    public IppHandler(final AuthenticatingJobsListener authenticatingJobsListener, final Route route)
    {
        this.authenticatingJobsListener = authenticatingJobsListener;
        this.route = route;

        this.printerUrl = "https://127.0.0.1:" + route.Source;
    }

    /**
     * Handles incoming HTTP requests for IPP printing.
     *
     * @param request  the incoming HTTP request
     * @param response the HTTP response to be sent back to the client
     * @param context  the context for handling the request
     */
    @Override
    public void handle(final ClassicHttpRequest request, final ClassicHttpResponse response, final HttpContext context)
    {
        try (final var inputStream = request.getEntity().getContent())
        {
            final var ippInputStream = new IppInputStream(inputStream);
            final var ippRequest = ippInputStream.readPacket();
            final var ippResponse = processIppRequest(ippRequest, inputStream);

            response.setCode(HttpStatus.OK.value());
            response.setHeader("Content-Type", "application/ipp");
            response.setEntity(new AbstractHttpEntity("application/ipp", "")
            {
                @Override
                public InputStream getContent() throws UnsupportedOperationException
                {
                    return null;
                }

                @Override
                public boolean isStreaming()
                {
                    return false;
                }

                @Override
                public void close()
                {
                    // nothing to close, the response is written directly in writeTo
                }

                @Override
                public long getContentLength()
                {
                    return -1;
                }

                @Override
                public void writeTo(final OutputStream outputStream)
                {
                    try (final var ippOutputStream = new IppOutputStream(outputStream))
                    {
                        ippOutputStream.write(ippResponse);
                        ippOutputStream.flush();
                    }
                    catch (IOException e)
                    {
                        LOGGER.error("Error writing IPP response", e);
                    }
                }
            });
        }
        catch (final Exception e)
        {
            LOGGER.error("Error handling IPP request", e);
            response.setCode(HttpStatus.INTERNAL_SERVER_ERROR.value());
        }
    }

    /**
     * Processes an IPP request and constructs a corresponding IPP response based on the operation type.
     *
     * @param ippRequest   the IPP request to be processed.
     * @param inputStream  the input stream containing the request data.
     * @return the generated IPP response packet.
     * @throws IOException if an I/O error occurs while processing the request.
     */
    private IppPacket processIppRequest(final IppPacket ippRequest, final InputStream inputStream) throws IOException
    {
        LOGGER.info("Processing IPP request {}", ippRequest.getOperation());
        IppPacket packet;
        switch (ippRequest.getOperation().getCode())
        {
            case 4:
                packet = createValidateJobResponse(ippRequest);
                break;
            case 5:
                packet = createJobResponse(ippRequest);
                break;
            case 6:
                packet = createSendDocumentResponse(ippRequest, inputStream);
                break;
            case 9:
                packet = createGetJobAttributesResponse(ippRequest);
                break;
            case 11:
                packet = createPrinterAttributesResponse(ippRequest);
                break;
            default:
                packet = IppPacket.response(Status.successfulOk).build();
                break;
        }
        return packet;
    }

    private IppPacket createGetJobAttributesResponse(final IppPacket ippRequest)
    {
        var jobId = getJobId(ippRequest);
        var metadata = pendingIppJobQueue.get(jobId);

        if (metadata == null)
        {
            LOGGER.error("Job {} not found for Get-Job-Attributes request", jobId);
            return IppPacket.response(Status.clientErrorNotFound).build();
        }

        if (!metadata.isPending && metadata.FilePath != null)
        {
            Optional<AttributeGroup> operationAttributes = ippRequest.getAttributeGroups().stream()
                    .filter(attrGroup -> attrGroup.getTag().equals(Tag.operationAttributes)).findFirst();
            if (operationAttributes.isPresent())
            {
                Name userName = operationAttributes.get().getValue(Types.requestingUserName);
                if (userName != null)
                {
                    updateUserNameInLocalJobMetadata(userName, metadata);
                    if (".".equals(metadata.UserName) || "..".equals(metadata.UserName))
                    {
                        LOGGER.error("Invalid requesting user name in Get-Job-Attributes request");
                        return IppPacket.response(Status.clientErrorBadRequest).build();
                    }
                }
                else
                {
                    LOGGER.error("Requesting user name not found in Get-Job-Attributes request");
                    return IppPacket.response(Status.clientErrorBadRequest).build();
                }
            }
            else
            {
                LOGGER.error("Operation attributes not found in Get-Job-Attributes request");
                return IppPacket.response(Status.clientErrorBadRequest).build();
            }

            try
            {
                String fileName = generateFilename(metadata.UserName, UUID.randomUUID().toString());
                var jobPath = Path.of(makePath(metadata.UserName, fileName));
                if (!saveJobToPre(metadata.FilePath, jobPath))
                {
                    return IppPacket.response(Status.serverErrorInternalError).build();
                }

                metadata.FilePath = jobPath;
                processJob(metadata, metadata.FilePath.getFileName().toString(), jobPath.toString());
            }
            catch (final Exception e)
            {
                handleException(e, metadata);
                return IppPacket.response(Status.serverErrorInternalError).build();
            }
            finally
            {
                pendingIppJobQueue.remove(jobId);
            }

            return IppPacket.response(Status.successfulOk)
                    .putOperationAttributes(ippRequest.getAttributeGroups().getFirst())
                    .putAttributes(Tag.jobAttributes,
                            Types.jobId.of(jobId),
                            Types.jobUri.of(URI.create(printerUrl + URI_PART_JOB +  jobId)),
                            Types.jobState.of(JobState.completed),
                            Types.jobStateMessage.of("The job is complete"),
                            Types.jobStateReasons.of("job-completed-successfully"))
                    .build();
        }

        LOGGER.info("Job {} is still pending", jobId);

        return IppPacket.response(Status.successfulOk)
                .putOperationAttributes(ippRequest.getAttributeGroups().getFirst())
                .putAttributes(Tag.jobAttributes,
                        Types.jobState.of(JobState.pending),
                        Types.jobStateMessage.of("None"),
                        Types.jobStateReasons.of("none"))
                .build();
    }

    private IppPacket createJobResponse(final IppPacket ippRequest)
    {
        // Generate a random job ID
        var jobId = RandomUtils.insecure().randomInt(1, Integer.MAX_VALUE);
        var metadata = new LocalJobMetadata();
        updateJobNameInLocalJobMetadata(ippRequest, metadata);
        IppCapabilities.mapIppJobAttributesToLatebindRequest(ippRequest, metadata);

        if (metadata.JobName == null)
        {
            LOGGER.error("Job name not found in Create-Job request");
            return IppPacket.response(Status.clientErrorBadRequest).build();
        }
        pendingIppJobQueue.put(jobId, metadata);

        return IppPacket.response(Status.successfulOk)
                .putAttributes(Tag.jobAttributes,
                        Types.jobId.of(jobId),
                        Types.jobUri.of(URI.create(printerUrl + URI_PART_JOB +  jobId)),
                        Types.jobState.of(JobState.pending),
                        Types.jobStateMessage.of("The job data was insufficient"),
                        Types.jobStateReasons.of("job-data-insufficient"))
                .build();
    }

    private IppPacket createSendDocumentResponse(final IppPacket ippRequest, final InputStream inputStream)
    {
        var jobId = getJobId(ippRequest);
        var metadata = pendingIppJobQueue.get(jobId);
        if (metadata == null)
        {
            LOGGER.error("Job {} not found for Send-Document request", jobId);
            return IppPacket.response(Status.clientErrorNotFound).build();
        }
        metadata.isPending = true;
        // save the job in a temporary folder
        String fileName = generateFilename(String.valueOf(jobId), UUID.randomUUID().toString());
        String path = OSUtility.getInstance().getJobPath() + File.separator + "Processing" + File.separator + fileName;
        metadata.FilePath = Path.of(path);

        if (!metadata.FilePath.getParent().toFile().exists())
        {
            LOGGER.debug("Temp job directory created? {}", metadata.FilePath.getParent().toFile().mkdirs());
        }

        final var buffer = new byte[BUFFER_SIZE];

        try (FileOutputStream fileOutputStream = new FileOutputStream(path))
        {
            int bytes;
            while ((bytes = inputStream.read(buffer, 0, buffer.length)) != -1)
            {
                fileOutputStream.write(buffer, 0, bytes);
            }
        }
        catch (IOException e)
        {
            LOGGER.error("Error writing job file", e);
            return IppPacket.response(Status.serverErrorInternalError).build();
        }
        metadata.isPending = false;
        return IppPacket.response(Status.successfulOk)
                .putOperationAttributes(ippRequest.getAttributeGroups().getFirst())
                .putAttributes(Tag.jobAttributes,
                        Types.jobId.of(jobId),
                        Types.jobUri.of(URI.create(printerUrl + URI_PART_JOB +  jobId)),
                        Types.jobState.of(JobState.processing),
                        Types.jobStateMessage.of("The job is processing"),
                        Types.jobStateReasons.of("job-saved-successfully"))
                .build();
    }

    private IppPacket createValidateJobResponse(final IppPacket ippRequest)
    {
        // pretend like we handled the request
        return IppPacket.response(Status.successfulOk).putOperationAttributes(ippRequest.getAttributeGroups().getFirst()).build();
    }

    /**
     * Creates an IPP response packet containing the printer attributes.
     *
     * @param request The IPP request packet.
     * @return An IppPacket containing the printer attributes.
     * @throws IOException If an I/O error occurs while retrieving the printer attributes.
     */
    private IppPacket createPrinterAttributesResponse(final IppPacket request) throws IOException
    {
        final var printerUUID = UUID.nameUUIDFromBytes(route.queueName.getBytes(StandardCharsets.UTF_8));
        final var printerAttributes = IppCacheService.getPrinterAttributes(printerUUID, printerUrl, route);

        return new IppPacket.Builder(
            Status.successfulOk, request.getVersionNumber(), request.getRequestId())
            .putOperationAttributes(request.getAttributeGroups().getFirst())
            .putPrinterAttributes(printerAttributes)
            .build();
    }

    /**
     * Saves a job file from a temporary path to a target path.
     *
     * @param tempJobPath the path of the temporary job file to be saved.
     * @param jobPath the target path where the job file should be saved.
     * @return true if the file was successfully saved, false otherwise.
     */
    private boolean saveJobToPre(final Path tempJobPath, final Path jobPath)
    {
        final var buffer = new byte[BUFFER_SIZE];

        try (FileOutputStream fileOutputStream = new FileOutputStream(jobPath.toFile());
             FileInputStream fileInputStream = new FileInputStream(tempJobPath.toFile())
        )
        {
            int bytes;
            while ((bytes = fileInputStream.read(buffer, 0, buffer.length)) != -1)
            {
                fileOutputStream.write(buffer, 0, bytes);
            }
            fileOutputStream.flush();
        }
        catch (IOException e)
        {
            LOGGER.error("Error writing job file", e);
            return false;
        }
        finally
        {
            FileUtils.deleteQuietly(tempJobPath.toFile());
        }

        return true;
    }

    /**
     * Updates the username in the LocalJobMetadata based on the provided Name object.
     * Extracts the username from the full path if necessary.
     *
     * @param userName The Name object containing the username.
     * @param metadata The LocalJobMetadata object to be updated.
     */
    private void updateUserNameInLocalJobMetadata(final Name userName, final LocalJobMetadata metadata)
    {
        final String value = userName.getValue();
        final int lastSeparator = Math.max(value.lastIndexOf('/'), value.lastIndexOf('\\'));
        if (lastSeparator >= 0)
        {
            metadata.UserName = value.substring(lastSeparator + 1);
        }
        else
        {
            metadata.UserName = value;
        }
    }

    /**
     * Updates the job name in the provided LocalJobMetadata object based on the given IPP request.
     * Extracts the job name from the operation attributes of the IPP request if available.
     *
     * @param ippRequest The IPP request packet containing job information.
     * @param metadata The LocalJobMetadata object to be updated with the job name.
     */
    private void updateJobNameInLocalJobMetadata(final IppPacket ippRequest, final LocalJobMetadata metadata)
    {
        Optional<AttributeGroup> operationAttributes = ippRequest.getAttributeGroups().stream()
                .filter(attrGroup -> attrGroup.getTag().equals(Tag.operationAttributes)).findFirst();
        if (operationAttributes.isPresent())
        {
            Name jobName = operationAttributes.get().getValue(Types.jobName);
            if (jobName != null)
            {
                metadata.JobName = jobName.getValue();
            }
        }
    }

    private Integer getJobId(final IppPacket ippRequest)
    {
        Integer jobId = ippRequest.getAttributeGroups().getFirst().getValue(Types.jobId);

        jobId = jobId == null ? 1 : jobId;

        return jobId;
    }

    @Override
    public Route getRoute()
    {
        return route;
    }

    @Override
    public AuthenticatingJobsListener getAuthenticatingJobsListener()
    {
        return authenticatingJobsListener;
    }

    @Override
    public Logger getLogger()
    {
        return LOGGER;
    }
}
