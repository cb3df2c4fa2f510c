/*
 * Stops the macOS install agent by unloading its launchd plist with launchctl, then killing with
 * signal 9 any process whose full command line still contains lpmc-install-agent. PID lookup and
 * termination follow the same pattern as the Linux handler and share executeCommand from the base
 * class.
 */
package com.dranotia.lpmc.update.installagent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MacInstallAgentShutdownHandler extends InstallAgentShutdownHandler {
	private final Logger logger = LoggerFactory
			.getLogger(MacInstallAgentShutdownHandler.class);
	private final Runtime runtime;

	public MacInstallAgentShutdownHandler(final Runtime runtime) {
		super(runtime);
		this.runtime = runtime;
	}

	@Override
	public boolean terminateInstallAgent() {
		boolean result = true;
		logger.info("terminating install-agent");
		String servicePath = "/Library/LaunchDaemons/";
		// The -w flag also marks the job disabled, so launchd does not load it again; the plist is
		// given by its full path under /Library/LaunchDaemons.
		String[] command = {"launchctl", "unload", "-w", servicePath + "com.dranotia.lpmc.installagent.plist"};
		try {
			executeCommand(command);
			List<String> pids = getInstallAgentPIDs();
			if(!pids.isEmpty()) {
				forceTerminate(pids);
			}
		} catch (Exception e) {
			// Reached only through unchecked exceptions, since the IOExceptions of both helpers
			// are caught where they occur.
			logger.error("Error in terminating install agent.", e);
			result = false;
		}
		return result;
	}

	/**
	 * Execute the command to terminate the install agent.
	 *
	 * @param pids
	 */
	private void forceTerminate(final List<String> pids) {
		for (String pid : pids) {
			String[] command = {"kill", "-9", pid};
			executeCommand(command);
		}
	}

	@Override
	protected List<String> getInstallAgentPIDs() {
		logger.info("getInstallAgentPIDs:begin");
		List<String> pids = new ArrayList<>();
		Process process = null;

		try {
			// Runs through sh -c so the whole pgrep call is one string; -f makes pgrep match the
			// full command line instead of only the process name.
			String[] cmd = { "sh", "-c", "pgrep -f lpmc-install-agent" };

			process = runtime.exec(cmd);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {

				String line;
				while ((line = reader.readLine()) != null) {
					// PIDs are collected one per line; if the command cannot be started, the empty
					// list makes isInstallAgentRunning report false.
					pids.add(line.trim());

				}

			}

		} catch (IOException e) {
			logger.error("Failed to execute Command", e);
		} finally {
			if (process != null) {
				process.destroy();
			}
		}

		logger.debug("getInstallAgentPIDs:: {}", pids);
		return pids;
	}
}
