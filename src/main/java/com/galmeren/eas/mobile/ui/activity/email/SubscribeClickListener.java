/*
 * Button listener that always starts an inapp purchase of inappv3_2013 through purchaseProduct,
 * then dismisses the dialog, whichever button was pressed.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class SubscribeClickListener
    implements android.content.DialogInterface.OnClickListener
{

    SubscribeClickListener(EmailFolders emailfolders)
    {
    	folders = emailfolders;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
       folders.purchaseProduct("inapp", "inappv3_2013");
       dialog.dismiss();
        return;
    }
    
    final EmailFolders folders;
}
