/*
 * Click listener whose onClick body is empty, so its button triggers no code from this class.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class FilterDialogCancelListener implements android.content.DialogInterface.OnClickListener {
    FilterDialogCancelListener(SettingsExpList settingsexplist1) {
        owner = settingsexplist1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }

    final SettingsExpList owner;
}
