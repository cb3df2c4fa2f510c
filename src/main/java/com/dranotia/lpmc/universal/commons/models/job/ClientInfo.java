/*
 * Public fields describing the client machine and program, filled by JobMetadata.setupClientInfo.
 * type defaults to lpmc.
 */
package com.dranotia.lpmc.universal.commons.models.job;

public class ClientInfo extends JsonObject {

	public String id;
	public String type = "lpmc";// indicates the type of client(lpmc)
	public String mode;
	public String version;
	public String osName;
	public String osVersion;
	public String processor;
	public String hostname;
	public String macAddress;
	public String application;
	public String driver;
	public String queueName;

}
