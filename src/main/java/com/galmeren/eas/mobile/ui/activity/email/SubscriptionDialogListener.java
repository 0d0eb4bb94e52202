/*
 * Reads the checked rows of a multi-choice AlertDialog list and buys the matching product: row 0
 * is a "subs" purchase of "eas_subv3_m_2013", row 1 "subs" "eas_subv3_a_2013", and row 2 "inapp"
 * "inappv3_2013".
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

final class SubscriptionDialogListener implements DialogInterface.OnClickListener
{
  final ComposeEmail composeEmail;

  SubscriptionDialogListener(ComposeEmail paramComposeEmail)
  {
    this.composeEmail = paramComposeEmail;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    SparseBooleanArray localSparseBooleanArray = ((AlertDialog)paramDialogInterface).getListView().getCheckedItemPositions();
    String str1 = "inapp";
    String str2 = "inappv3_2013";
    // The first checked row in the order 0, 1, 2 wins; when no row is checked, the defaults buy
    // "inappv3_2013" as "inapp".
    if (localSparseBooleanArray.get(0))
    {
      str1 = "subs";
      str2 = "eas_subv3_m_2013";
    }
    else if (localSparseBooleanArray.get(1))
    {
      str1 = "subs";
      str2 = "eas_subv3_a_2013";
    }
    else if (localSparseBooleanArray.get(2))
    {
      str1 = "inapp";
      str2 = "inappv3_2013";
    }
    composeEmail.purchase(str1, str2);
    paramDialogInterface.dismiss();
  }
}
