package com.dranotia.lpmc.universal.commons.models.exception;

import com.dranotia.lpmc.universal.commons.network.exception.LpmcException;

public class PrintReleaseException extends LpmcException {

	/**
	 * Fixed message for the constructor that takes only an error code.
	 */
	private static final String MESSAGE = "Internal Server Error";

	/**
	 * Constructor with error code.
	 * 
	 * @param errorCode
	 */
	public PrintReleaseException(int errorCode) {
		super(errorCode, MESSAGE);
	}

	/**
	 * Constructor with error message.
	 * 
	 * @param errorMessage
	 */
	public PrintReleaseException(int errorCode, String errorMessage, Object... args) {
		super(errorCode, errorMessage, args);
	}

	/**
	 * Constructor with exception.
	 * 
	 * @param throwable
	 */
	public PrintReleaseException(Throwable throwable, String errorMessage, Object... args) {
		// The message is built from errorMessage and args by the super constructor; this form
		// keeps the cause but takes no error code.
		super(throwable, errorMessage, args);
	}

}
