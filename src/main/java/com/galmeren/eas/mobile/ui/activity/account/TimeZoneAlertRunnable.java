/*
 * Shows an alert on the RTimeZone screen telling the user that the device and app time zones
 * should match. As a Runnable, it can be posted to run later on the UI thread.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;

final class TimeZoneAlertRunnable implements Runnable {

    final RTimeZone zone;

    TimeZoneAlertRunnable(RTimeZone rTimeZone) {
        super();
        zone = rTimeZone;
    }

    @Override
    public final void run() {
        RTimeZone rTimeZone = zone;
        (new AlertDialog.Builder(rTimeZone)).setTitle("Time Zone").setMessage(
                "Please make sure that device time zone and application both should be same.").setIcon(
                android.R.drawable.ic_dialog_alert).setPositiveButton(
                android.R.string.ok, new TimeZoneNoOpClickListener(rTimeZone)).create().show();
    }
}
