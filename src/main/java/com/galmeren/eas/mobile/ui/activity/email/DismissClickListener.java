/*
 * Dialog button listener that only dismisses its dialog, for any button index, so no cancel
 * listener is triggered.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class DismissClickListener
    implements android.content.DialogInterface.OnClickListener
{

    DismissClickListener(EmailFolders emailfolders)
    {
    	folders = emailfolders;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    final EmailFolders folders;
}
