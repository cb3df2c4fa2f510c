/*
 * Fills in a JobTicket step by step. Each shorter constructor creates a fresh default for the next
 * missing part and delegates, ending at the five-argument one, which attaches the route, token
 * info, metadata and OAuth token to the ticket. The setters write into those nested objects and
 * return the builder so calls can be chained. build hands back the same instance, so setter calls
 * made afterwards still change a ticket that was already returned.
 */
package com.dranotia.lpmc.universal.commons.models.utils;

import com.dranotia.lpmc.universal.commons.models.configuration.Route;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.network.authentication.OauthToken;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenInfo;

/**
 * 
 * This class is used to create a JobTicket object. The class uses the Builder pattern to create the JobTicket object.
 * 
 */
public class JobTicketBuilder
{
  /**
   * The reference is final, but the ticket it points to stays mutable through the setters.
   */
  private final JobTicket jobTicket;

  public JobTicketBuilder()
  {
    this(new JobTicket());
  }

  public JobTicketBuilder(JobTicket jobTicket)
  {
    this(jobTicket, new Route());
  }

  public JobTicketBuilder(JobTicket jobTicket, Route route)
  {
    this(jobTicket, route, new TokenInfo());
  }

  public JobTicketBuilder(JobTicket jobTicket, Route route, TokenInfo tokenInfo)
  {
    this(jobTicket, route, tokenInfo, new LocalJobMetadata());
  }

  public JobTicketBuilder(JobTicket jobTicket, Route route, TokenInfo tokenInfo, LocalJobMetadata localJobMetadata)
  {
    this(jobTicket, route, tokenInfo, localJobMetadata, new OauthToken());
  }

  /**
   * A null jobTicket fails at once on the first assignment. A null part for any other argument is
   * stored as null, and the setter that writes into that part then throws NullPointerException.
   */
  public JobTicketBuilder(JobTicket jobTicket, Route route, TokenInfo tokenInfo, LocalJobMetadata localJobMetadata, OauthToken oauthToken)
  {
    this.jobTicket = jobTicket;
    // These assignments overwrite whatever the ticket already held, e.g. new
    // JobTicketBuilder(existingTicket) replaces its Route with a new Route().
    this.jobTicket.Route = route;
    this.jobTicket.tokenInfo = tokenInfo;
    this.jobTicket.Metadata = localJobMetadata;
    this.jobTicket.token = oauthToken;
  }

  public JobTicketBuilder setOrgId(String orgId)
  {
    // Organization and user ids go into the attached tokenInfo, not into the ticket itself.
    jobTicket.tokenInfo.resource_owner_organization_id = orgId;
    return this;
  }

  public JobTicketBuilder setUserId(String userId)
  {
    jobTicket.tokenInfo.resource_owner_id = userId;
    return this;
  }

  public JobTicketBuilder setDocId(String docId)
  {
    jobTicket.Metadata.DocId = docId;
    return this;
  }

  public JobTicketBuilder setToken(String token)
  {
    jobTicket.token.access_token = token;
    return this;
  }

  public JobTicketBuilder setJobPath(String jobPath)
  {
    jobTicket.JobPath = jobPath;
    return this;
  }

  /**
   * No copy is made, so calling build twice returns the same object.
   */
  public JobTicket build()
  {
    return jobTicket;
  }
}
