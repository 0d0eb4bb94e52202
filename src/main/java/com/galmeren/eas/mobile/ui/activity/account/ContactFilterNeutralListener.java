/*
 * Click listener with an empty onClick, so pressing this dialog button runs none of this class's
 * own code.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class ContactFilterNeutralListener implements android.content.DialogInterface.OnClickListener {
    ContactFilterNeutralListener(SettingsExpList settingsexplist) {
        owner = settingsexplist;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }

    final SettingsExpList owner;
}
