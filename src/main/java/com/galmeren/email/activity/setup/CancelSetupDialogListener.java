package com.galmeren.email.activity.setup;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Prevent access to the {@link AccountSetupBasics} except as an
 * {@link OnClickListener}.
 */
final class CancelSetupDialogListener implements
    OnClickListener {
  final AccountSetupBasics basics;

  CancelSetupDialogListener(AccountSetupBasics basics) {
    this.basics = basics;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * android.content.DialogInterface.OnClickListener#onClick(android.content
   * .DialogInterface, int)
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Dismisses dialog 2 first, then cancels all tasks; the button index is ignored, so any button
    // does both.
    basics.dismissDialog(2);
    basics.cancelAllTasks();
  }
}
