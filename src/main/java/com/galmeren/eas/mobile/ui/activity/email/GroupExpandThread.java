package com.galmeren.eas.mobile.ui.activity.email;

/**
 * Loads the group just expanded off the UI thread.
 */
final class GroupExpandThread extends Thread {
	final EmailExpList owner;

	GroupExpandThread(EmailExpList owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.loadFolderItems();
	}
}
