/*
 * Finds install agent processes by scanning every live process with ProcessHandle and keeping
 * those whose executable path contains lpmc-install-agent.exe, then kills each one with taskkill
 * /f. Unlike the Linux and macOS handlers, it sends no service stop request first.
 */
package com.dranotia.lpmc.update.installagent;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsInstallAgentShutdownHandler extends InstallAgentShutdownHandler {
	
	private final Logger logger = LoggerFactory.getLogger(WindowsInstallAgentShutdownHandler.class);

	public WindowsInstallAgentShutdownHandler(final Runtime runtime) {
		// The Runtime goes only to the base class, which uses it in executeCommand to run
		// taskkill.
		super(runtime);
	}

	@Override
	public boolean terminateInstallAgent() {
		boolean result = true;
		logger.debug("terminateInstallAgent:begin");
		try {
			List<String> pids = getInstallAgentPIDs();
			if(!pids.isEmpty()) {
				forceTerminate(pids);
			}
			
		} catch (Exception e) {
			logger.error("Error in terminating install agent.", e);
			// Reached only through unchecked exceptions, since executeCommand catches its own
			// IOException.
			result = false;
		}
		logger.debug("terminateInstallAgent:end");
		return result;
	}
	
	
	/**
	 * Execute the command to terminate the install agent.
	 * 
	 * @param pids
	 */
	private void forceTerminate(final List<String> pids) {
		for (String pid : pids) {
			String[] command = {"taskkill", "/f", "/pid", pid};
			executeCommand(command);
		}
	}



	@Override
	protected List<String> getInstallAgentPIDs() {
		logger.info("getInstallAgentPIDs:begin");
		List<String> pids = new ArrayList<>();
		String applicationExecName = "lpmc-install-agent.exe";
		ProcessHandle.allProcesses()
					.filter(ProcessHandle::isAlive)
				 	.filter(processHandle -> {
				 		logger.debug("processHandle: {}", processHandle.info());
				 		// A process whose command path is unavailable maps to an empty string and
				 		// never matches, so it is not killed.
				 		return processHandle.info()
							.command()
							.orElse("")
							.contains(applicationExecName);
					})
					.forEach(processHandle -> pids.add(String.valueOf(processHandle.pid())));

		logger.debug("getInstallAgentPIDs:: {}", pids);
		return pids;
	}
}
