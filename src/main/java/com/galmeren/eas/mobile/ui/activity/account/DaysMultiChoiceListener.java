/*
 * Multi-choice handler for the day list. Each tick only casts the dialog and fetches its list
 * view, storing nothing, so the checked state stays in the list view.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class DaysMultiChoiceListener implements android.content.DialogInterface.OnMultiChoiceClickListener {

    final Customschedule schedule;

    DaysMultiChoiceListener(Customschedule customschedule) {
        schedule = customschedule;
    }

    public final void onClick(DialogInterface dialoginterface, int i, boolean flag) {
        ((AlertDialog) dialoginterface).getListView();
    }
}
