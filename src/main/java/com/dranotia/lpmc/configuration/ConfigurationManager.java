/*
 * Repoints the CPM and IDP server URLs to the host of a data-center value, or to a redirect
 * recorded in OSUtility. It changes the injected configuration bean, the workload handler's
 * address and every route in the shared route list in place, then writes the configuration back to
 * its file. URLs for which OSUtility reports a geo in the URL are left unchanged.
 */
package com.dranotia.lpmc.configuration;

import com.fasterxml.jackson.databind.JsonNode;
import com.dranotia.lpmc.universal.commons.models.configuration.Route;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.configuration.json.ServerSettings;
import com.dranotia.lpmc.universal.commons.storage.service.WorkloadHandlerService;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ConfigurationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationManager.class);

    private final LpmcConfiguration configuration;
    private final WorkloadHandlerService workloadHandlerService;
    private final List<Route> routeList;

    public ConfigurationManager(LpmcConfiguration configuration, WorkloadHandlerService workloadHandlerService, List<Route> routeList) {
        this.configuration = configuration;
        this.workloadHandlerService = workloadHandlerService;
        this.routeList = routeList;
    }

    /**
     * This method updates the cpm and idp server urls of the LpmcConfiguration object and the routes
     * with the host of the given Data_Center value, or of the redirected URI when no value is given.
     *
     * @param dataCenter the Data_Center value, may be null
     */
    public void updateServerUrlInConfig(final JsonNode dataCenter) {
        final URI redirectUrl;
        if (dataCenter != null) {
            LOGGER.debug("Data_Center is set to {}", dataCenter);
            redirectUrl = URI.create(dataCenter.asText().replace("apis.", ""));
        } else {
            redirectUrl = OSUtility.getInstance().getRedirectedUri();
        }
        // Null when no data-center value is given and no redirect was recorded; in that case
        // nothing changes and the recorded redirect is not touched.
        if (redirectUrl != null) {
            boolean isUpdated = updateServerSettings(configuration.getServerSettings(), redirectUrl, routeList);
            // Cleared even when no URL was rewritten, so the same redirect is not applied again on
            // a later call.
            OSUtility.getInstance().setRedirectedUri(null);
            if (isUpdated) {
                boolean success = persistLpmcConfiguration();
                LOGGER.info("Persisting the updated server settings in configuration files is {}", success ? "successful" : "failed");
            }
        }
    }

    /**
     * Returns true when either server URL was rewritten; route changes alone do not make the
     * result true, so they are saved only when a server URL also changed.
     */
    private boolean updateServerSettings(ServerSettings serverSettings, final URI redirectUrl, final List<Route> routeList) {

        // update the server url in the configuration object
        boolean isUpdated = false;

        String currentServerUrl = serverSettings.getCpmServerUrl();
        if (!OSUtility.getInstance().isGeoSpecifiedInUrl(currentServerUrl)) {
            String baseServerUrl = OSUtility.getInstance().stripApisAndIdpPrefixFromGenericUrls(currentServerUrl);
            // The host of the stripped base URL is replaced, as literal text, by the redirect host
            // at each place it occurs in the current URL, so the scheme and path are kept. If that
            // host text does not occur, the URL stays as it was, but isUpdated is still set.
            serverSettings.setCpmServerUrl(currentServerUrl.replace(URI.create(baseServerUrl).getHost(), redirectUrl.getHost()));
            // The handler's address is the new CPM URL with "/continuous-workload-handler"
            // appended.
            workloadHandlerService.setServerAddress(serverSettings.getCpmServerUrl().concat("/continuous-workload-handler"));
            isUpdated = true;
        }

        String currentIdpUrl = serverSettings.getIdpServerUrl();
        if (!OSUtility.getInstance().isGeoSpecifiedInUrl(currentIdpUrl)) {
            String baseIdpUrl = OSUtility.getInstance().stripApisAndIdpPrefixFromGenericUrls(currentIdpUrl);
            serverSettings.setIdpServerUrl(currentIdpUrl.replace(URI.create(baseIdpUrl).getHost(), redirectUrl.getHost()));
            isUpdated = true;
        }

        // update the server addresses in every route
        routeList.forEach(route -> {
            if (!OSUtility.getInstance().isGeoSpecifiedInUrl(route.Destination.ServerAddress)) {
                route.Destination.ServerAddress = serverSettings.getCpmServerUrl();
            }
            if (!OSUtility.getInstance().isGeoSpecifiedInUrl(route.Destination.IDPAddress)) {
                route.Destination.IDPAddress = serverSettings.getIdpServerUrl();
            }
        });

        return isUpdated;
    }

    /**
     * This method persists the updated LpmcConfiguration object to the configuration file.
     */
    public boolean persistLpmcConfiguration() {
        // Overwrites the file at the same path the configuration bean was read from and returns
        // save's result.
        return configuration.save(new File(OSUtility.getInstance().getLpmcConfiguration()));
    }
}
