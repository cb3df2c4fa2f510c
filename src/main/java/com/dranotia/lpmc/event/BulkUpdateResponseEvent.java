/*
 * Event of type BULK_UPDATE_RESPONSE that carries the server's bulk update results, fixed at
 * construction. The local job list and the job ticket are attached afterwards through setters.
 */
package com.dranotia.lpmc.event;

import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.mse.lpm.domain.api.v3.documents.BulkUpdateResults;

import java.util.List;

public class BulkUpdateResponseEvent implements Event
{
    private final BulkUpdateResults bulkUpdateResults;
    /**
     * Null until setLocalJobMetadata is called; BulkUpdateResponseProcessor streams over it, so it
     * must be set before the event is processed.
     */
    private List<LocalJobMetadata> metadataList;
    /**
     * Null until setJobTicket is called; the processor passes it unchanged into the delete events
     * it raises.
     */
    private JobTicket jobTicket;

    public BulkUpdateResponseEvent(BulkUpdateResults result)
    {
        this.bulkUpdateResults = result;
    }

    @Override
    public EventType getType()
    {
        return EventType.BULK_UPDATE_RESPONSE;
    }

    public BulkUpdateResults getBulkUpdateResults()
    {
        return bulkUpdateResults;
    }

    public List<LocalJobMetadata> localJobMetadata()
    {
        return metadataList;
    }

    public void setLocalJobMetadata(List<LocalJobMetadata> metadataList)
    {
        this.metadataList = metadataList;
    }

    public JobTicket jobTicket()
    {
        return jobTicket;
    }

    public void setJobTicket(JobTicket jobTicket)
    {
        this.jobTicket = jobTicket;
    }
}
