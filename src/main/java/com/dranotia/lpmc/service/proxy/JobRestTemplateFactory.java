package com.dranotia.lpmc.service.proxy;

import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.proxy.ProxyRestTemplate;
import com.dranotia.lpmc.universal.commons.network.proxy.RestTemplateFactory;
import com.dranotia.lpmc.universal.commons.network.utility.ProxyUtility;

/**
 * Builds the proxy rest template for a job, on behalf of the user who submitted it.
 */
public class JobRestTemplateFactory {

    private JobRestTemplateFactory() {
    }

    /**
     * The job's user becomes the current user of the OS proxy (whose lookup may depend on the
     * user) and of the template, which starts the proxy login for that user.
     */
    public static ProxyRestTemplate getProxyRestTemplate(String url, JobTicket ticket) {
        String userName = (ticket != null && ticket.Metadata != null) ? ticket.Metadata.UserName : null;
        if (userName != null) {
            ProxyUtility.getInstance().getOSProxy().setCurrentUser(userName);
        }
        ProxyRestTemplate restTemplate = RestTemplateFactory.getInstance().getProxyRestTemplate(url);
        restTemplate.setCurrentUser(userName);
        return restTemplate;
    }
}
