package com.dranotia.lpmc.update.installagent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for stopping the install agent on each OS; subclasses supply the PID lookup and the stop
 * steps.
 */
public abstract class InstallAgentShutdownHandler {
	private final Logger logger = LoggerFactory
			.getLogger(InstallAgentShutdownHandler.class);
	private final Runtime runtime;

	protected InstallAgentShutdownHandler(final Runtime runtime) {
		this.runtime = runtime;
	}
	
	/**
	 * Execute the install agent termination command
	 * 
	 * @param command
	 */
	public void executeCommand(final String[] command) {
		Process process = null;
		try {
			process = runtime.exec(command);
			// Output is read to the end so the command cannot stall on a full pipe. The process is
			// destroyed afterwards either way.
			try(final BufferedReader reader = new BufferedReader(
					new InputStreamReader(process.getInputStream()))) {
				

				String line;
				while ((line = reader.readLine()) != null) {
					logger.debug("forceTerminate:{}", line);
				}
			}
		} catch (IOException e) {
			logger.error("Exception in termination install-agent:", e);
		}
		finally {
			if (process != null) {
				process.destroy();
			}
		}
	}
	
	/**
	 * Terminate the install agent
	 * 
	 * @return true if the termination was successful, false otherwise
	 */
	public abstract boolean terminateInstallAgent();

	/**
	 * Any listed PID counts as running. A lookup that fails and returns an empty list reads as not
	 * running.
	 */
	public boolean isInstallAgentRunning() {
		boolean running = true;
		List<String> pids = getInstallAgentPIDs();
		if (pids.isEmpty()) {
			running = false;
		}
		return running;
	}

	/**
	 * Verify if application is currently running
	 * 
	 * @return A list of pid of running application
	 */
	protected abstract List<String> getInstallAgentPIDs();
	
}
