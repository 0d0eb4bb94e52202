package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.Activity;
import android.content.DialogInterface;

/** Quit of a licence or purchase dialog: the screen closes unlicensed */
final class LicenseQuitListener implements DialogInterface.OnClickListener {
    final Activity view;

    LicenseQuitListener(Activity view) {
        this.view = view;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        view.finish();
    }
}
