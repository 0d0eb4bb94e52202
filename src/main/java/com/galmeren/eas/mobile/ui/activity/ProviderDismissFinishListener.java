/*
 * Dialog button listener that dismisses the dialog and then finishes the ProviderList activity,
 * whichever button was pressed.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

final class ProviderDismissFinishListener implements DialogInterface.OnClickListener {
	final ProviderList list;

	ProviderDismissFinishListener(ProviderList providerList) {
		super();
		this.list = providerList;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
		list.finish();

	}

}
