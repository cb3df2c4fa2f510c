/*
 * In the Hybrid profile, a StartupProcessor variant that handles a ServiceStartEvent only by
 * calling the inherited syncAllUserJobs.
 */
package com.dranotia.lpmc.event.processor;

import com.dranotia.lpmc.event.ServiceStartEvent;
import com.dranotia.lpmc.job.JobTicketFactory;
import com.dranotia.lpmc.service.firewall.FirewallManager;
import com.dranotia.lpmc.service.network.PrintManagementService;
import com.dranotia.lpmc.service.queuemanagement.PrintQueueManager;
import com.dranotia.lpmc.universal.commons.models.configuration.Route;

import java.util.List;
import java.util.Optional;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("Hybrid")
public class IPChangeProcessor extends StartupProcessor
{
    /**
     * Passes every dependency unchanged to StartupProcessor. Spring supplies an empty Optional
     * when one of those beans does not exist.
     */
    public IPChangeProcessor(JobTicketFactory jobTicketFactory,
                             Optional<PrintQueueManager> printQueueManager,
                             List<Route> routeList,
                             Optional<PrintManagementService> printManagementService,
                             Optional<BulkUpdateResponseProcessor> bulkUpdateResponseProcessor,
                             FirewallManager firewallManager)
    {
        super(jobTicketFactory, printQueueManager, routeList, printManagementService,
                bulkUpdateResponseProcessor, firewallManager);
    }

    @Override
    public void processEvent(ServiceStartEvent item)
    {
        // The inherited handling is fully replaced, so no other StartupProcessor step runs for
        // this event.
        syncAllUserJobs();
    }

}
