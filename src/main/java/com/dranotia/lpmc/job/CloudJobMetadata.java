/*
 * Job metadata for the cloud print path. Besides what the parent builds from the parsed JSON and
 * ticket, it turns the ticket's late-binding options into print options when the configured driver
 * name matches the listed one. It also stamps the client info mode as cloud.
 */
package com.dranotia.lpmc.job;

import com.fasterxml.jackson.databind.JsonNode;
import com.dranotia.lpmc.service.web.printrelease.LateBinding;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.job.ClientInfo;
import com.dranotia.lpmc.universal.commons.models.job.JobMetadata;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.PrintOption;

import java.util.List;

public class CloudJobMetadata extends JobMetadata {
    private List<PrintOption> requestedOptions;

    public CloudJobMetadata(final LpmcConfiguration configuration, final JobTicket jobTicket,
                            final JsonNode jobMetadata) {
        super(jobMetadata, jobTicket);
        // The comparison ignores case; for any other driver requestedOptions stays null unless the
        // setter is called.
        if ("Microsoft IPP Class Driver".equalsIgnoreCase(configuration.getDriverName())) {
            final LateBinding lateBinding = new LateBinding(jobTicket.Metadata.latebinding);
            final List<PrintOption> options = lateBinding.getRequestedOptions()
                    .stream()
                    .map(responseOption -> {
                        PrintOption option = new PrintOption();
                        option.setType(responseOption.getName());
                        // Each value is stored as text through its toString, and the list built by
                        // toList cannot be modified.
                        option.setValue(responseOption.getValue().toString());
                        return option;
                    })
                    .toList();
            setRequestedOptions(options);
        }
    }

    public void setRequestedOptions(final List<PrintOption> requestedOptions) {
        this.requestedOptions = requestedOptions;
    }

    public List<PrintOption> getRequestedOptions() {
        return requestedOptions;
    }

    @Override
    public ClientInfo setupClientInfo() {
        // The parent fills in the client info first, then only the mode is overwritten.
        ClientInfo info = super.setupClientInfo();
        info.mode = "cloud";
        return info;
    }
}
