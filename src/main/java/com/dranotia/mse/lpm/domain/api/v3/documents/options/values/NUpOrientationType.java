/*
 * Allowed n-up orientation values auto, shortedge and longedge, written to JSON as those strings
 * through getName.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.options.values;

import com.fasterxml.jackson.annotation.JsonValue;

public enum NUpOrientationType implements IEnum {

	AUTO("auto"), SHORT_EDGE("shortedge"), LONG_EDGE("longedge");

	private final String name;

	private NUpOrientationType(String name) {
		this.name = name;
	}

	@JsonValue
	@Override
	public String getName() {
		return name;
	}

}
