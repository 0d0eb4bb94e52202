/*
 * Dialog button handler that reads which list row is checked, chooses a purchase type and product
 * id from it, buys through the grid, and dismisses the dialog. Rows 0 and 1 choose subs products;
 * row 2 or no checked row leaves type inapp with its default id.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.ListView;

final class SubscriptionSelectListener implements DialogInterface.OnClickListener
{
	final MenuGrid grid;
	
	SubscriptionSelectListener(MenuGrid grid)
	{
		this.grid = grid;
	}

	public final void onClick(DialogInterface dialog, int id) {
		AlertDialog alert = (AlertDialog) dialog;
		ListView checkList = alert.getListView();
		SparseBooleanArray checked = checkList.getCheckedItemPositions();
		String inappType = "inapp";
		String combinedProductIdentifier = "inappv3_2013";
		
		// The else-if chain checks row 0 first, then 1, then 2, so only the first checked row
		// counts.
		if (checked.get(0))
		{
			inappType = "subs";
			combinedProductIdentifier = "eas_subv3_m_2013";
		}
		else if (checked.get(1))
		{
			inappType = "subs";
			combinedProductIdentifier = "eas_subv3_a_2013";
		}
		else if (checked.get(2))
		{
			inappType = "inapp";
			combinedProductIdentifier = "inappv3_2013";
		}
		this.grid.purchaseItem(inappType, combinedProductIdentifier);
		dialog.dismiss();
	}
}
