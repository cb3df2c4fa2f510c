/*
 * Lists the version update modes; @JsonValue writes each one as its stored string, so renaming a
 * constant alone leaves the JSON unchanged.
 */
package com.dranotia.mse.lpm.domain.api.v3.clientpolicies;

import com.fasterxml.jackson.annotation.JsonValue;

public enum VersionUpdateMode {
	SET_TO_CURRENT_VERSION("SET_TO_CURRENT_VERSION"),
	AUTO_UPDATE("AUTO_UPDATE"),
	RESTRICT_AUTO_UPDATE("RESTRICT_AUTO_UPDATE");

	private final String name;

	VersionUpdateMode(final String name) {
		this.name = name;
	}

	@JsonValue
	public String getName() {
		return name;
	}

}
