/*
 * Refreshes the flag icon in ReadMail from the mail's flag status, then saves that status through
 * MailStore under the account name.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;
import android.view.View;

import com.galmeren.eas.mobile.ui.activity.R;

final class FlagUpdateListener implements android.content.DialogInterface.OnClickListener {
	final ReadMail mail;

	FlagUpdateListener(ReadMail aThis) {
		this.mail = aThis;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// Status 2 shows the flag icon, 1 the completed one, and any other value hides it.
		if (mail.mail.getFlagStatus() == 2) {
			mail.flagView.setImageResource(R.drawable.flag);
			mail.flagView.setVisibility(View.VISIBLE);
		} else if (mail.mail.getFlagStatus() == 1) {
			mail.flagView.setImageResource(R.drawable.flag_complete);
			mail.flagView.setVisibility(View.VISIBLE);
		} else {
			mail.flagView.setVisibility(View.GONE);
		}
		MailStore.setFlagStatus(mail.context, mail.mail, mail.account
				.getAccountName());
	}
}
