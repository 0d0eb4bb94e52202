/*
 * Multi-choice handler for the periodic day list. A tick only casts the dialog and fetches its
 * list view without keeping anything, so the selection stays in the list view.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class PeriodicDaysMultiChoiceListener implements android.content.DialogInterface.OnMultiChoiceClickListener {

    final Customschedule schedule;

    PeriodicDaysMultiChoiceListener(Customschedule customschedule) {
        schedule = customschedule;
    }

    public final void onClick(DialogInterface dialoginterface, int i, boolean flag) {
        ((AlertDialog) dialoginterface).getListView();
    }
}
