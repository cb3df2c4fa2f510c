/*
 * Event of type JOB_SUBMIT that carries a route and token info fixed at construction, plus a job
 * ticket attached later through setJobTicket.
 */
package com.dranotia.lpmc.event;

import com.dranotia.lpmc.universal.commons.models.configuration.Route;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenInfo;

public class JobSubmissionEvent implements Event
{
    private final Route route;
    private final TokenInfo tokenInfo;
    /**
     * Null until setJobTicket is called, so readers of jobTicket() must handle a ticket that is
     * not yet set.
     */
    private JobTicket jobTicket;

    public JobSubmissionEvent(Route route, TokenInfo tokenInfo)
    {
        this.route = route;
        this.tokenInfo = tokenInfo;
    }

    public Route getRoute()
    {
        return route;
    }

    public TokenInfo getTokenInfo()
    {
        return tokenInfo;
    }

    @Override
    public EventType getType()
    {
        return EventType.JOB_SUBMIT;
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
