/*
 * OK handler of the periodic no-day warning that reopens dialog 2 on the Customschedule held by
 * its PeriodicCustomDaysConfirmListener, so the user can choose days again.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class PeriodicCustomDaysRetryListener implements android.content.DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialoginterface, int i) {
        confirmListener.schedule.showDialog(2);
    }

    final PeriodicCustomDaysConfirmListener confirmListener;

    PeriodicCustomDaysRetryListener(PeriodicCustomDaysConfirmListener periodiccustomdaysconfirmlistener) {
        this.confirmListener = periodiccustomdaysconfirmlistener;
    }
}
