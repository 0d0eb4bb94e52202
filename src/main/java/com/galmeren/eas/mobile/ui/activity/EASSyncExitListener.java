/*
 * Dialog handler that clears the static ScheduleManager.monthSet flag, visible to every later
 * reader, and then finishes the EASSync activity.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;
import com.galmeren.eas.util.ScheduleManager;

final class EASSyncExitListener implements DialogInterface.OnClickListener {
    private final EASSync sync;
    
    EASSyncExitListener(final EASSync sync) {
        this.sync = sync;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
        ScheduleManager.monthSet = false;
        sync.finish();
    }
}
