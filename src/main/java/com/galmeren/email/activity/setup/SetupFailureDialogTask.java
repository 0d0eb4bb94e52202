/*
 * Shows the account-setup failure alert on the setup-basics screen, with a message formatted from
 * a string resource and its arguments. Its one button uses EditDetailsClickListener, which
 * dismisses the dialog and cancels the screen's tasks.
 */
package com.galmeren.email.activity.setup;

import android.app.AlertDialog;

import com.galmeren.eas.mobile.ui.activity.R;

final class SetupFailureDialogTask implements Runnable {

  final AccountSetupBasics basics;
  final int messageResId;
  final Object[] formatArgs;

  SetupFailureDialogTask(AccountSetupBasics basics, int messageResId,
      Object[] formatArgs) {
    this.basics = basics;
    this.messageResId = messageResId;
    this.formatArgs = formatArgs;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    // No dialog is built once the activity is destroyed.
    if (basics.mDestroyed) {
      return;
    }
    new AlertDialog.Builder(basics).setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(basics.getString(R.string.account_setup_failed_dlg_title))
        .setMessage(basics.getString(messageResId, formatArgs)).setCancelable(true)
        .setPositiveButton(
                   basics.getString(R.string.account_setup_failed_dlg_edit_details_action),
                   new EditDetailsClickListener(this)).show();
  }
}
