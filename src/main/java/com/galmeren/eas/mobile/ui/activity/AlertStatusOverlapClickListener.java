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
        status.overlapping = status.isOverlapping();
        new StringBuilder("overlap sh...").append(status.overlapping);
        if (status.scheduleCheck.isChecked()) {
            // Turning on scheduled sync turns off direct push. The overlap warning appears only
            // when overlapCheckMode is 1.
            status.scheduleEnabled = true;
            status.directPushEnabled = false;
            if (status.overlapping && status.overlapCheckMode == 1) {
                status.showOverlapAlert(status.getResources().getString(R.string.alert_overlapping), 2);
            } else {
                status.showConfirmAlert(status.getString(R.string.periodicsync_alert_message_ON), 2);
            }
        } else {
            status.showConfirmAlert(status.getString(R.string.periodicsync_alert_message_OFF), 2);
        }
    }
}
