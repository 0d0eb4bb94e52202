/*
 * Reads the checked position from the dialog's list and buys the matching product: positions 0 and
 * 1 choose two different tags with type key subs, while position 2 or no checked item keeps the
 * inapp type and tag.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

final class SubscriptionChoiceListener implements DialogInterface.OnClickListener
{
	final ContactList contactList;

	SubscriptionChoiceListener(ContactList contactList)
	{
		super();
		this.contactList = contactList;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		SparseBooleanArray checkedItems = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
		String buykey = "inapp";
		String buytag = "inappv3_2013";
		// The checks run in the order 0, 1, 2, so the first checked position wins; with nothing
		// checked the inapp defaults set above are used.
		if (checkedItems.get(0)) {
			buykey = "subs";
			buytag = "eas_subv3_m_2013";
		} else
			if (checkedItems.get(1)) {
				buykey = "subs";
				buytag = "eas_subv3_a_2013";
			} else
				if (checkedItems.get(2)) {
					buykey = "inapp";
					buytag = "inappv3_2013";
				}

		this.contactList.purchaseItem(buykey, buytag);
		dialog.dismiss();
	}
}
