package com.galmeren.eas.exception;

/**
 * An error reported while talking to the Exchange ActiveSync server; the message is the text the
 * screens show to the user. It is unchecked: the screens catch it around calls (queueing a
 * command, starting a sync) that declare nothing.
 */
public class EasException extends RuntimeException {

	public EasException() {
		super();
	}

	public EasException(String message) {
		super(message);
	}
}
