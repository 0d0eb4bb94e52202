/*
 * Dialog button handler that starts a purchase of type inapp for its fixed product id through the
 * grid, then closes the dialog.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

final class InAppPurchaseListenerCopy implements DialogInterface.OnClickListener
{
	final MenuGrid grid;
	
	InAppPurchaseListenerCopy(MenuGrid grid)
	{
		this.grid = grid;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		this.grid.purchaseItem("inapp", "inappv3_2013");
		dialog.dismiss();
	}
}
