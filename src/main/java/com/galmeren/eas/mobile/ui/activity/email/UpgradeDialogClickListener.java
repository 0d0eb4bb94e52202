/*
 * Upgrade button listener that starts an inapp purchase of inappv3_2013 through purchaseProduct
 * and then dismisses the dialog, for any button index.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class UpgradeDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    UpgradeDialogClickListener(EmailFolders emailfolders)
    {
    	folders = emailfolders;
    }
    
    @Override
    public final void onClick(DialogInterface di, int i)
    {
       folders.purchaseProduct("inapp", "inappv3_2013");
       di.dismiss();
        return;
    }

    final EmailFolders folders;
}
