/*
 * Guards the apply button of the auto-sync screen. If none of the three schedule-type radio
 * buttons is checked, it shows the choose-day dialog with the select-schedule-type text; otherwise
 * it opens the sync schedule.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

import com.galmeren.eas.mobile.ui.activity.R;

final class AutoSyncApplyListener implements View.OnClickListener {
    final AutoSyncSettings settings;
    final RadioButton everyButton;
    final RadioButton weekButton;
    final RadioButton customButton;

    AutoSyncApplyListener(AutoSyncSettings settings, RadioButton everyButton, RadioButton weekButton, RadioButton customButton) {
        this.settings = settings;
        this.everyButton = everyButton;
        this.weekButton = weekButton;
        this.customButton = customButton;
    }

    @Override
    public final void onClick(View arg0) {
        if (!everyButton.isChecked()
                && !weekButton.isChecked()
                && !customButton.isChecked()) {
            // Nothing is opened until a type is picked, so openSyncSchedule always runs with a
            // schedule type chosen.
            settings.showChooseDayDialog(
                    settings.getString(R.string.select_scheduletype));
        } else {
            AutoSyncSettings.openSyncSchedule(settings);
        }
    }
}
