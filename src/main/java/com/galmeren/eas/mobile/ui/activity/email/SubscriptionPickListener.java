/*
 * Subscription picker listener: takes the first checked of list rows 0 to 2, picks its item type
 * and SKU, calls purchaseProduct with them and dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

final class SubscriptionPickListener
    implements android.content.DialogInterface.OnClickListener
{

    SubscriptionPickListener(EmailFolders emailfolders)
    {
    	folders = emailfolders;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        AlertDialog alert = (AlertDialog) dialog;
        SparseBooleanArray positionArray = alert.getListView().getCheckedItemPositions();
        // Defaults apply when no tested row is checked and match row 2's inapp purchase of
        // inappv3_2013.
        String itemType = "inapp";
        String sku = "inappv3_2013";
        // The else-if order gives row 0 priority over rows 1 and 2 when several are checked, so
        // one purchase is started per click.
        if(positionArray.get(0)) {
            itemType = "subs";
            sku = "eas_subv3_m_2013";
        } else if(positionArray.get(1)) {
            itemType = "subs";
            sku = "eas_subv3_a_2013";
        } else if(positionArray.get(2)) {
            itemType = "inapp";
            sku = "inappv3_2013";        }
        folders.purchaseProduct(itemType, sku);
        dialog.dismiss();
        return;
    }

    final EmailFolders folders;
}
