package com.dranotia.lpmc.update.userapp;

/**
 * The RemoteUpdateUIListener interface provides a callback mechanism for handling responses
 * from a remote update UI, such as notifications.
 */
public interface RemoteUpdateUIListener {

    /**
     * This is the response from ui process.
     * @param response response of the UI
     * @param currentLoggedInUser logged in user
     */
    void setSnoozeDialogResponse(String response, String currentLoggedInUser);
}
