/*
 * Maps handler messages to managed dialogs: what 13 shows dialog 5, what 14 shows dialog 6; other
 * codes are ignored.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.os.Handler;
import android.os.Message;

final class FolderDialogHandler extends Handler {

    FolderDialogHandler(EmailFolders emailfolders)
    {
    	folders = emailfolders;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 13:
        	// Skipped while finishing, so no dialog is opened on an activity being torn down.
        	if (!folders.isFinishing())
        		folders.showDialog(5);
            break;
            
        case 14:
        	if (!folders.isFinishing())
        		folders.showDialog(6);
            break;

        default:
            break;
        }
    }

    final EmailFolders folders;
}
