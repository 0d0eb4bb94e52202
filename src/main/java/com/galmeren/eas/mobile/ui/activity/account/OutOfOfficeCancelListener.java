/*
 * Click listener with an empty onClick, so choosing this button runs nothing defined in this
 * class.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class OutOfOfficeCancelListener implements android.content.DialogInterface.OnClickListener {
    OutOfOfficeCancelListener(SettingsExpList settingsexplist1) {
        owner = settingsexplist1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }

    final SettingsExpList owner;
}
