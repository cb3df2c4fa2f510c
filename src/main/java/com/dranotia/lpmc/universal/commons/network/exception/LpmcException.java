/*
 * Base unchecked exception that pairs a message with an integer error code. Constructors without a
 * code fall back to UNKNOWN_ERROR, and every constructor that takes message text runs it and its
 * arguments through format before passing it up.
 */
package com.dranotia.lpmc.universal.commons.network.exception;

import java.text.MessageFormat;

public class LpmcException extends RuntimeException {

	/** Error code used when the error is unknown **/
	public static final int UNKNOWN_ERROR = 0x80000000;

	/** Transaction has timed out **/
	public static final int TIME_OUT_ERROR = 0;

	private final int errorCode;

	protected LpmcException() {
		this(UNKNOWN_ERROR);
	}

	protected LpmcException(int errorCode) {
		this.errorCode = errorCode;
	}

	protected LpmcException(String error, Object... args) {
		this(UNKNOWN_ERROR, error, args);
	}

	protected LpmcException(int errorCode, String error, Object... args) {
		super(format(error, args));
		this.errorCode = errorCode;
	}


	protected LpmcException(Throwable cause, String error, Object... args) {
		super(format(error, args), cause);
		this.errorCode = UNKNOWN_ERROR;
	}

	protected LpmcException(int errorCode, Throwable cause, String error, Object... args) {
		super(format(error, args), cause);
		this.errorCode = errorCode;
	}

	protected LpmcException(Throwable cause) {
		this(UNKNOWN_ERROR, cause);
	}

	protected LpmcException(int errorCode, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Single quotes are doubled so MessageFormat prints them literally instead of opening a quoted
	 * section: "Can't reach {0}" with "host" gives "Can't reach host", while unescaped it would
	 * come out as "Cant reach {0}".
	 */
	public static String format(String message, Object... args) {
        return MessageFormat.format(message.replace("'", "''"), args);
    }


}
