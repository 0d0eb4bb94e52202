/*
 * Multi-choice listener that ignores item toggles; the dialog's list still records each checked
 * state on its own.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class NoOpMultiChoiceListener implements
		DialogInterface.OnMultiChoiceClickListener {
	final Advanced advanced;

	NoOpMultiChoiceListener(Advanced advanced) {
		this.advanced = advanced;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton,
			boolean isChecked) {
	}
}
