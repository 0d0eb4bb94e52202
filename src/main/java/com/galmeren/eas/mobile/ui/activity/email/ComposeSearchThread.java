package com.galmeren.eas.mobile.ui.activity.email;

/**
 * Runs ComposeEmail.startSync, the directory search for pendingSyncData, off the UI thread.
 */
final class ComposeSearchThread extends Thread {
	final ComposeEmail composeEmail;

	ComposeSearchThread(ComposeEmail composeEmail) {
		this.composeEmail = composeEmail;
	}

	@Override
	public final void run() {
		ComposeEmail.startSync(composeEmail);
	}
}
