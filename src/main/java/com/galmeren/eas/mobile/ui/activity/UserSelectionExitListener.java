/*
 * Dialog button handler that finishes UserSelection only when PolicyHandler.policyUpdateRequired
 * is set, and dismisses the dialog in every case, so otherwise the activity stays open.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;
import com.galmeren.eas.account.PolicyHandler;

final class UserSelectionExitListener implements DialogInterface.OnClickListener {
    private final UserSelection selection;

    UserSelectionExitListener(UserSelection selection) {
        this.selection = selection;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        if (PolicyHandler.policyUpdateRequired) {
            selection.finish();
        }
        dialog.dismiss();
    }
}
