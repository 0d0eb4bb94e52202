/*
 * Dialog click listener whose onClick is empty, so a click on its button runs no code of its own.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class ContactFilterCancelListener implements android.content.DialogInterface.OnClickListener {
    ContactFilterCancelListener(SettingsExpList settingsexplist1) {
        owner = settingsexplist1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }

    final SettingsExpList owner;
}
