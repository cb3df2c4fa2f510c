/*
 * Holds the two halves of a subnet filter, mapped by Jackson to the JSON names Include and
 * Exclude, each with a getter and a setter.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.xml;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SubnetFilter {

	@JsonProperty("Include")
	private IncludeSubnetDetails include;

	@JsonProperty("Exclude")
	private ExcludeSubnetDetails exclude;

	/**
	 * Both halves start as fresh empty objects, so a filter built here has no null half until a
	 * setter replaces one.
	 */
	public SubnetFilter() {
		include = new IncludeSubnetDetails();
		exclude = new ExcludeSubnetDetails();
	}

	public IncludeSubnetDetails getInclude() {
		return include;
	}

	public void setInclude(IncludeSubnetDetails includeSubnetDetails) {
		this.include = includeSubnetDetails;
	}

	public ExcludeSubnetDetails getExclude() {
		return exclude;
	}

	public void setExclude(ExcludeSubnetDetails excludeSubnetDetails) {
		this.exclude = excludeSubnetDetails;
	}

}
