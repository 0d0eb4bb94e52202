package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK of "Go to page": a page number from 1 to pages becomes the inbox page shown.
 */
final class GotoPageListener implements DialogInterface.OnClickListener {
	final EmailExpList owner;
	final int pages;

	GotoPageListener(EmailExpList owner, int pages) {
		this.owner = owner;
		this.pages = pages;
	}

	public final void onClick(DialogInterface dialog, int which) {
		try {
			EditText field = (EditText) ((AlertDialog) dialog).findViewById(android.R.id.edit);
			int page = Integer.parseInt(field.getText().toString().trim());
			if (page >= 1 && page <= pages) {
				EmailExpList.pageNumber = page;
				owner.refreshList();
			}
		} catch (NumberFormatException e) {
		}
	}
}
