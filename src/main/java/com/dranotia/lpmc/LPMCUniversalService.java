/*
 * Boots the Spring Boot context, then drives the service's lifecycle through two callbacks. Once
 * the context is ready, run starts the print-job listeners, the startup processor, the optional IP
 * change monitor and the system tray monitor, then runs an update check and the call-home poll.
 * When the context closes, onApplicationEvent stops them again. A system property "uninstall"
 * equal to "true" in any letter case switches both paths: run only raises the uninstall flag in
 * OSUtility, main then closes the context at once, and the close handler runs the uninstall
 * processor instead of the normal shutdown steps.
 */
package com.dranotia.lpmc;

import com.dranotia.lpmc.event.ServiceStartEvent;
import com.dranotia.lpmc.event.ServiceStopEvent;
import com.dranotia.lpmc.event.processor.ShutdownProcessor;
import com.dranotia.lpmc.event.processor.StartupProcessor;
import com.dranotia.lpmc.event.processor.UninstallProcessor;
import com.dranotia.lpmc.service.jobcapture.PrintJobListenerManager;
import com.dranotia.lpmc.service.network.IPChangeMonitor;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.universal.commons.utility.logger.LPMCLogger;
import com.dranotia.lpmc.update.CallHomePoller;
import com.dranotia.lpmc.update.UpdateService;
import com.dranotia.lpmc.update.factory.OSFactory;
import com.dranotia.lpmc.update.systray.SysTrayMonitor;

import java.io.File;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.boot.autoconfigure.sql.init.SqlInitializationAutoConfiguration;
import org.springframework.boot.autoconfigure.web.client.RestClientAutoConfiguration;
import org.springframework.boot.autoconfigure.web.client.RestTemplateAutoConfiguration;
import org.springframework.boot.autoconfigure.web.reactive.function.client.WebClientAutoConfiguration;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Auto-configuration for security, web and REST clients and SQL initialization is left out, and
 * further bean definitions are loaded from every application*.xml found on the classpath.
 */
@EnableAsync
@EnableScheduling
@SpringBootApplication(exclude = {SecurityAutoConfiguration.class, WebClientAutoConfiguration.class, SqlInitializationAutoConfiguration.class, RestTemplateAutoConfiguration.class, RestClientAutoConfiguration.class})
@ImportResource({"classpath*:application*.xml"})
public class LPMCUniversalService implements ApplicationRunner, ApplicationListener<ContextClosedEvent> {
    private static final Logger LOGGER = LogManager.getLogger();

    // Optional because the context may hold no bean of this type; every use goes through
    // ifPresent, so a missing bean is simply skipped.
    private final Optional<IPChangeMonitor> ipChangeMonitor;
    private final Optional<UninstallProcessor> uninstallProcessor;
    private final ShutdownProcessor shutdownProcessor;
    private final StartupProcessor startupProcessor;
    private final PrintJobListenerManager printJobListenerManager;
    private final CallHomePoller callHomePoller;

    public LPMCUniversalService(final Optional<UninstallProcessor> uninstallProcessor,
                                final PrintJobListenerManager printJobListenerManager,
                                final Optional<IPChangeMonitor> ipChangeMonitor,
                                final ShutdownProcessor shutdownProcessor,
                                final StartupProcessor startupProcessor,
                                final CallHomePoller callHomePoller) {
        this.uninstallProcessor = uninstallProcessor;
        this.printJobListenerManager = printJobListenerManager;
        this.ipChangeMonitor = ipChangeMonitor;
        this.shutdownProcessor = shutdownProcessor;
        this.startupProcessor = startupProcessor;
        this.callHomePoller = callHomePoller;
    }

    public static void main(final String[] args) {
        // Set before the first log line and before SpringApplication.run: the log's data-privacy
        // rewrite reads the keystore, and so do the context and its beans.
        System.setProperty("lpmc.lock", "<LPMC_LOCK_PLACEHOLDER>");
        LOGGER.info("LPMC Service Start");

        // The process ends with status 0 before any context exists only when an uninstall is
        // requested and there is no configuration file to act on.
        if (!isValidLaunch()) {
            System.exit(0);
        }

        try {
            ConfigurableApplicationContext context = SpringApplication.run(LPMCUniversalService.class, args);
            // Log settings can only be taken from the configuration after the context has built
            // the LpmcConfiguration bean, so earlier log lines use the default settings.
            LpmcConfiguration config = context.getBean(LpmcConfiguration.class);
            LPMCLogger lpmcLogger = new LPMCLogger(config);
            lpmcLogger.updateLogSettingsFromConfig();

            // The flag is true only when run saw the uninstall property, and run has already
            // finished inside SpringApplication.run. Closing the context here triggers
            // onApplicationEvent, which then takes the uninstall branch.
            if (OSUtility.getInstance().isUninstallEvent()) {
                context.close();
            }
        } catch (Exception e) {
            // Launch failures, including an exception rethrown by run, are logged with their stack
            // trace and not rethrown, so main returns normally.
            LOGGER.error("Failed to Launch LPMC:", e);
        }
    }

    // Returns false only when the JSON configuration file is absent and the uninstall property is
    // "true"; with the file present, an uninstall launch still proceeds.
    private static boolean isValidLaunch() {
        boolean valid = true;
        String configuration = OSUtility.getInstance().getLpmcConfiguration();

        if (!new File(configuration).exists()) {
            String uninstallProp = System.getProperty("uninstall");
            if (uninstallProp != null && uninstallProp.equalsIgnoreCase("true")) {
                valid = false;
            }
        }

        return valid;
    }

    @Override
    public void onApplicationEvent(final ContextClosedEvent event) {
        // The event source is the context that is being closed.
        LOGGER.info("Shutdown hook invoked by: {}", event.getSource());

        try {
            // The flag is set only by run, so a context that closed before run reached it takes
            // the normal shutdown branch.
            if (OSUtility.getInstance().isUninstallEvent()) {
                uninstallProcessor.ifPresent(proc -> proc.processEvent(new ServiceStopEvent()));
            } else {
                // The shutdown processor runs first, then the listeners, the IP monitor and the
                // tray monitor are stopped. An exception in any step skips the steps after it.
                shutdownProcessor.processEvent(new ServiceStopEvent());
                printJobListenerManager.stopListeners();
                ipChangeMonitor.ifPresent(IPChangeMonitor::stop);

                //Stop the system tray monitor if one was created
                Optional.ofNullable(OSFactory.getInstance().getSysTrayMonitor())
                        .ifPresent(SysTrayMonitor::stop);
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the context close itself carries on.
            LOGGER.error("Exception occurred during Shutdown", e);
        }
    }

    @Override
    public void run(final ApplicationArguments args) {
        // Both versions are read from the manifest of the package's jar, so they log as null when
        // the manifest lacks these entries.
        LOGGER.info("LPMC info - version: {}, build-version: {}"
                , this.getClass().getPackage().getSpecificationVersion()
                , this.getClass().getPackage().getImplementationVersion()
        );

        try {
            String uninstallProp = System.getProperty("uninstall");

            if (uninstallProp != null && uninstallProp.equalsIgnoreCase("true")) {
                LOGGER.info("Uninstall Event");
                // Nothing else is started for an uninstall; the flag is what main and
                // onApplicationEvent check afterwards.
                OSUtility.getInstance().setUninstallEvent(true);
            } else {
                // Listeners start before the startup processor runs; later steps are skipped if
                // any earlier step throws.
                printJobListenerManager.startListeners();
                startupProcessor.processEvent(new ServiceStartEvent());
                ipChangeMonitor.ifPresent(IPChangeMonitor::start);

                // getSysTrayMonitor can return null, so the Optional skips the start when there is
                // no tray monitor.
                Optional.ofNullable(OSFactory.getInstance().getSysTrayMonitor())
                        .ifPresent(SysTrayMonitor::start);

                //check application version
                UpdateService.checkUpdateStatus();

                //initiate call-home data transfer
                callHomePoller.executeCallHomeOnStartup();
            }
        } catch (Exception e) {
            // Only the message is logged here. The rethrow can only carry an unchecked exception,
            // and it makes SpringApplication.run fail, so main's catch logs it again with the
            // stack trace.
            LOGGER.error("run::Exception caught::{}", e.getLocalizedMessage());
            throw e;
        }
    }
}
