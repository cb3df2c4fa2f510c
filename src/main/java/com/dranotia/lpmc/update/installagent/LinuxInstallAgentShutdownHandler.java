/*
 * Stops the Linux install agent in two steps: it asks systemd to stop the service, then uses pgrep
 * to find any process still named lpmc-install-agent and kills each one with signal 9. Commands
 * run through the base class executeCommand, which logs their output and destroys the process
 * afterward.
 */
package com.dranotia.lpmc.update.installagent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinuxInstallAgentShutdownHandler extends InstallAgentShutdownHandler {
	private final Logger logger = LoggerFactory
			.getLogger(LinuxInstallAgentShutdownHandler.class);
	/**
	 * Kept here because the base class field is private and getInstallAgentPIDs makes its own exec
	 * call.
	 */
	private final Runtime runtime;

	public LinuxInstallAgentShutdownHandler(final Runtime runtime) {
		super(runtime);
		this.runtime = runtime;
	}

	@Override
	public boolean terminateInstallAgent() {
		boolean result = true;
		logger.info("terminating install-agent");
		String[] command = {"systemctl", "stop", "lpmc-install-agent.service"};
		try {
			executeCommand(command);
			List<String> pids = getInstallAgentPIDs();
			if(!pids.isEmpty()) {
				forceTerminate(pids);
			}
		} catch (Exception e) {
			// Reached only through unchecked exceptions, since executeCommand and
			// getInstallAgentPIDs handle IOException themselves.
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
			String[] cmd = { "pgrep", "lpmc-install-agent" };

			process = runtime.exec(cmd);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {

				String line;
				while ((line = reader.readLine()) != null) {
					// pgrep prints one PID per line, and trimming removes stray whitespace before
					// the PID is passed to kill. If pgrep cannot be started, the list stays empty
					// and the agent counts as not running.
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
