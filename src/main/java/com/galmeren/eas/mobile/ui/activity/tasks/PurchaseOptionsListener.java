/*
 * Reads which option is checked in the options dialog list, starts the matching purchase through
 * the owning TaskReminderView and dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.ListView;

/**
 * user has pushed the purchase button on the options dialog
 */
final class PurchaseOptionsListener implements DialogInterface.OnClickListener {

	final TaskReminderView owner;
	
	PurchaseOptionsListener(TaskReminderView taskReminderView) {
		super();
		this.owner = taskReminderView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		String itemName;
		String iType;
		// The cast requires this listener to be set on an AlertDialog, whose list view holds the
		// checked positions.
		AlertDialog mDialog = (AlertDialog)dialog;
		//get the checked options
		ListView optList = mDialog.getListView();
		SparseBooleanArray cList = optList.getCheckedItemPositions();
		// The first checked position among 0, 1 and 2 wins: with 0 and 2 both checked, the first
		// subscription item is bought. With none checked, the fallback buys the same item as
		// position 2.
		if(cList.get(0)){
			itemName = "eas_subv3_m_2013";
			iType = "subs";
		}else if(cList.get(1)){
			itemName = "eas_subv3_a_2013";
			iType = "subs";
		}else if(cList.get(2)){
			itemName = "inappv3_2013";
			iType = "inapp";
		}else{
			itemName = "inappv3_2013";
			iType = "inapp";
		}
		owner.launchPurchase(iType, itemName);		
		dialog.dismiss();	
	}
}
