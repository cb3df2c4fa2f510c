package com.dranotia.lpmc.universal.commons.network.authentication;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * isTokenExpired is never read from or written to JSON, and other unknown fields are skipped.
 */
@JsonIgnoreProperties(value = { "isTokenExpired" }, ignoreUnknown = true)
public class TokenInfo {

	public String email;
	public String resource_owner_id;
	public String resource_owner_organization_id;

	// This will be used for user token info
	public boolean isTokenExpired;
}
