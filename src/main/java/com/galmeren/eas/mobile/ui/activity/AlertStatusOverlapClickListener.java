package com.galmeren.eas.mobile.ui.activity;

import android.view.View;
import com.galmeren.eas.mobile.R;

final class AlertStatusOverlapClickListener implements View.OnClickListener {
    private final AlertStatus status;
    
    AlertStatusOverlapClickListener(AlertStatus status) {
        this.status = status;
    }
    
    @Override
    public final void onClick(View v) {
        // Overlap is recomputed on each click and stored on the activity before the checks below.
        status.overlapping = status.checkOverlap();
        new StringBuilder("overlap sh...").append(status.overlapping);
        if (status.periodicSyncToggle.isChecked()) {
            // Marks periodic sync, not direct push, as the toggle being turned on. The overlap
            // warning appears only when direct push is on (directPush is 1).
            status.paused = true;
            status.active = false;
            if (status.overlapping && status.directPush == 1) {
                status.showInfoDialog(status.getResources().getString(R.string.alert_overlapping), 2);
            } else {
                status.showAlertDialog(status.getString(R.string.periodicsync_alert_message_ON), 2);
            }
        } else {
            status.showAlertDialog(status.getString(R.string.periodicsync_alert_message_OFF), 2);
        }
    }
}
