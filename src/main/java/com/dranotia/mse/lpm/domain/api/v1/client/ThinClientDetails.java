package com.dranotia.mse.lpm.domain.api.v1.client;

import com.dranotia.mse.lpm.domain.api.v3.documents.clients.PrintReleaseClient;

import lombok.Getter;
import lombok.Setter;

/**
 * Body of a job request: the job asked for, the client asking and how the request was started.
 */
@Getter
@Setter
public class ThinClientDetails {

    private JobType jobType;

    private PrintReleaseClient client;

    private JobMode jobMode;
}
