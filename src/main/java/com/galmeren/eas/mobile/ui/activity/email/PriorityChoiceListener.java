/*
 * Sets the stored mail's priority from the single checked row of the dialog's list, in reverse
 * order.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galmeren.eas.mail.MailMessage;

final class PriorityChoiceListener implements DialogInterface.OnClickListener {
  final MailMessage mail;
  final EmailExpList owner;

  PriorityChoiceListener(EmailExpList list, MailMessage message) {
    this.owner = list;
    this.mail = message;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Row 0 gives priority 2, row 1 gives 1 and row 2 gives 0. Any other position, such as -1 when
    // no row is checked, leaves the priority unchanged.
    switch(((AlertDialog)dialog).getListView().getCheckedItemPosition()) {
    case 0:
      this.mail.setPriority(2);
      break;
    case 1:
      this.mail.setPriority(1);
      break;
    case 2:
      this.mail.setPriority(0);
      break;
    default:
      return;
    }

  }
}
