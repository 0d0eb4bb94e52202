/*
 * OK handler of the no-day warning that asks the Customschedule held by its confirm listener to
 * show dialog 1 again, so days can be picked anew.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class CustomDaysRetryListener implements android.content.DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialoginterface, int i) {
        confirmListener.schedule.showDialog(1);
    }

    final CustomDaysConfirmListener confirmListener;

    CustomDaysRetryListener(CustomDaysConfirmListener customdaysconfirmlistener) {
        this.confirmListener = customdaysconfirmlistener;
    }
}
