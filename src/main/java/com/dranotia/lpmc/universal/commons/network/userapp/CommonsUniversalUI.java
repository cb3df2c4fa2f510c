/*
 * Static helpers that build argument strings and command arrays for the UI helper program and
 * start or stop it. OSUtility supplies the launch and terminate commands for the current OS.
 * Titles and messages are Base64-encoded from the platform default charset, so each becomes one
 * token with no spaces.
 */
package com.dranotia.lpmc.universal.commons.network.userapp;

import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.IOException;
import java.util.Base64;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonsUniversalUI {
	
	private CommonsUniversalUI(){
		throw new IllegalStateException("Illegal use of constructor");
	}
	
    private static final Logger LOGGER = LoggerFactory.getLogger(CommonsUniversalUI.class);


	public static String getErrorAlertStringArguments(String title, String message)
	{
		// Stays null unless both title and message are non-empty; for example, title "Hi" gives
		// "-t 2 -mt SGk= -mc " followed by the encoded message.
		String arguments = null;
		if(!StringUtils.isEmpty(title) && !StringUtils.isEmpty(message))
			 arguments = String.format("-t 2 -mt %s -mc %s",Base64.getEncoder().encodeToString(title.getBytes()),Base64.getEncoder().encodeToString(message.getBytes())); 
		
		return arguments;
	}
	public static String getNotificationStringArguments(String title,String message,String otherParam)
	{
		StringBuilder strArgs=new StringBuilder("");
		// With an empty title the result is "", and message and otherParam are ignored even if
		// set.
		if(StringUtils.isNotEmpty(title)){
			strArgs.append("-t 3");
			strArgs.append(String.format(" -mt %s",Base64.getEncoder().encodeToString(title.getBytes())));
			if(StringUtils.isNotEmpty(message))
				strArgs.append(String.format(" -mc %s",Base64.getEncoder().encodeToString(message.getBytes())));

			if(StringUtils.isNotEmpty(otherParam))
			{   
				// Unlike title and message, otherParam goes through OSUtility's notification
				// formatting before it is encoded.
				String formattedOtherParam = OSUtility.getInstance().formatForNotification(otherParam) ;
				strArgs.append(String.format(" -ms %s",Base64.getEncoder().encodeToString(formattedOtherParam.getBytes())));
			}
		}
		return String.valueOf(strArgs);		
	}
	public static String[] getLaunchCommand(String username, String arguments) {
		// Yields exactly three elements, with the whole argument string kept as a single element.
		return new String[] {OSUtility.getInstance().getLaunchUICommand(), username, arguments};
	}
	public static String[] getLaunchCommand(String username, String[] arguments) {
		
		String[] launchCommand = new String[] {OSUtility.getInstance().getLaunchUICommand(), username};
		// The arguments follow the username in order; for example, {"-t","1"} gives {launchCmd,
		// username, "-t", "1"}.
		return ArrayUtils.addAll(launchCommand, arguments);
		
	}
	
	/**
	 * The UI's output goes to the caller's own output and its input is closed, so no pipe is
	 * left unread.
	 */
	public static void launch(final String[] launchCmd) throws IOException {
		Process process = new ProcessBuilder(launchCmd).redirectOutput(ProcessBuilder.Redirect.INHERIT)
			.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		process.getOutputStream().close();
	}
	
	public static Process terminateUI(Runtime runtime, Integer taskCode) throws IOException{
		Process process = null;
		String terminateUICommand = OSUtility.getInstance().getTerminateUICommand();
		// If this OS has no terminate command, nothing runs and null is returned.
		if (terminateUICommand != null) {
			// A null task code ends every UI app instead of one task's apps.
			if (taskCode != null) {
				LOGGER.info("terminating existing UI apps, with task code {}", taskCode);
				process = runtime.exec(new String[] {terminateUICommand, String.valueOf(taskCode)});
			} else {
				LOGGER.info("terminating all existing UI apps");
				process = runtime.exec(new String[] {terminateUICommand});
			}
		}
		return process;
	}

}
