/*
 * Immutable event of type HYBRID_SUBMISSION; its ticket's JobPath is used by
 * HybridJobMirrorProcessor to measure disk space.
 */
package com.dranotia.lpmc.event;

import com.dranotia.lpmc.universal.commons.models.job.JobTicket;

public class HybridJobSubmissionEvent implements Event
{

    private final JobTicket jobTicket;

    public HybridJobSubmissionEvent(JobTicket jobTicket)
    {
        this.jobTicket = jobTicket;
    }

    public JobTicket getJobTicket()
    {
        return jobTicket;
    }

    @Override
    public EventType getType()
    {
        return EventType.HYBRID_SUBMISSION;
    }
}
