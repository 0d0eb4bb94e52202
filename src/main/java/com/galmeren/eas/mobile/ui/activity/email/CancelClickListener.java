/*
 * Dialog button listener that cancels the dialog, which, unlike dismiss, also fires any cancel
 * listener set on it.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class CancelClickListener
    implements android.content.DialogInterface.OnClickListener
{

    CancelClickListener(EmailFolders emailfolders)
    {
    	folders = emailfolders;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }

    final EmailFolders folders;
}
