/*
 * Copies the checked row of the contact filter list into the owner's contactFilters, the value
 * ContactFilterSaveListener later writes to the database.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

final class ContactFilterSelectListener implements android.content.DialogInterface.OnClickListener {
    ContactFilterSelectListener(SettingsExpList settingsexplist1) {
        owner = settingsexplist1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        ListView listview = ((AlertDialog)dialoginterface).getListView();
        listview.getCheckedItemPositions();
        // Row 0 wins when checked and row 1 gives 1. If neither is checked, the previous value
        // stays.
        if(listview.getCheckedItemPositions().get(0))
        	owner.contactFilters = 0;
        else
        if(listview.getCheckedItemPositions().get(1))
			owner.contactFilters = 1;
    }

    final SettingsExpList owner;
}
