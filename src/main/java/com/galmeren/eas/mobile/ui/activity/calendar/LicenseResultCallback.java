package com.galmeren.eas.mobile.ui.activity.calendar;

import com.inapp.billing.iab.util.PurchaseInfo;
import com.inapp.billing.iab.util.PurchaseResultCallback;

/** Queries the inventory once the billing setup succeeded */
final class LicenseResultCallback
	implements PurchaseResultCallback

{
	final LicenseCheckRunnable owner;

	LicenseResultCallback(LicenseCheckRunnable ownerIncoming)
	{
		owner = ownerIncoming;
	}

	@Override
	public final void onSetupFinished(PurchaseInfo purchaseInfo)
	{
		// The inventory is queried only after a successful setup; on failure the purchase listener
		// is never called.
		if(purchaseInfo.isSuccess())
		{
			owner.reminderView.billingHelper.queryInventory(owner.reminderView.purchaseListener);
		}
	}
}
