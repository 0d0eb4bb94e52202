/*
 * Dialog button handler for direct push: a click ignores which dialog and button fired it and
 * hands all of the work to toggleDirectPush on the shared AlertStatus activity.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

final class AlertStatusApplyListener implements DialogInterface.OnClickListener  {
    private final AlertStatus status;
    
    AlertStatusApplyListener(AlertStatus status) {
        this.status = status;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        StringBuilder debugString = new StringBuilder("tglDP.isChecked()..");
        debugString.append(status.directPushToggle.isChecked());
        status.toggleDirectPush();
    }
}
