/*
 * Allowed color values "true" and "false", written to JSON as those lowercase strings through
 * getName.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.options.values;

import com.fasterxml.jackson.annotation.JsonValue;

public enum ColorType implements IEnum {
	TRUE("true"),
	FALSE("false");

	private final String name;

	private ColorType(String name) {
		this.name = name;
	}

	@JsonValue
	@Override
	public String getName() {
		return name;
	}
}
