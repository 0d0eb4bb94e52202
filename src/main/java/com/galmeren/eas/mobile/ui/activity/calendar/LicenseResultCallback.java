/*
 * When a() on the received p returns true, hands the reminder view's purchaseListener to
 * billingHelper.a, reaching the view through the owner runnable.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import com.a.a.a.a.n;
import com.a.a.a.a.p;

/** Queries the inventory once the billing setup succeeded */
final class LicenseResultCallback
	implements n

{
	final LicenseCheckRunnable owner;

	LicenseResultCallback(LicenseCheckRunnable ownerIncoming)
	{
		owner = ownerIncoming;
	}

	@Override
	public final void a(p purchaseInfo)
	{
		if(purchaseInfo.a())
		{
			owner.reminderView.billingHelper.a(owner.reminderView.purchaseListener);
		}
	}
}
