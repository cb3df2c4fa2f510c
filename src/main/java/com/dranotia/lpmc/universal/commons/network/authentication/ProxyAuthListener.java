/*
 * Callback pair for a proxy login: credentials on success, message and cause on failure.
 */
package com.dranotia.lpmc.universal.commons.network.authentication;

public interface ProxyAuthListener {

	void onProxyLoginSuccess(String userName, String password);

	void onProxyLoginError(String error, Throwable cause);
}
