/*
 * Dialog button handler for the event view: if no result has been set yet, it sets result -1 and
 * finishes the activity; otherwise it finishes only while PolicyHandler.policyUpdateRequired is
 * set.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

final class CalendarDayEventDialogClickListener
    implements android.content.DialogInterface.OnClickListener {

    final CalendarDayEventView eventView;

    CalendarDayEventDialogClickListener(CalendarDayEventView view) {
        eventView = view;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        if (!eventView.hasResult) {
            eventView.setResult(-1);
            eventView.finish();
        } else
        if (PolicyHandler.policyUpdateRequired)
          eventView.finish();
    }
}
