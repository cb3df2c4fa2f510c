/*
 * Holds an OAuth token response with every field as a string except expires_at, which Jackson
 * skips on both reading and writing, so only code ever sets it.
 */
package com.dranotia.lpmc.universal.commons.network.authentication;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

@JsonIgnoreProperties(value = { "expires_at" })
public class OauthToken {

	public String access_token;
	public String token_type;
	public String expires_in;
	public String refresh_token;
	public String scope;
	public String id_token;
	public String created_at;
	public Date expires_at;

	public OauthToken() {
		super();
	}
}
