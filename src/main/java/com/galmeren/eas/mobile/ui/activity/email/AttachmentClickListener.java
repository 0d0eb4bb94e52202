/*
 * Handles a tap on an attachment row. It checks the "ATT_ENABLED" preference and splits the row's
 * tag into name, size and reference. It then applies the account's attachment permission and size
 * limit, and opens WebViewDisplay for the attachment when both allow it. When the preference is
 * off, dialog 1 is shown instead.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;

final class AttachmentClickListener implements AdapterView.OnItemClickListener {

	final EmailAttachments attachments;
	
	AttachmentClickListener(final EmailAttachments attachments) {
        this.attachments = attachments;
    }

	public final void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// ProgressForwardHandler forwards progress only while this flag is false, so it is cleared
		// before anything else happens.
		EASSync.flgRestoring = false;
		
		final SharedPreferences pref = attachments.context.getSharedPreferences(
				"MDMUSER", Context.MODE_PRIVATE);
		// The preference defaults to true, so attachments stay enabled until it is stored as
		// false.
		final boolean val = pref.getBoolean("ATT_ENABLED", true);
		if (val) {
			new StringBuilder().append("ITEM CLICK::").append( id ).append("::").append( view.getTag() );
			// the tag holds name, size and reference separated by group separators
			final String s[] = ((String) view.getTag()).split(String.valueOf((char) 29));
			final String name = s[0];
			final String ref = s[2];
			final String size = s[1];
			new StringBuilder().append("ITEM name::").append( name ).append("::")
					.append( ref ).append("::").append( size );
			// Permission 0 blocks every attachment. Permission 1 with a limit other than -1 blocks
			// larger files: a size of 2048 against a limit of 1024 is refused, while -1 means no
			// limit. Any other permission value opens the attachment.
			if(attachments.account.getAttachmentPermission() == 0 ){
				attachments.showAlert(
					attachments.getString(R.string.warning_attachment_permission),
					attachments.getString(R.string.mail_attachments) );
			}
			else if (attachments.account.getAttachmentPermission() == 1
					&& attachments.account.getMaxAttachmentSize() != -1 &&
					Integer.parseInt(size.trim()) > attachments.account.getMaxAttachmentSize()) {
				attachments.showAlert(
						attachments
								.getString(R.string.warning_attachment_size),
						attachments.getString(R.string.mail_attachments));
			} else {
				final Intent intent = new Intent(attachments,
						WebViewDisplay.class);
				intent.putExtra("MAILID", attachments.mailId);
				intent.putExtra("ATT_NAME", name.trim());
				intent.putExtra("ATT_REF", ref.trim());
				// The size field must parse as an integer after trimming, or a
				// NumberFormatException leaves the listener.
				intent.putExtra("ATT_SIZE", Integer.parseInt(size.trim()));
				attachments.startActivityForResult(intent, 0);
			}
		}else{
			attachments.showDialog(1);
		}
	}
}
