package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on/off receiver of the day views, registered in onResume and unregistered when the view
 * stops. It records whether the screen is off.
 */
final class ScreenReceiver extends BroadcastReceiver {
    final Activity owner;
    boolean screenOff = false;

    ScreenReceiver(Activity owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
            screenOff = true;
        else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
            screenOff = false;
    }
}
