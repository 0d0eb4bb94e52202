/*
 * Starts a directory search from the compose screen's search button and stores the field text as
 * the filter. Text with fewer than three characters after trimming shows a warning instead: "ab "
 * trims to two characters and is refused. Otherwise it opens ProgressView with request code 33,
 * which ComposeResultHandler later finishes, and starts an AccountLoaderThread to run the search.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;

final class SearchClickListener implements View.OnClickListener {

	final ContactCompose compose;
	final EditText text;
	
	SearchClickListener(final ContactCompose compose, final EditText text) {
        this.compose = compose;
        this.text = text;
    }

	public final void onClick(View arg0) {
		compose.filterText = text.getText().toString();
		if (compose.filterText.trim().length() < 3) {
			new AlertDialog.Builder(compose)
			.setTitle(R.string.search_contact_label)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(R.string.warning_enter_min_chars)
			.setPositiveButton(android.R.string.ok, null)
			.create().show();
		} else {
			final ContactCompose composer = compose;
			final Intent progress = new Intent(composer, ProgressView.class);
			progress.putExtra("PROGRESSBAR_LABEL",
					composer.getString(R.string.msg_searching_contacts));
			composer.startActivityForResult(progress, 33);
			new AccountLoaderThread(composer).start();
		}
	}
}
