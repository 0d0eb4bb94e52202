/*
 * Deletes each entry directly inside the "rs" folder of the app's external files directory, if
 * that folder exists. Any exception is swallowed. Subfolders that still hold files stay, because
 * File.delete does not recurse.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import java.io.File;

final class TempFileCleaner implements Runnable {

	final EmailAttachments attachments;
	
	TempFileCleaner(final EmailAttachments attachments) {
        this.attachments = attachments;
    }

	public final void run() {
		try {
			final File f = new File(attachments.getExternalFilesDir(null)
						+ "/rs/");
			if (f.exists()) {
				final File[] files = f.listFiles();
				for (int i = 0; i < files.length; i++) {
					new StringBuilder().append("file name ").append( files[i].getName() );
					files[i].delete();
				}
			}
		} catch (final Exception e2) {
		}
	}

}
