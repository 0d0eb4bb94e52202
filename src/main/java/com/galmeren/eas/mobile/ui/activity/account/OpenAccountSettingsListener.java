/*
 * Opens AccountSettings for a result with request code 0. The extras carry ACTION 5 and, under the
 * key Account Type, the type of the owner's pendingAccount.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.eas.mobile.ui.activity.EASSync;

final class OpenAccountSettingsListener implements android.content.DialogInterface.OnClickListener {
    OpenAccountSettingsListener(SettingsExpList settingsexplist1) {
        owner = settingsexplist1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        EASSync.flgPinEntry = false;
        Intent intent = new Intent(owner.context, AccountSettings.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ACTION", 5);
        // Stored with putShort, so the receiving screen has to read it with getShort to get the
        // value back.
        bundle.putShort("Account Type", owner.pendingAccount.getAccountType());
        intent.putExtras(bundle);
        owner.startActivityForResult(intent, 0);
    }

    final SettingsExpList owner;
}
