/*
 * Maps the checked row of a three-row list to the owner's reserved field as 0, 1 or 2. For the
 * third row it also opens OutOfOfficeDatePicker for a result with request code 5.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseBooleanArray;

final class OutOfOfficeSelectListener implements android.content.DialogInterface.OnClickListener {
    OutOfOfficeSelectListener(SettingsExpList settingsexplist1) {
        owner = settingsexplist1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        SparseBooleanArray sparsebooleanarray = ((AlertDialog)dialoginterface).getListView().getCheckedItemPositions();
        // Rows are tested in order, so the first checked one decides. With none checked, reserved
        // is unchanged.
        if(sparsebooleanarray.get(0))
        	owner.reserved = 0;
        else
        if(sparsebooleanarray.get(1))
			owner.reserved = 1;
        else 
        if(sparsebooleanarray.get(2)) {
			owner.reserved = 2;
            Intent intent = new Intent(owner.context, OutOfOfficeDatePicker.class);
            owner.startActivityForResult(intent, 5);
        }
    }

    final SettingsExpList owner;
}
