package com.galmeren.eas.mobile.ui.activity.email;

import com.galmeren.eas.mail.MailBatch;

final class EmailBoxLoaderTask implements Runnable {

	/** The folder reload() marked as loading, made when reload() starts this task. */
	private final MailBatch folder = EmailBox.boxState;

	public final void run() {
		try {
			EmailBox.loadMailList();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// Loading is cleared for the folder that was marked, even when another folder is
			// shown by now, and a refresh is sent even when the load fails.
			folder.loading = false;
			EmailBox.refreshHandler.sendEmptyMessage(1000);
		}
	}
}
