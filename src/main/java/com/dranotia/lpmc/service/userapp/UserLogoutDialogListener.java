/*
 * Callback that receives each logout-dialog output line together with the user it concerns.
 */
package com.dranotia.lpmc.service.userapp;

public interface UserLogoutDialogListener
{
	void onUserLogoutDialogReceivedMessage(String username, String message);
}
