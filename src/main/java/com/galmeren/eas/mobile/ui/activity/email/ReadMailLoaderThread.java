/*
 * Thread that calls ReadMail.loadMail once started, off the calling thread.
 */
package com.galmeren.eas.mobile.ui.activity.email;

final class ReadMailLoaderThread extends Thread {
	final ReadMail mail;

	ReadMailLoaderThread(ReadMail aThis) {
		this.mail = aThis;
	}

	@Override
	public final void run() {
		mail.loadMail();
	}
}
