/*
 * Exit button listener that dismisses the dialog, resets the static month and menu state in
 * ScheduleManager and EASSync, and finishes the folders activity.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class ExitAppClickListener
    implements android.content.DialogInterface.OnClickListener
{

    ExitAppClickListener(EmailFolders emailfolders)
    {
    	folders = emailfolders;
    }
    
    @Override
    public final void onClick(DialogInterface di, int i)
    {
        di.dismiss();
        ScheduleManager.monthSet = false;
        EASSync.iMenuCounter = 1;
        // finish only schedules the activity's teardown, so the flag resets after it still run in
        // this call.
        folders.finish();
        EASSync.flgMenuShown = false;
        ScheduleManager.monthSet = false;
		if(EASSync.iMenuCounter == 3)
			EASSync.iMenuCounter = 1;
		return;
    }

    final EmailFolders folders;
}
