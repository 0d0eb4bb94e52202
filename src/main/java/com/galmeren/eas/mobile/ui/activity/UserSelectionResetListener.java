package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

final class UserSelectionResetListener implements DialogInterface.OnClickListener {
    private final UserSelection selection;

    UserSelectionResetListener(UserSelection selection) {
        this.selection = selection;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // Mode is set to 1 before runSetupCommand runs, so the selection is applied under that
        // mode.
        selection.easAccount.setMode(1);
        UserSelection.runSetupCommand(selection);
        dialog.dismiss();
    }
}
