/*
 * Immutable event that pairs one local job with its ticket, so that HybridJobReleaseProcessor can
 * remove the job's files and request mirror deletion.
 */
package com.dranotia.lpmc.event;

import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;

public class HybridJobReleaseEvent implements Event
{
    private final LocalJobMetadata localJobMetadata;
    private final JobTicket jobTicket;

    public HybridJobReleaseEvent(LocalJobMetadata localJobMetadata, JobTicket jobTicket)
    {
        this.localJobMetadata = localJobMetadata;
        this.jobTicket = jobTicket;
    }

    @Override
    public EventType getType()
    {
        // Returns BULK_UPDATE_RESPONSE, the same type BulkUpdateResponseEvent returns, so getType
        // alone does not tell these two events apart.
        return EventType.BULK_UPDATE_RESPONSE;
    }

    public LocalJobMetadata getLocalJobMetadata()
    {
        return localJobMetadata;
    }

    public JobTicket getJobTicket()
    {
        return jobTicket;
    }
}
