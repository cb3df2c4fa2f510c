/*
 * Public-field record of a route's destination type, API version and server, IDP and direct print
 * addresses.
 */
package com.dranotia.lpmc.universal.commons.models.configuration;

public class RouteDestination {
	public Settings.DestType DestinationType;
	
	public String APIVersion;
		
	public String ServerAddress;
	
	public String IDPAddress;
	
	public String DirectPrintIPAddress;
}
