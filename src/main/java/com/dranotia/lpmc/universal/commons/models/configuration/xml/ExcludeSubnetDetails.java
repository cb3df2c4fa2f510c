package com.dranotia.lpmc.universal.commons.models.configuration.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Subnets to exclude, each a repeated Subnet element placed directly inside the Exclude element.
 */
public class ExcludeSubnetDetails {

	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "Subnet")
	private List<String> subnets;

	/**
	 * Starts with an empty list, which stays empty when no Subnet element is present.
	 */
	public ExcludeSubnetDetails() {
		subnets = new ArrayList<>();
	}

	public List<String> getSubnets() {
		return subnets;
	}

	public void setSubnets(List<String> subnets) {
		this.subnets = subnets;
	}

}
