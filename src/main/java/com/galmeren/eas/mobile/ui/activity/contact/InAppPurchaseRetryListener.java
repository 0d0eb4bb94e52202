/*
 * Dialog button handler making the same purchaseItem call as InAppPurchaseListener, with type key
 * inapp and the same tag, then dismissing the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class InAppPurchaseRetryListener implements DialogInterface.OnClickListener
{
	final ContactList contactList;

	InAppPurchaseRetryListener(ContactList contactList)
	{
		super();
		this.contactList = contactList;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.contactList.purchaseItem("inapp", "inappv3_2013");
		dialog.dismiss();
	}
}
