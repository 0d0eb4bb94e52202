package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class EmailFiltersCancelListener implements android.view.View.OnClickListener {
    public final void onClick(View view) {
        // unregisterReceiver throws if the receiver is not registered. That is swallowed so
        // saveEmailFilters still runs.
        try {
            activity.unregisterReceiver(activity.screenReceiver);
        } catch (Exception exception) { }
        EmailFilters.saveEmailFilters(activity);
    }

    final EmailFilters activity;

    EmailFiltersCancelListener(EmailFilters emailfilters) {
        this.activity = emailfilters;
    }
}
