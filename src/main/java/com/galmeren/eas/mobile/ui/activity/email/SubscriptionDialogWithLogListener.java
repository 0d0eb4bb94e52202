/*
 * Click handler for the plan-choice dialog: it reads the checked positions from the AlertDialog's
 * list, picks a purchase type and product id, calls ComposeEmail.purchase, then dismisses the
 * dialog.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

/**
 * Same row mapping as SubscriptionDialogListener, but calls ComposeEmail.checkEasSync() when a
 * row is checked. With no row checked it buys inappv3_2013 without that call.
 */
final class SubscriptionDialogWithLogListener implements DialogInterface.OnClickListener
{
  final ComposeEmail composeEmail;

  SubscriptionDialogWithLogListener(ComposeEmail paramComposeEmail)
  {
    this.composeEmail = paramComposeEmail;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    SparseBooleanArray localSparseBooleanArray = ((AlertDialog)paramDialogInterface).getListView().getCheckedItemPositions();
    String str1 = "inapp";
    String str2 = "inappv3_2013";
    // Rows are tested in the order 0, 1, 2 and only the first checked one counts, so checking both
    // rows 0 and 1 buys "eas_subv3_m_2013" as "subs".
    if (localSparseBooleanArray.get(0))
    {
      ComposeEmail.checkEasSync();
      str1 = "subs";
      str2 = "eas_subv3_m_2013";
    }
    else if (localSparseBooleanArray.get(1))
    {
      ComposeEmail.checkEasSync();
      str1 = "subs";
      str2 = "eas_subv3_a_2013";
    }
    else if (localSparseBooleanArray.get(2))
    {
      ComposeEmail.checkEasSync();
      str1 = "inapp";
      str2 = "inappv3_2013";
    }
    composeEmail.purchase(str1, str2);
    paramDialogInterface.dismiss();
  }
}
