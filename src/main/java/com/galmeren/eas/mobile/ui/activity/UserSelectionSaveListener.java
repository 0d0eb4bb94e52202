package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;
import com.galmeren.eas.account.SyncManager;

final class UserSelectionSaveListener implements DialogInterface.OnClickListener {
    private final UserSelection selection;

    UserSelectionSaveListener(UserSelection selection) {
        this.selection = selection;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // "No" in the set-up confirmation: removes the account being set up, keyed by its email,
        // before the dialog is dismissed.
        SyncManager.getInstance().removeAccount(UserSelection.appContext, selection.easAccount.getEmail());
        dialog.dismiss();
    }
}
