/*
 * Public-field record of one route: source, job format, destination, authentication mode, release
 * port and queue name.
 */
package com.dranotia.lpmc.universal.commons.models.configuration;

public class Route {
	public int Source;
	
	public String JobFormat;
	
	public RouteDestination Destination;
	
	public Settings.AuthenticationMode AuthenticationMode;
	
	public int ReleasePort;
	
	public String queueName;
}
