/*
 * On any broadcast it receives, this closes the PinPrompt it was built for, clears the static
 * ScheduleManager.monthSet flag and moves EASSync.iMenuCounter from 3 back to 1.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class PinPromptReceiver extends BroadcastReceiver {

    final PinPrompt prompt;
    
    PinPromptReceiver(PinPrompt pinPrompt) {
        super();
        prompt = pinPrompt;
    }

    @Override
    public final void onReceive(Context context1, Intent intent) {
        prompt.finish();
        ScheduleManager.monthSet = false;
        // Only the value 3 is mapped back; any other counter value is left as it is.
        if (EASSync.iMenuCounter == 3)
            EASSync.iMenuCounter = 1;
    }
}
