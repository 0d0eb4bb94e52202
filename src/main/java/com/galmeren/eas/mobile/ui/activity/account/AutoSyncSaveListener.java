/*
 * Guards the save button of the auto-sync screen. When none of the three schedule-type radio
 * buttons is checked, it shows the choose-day dialog with the select-schedule-type text; otherwise
 * it opens the push schedule.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

import com.galmeren.eas.mobile.ui.activity.R;

final class AutoSyncSaveListener implements View.OnClickListener {
    final AutoSyncSettings settings;
    final RadioButton everyButton;
    final RadioButton weekButton;
    final RadioButton customButton;

    AutoSyncSaveListener(AutoSyncSettings settings, RadioButton everyButton, RadioButton weekButton, RadioButton customButton) {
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
            // Without a checked type the user stays on this screen, so openPushSchedule never runs
            // without a choice.
            settings.showChooseDayDialog(
                    settings.getString(R.string.select_scheduletype));
        } else {
            AutoSyncSettings.openPushSchedule(settings);
        }
    }
}
