/*
 * Controls Windows print queues by running the prnqctl.vbs script under cscript through the
 * inherited ProcessLauncher. Pause, purge and resume each build the argument array, pass it to
 * setCommandWithParams, call start with TIMEOUT and then waitForThreadToFinish, in that order. The
 * cloud and hybrid name lists are fixed: three queues each, one per PS3, PCL and PCLXL suffix.
 */
package com.dranotia.lpmc.update.printqueue;

import com.dranotia.lpmc.universal.commons.utility.ProcessLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsPrintQueueService extends ProcessLauncher implements
		PrintQueueService {
	private static final int TIMEOUT = 30;
	private final Logger logger = LoggerFactory
			.getLogger(WindowsPrintQueueService.class);

	public WindowsPrintQueueService(final Runtime runtime) {
		super(runtime);
	}

	@Override
	public void pause(final String printQueueName) {
		logger.info("Pausing print queue: {}", printQueueName);
		// Pause passes -z, purge -x and resume -m; the rest of the command is the same for all
		// three.
		final String[] command = getPrintQueueCommand(printQueueName, "-z");
		setCommandWithParams(command);
		start(TIMEOUT);
		waitForThreadToFinish();
	}

	@Override
	public void purge(final String printQueueName) {
		logger.info("Purging print queue: {}", printQueueName);
		final String[] command = getPrintQueueCommand(printQueueName, "-x");
		setCommandWithParams(command);
		start(TIMEOUT);
		waitForThreadToFinish();
	}

	@Override
	public void resume(final String printQueueName) {
		logger.info("Resume print queue: {}", printQueueName);
		final String[] command = getPrintQueueCommand(printQueueName, "-m");
		setCommandWithParams(command);
		start(TIMEOUT);
		waitForThreadToFinish();
	}

	@Override
	public List<String> getAllCloudQueueNames() {
		String baseName = "Cloud Print Management - ";
		List<String> queueNames = new ArrayList<>();
		// Gives names such as "Cloud Print Management - PS3"; a new list is built on every call.
		queueNames.add(baseName + "PS3");
		queueNames.add(baseName + "PCL");
		queueNames.add(baseName + "PCLXL");
		return queueNames;
	}

	@Override
	public List<String> getAllHybridQueueNames() {
		String baseName = "Hybrid Print Management - ";
		List<String> queueNames = new ArrayList<>();
		queueNames.add(baseName + "PS3");
		queueNames.add(baseName + "PCL");
		queueNames.add(baseName + "PCLXL");
		return queueNames;
	}

	private String[] getPrintQueueCommand(final String printQueueName,
			final String param) {
		String printQueueCommand = getPrintQueueControl();
		// For queue "Cloud Print Management - PCL" and pause this yields cscript, the script path,
		// -p, the queue name and -z, with the name kept as one argument despite its spaces.
		return new String[] {"cscript", printQueueCommand, "-p",
				printQueueName, param};
	}

	private String getPrintQueueControl() {
		// A default locale of en_US becomes "en-US", which selects the language folder; with
		// windir set to C:\Windows the result is
		// C:\Windows/System32/Printing_Admin_Scripts/en-US/prnqctl.vbs.
		String locale = Locale.getDefault().toString().replace("_", "-");
		String windir = System.getenv("windir");
		String prnqctlPath = "/System32/Printing_Admin_Scripts/";
		String prnqctlScript = "prnqctl.vbs";
		return windir + prnqctlPath + locale + "/" + prnqctlScript;
	}
}
