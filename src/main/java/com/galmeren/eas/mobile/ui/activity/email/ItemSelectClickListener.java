/*
 * List dialog click listener that cancels the dialog and sends the tapped position to EmailBox's
 * static handler as message 1003, with the position in arg1.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;
import android.os.Message;

final class ItemSelectClickListener
	implements DialogInterface.OnClickListener
{

	ItemSelectClickListener(EmailFolders emailfolders)
    {
		folders = emailfolders;
    }

	@Override
	public final void onClick(DialogInterface dialog, int i)
    {
        dialog.cancel();
        Message msg = new Message();
        msg.what = 1003;
        msg.arg1 = i;
        EmailBox.handler.sendMessage(msg);
    }

    final EmailFolders folders;
}
