/*
 * Closes the dialog on a button press and does nothing else. The stored owner is not used.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class DismissDialogListener2 implements DialogInterface.OnClickListener {
  final EmailExpList owner;

  DismissDialogListener2(EmailExpList list) {
    this.owner = list;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
