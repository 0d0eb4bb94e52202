package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

/**
 * Keeps row 0 ("Select All") in step with the other rows of a multi-choice dialog.
 */
final class SelectAllMultiChoiceListener2 implements DialogInterface.OnMultiChoiceClickListener {
	
	final SettingsExpList activity;
	
    SelectAllMultiChoiceListener2(final SettingsExpList act){
		this.activity=act;
	}
    
	
        public final void onClick(final DialogInterface dialog, final int whichButton,
        		final boolean isChecked) {
                        final AlertDialog actualDialog = (AlertDialog) dialog;
                        final ListView actualList = actualDialog.getListView();

                        //if you clicked on another checkbox than 'Select All'
                        if (whichButton != 0) {
                                //'Select All' should be checked only in case all other checkboxes are checked
                                boolean allchecked = false;
                                // Row 0 ends up checked only if every row from 1 on is checked.
                                // The scan stops at the first unchecked row.
                                for (int i = 1; i < actualList.getCount(); i++) {
                                        allchecked = actualList.isItemChecked(i);
                                        if (!allchecked)
                                                break;
                                }
                                actualList.setItemChecked(0, allchecked);
                        }
                        //if you clicked on 'Select All', all other checkboxes change their state
                        else {
                                // Clicking row 0 copies its new state onto every other row.
                                for (int i = 1; i < actualList.getCount(); i++) {
                                        actualList.setItemChecked(i, isChecked);
                                }
                        }
                }
}
