/*
 * Launches a per-user UI process on a background worker thread and turns its output into callbacks
 * for subclasses. start() spawns a thread that runs run(), which builds the command from
 * getUsername() and getCommandArguments() and executes it through the given Runtime. It then reads
 * stdout while a daemon thread collects stderr into a buffer. A subclass's handleStdInResponse
 * decides which stdout line ends the session. If no such line arrives, the collected stderr lines
 * are passed to handleStdErrResponse.
 */
package com.dranotia.lpmc.universal.commons.network.userapp;

import com.dranotia.lpmc.universal.commons.network.utility.CloseableResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractUILauncher implements Runnable {
	private final Logger logger = LoggerFactory.getLogger(AbstractUILauncher.class);
	private final Runtime runTime;
	
	private Thread worker;
	/**
	 * Set by run() on the worker thread and read by stop() on the caller's thread, so it is
	 * volatile; it stays null until exec returns.
	 */
	private volatile Process process = null;
	/**
	 * Lets handleProcessResponse tell an exception caused by stop() destroying the process apart
	 * from a real failure.
	 */
	private volatile boolean stopped;
	
	protected AbstractUILauncher(Runtime runtime) {
		this.runTime = runtime;
	}
	
	public void start() {
		stopped = false;
		worker = new Thread(this);
		worker.start();
	}
	
	/**
	 * Does nothing if run() has not yet created the process or the process has already exited.
	 * Destroying the process closes its output, so reading it then ends quietly.
	 */
	public void stop() {
		stopped = true;
		if (process != null && process.isAlive())
			process.destroy();
	}
	
	@Override
	public void run() {
		try {
			String[] cmd = CommonsUniversalUI.getLaunchCommand(getUsername(), getCommandArguments());
			
			logger.info("executing command = {}", getCommandArguments()[0]);
			process = runTime.exec(cmd);
			if (process == null) {
				logger.info("Failed to launch web view");
				return;
			}
			
			handleProcessResponse();
		} catch (Exception ex) {
			logger.error("Error:", ex);
		}
	}

	private void handleProcessResponse() {
		BufferedReader stdInput = null;
		BufferedReader stdError = null;
		
		boolean handled = false;
		final StringBuffer errText = new StringBuffer();
		Thread errDrainer = null;
		
		try {
			stdInput = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			// stderr is drained at the same time so the process cannot block on a full error pipe
			// while stdout is still being read.
			errDrainer = drainErrorStream(errText);
			
			handled = readStdInput(stdInput);
			
			if (!handled) {
				// The drainer finishes only when stderr closes, so joining first ensures the whole
				// error text is in errText before it is replayed.
				errDrainer.join();
				stdError = new BufferedReader(new StringReader(errText.toString()));
				readStdError(stdError);
			}

		} catch (Exception exp) {
			// After stop() has been called, read failures are expected and are dropped without
			// logging.
			if (stopped)
				return;
			try {
				logger.error("Error:", exp);
				if (stdError == null && errDrainer != null) {
					errDrainer.join();
					stdError = new BufferedReader(new StringReader(errText.toString()));
				}
				readStdError(stdError);
			} catch (Exception ex) {
				logger.info("Exception:",ex);
			}
		} finally {
			CloseableResource.closeQuietly(stdInput);
			CloseableResource.closeQuietly(stdError);
		}
	}
	
	private Thread drainErrorStream(final StringBuffer errText) {
		final BufferedReader errReader = new BufferedReader(new InputStreamReader(
				process.getErrorStream()));
		Thread drainer = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String line;
					while ((line = errReader.readLine()) != null)
						errText.append(line).append('\n');
				} catch (IOException ex) {
					logger.debug("Error stream ended:", ex);
				} finally {
					CloseableResource.closeQuietly(errReader);
				}
			}
		});
		drainer.setDaemon(true);
		drainer.start();
		return drainer;
	}
	
	private boolean readStdInput(BufferedReader stdInput) throws IOException {
		boolean handled = false;
		String response = null;
		// Reading goes on until the output ends, so lines printed just before the process exits
		// are still read.
		while ((response = stdInput.readLine()) != null) {
			// lines carrying credentials are not logged
			if (!response.contains("Username=") && !response.contains("Password="))
				logger.debug("InputStream: {}", response);
			
			if (handleStdInResponse(response)) {
				// getTaskCode() returns an int that is boxed, so terminateUI always gets a
				// non-null code and ends only this task's UI apps.
				CommonsUniversalUI.terminateUI(runTime, getTaskCode());
				handled = true;
				break;
			} 
			else if (response.equals("LPMCUI::ClosingApp")) {
			CommonsUniversalUI.terminateUI(runTime, getTaskCode());
			}
		}
		return handled;
	}

	private void readStdError(BufferedReader stdError) throws IOException {
		String response = null;
		if (stdError != null) {
			while ((response = stdError.readLine()) != null) {
				logger.info("ErrorStream: {}", response);
				handleStdErrResponse(response);
			}
		}
	}

	protected abstract String getUsername();
	
	protected abstract String[] getCommandArguments();
	
	protected abstract int getTaskCode();
	
	protected abstract boolean handleStdInResponse(String stdLine) throws IllegalStateException;
	
	protected abstract boolean handleStdErrResponse(String stdLine) throws IllegalStateException;
}
