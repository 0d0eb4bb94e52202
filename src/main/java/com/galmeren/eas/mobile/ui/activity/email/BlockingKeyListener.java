/*
 * Returns true for every key event, so the dialog counts each key, back included, as consumed and
 * skips its own key handling.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BlockingKeyListener
    implements android.content.DialogInterface.OnKeyListener
{

    BlockingKeyListener(EmailFolders emailfolders)
    {
    	folders = emailfolders;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent)
    {
        return true;
    }

    final EmailFolders folders;
}
