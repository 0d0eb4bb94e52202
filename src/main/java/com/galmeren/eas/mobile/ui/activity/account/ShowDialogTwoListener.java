/*
 * Click handler that asks its Customschedule to show dialog 2, the periodic days picker.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class ShowDialogTwoListener implements android.view.View.OnClickListener {
    public final void onClick(View view) {
        schedule.showDialog(2);
    }

    final Customschedule schedule;

    ShowDialogTwoListener(Customschedule customschedule) {
        this.schedule = customschedule;
    }
}
