/*
 * Dialog button listener that only dismisses its dialog and leaves the ProviderList activity open,
 * whichever button index arrives.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

final class ProviderDismissListener implements DialogInterface.OnClickListener {

	ProviderDismissListener(ProviderList providerList) {
		super();
		list = providerList;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {

		dialoginterface.dismiss();
	}

	final ProviderList list;
}
