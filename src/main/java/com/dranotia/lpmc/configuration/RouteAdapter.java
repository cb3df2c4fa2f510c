/*
 * Builds the "routeList" bean from the configuration, with one route for each print mode present,
 * in the order cloud, hybrid, direct, so the list holds zero to three routes. All routes share the
 * job file name format, authentication mode, API version and the CPM and IDP addresses. They
 * differ in loopback source port, queue name and destination type, and only the hybrid and direct
 * routes carry the universal service port as a release port.
 */
package com.dranotia.lpmc.configuration;

import com.dranotia.lpmc.universal.commons.models.configuration.Route;
import com.dranotia.lpmc.universal.commons.models.configuration.RouteDestination;
import com.dranotia.lpmc.universal.commons.models.configuration.Settings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.CloudPrintSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.HybridPrintSettings;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
public class RouteAdapter {
    @Bean(name = "routeList")
    public List<Route> getRoutes(final LpmcConfiguration config) {
        List<Route> routes = new ArrayList<>();
        // For example, a configuration with cloud and direct settings yields routes of type
        // CLOUD_SERVER then DIRECT_PRINT, and workloadHandlerService uses the first route's
        // address.
        if (config.getCloudPrintSettings() != null) {
            CloudPrintSettings cloud = config.getCloudPrintSettings();
            Route cloudRoute = new Route();
            cloudRoute.Source = cloud.getLoopbackPort();
            cloudRoute.queueName = cloud.getQueueName();
            cloudRoute.JobFormat = config.getPrintJobFileNameFormat();
            // UI settings and server settings must be present whenever any print mode is set, or
            // this bean fails with a NullPointerException.
            cloudRoute.AuthenticationMode = config.getUiSettings().getAuthenticationMode();
            cloudRoute.Destination = new RouteDestination();
            cloudRoute.Destination.DestinationType = Settings.DestType.CLOUD_SERVER;
            cloudRoute.Destination.APIVersion = config.getServerSettings().getApiVersion();
            cloudRoute.Destination.ServerAddress = config.getServerSettings().getCpmServerUrl();
            cloudRoute.Destination.IDPAddress = config.getServerSettings().getIdpServerUrl();
            routes.add(cloudRoute);
        }

        if (config.getHybridPrintSettings() != null) {
            HybridPrintSettings hybrid = config.getHybridPrintSettings();
            Route hybridRoute = new Route();
            hybridRoute.Source = hybrid.getLoopbackPort();
            hybridRoute.queueName = hybrid.getQueueName();
            hybridRoute.JobFormat = config.getPrintJobFileNameFormat();
            hybridRoute.AuthenticationMode = config.getUiSettings().getAuthenticationMode();
            hybridRoute.Destination = new RouteDestination();
            hybridRoute.Destination.DestinationType = Settings.DestType.CLOUD_HYBRID;
            hybridRoute.Destination.APIVersion = config.getServerSettings().getApiVersion();
            hybridRoute.Destination.ServerAddress = config.getServerSettings().getCpmServerUrl();
            hybridRoute.Destination.IDPAddress = config.getServerSettings().getIdpServerUrl();
            // Listener port settings are needed only for the hybrid and direct routes.
            hybridRoute.ReleasePort = config.getListenerPortSettings().getUniversalServicePort();
            routes.add(hybridRoute);
        }

        if (config.getDirectPrintSettings() != null) {
            Route directPrintRoute = new Route();
            directPrintRoute.Source = config.getDirectPrintSettings().getLoopbackPort();
            directPrintRoute.queueName = config.getDirectPrintSettings().getQueueName();
            directPrintRoute.JobFormat = config.getPrintJobFileNameFormat();
            directPrintRoute.AuthenticationMode = config.getUiSettings().getAuthenticationMode();
            directPrintRoute.Destination = new RouteDestination();
            directPrintRoute.Destination.DestinationType = Settings.DestType.DIRECT_PRINT;
            directPrintRoute.Destination.APIVersion = config.getServerSettings().getApiVersion();
            directPrintRoute.Destination.ServerAddress = config.getServerSettings().getCpmServerUrl();
            directPrintRoute.Destination.IDPAddress = config.getServerSettings().getIdpServerUrl();
            directPrintRoute.ReleasePort = config.getListenerPortSettings().getUniversalServicePort();
            routes.add(directPrintRoute);
        }

        // The list is empty when no print settings exist. The routes are mutable, and
        // ConfigurationManager rewrites their addresses in place.
        return routes;
    }
}
