/*
 * Carries a command and a user name, turned to and from JSON through JsonObject, and decides
 * whether the pair may be acted on. isValid needs both fields set, then accepts either one fixed
 * command-and-user pair or a user who passes isUserValid. isUserValid asks OSUtility whether the
 * name is valid, then looks for a directory with exactly that name directly under OSUtility's job
 * path. It logs the reason for each failure.
 */
package com.dranotia.lpmc.universal.commons.models.internal;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dranotia.lpmc.universal.commons.models.job.JsonObject;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.File;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternalCommCommand extends JsonObject {

	@JsonIgnore
	@Getter(AccessLevel.PUBLIC)
	private final Logger logger = LoggerFactory.getLogger(InternalCommCommand.class);

	@Setter(AccessLevel.PUBLIC)
	@Getter(AccessLevel.PUBLIC)
	private String command;

	@Setter(AccessLevel.PUBLIC)
	@Getter(AccessLevel.PUBLIC)
	private String user;

	public InternalCommCommand() {
		
	}
	
	public InternalCommCommand(String command, String user) {
		this.command = command;
		this.user = user;
	}
	
	@JsonIgnore
	public boolean isValid() {
		// The null checks run first, so neither helper sees a null field, and the fixed pair is
		// tried before the file-system lookup.
		return (command != null && user != null) && (isValidCommandAndUserCombination() || isUserValid());
	}

	/**
	 * Checks if there is a valid user
	 * 
	 * @return True if the user name is valid and has a job directory, otherwise false
	 */
	@JsonIgnore
	public boolean isUserValid() {
		if (OSUtility.getInstance().isValidUserName(user)) {
			File jobPath = new File(OSUtility.getInstance().getJobPath());
			if (jobPath.exists()) {
				File[] dirs = jobPath
						.listFiles(pathName -> pathName.isDirectory() && pathName.getName().equals(this.user));
				if (dirs != null && dirs.length > 0) {
					return true;
				} else {
					logger.error("User {} has not submitted any Jobs yet.", this.user);
				}
			} else {
				logger.error("No valid Lpmc users found");
			}
		} else {
			logger.error("Invalid user: {}", this.user);
		}
		return false;
	}

	private boolean isValidCommandAndUserCombination() {
		return "lpmc_client".equals(user)
				&& "machineInfo".equals(command);
	}
}
