/*
 * Maps each collection kind to a JSON string: @JsonValue writes getName, and get finds a kind from
 * that string.
 */
package com.dranotia.mse.lpm.domain.api.v3.clientpolicies;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum ClientPolicyCollectionType {
	UNKNOWN("unknown"),
	COST_CENTER("costCenter"),
	DEPARTMENT("department"),
	GROUP("group"),
	PERSONAL("personal");

	private final String name;

	ClientPolicyCollectionType(final String name) {
		this.name = name;
	}

	@JsonValue
	public String getName() {
		return name;
	}

	/**
	 * Compares against the stored string, not the constant name, so get("costCenter") gives
	 * COST_CENTER but get("COST_CENTER") gives null; null input also gives null.
	 */
	public static ClientPolicyCollectionType get(final String name) {
		return Arrays.stream(values())
				.filter(value -> value.name.equals(name))
				.findFirst()
				.orElse(null);
	}

}
