package com.galmeren.eas.exception;

/**
 * Thrown when a request, sync or provisioning step against the server fails; the message is the
 * text shown to the user. It is an {@link EasException}, so screens catching that also catch it.
 */
public class SyncException extends EasException {

	public SyncException() {
		super();
	}

	public SyncException(String message) {
		super(message);
	}
}
