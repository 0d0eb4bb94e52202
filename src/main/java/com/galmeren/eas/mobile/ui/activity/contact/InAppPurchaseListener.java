/*
 * Dialog button handler that asks contactList.purchaseItem for the product with type key inapp and
 * its fixed tag, then dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class InAppPurchaseListener implements DialogInterface.OnClickListener {
	final ContactList contactList;

	InAppPurchaseListener(ContactList contactList) {
		super();
		this.contactList = contactList;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.contactList.purchaseItem("inapp", "inappv3_2013");
		dialog.dismiss();
	}
}
