package com.dranotia.lpmc.universal.commons.models.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Web proxy section of the legacy XML configuration. WebProxySettings.build copies both values
 * into the JSON model.
 */
public class WebproxySettings {
	@JsonProperty("Enabled")
	private boolean enabled;

	@JsonProperty("Address")
	private String address;

	public WebproxySettings() {
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getAddress() {
		return this.address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
