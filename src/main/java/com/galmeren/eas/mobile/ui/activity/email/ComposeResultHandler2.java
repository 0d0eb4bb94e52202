package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.mobile.ui.activity.R;

/**
 * ComposeEmail's message handler: 4 a draft was stored (closes the screen), 5 the recipient
 * field waited out its typing pause (starts the directory search for pendingSyncData on a worker
 * thread), 115 the directory search finished (its hits are offered in the focused recipient
 * field), 6 a failure with the text under "errMsg".
 */
final class ComposeResultHandler2 extends Handler {
	final ComposeEmail composeEmail;

	ComposeResultHandler2(ComposeEmail composeEmail) {
		this.composeEmail = composeEmail;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 4:
			Toast.makeText(composeEmail.getApplicationContext(), R.string.account_folder_list_summary_drafts,
					Toast.LENGTH_SHORT).show();
			composeEmail.finish();
			break;
		case 5:
			new ComposeSearchThread(composeEmail).start();
			break;
		case 115:
			ComposeEmail.loadGalSuggestions();
			ComposeEmail.afterGalSearch();
			if (ComposeEmail.galSuggestions != null && ComposeEmail.galSuggestions.size() > 0) {
				if (composeEmail.ccView.hasFocus())
					composeEmail.ccView.showSuggestions(ComposeEmail.galSuggestions);
				else if (composeEmail.bccView.hasFocus())
					composeEmail.bccView.showSuggestions(ComposeEmail.galSuggestions);
				else
					composeEmail.toView.showSuggestions(ComposeEmail.galSuggestions);
			}
			break;
		case 6:
			if (!composeEmail.isFinishing() && msg.getData() != null) {
				new AlertDialog.Builder(composeEmail).setTitle(R.string.error_label)
						.setMessage(msg.getData().getString("errMsg"))
						.setPositiveButton(R.string.ok_button, null).show();
			}
			break;
		}
	}
}
