package com.galmeren.eas.mobile.ui.activity.email;

/**
 * Reloads the open group off the UI thread (EmailExpList.refreshList).
 */
final class ExpandRefreshThread extends Thread {
	final EmailExpList owner;

	ExpandRefreshThread(EmailExpList owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.loadFolderItems();
	}
}
