/*
 * OK handler for the sync error dialog: it finishes EASSync only when
 * PolicyHandler.policyUpdateRequired is set; otherwise only the dialog closes and the activity
 * stays.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;
import com.galmeren.eas.account.PolicyHandler;

final class EASSyncErrorDismissListener implements DialogInterface.OnClickListener {
    private final EASSync sync;
    
    EASSyncErrorDismissListener(final EASSync sync) {
        this.sync = sync;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        if (PolicyHandler.policyUpdateRequired) {
            sync.finish();
        }
    }
}
