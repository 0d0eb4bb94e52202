package com.galmeren.eas.mobile.ui.activity.email;

final class EmailBoxLoaderTask implements Runnable {

	public final void run() {
		try {
			EmailBox.loadMailList();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// Loading is cleared and a refresh is sent even when the load fails.
			EmailBox.boxState.loading = false;
			EmailBox.refreshHandler.sendEmptyMessage(1000);
		}
	}
}
