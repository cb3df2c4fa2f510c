/*
 * Immutable event of type HYBRID_DELETE that pairs a job ticket with the local jobs whose
 * documents are to be deleted from mirror storage; HybridJobDeleteProcessor consumes it.
 */
package com.dranotia.lpmc.event;

import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;

import java.util.List;

public class HybridJobDeleteEvent implements Event
{

    private final JobTicket ticket;
    /**
     * The list is stored as given, not copied.
     */
    private final List<LocalJobMetadata> jobs;

    public HybridJobDeleteEvent(JobTicket ticket, List<LocalJobMetadata> jobs)
    {
        this.ticket = ticket;
        this.jobs = jobs;
    }


    @Override
    public EventType getType()
    {
        return EventType.HYBRID_DELETE;
    }

    public JobTicket getTicket()
    {
        return ticket;
    }

    public List<LocalJobMetadata> getJobs()
    {
        return jobs;
    }
}
