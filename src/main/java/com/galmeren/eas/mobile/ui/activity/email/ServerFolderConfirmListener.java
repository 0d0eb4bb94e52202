/*
 * Dialog button listener that closes the folder screen only when
 * PolicyHandler.policyUpdateRequired is set; otherwise the click changes nothing here.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

final class ServerFolderConfirmListener implements DialogInterface.OnClickListener {
    final ServerFolder serverFolder;

    ServerFolderConfirmListener(final ServerFolder serverFolder) {
        this.serverFolder = serverFolder;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        if (PolicyHandler.policyUpdateRequired) {
            this.serverFolder.finish();
        }
    }
}
