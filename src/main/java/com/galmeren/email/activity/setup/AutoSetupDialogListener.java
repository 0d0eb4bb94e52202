/*
 * Dialog button handler that hands control back to the setup-basics screen by calling its
 * finishAutoSetup, whichever button was clicked.
 */
package com.galmeren.email.activity.setup;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class AutoSetupDialogListener implements
    OnClickListener {
  final AccountSetupBasics basics;

  AutoSetupDialogListener(AccountSetupBasics basics) {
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
    basics.finishAutoSetup();
  }

}
