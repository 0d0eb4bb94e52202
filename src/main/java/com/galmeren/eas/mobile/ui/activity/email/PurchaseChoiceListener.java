/*
 * Turns the checked rows of a multi-choice dialog list into a purchase. Row 0 starts subscription
 * eas_subv3_m_2013, row 1 eas_subv3_a_2013, and row 2 the in-app product inappv3_2013. The owner's
 * launchPurchase receives the item type and product id.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

final class PurchaseChoiceListener implements DialogInterface.OnClickListener {
  final EmailExpList owner;

  PurchaseChoiceListener(EmailExpList list) {
    this.owner = list;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Items are checked in order 0, 1, 2, and the first checked one wins. With nothing checked,
    // the in-app product is started without that call.
    SparseBooleanArray checked = ((AlertDialog)dialog).getListView().getCheckedItemPositions();
    // itemType is "subs" for the two subscriptions and "inapp" for inappv3_2013. Both values are
    // always assigned before launchPurchase is called.
    String itemType;
    String sku;
    if(checked.get(0)) {
      EmailExpList.alwaysEnabled();
      itemType = "subs";
      sku = "eas_subv3_m_2013";
    } else if(checked.get(1)) {
      EmailExpList.alwaysEnabled();
      itemType = "subs";
      sku = "eas_subv3_a_2013";
    } else if(checked.get(2)) {
      EmailExpList.alwaysEnabled();
      itemType = "inapp";
      sku = "inappv3_2013";
    } else {
      itemType = "inapp";
      sku = "inappv3_2013";
    }

    // The dialog is dismissed only after launchPurchase returns, so an exception thrown there
    // leaves the dialog open.
    this.owner.launchPurchase(itemType, sku);
    dialog.dismiss();
  }
}
