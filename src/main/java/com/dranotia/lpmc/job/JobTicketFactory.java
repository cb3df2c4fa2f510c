/*
 * Spring component that creates pre-filled job tickets from the injected configuration. newTicket
 * picks a builder by destination type. Each builder returns null when the configuration or that
 * type's settings section is absent. Otherwise it fills the shared route and destination fields
 * and sets the source port from that section's loopback port. Only the hybrid ticket also gets a
 * release port.
 */
package com.dranotia.lpmc.job;

import com.dranotia.lpmc.universal.commons.models.configuration.Route;
import com.dranotia.lpmc.universal.commons.models.configuration.RouteDestination;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.CloudPrintSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.DirectPrintSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.HybridPrintSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.authentication.OauthToken;

import org.springframework.stereotype.Component;

@Component
public class JobTicketFactory {

    private final LpmcConfiguration config;

    public JobTicketFactory(final LpmcConfiguration config) {
        this.config = config;
    }

    /**
     * Types other than the three handled give null, and a null type makes the switch throw
     * NullPointerException.
     */
    public final JobTicket newTicket(final Settings.DestType type) {
        return switch (type) {
            case CLOUD_HYBRID -> createCloudHybridTicket();
            case CLOUD_SERVER -> createCloudServerTicket();
            case DIRECT_PRINT -> createDirectPrintTicket();
            default -> null;
        };
    }

    private JobTicket createCloudHybridTicket() {
        JobTicket ticket = null;
        HybridPrintSettings hybridPrintSettings = config != null ? config.getHybridPrintSettings() : null;
        if (hybridPrintSettings != null) {
            ticket = populateTicketCommonElements(Settings.DestType.CLOUD_HYBRID);
            ticket.Route.Source = hybridPrintSettings.getLoopbackPort();
            // The release port is the universal service port, the same port HybridJobMetadata
            // reports for its storage client.
            ticket.Route.ReleasePort = config.getListenerPortSettings().getUniversalServicePort();
        }

        return ticket;
    }

    private JobTicket createCloudServerTicket() {
        JobTicket ticket = null;
        CloudPrintSettings cloudPrintSettings = config != null ? config.getCloudPrintSettings() : null;
        if (null != cloudPrintSettings) {
            ticket = populateTicketCommonElements(Settings.DestType.CLOUD_SERVER);
            ticket.Route.Source = cloudPrintSettings.getLoopbackPort();
        }

        return ticket;
    }

    private JobTicket createDirectPrintTicket() {
        JobTicket ticket = null;
        DirectPrintSettings directPrintSettings = config != null ? config.getDirectPrintSettings() : null;
        if (null != directPrintSettings) {
            ticket = populateTicketCommonElements(Settings.DestType.DIRECT_PRINT);
            ticket.Route.Source = directPrintSettings.getLoopbackPort();
        }

        return ticket;
    }

    /**
     * Reached only once config is known non-null; it reads the job file name format and the server
     * settings from it.
     */
    private JobTicket populateTicketCommonElements(final Settings.DestType destinationType) {
        final JobTicket ticket = new JobTicket();
        // Token and route start as fresh empty objects, and the authentication mode is fixed to
        // web view for every destination type.
        ticket.token = new OauthToken();
        ticket.Route = new Route();
        ticket.Route.AuthenticationMode = Settings.AuthenticationMode.WEB_VIEW;
        ticket.Route.JobFormat = config.getPrintJobFileNameFormat();

        // The destination carries the type plus the API version, print server address and identity
        // provider address, all taken from the server settings.
        ticket.Route.Destination = new RouteDestination();
        ticket.Route.Destination.DestinationType = destinationType;
        ticket.Route.Destination.APIVersion = config.getServerSettings().getApiVersion();
        ticket.Route.Destination.ServerAddress = config.getServerSettings().getCpmServerUrl();
        ticket.Route.Destination.IDPAddress = config.getServerSettings().getIdpServerUrl();
        return ticket;
    }
}
