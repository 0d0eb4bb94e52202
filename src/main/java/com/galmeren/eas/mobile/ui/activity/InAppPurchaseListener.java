/*
 * Dialog button handler that asks the grid to buy the fixed product id as type inapp, then
 * dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

final class InAppPurchaseListener implements DialogInterface.OnClickListener
{
	final MenuGrid grid;
	
	InAppPurchaseListener(MenuGrid grid)
	{
		this.grid = grid;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		this.grid.purchaseItem("inapp", "inappv3_2013");
		dialog.dismiss();
	}
}
