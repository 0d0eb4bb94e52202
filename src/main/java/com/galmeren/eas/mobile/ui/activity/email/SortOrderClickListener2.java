/*
 * Sort choice listener that maps the checked row to a label in EASSync.dateLabel and an index in
 * EASSync.syncRetries, marks the folders activity for refresh when the label changes, dismisses
 * the dialog, and posts 6 to EmailBox's handler if refreshNeeded is set, else 1000.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galmeren.eas.mobile.ui.activity.EASSync;

final class SortOrderClickListener2
    implements android.content.DialogInterface.OnClickListener
{

    SortOrderClickListener2(EmailFolders emailfolders)
    {
    	folders = emailfolders;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        AlertDialog alert = (AlertDialog)dialog;
        int selectedItem = alert.getListView().getCheckedItemPosition();
        // No checked row gives -1 and falls to default: nothing changes, but the dialog is still
        // dismissed and a message posted.
        switch(selectedItem)
        {
        case 0:
            if(!EASSync.dateLabel.equals("DATE"))
	        	EmailFolders.markRefreshNeeded(folders);
            EASSync.dateLabel = "DATE";
            EASSync.syncRetries = 0;
            break;

        case 1:
            if(!EASSync.dateLabel.equals("sSUBJECT"))
	        	EmailFolders.markRefreshNeeded(folders);
            EASSync.dateLabel = "sSUBJECT";
            EASSync.syncRetries = 1;
            break;

        case 2:
            if(!EASSync.dateLabel.equals("sFROM"))
	        	EmailFolders.markRefreshNeeded(folders);
            EASSync.dateLabel = "sFROM";
            EASSync.syncRetries = 2;
            break;

        // Rows 0 and 3 share the DATE label, so going from row 0 to row 3 changes only
        // syncRetries, marks no refresh, and posts 1000 unless refreshNeeded was already true.
        case 3:
            if(!EASSync.dateLabel.equals("DATE"))
	        	EmailFolders.markRefreshNeeded(folders);
            EASSync.dateLabel = "DATE";
            EASSync.syncRetries = 3;
            break;

        default:
            break;
        }
        dialog.dismiss();
        if(folders.refreshNeeded)
            EmailBox.handler.sendEmptyMessage(6);
        else
            EmailBox.handler.sendEmptyMessage(1000);
    }

    final EmailFolders folders;
}
