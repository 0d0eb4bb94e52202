/*
 * Copies the checked row of the email theme list into the owner's emailTheme for
 * EmailThemeSaveListener to store.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

final class EmailThemeSelectListener implements android.content.DialogInterface.OnClickListener {
    EmailThemeSelectListener(SettingsExpList settingsexplist1) {
        owner = settingsexplist1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    	ListView listview = ((AlertDialog)dialoginterface).getListView();
        listview.getCheckedItemPositions();
        // The first row gives 0 and the second gives 1. With neither checked, emailTheme keeps its
        // old value.
        if(listview.getCheckedItemPositions().get(0))
        	owner.emailTheme = 0;
        else
        if(listview.getCheckedItemPositions().get(1))
			owner.emailTheme = 1;
    }

    final SettingsExpList owner;
}
