/*
 * Callbacks reporting a token request's result: token received, error or cancellation.
 */
package com.dranotia.lpmc.service.authentication;

public interface TokenListener {
	void onTokenReceived(String token);
	void onTokenError(String error);
	void onAuthCanceled(String userName);
	void onTokenReceivedResumePendingJobs(String token);
}
