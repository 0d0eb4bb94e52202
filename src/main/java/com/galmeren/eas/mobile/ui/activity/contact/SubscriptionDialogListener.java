/*
 * Reads which row of a list dialog is checked and starts the matching purchase through
 * ContactList.purchaseItem, then dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.ListView;

final class SubscriptionDialogListener
  implements DialogInterface.OnClickListener
{
  final ContactList list;

  SubscriptionDialogListener(ContactList list)
  {
    this.list = list;
  }

  public final void onClick(DialogInterface dialog, int id)
  {
    AlertDialog alert = (AlertDialog)dialog;
    ListView subscriptionList = alert.getListView();
    SparseBooleanArray checked = subscriptionList.getCheckedItemPositions();
    String prodType = "";
    String productId = "";
    // Rows are tested in order 0, 1, 2, so the lowest checked row wins. Rows 0 and 1 map to
    // subscription products and row 2 to an in-app product. If nothing is checked, the same in-app
    // product as row 2 is used.
    if (checked.get(0))
    {
      prodType = "subs";
      productId = "eas_subv3_m_2013";
    }
    else if (checked.get(1))
    {
      prodType = "subs";
      productId = "eas_subv3_a_2013";
    }
    else if (checked.get(2))
    {
      prodType = "inapp";
      productId = "inappv3_2013";
    }
    else
    {
      prodType = "inapp";
      productId = "inappv3_2013";
    }
    list.purchaseItem(prodType, productId);
    dialog.dismiss();
  }
}
