/*
 * Click handler that asks its Customschedule to show dialog 1, the sync-days picker.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class ShowDialogOneListener implements android.view.View.OnClickListener {
    public final void onClick(View view) {
        schedule.showDialog(1);
    }

    final Customschedule schedule;

    ShowDialogOneListener(Customschedule customschedule) {
        this.schedule = customschedule;
    }
}
