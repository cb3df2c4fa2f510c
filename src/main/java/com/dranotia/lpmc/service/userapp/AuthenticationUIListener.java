/*
 * Callbacks the authentication launcher uses to report a received code, a closed window and
 * default-browser outcomes.
 */
package com.dranotia.lpmc.service.userapp;

public interface AuthenticationUIListener {
    public void onCodeReceived(final String auth_code);
    public void onCodeReceivedResumePendingJobs(final String auth_code);
    public void onWebViewClosed();
    public void onDefaultBrowserTimeout(final String username);
    public void onDefaultBrowserError(final String username);
    public void onDefaultBrowserNoOp();
    public void onDefaultBrowserShowOnly();
}
