/*
 * Replaces shutdown handling when the "uninstall" property is "true": it removes the print queues,
 * when a queue manager exists, and the firewall rule, then runs the parent's stop processing. It
 * overrides two parent hooks. Job detachment deletes the current user's hybrid jobs from the cloud
 * and the user's local and roaming folders. Client handling deletes this client's registration
 * through the workload handler service.
 */
package com.dranotia.lpmc.event.processor;

import com.dranotia.lpmc.event.ServiceStopEvent;
import com.dranotia.lpmc.job.JobTicketFactory;
import com.dranotia.lpmc.job.UserJob;
import com.dranotia.lpmc.service.firewall.FirewallManager;
import com.dranotia.lpmc.service.network.PrintManagementService;
import com.dranotia.lpmc.service.queuemanagement.QueueManager;
import com.dranotia.lpmc.universal.commons.app.AppDataPersistence;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.network.exception.ProxyAuthenticationRequiredException;
import com.dranotia.lpmc.universal.commons.storage.service.WorkloadHandlerService;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.update.command.ApplicationTokenCommand;
import com.dranotia.lpmc.util.ApplicationContextUtil;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(name = "uninstall", havingValue = "true")
public class UninstallProcessor extends ShutdownProcessor
{
    private final Optional<QueueManager>         queueManager;
    private final FirewallManager                firewallManager;
    private final ApplicationTokenCommand        applicationTokenCommand;
    private final WorkloadHandlerService         workloadHandlerService;
    private final Logger                         logger                     = LogManager.getLogger(UninstallProcessor.class);

    public UninstallProcessor(final JobTicketFactory jobTicketFactory,
                              final Optional<QueueManager> queueManager,
                              final Optional<PrintManagementService> printManagementService,
                              final FirewallManager firewallManager,
                              @Lazy final ApplicationTokenCommand applicationTokenCommand,
                              final WorkloadHandlerService workloadHandlerService)
    {
        super(jobTicketFactory, printManagementService);
        this.queueManager = queueManager;
        this.firewallManager = firewallManager;
        this.applicationTokenCommand = applicationTokenCommand;
        this.workloadHandlerService = workloadHandlerService;
    }

    @Override
    public void processEvent(ServiceStopEvent event)
    {
        // Queues and firewall rule are removed before the parent's stop handling, and neither call
        // catches exceptions here.
        this.queueManager.ifPresent(QueueManager::deletePrintQueues);
        this.firewallManager.deleteFirewallRule();
        super.processEvent(event);
    }

    @Override
    protected void executeJobDetachment()
    {
        try
        {
            // Uses the parent's shared ticket and current user; the fresh metadata scopes any
            // token lookup to this user.
            getTicket().Metadata = new LocalJobMetadata();
            getTicket().Metadata.UserName = getUserJob().getUserName();

            logger.info("Uninstall Event: Cleaning up Hybrid jobs");
            // delete records from cloud
            if (getTicket().Route.Destination.DestinationType.equals(Settings.DestType.CLOUD_HYBRID))
            {
                deleteHybridJobs(getTicket(), getUserJob());
            }

            // delete user folder
            deleteUserFolder(getUserJob());
        }
        catch (ProxyAuthenticationRequiredException e) //proxy login required ?
        {
            e.getRestTemplate().setProxyAuthListener(this);
            logger.warn("Delete jobs failed for user {}, proxy auth required will retry...", getUserJob().getUserName());
        }
        catch (Exception e)
        {
            onProxyLoginError(String.format("Detach jobs failed for user '%s'", getUserJob().getUserName()), e);
        }
    }

    @Override
    protected void handleClient()
    {
        logger.info("Uninstall Event: deleting client");
        try
        {
            // The client is deleted only when an organization id is stored; the application token
            // is fetched first, which resolves the lazy bean.
            if (AppDataPersistence.getInstance().getOrganizationId() != null)
            {
                String appToken = applicationTokenCommand.getToken();
                this.workloadHandlerService.deleteClient(AppDataPersistence.getInstance().getOrganizationId(), appToken);
            }
        }
        catch (ProxyAuthenticationRequiredException e)
        {
            // Registers for retry on a later proxy login, without logging.
            e.getRestTemplate().setProxyAuthListener(this);
        }
        catch (Exception e)
        {
            onProxyLoginError("Delete client failed", e);
        }
    }

    /**
     * The path is built with "/" as separator; the roaming folder is removed only after the user
     * folder existed and was deleted without an IOException.
     */
    void deleteUserFolder(final UserJob userJob)
    {
        try
        {
            logger.info("Deleting user folder & user token.");
            String userFolderPath = OSUtility.getInstance().getJobPath() + "/" + userJob.getUserName();
            File userFolder = new File(userFolderPath);
            if (userFolder.exists())
            {
                FileUtils.deleteDirectory(userFolder);
                deleteRoamingFolder(userJob);
            }
            else
            {
                logger.info("No User Folder present.");
            }
        }
        catch (IOException ie)
        {
            logger.error("Error deleting user folder", ie);
        }
    }

    void deleteRoamingFolder(final UserJob userJob)
    {
        try
        {
            LpmcConfiguration config = ApplicationContextUtil.getLpmcConfiguration();
            logger.info("Deleting roaming folder & user token.");
            // Roaming mode is chosen when the configured directory mode equals "Roaming" ignoring
            // case, and is passed to getTokenPath as a boolean.
            String roamingFolderPath = OSUtility.getInstance().getTokenPath(userJob.getUserName(), "Roaming".equalsIgnoreCase(config.getUserFolderDirectoryMode()));
            File roamingFolder = new File(roamingFolderPath);
            if (roamingFolder.exists())
            {
                FileUtils.deleteDirectory(roamingFolder);
            }
            else
            {
                logger.info("No Roaming LPMC Folder present.");
            }
        }
        catch (IOException ie)
        {
            logger.error("Error deleting roaming folder", ie);
        }

    }

}
