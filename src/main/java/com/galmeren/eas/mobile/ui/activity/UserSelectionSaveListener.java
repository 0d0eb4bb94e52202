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
        SyncManager.getInstance();
        // Starts a sync of the account being edited, keyed by its email, before the dialog is
        // dismissed.
        SyncManager.syncAccount(UserSelection.appContext, selection.easAccount.getEmail());
        dialog.dismiss();
    }
}
