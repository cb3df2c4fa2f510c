/*
 * Picks the submission service for a ticket by its route's destination type. The service is looked
 * up by bean name in the map that Spring injects, which holds every AbstractJobSubmissionService
 * bean keyed by name.
 */
package com.dranotia.lpmc.service.postcapture.submit;

import com.dranotia.lpmc.universal.commons.models.job.JobTicket;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class JobSubmissionServiceFactory {
    private final Logger logger = LogManager.getLogger(JobSubmissionServiceFactory.class);
    private final Map<String, AbstractJobSubmissionService> jobSubmissionServices;

    public JobSubmissionServiceFactory(final Map<String, AbstractJobSubmissionService> jobSubmissionServices) {
        this.jobSubmissionServices = jobSubmissionServices;
    }

    /**
     * Returns null after logging for any other destination type. It also returns null when the
     * named bean is absent from the map, as with the Hybrid service when its profile is inactive.
     * Callers have to handle null.
     */
    public AbstractJobSubmissionService getJobSubmissionService(final JobTicket ticket) {
        AbstractJobSubmissionService service;

        switch (ticket.Route.Destination.DestinationType) {
            case CLOUD_SERVER:
                service = jobSubmissionServices.get("cloudJobSubmissionService");
                break;
            case CLOUD_HYBRID:
                service = jobSubmissionServices.get("hybridJobSubmissionService");
                break;
            case DIRECT_PRINT:
                service = jobSubmissionServices.get("directPrintJobSubmissionService");
                break;
            default:
                logger.error("Unsupported job route: {}", ticket.Route);
                service = null;
                break;
        }

        return service;
    }
}
