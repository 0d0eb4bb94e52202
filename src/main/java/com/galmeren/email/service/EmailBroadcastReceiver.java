package com.galmeren.email.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that hands every received intent to
 * EmailBroadcastProcessorService for processing.
 */
public class EmailBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EmailBroadcastProcessorService.process(context, intent);
    }
}
