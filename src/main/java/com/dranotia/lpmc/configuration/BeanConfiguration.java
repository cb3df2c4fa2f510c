/*
 * Declares the beans for configuration, local keys, storage and the IPP print server.
 * getLpmcConfiguration parses the JSON configuration file and, as a side effect, copies its values
 * into system properties. The routeList bean built from it feeds the workload handler and the IPP
 * server manager. Storage beans exist only under the Hybrid profile, and the IPP pair exists only
 * when IppDriverCondition matches, with DependsOn forcing the order: configuration, then queue
 * manager, then server manager.
 */
package com.dranotia.lpmc.configuration;

import com.dranotia.lpmc.configuration.condition.IppDriverCondition;
import com.dranotia.lpmc.service.jobcapture.AuthenticatingJobsListener;
import com.dranotia.lpmc.service.jobcapture.ipp.IppServerManager;
import com.dranotia.lpmc.service.queuemanagement.IppPrintQueueManager;
import com.dranotia.lpmc.service.queuemanagement.PrintQueueUtils;
import com.dranotia.lpmc.universal.commons.app.AppData;
import com.dranotia.lpmc.universal.commons.app.AppDataPersistence;
import com.dranotia.lpmc.universal.commons.models.configuration.ConfigurationAdapter;
import com.dranotia.lpmc.universal.commons.models.configuration.Route;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.configuration.json.ScheduleSettings;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.dranotia.lpmc.universal.commons.storage.service.EdgeStorageService;
import com.dranotia.lpmc.universal.commons.storage.service.PrinterHddStorageService;
import com.dranotia.lpmc.universal.commons.storage.service.StorageService;
import com.dranotia.lpmc.universal.commons.storage.service.WorkloadHandlerService;
import com.dranotia.lpmc.universal.commons.utility.ConfigurationHelper;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.StorageClient;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.StorageClientBuilder;
import com.dranotia.mse.lpm.domain.api.v3.policies.values.HybridStorageType;

import java.io.File;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Profile;

@Configuration
@ComponentScan
public class BeanConfiguration {

	/**
	 * Returns null when the file is missing, so no configuration is available to its users. A file
	 * that exists but builds to null throws BeanCreationException instead, which aborts context
	 * startup.
	 */
	@Bean
	public LpmcConfiguration getLpmcConfiguration() throws BeanCreationException {
		String configuration = OSUtility.getInstance().getLpmcConfiguration();

		if (!(new File(configuration).exists())) {
			return null;
		}

		// Runs before the file is parsed, each time this bean is created, and only when the file
		// exists.
		ConfigurationAdapter.updateDirectPrintConfiguration();
		LpmcConfiguration lpmcConfiguration = LpmcConfiguration.build(new File(configuration));

		if (lpmcConfiguration != null) {
			// System properties are set only for a configuration that built successfully, and
			// before the bean is handed to any other bean.
			setSystemProperty(lpmcConfiguration);
			return lpmcConfiguration;
		} else {
			throw new BeanCreationException("LpmcConfiguration is null, please validate configuration.json file");
		}
	}

	@Bean
	public LocalKeys localKeys() {
		return LocalKeys.getInstance();
	}

	/**
	 * Lazy(false) makes this client be created at startup under the Hybrid profile even if nothing
	 * injects it, so AppData already holds it.
	 */
	@Profile("Hybrid")
	@Bean
	@Lazy(false)
	public StorageClient workstationStorageClient() {
		StorageClient storageClient = new StorageClientBuilder(HybridStorageType.WORKSTATION)
				.setDeviceId(AppDataPersistence.getInstance().getApplicationId())
				.build();
		// The same instance is stored in the AppData singleton and returned as the bean.
		AppData.getInstance().setStorageClient(storageClient);

		return storageClient;
	}

	@Bean
	public WorkloadHandlerService workloadHandlerService(List<Route> routeList) {
		// Takes the first route's server address. An empty route list makes getFirst throw
		// NoSuchElementException and fails this bean. Every route starts with the same CPM server
		// URL from RouteAdapter, so which route comes first does not change the value at creation.
		String serverAddress = routeList.getFirst().Destination.ServerAddress;
		return new WorkloadHandlerService(serverAddress);
	}

	@Bean
	@Profile("Hybrid")
	public EdgeStorageService edgeStorageService(WorkloadHandlerService workloadHandlerService) {
		return new EdgeStorageService(workloadHandlerService);
	}

	@Bean
	@Profile("Hybrid")
	public PrinterHddStorageService printerHddStorageService(WorkloadHandlerService workloadHandlerService) {
		return new PrinterHddStorageService(workloadHandlerService);
	}

	@Bean
	@Profile("Hybrid")
	public StorageService storageService(WorkloadHandlerService workloadHandlerService, EdgeStorageService edgeStorageService, PrinterHddStorageService printerHddStorageService) {
		return new StorageService(edgeStorageService, printerHddStorageService, workloadHandlerService);
	}

	@Bean
	@DependsOn("ippPrintQueueManager")
	@Conditional(IppDriverCondition.class)
	public IppServerManager ippServerManager(List<Route> routeList, AuthenticatingJobsListener authenticatingJobsListener, IppPrintQueueManager ippPrintQueueManager) {
		return new IppServerManager(routeList, authenticatingJobsListener, ippPrintQueueManager);
	}

	@Bean
	@DependsOn("getLpmcConfiguration")
	@Conditional(IppDriverCondition.class)
	public IppPrintQueueManager ippPrintQueueManager(LpmcConfiguration lpmcConfiguration, PrintQueueUtils printQueueUtils) {
		return new IppPrintQueueManager(lpmcConfiguration, printQueueUtils);
	}

	private void setSystemProperty(final LpmcConfiguration config) {
		ConfigurationHelper.getInstance().setSystemProperties(config);
		setMonitorSchedule(config.getScheduleSettings());
	}

	/**
	 * Only the proxy cache reset interval is exported. Null settings or a null interval leave any
	 * existing property unchanged; an interval of 300 sets the property to "300".
	 */
	private void setMonitorSchedule(final ScheduleSettings config) {
		if (config != null) {
			Optional.ofNullable(config.getProxyCacheResetIntervalInSeconds())
					.ifPresent(interval -> System.setProperty("ProxyCacheResetIntervalInSeconds", String.valueOf(interval)));
		}
	}
}
