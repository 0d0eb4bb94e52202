package com.galmeren.eas.mobile.ui.activity.calendar;

import android.os.Handler;
import android.os.Message;

/**
 * Shows the day view's licence dialogs for checkLicense: 13 the expired-trial dialog (5), 14 the
 * purchase dialog (6); not once the view is finishing.
 */
final class LicenseDialogHandler extends Handler {
    final CalendarDayView view;

    LicenseDialogHandler(CalendarDayView calendardayview) {
        view = calendardayview;
    }

    public final void handleMessage(Message message) {
        if (view.isFinishing())
            return;
        if (message.what == 13)
            view.showDialog(5);
        else if (message.what == 14)
            view.showDialog(6);
    }
}
