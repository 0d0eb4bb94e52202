/*
 * Handles a dialog button by passing the stored mail to MailStore.setFlagStatus for the current
 * account. It then refreshes the owner's list.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.mail.MailMessage;

final class DeleteMailListener implements DialogInterface.OnClickListener {
  final MailMessage mail;
  final EmailExpList owner;

  DeleteMailListener(EmailExpList list, MailMessage message) {
    this.owner = list;
    this.mail = message;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    MailStore.setFlagStatus(this.owner.context, this.mail, EmailExpList.account.getAccountKey());
    // The refresh runs after the store update, so the reloaded list shows the new status.
    this.owner.refreshList();
  }
}
