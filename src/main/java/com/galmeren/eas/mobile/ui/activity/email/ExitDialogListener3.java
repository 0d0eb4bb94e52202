package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

final class ExitDialogListener3 implements DialogInterface.OnClickListener {
  final EmailExpList owner;

  ExitDialogListener3(EmailExpList list) {
    this.owner = list;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // A pending policy update closes the activity. Otherwise a failed send (refreshPending) or a
    // failed sync (reloadPending) resets both flags and reloads the list.
    if(PolicyHandler.policyUpdateRequired) {
      this.owner.finish();
    } else if(this.owner.refreshPending || this.owner.reloadPending) {
      this.owner.refreshPending = false;
      this.owner.reloadPending = false;
      this.owner.refreshList();
    }

    // The dialog is dismissed in every branch, including after finish().
    if(dialog != null) {
      dialog.dismiss();
    }

  }
}
