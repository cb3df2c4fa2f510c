/*
 * Identifies an application by id, name, organization id and client id, with a flag for membership
 * in the root organization.
 */
package com.dranotia.lpmc.universal.commons.network.authentication;

public class AppTokenInfoDetails {

	public String id;
	public String name;
	public String organization_id;
	public String client_id;
	public boolean in_root_org;
}
