/*
 * Holds an application token: the token string, the application it belongs to, scopes, lifetime in
 * seconds and roles.
 */
package com.dranotia.lpmc.universal.commons.network.authentication;

public class AppTokenInfo {

	public String token;
	public AppTokenInfoDetails application;
	public String scopes;
	public int expires_in_seconds;
	public Object[] roles;
}
