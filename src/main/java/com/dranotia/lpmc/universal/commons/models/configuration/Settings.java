/*
 * Enums used by the configuration models, each with a Jackson form and a getEnum lookup that falls
 * back to a default instead of failing.
 */
package com.dranotia.lpmc.universal.commons.models.configuration;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonValue;

public class Settings {
	public enum AuthenticationMode {
		WEB_VIEW("WebView"),
		WEB_DRIVER("WebDriver"),
		@JsonEnumDefaultValue
		DEFAULT_BROWSER("DefaultBrowser"),
		DEFAULT_BROWSER_CUSTOM_SCHEMA("DefaultBrowserCustomSchema");

		private final String name;

		AuthenticationMode(final String name) {
			this.name = name;
		}

		@JsonValue
		public String getName() { return this.name; }

		/**
		 * Compares display names ignoring case, so "webview" gives WEB_VIEW; null or unmatched
		 * text gives DEFAULT_BROWSER.
		 */
		public static AuthenticationMode getEnum(String value){
			for(AuthenticationMode v : values())
				if(v.name.equalsIgnoreCase(value)) return v;
			return DEFAULT_BROWSER;
		}
	}

	/**
	 * No constant is marked as the Jackson default; getEnum maps null or unknown text to
	 * UNSUPPORTED.
	 */
	public enum DestType {
		CLOUD_SERVER("CloudServer"),
		CLOUD_HYBRID("CloudHybrid"),
		DIRECT_PRINT("DirectPrint"),
		UNSUPPORTED("Unsupported");

		private final String name;

		DestType(final String destType) {
			this.name = destType;
		}

		@JsonValue
		public String getName() { return this.name; }

		public static DestType getEnum(String value){
			for(DestType v : values())
				if(v.name.equalsIgnoreCase(value)) return v;
			return UNSUPPORTED;
		}
	}

	public enum CertificateRevocationMode {
		@JsonEnumDefaultValue
		NO_CHECK,
		ONLINE;

		/**
		 * Written as its ordinal, NO_CHECK as 0 and ONLINE as 1, so reordering the constants
		 * changes stored values. getEnum(1) gives ONLINE and any other number gives NO_CHECK.
		 */
		@JsonValue
		public int toValue() {
			return ordinal();
		}

		public static CertificateRevocationMode getEnum(int value){
			for(CertificateRevocationMode v : values())
				if(v.ordinal() == value) return v;
			return NO_CHECK;
		}
	}

	public enum LoggingLevel {
		OFF("off"),
		ERROR("error"),
		@JsonEnumDefaultValue
		INFO("info"),
		WARN("warn"),
		DEBUG("debug"),
		DEBUG_HTTP("debug-http");

		private final String name;

		LoggingLevel(final String level) {
			this.name = level;
		}

		@JsonValue
		public String getName() {
			return this.name;
		}

		/**
		 * "DEBUG-HTTP" matches DEBUG_HTTP by its name; null or unmatched text gives INFO.
		 */
		public static LoggingLevel getEnum(String value){
			for (LoggingLevel v : values()) {
				if (v.name.equalsIgnoreCase(value)) {
					return v;
				}
			}
			return INFO;
		}
	}
}
