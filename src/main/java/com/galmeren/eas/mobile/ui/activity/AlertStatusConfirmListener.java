package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

final class AlertStatusConfirmListener implements DialogInterface.OnClickListener {
    private final AlertStatus status;
    
    AlertStatusConfirmListener(AlertStatus status) {
        this.status = status;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // All confirm work is delegated to togglePeriodicSync on the owning activity.
        status.togglePeriodicSync();
    }
}
