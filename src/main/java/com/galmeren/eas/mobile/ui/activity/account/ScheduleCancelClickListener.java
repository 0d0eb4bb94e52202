/*
 * Cancel-button listener for the default-schedule confirmation. It does nothing, so cancelling
 * leaves the schedule settings as they were and only closes the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

//No Operation on cancel button press
final class ScheduleCancelClickListener implements DialogInterface.OnClickListener {

    final ScheduledListItemClickListener parent;

    ScheduleCancelClickListener(ScheduledListItemClickListener scheduledListItemClickListener) {
        super();
        parent = scheduledListItemClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
