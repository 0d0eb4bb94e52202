package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.ListView;

/**
 * Buy in TaskExpList's licensing dialogs 5 and 6: buys the checked subscription or, with none of
 * the first two checked, the in-app licence.
 */
final class SubscriptionChoiceListener implements DialogInterface.OnClickListener {

	final TaskExpList owner;
	
	SubscriptionChoiceListener(TaskExpList taskExpList) {
		super();
		this.owner = taskExpList;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		String itemName;
		String iType;
		AlertDialog mDialog = (AlertDialog)dialog;
		ListView optList = mDialog.getListView();
		SparseBooleanArray cList = optList.getCheckedItemPositions();
		if(cList.get(0)){
			itemName = "eas_subv3_m_2013";
			iType = "subs";
		}else if(cList.get(1)){
			itemName = "eas_subv3_a_2013";
			iType = "subs";
		}else{
			itemName = "inappv3_2013";
			iType = "inapp";
		}
		owner.launchPurchase(iType, itemName);		
		dialog.dismiss();	
	}
}
