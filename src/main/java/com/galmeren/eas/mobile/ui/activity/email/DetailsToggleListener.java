/*
 * Toggles the extra header block of ReadMail between shown and hidden, switching the button text
 * to match; the layout's current visibility decides the direction.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeren.eas.mobile.ui.activity.R;

final class DetailsToggleListener implements android.view.View.OnClickListener {
	final ReadMail mail;

	DetailsToggleListener(ReadMail aThis) {
		this.mail = aThis;
	}

	public final void onClick(View v) {
		// Only GONE counts as hidden, so an INVISIBLE layout is treated as shown and gets hidden.
		if (((RelativeLayout) mail
				.findViewById(R.id.extraHeadersLayout)).getVisibility() == View.GONE) {
			((Button) mail.findViewById(R.id.showDetailsButton))
					.setText("Hide Details");
			((RelativeLayout) mail
					.findViewById(R.id.extraHeadersLayout))
					.setVisibility(View.VISIBLE);
			((TextView) mail.findViewById(R.id.extrasToAddress))
					.setText("To: "+
							mail.mail.getTo());
			// Each time the block opens, the To and CC texts are rebuilt from the mail; an empty
			// CC string hides the CC line instead of showing "CC: " alone.
			if (mail.mail.getCc().length() > 0) {
				((TextView) mail
						.findViewById(R.id.extrasCcAddress))
						.setVisibility(View.VISIBLE);
				((TextView) mail
						.findViewById(R.id.extrasCcAddress))
						.setText("CC: "+
								mail.mail.getCc());
			} else {
				((TextView) mail
						.findViewById(R.id.extrasCcAddress))
						.setVisibility(View.GONE);
			}
		} else {
			((Button) mail.findViewById(R.id.showDetailsButton))
					.setText("View Details");
			((RelativeLayout) mail
					.findViewById(R.id.extraHeadersLayout))
					.setVisibility(View.GONE);
		}
	}
}
