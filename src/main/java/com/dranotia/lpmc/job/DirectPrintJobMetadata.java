/*
 * Job metadata for direct printing: construction is left entirely to the parent, and the only
 * difference is that the client info it reports has its mode set to direct.
 */
package com.dranotia.lpmc.job;

import com.fasterxml.jackson.databind.JsonNode;
import com.dranotia.lpmc.universal.commons.models.job.ClientInfo;
import com.dranotia.lpmc.universal.commons.models.job.JobMetadata;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;

public class DirectPrintJobMetadata extends JobMetadata {
    public DirectPrintJobMetadata(final JsonNode parsedData,
                                  final JobTicket jobTicket) {
        super(parsedData, jobTicket);
    }

    @Override
    public ClientInfo setupClientInfo() {
        ClientInfo info = super.setupClientInfo();
        info.mode = "direct";
        return info;
    }
}
