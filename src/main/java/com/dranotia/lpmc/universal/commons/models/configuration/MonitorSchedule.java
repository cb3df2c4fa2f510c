/*
 * Jackson-mapped pair of monitor intervals in seconds, keyed IpChangeMonitorIntervalInSeconds and
 * ProxyCacheResetIntervalInSeconds. The setters return this so calls chain. The getters lack a get
 * prefix, so serialization goes through the annotated fields.
 */
package com.dranotia.lpmc.universal.commons.models.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MonitorSchedule {
	@JsonProperty("IpChangeMonitorIntervalInSeconds")
	private Long ipChangeMonitorIntervalInSeconds;

	@JsonProperty("ProxyCacheResetIntervalInSeconds")
	private Long proxyCacheResetIntervalInSeconds;

	/**
	 * The no-argument constructor lets Jackson instantiate the class; both intervals stay null
	 * until set.
	 */
	public MonitorSchedule() {
	}

	public Long ipChangeMonitorIntervalInSeconds() {
		return this.ipChangeMonitorIntervalInSeconds;
	}

	public MonitorSchedule setIpChangeMonitorIntervalInSeconds(Long ipChangeMonitorIntervalInSeconds) {
		this.ipChangeMonitorIntervalInSeconds = ipChangeMonitorIntervalInSeconds;
		return this;
	}

	public Long proxyCacheResetIntervalInSeconds() {
		return this.proxyCacheResetIntervalInSeconds;
	}

	public MonitorSchedule setProxyCacheResetIntervalInSeconds(Long proxyCacheResetIntervalInSeconds) {
		this.proxyCacheResetIntervalInSeconds = proxyCacheResetIntervalInSeconds;
		return this;
	}
}
