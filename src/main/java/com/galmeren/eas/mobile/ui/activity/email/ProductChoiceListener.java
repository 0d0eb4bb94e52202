/*
 * Purchase choice listener that reads the checked rows of the dialog's list, maps the first
 * checked of rows 0, 1 and 2 to an item type and SKU, starts the purchase through purchaseProduct,
 * then dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

final class ProductChoiceListener
    implements android.content.DialogInterface.OnClickListener
{

    ProductChoiceListener(EmailFolders emailfolders)
    {
    	folders = emailfolders;
    }

    @Override
    public final void onClick(DialogInterface dialogUI, int i)
    {
        AlertDialog alertDialog = (AlertDialog)dialogUI;
        SparseBooleanArray sparseBooleanArray = alertDialog.getListView().getCheckedItemPositions();
        // Used when none of rows 0 to 2 is checked; the same values as row 2.
        String itemType = "inapp";
        String sku = "inappv3_2013";
        // Rows are tested in order, so if rows 0 and 2 are both checked, row 0 wins and buys
        // eas_subv3_m_2013 as subs.
        if(sparseBooleanArray.get(0)) {
            itemType = "subs";
            sku = "eas_subv3_m_2013";
        } else	if(sparseBooleanArray.get(1)) {
            itemType = "subs";
            sku = "eas_subv3_a_2013";
        } else	if(sparseBooleanArray.get(2)) {
            itemType = "inapp";
            sku = "inappv3_2013";
        }
        folders.purchaseProduct(itemType, sku);
        dialogUI.dismiss();
    }

    final EmailFolders folders;
}
