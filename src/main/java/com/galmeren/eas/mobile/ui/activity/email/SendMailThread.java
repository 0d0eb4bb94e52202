/*
 * Does the network side of sending one mail from EmailExpList.mailList and reports the outcome to
 * owner.sendHandler, where SendMailHandler turns it into dialogs or toasts. It reads the shared
 * static fields account, mailList and currentFolderKey of EmailExpList, so these must not change
 * while it runs. If SendMailHandler has set the settings resync flag, that resync runs before the
 * send.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.os.Bundle;
import android.os.Message;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync2.SyncRunner;

/**
 * Sends the mail at index off the UI thread. The result goes to owner.sendHandler as what 0
 * (failure), 1 (sent) or 2 (policy update required), with the text under "errMsg".
 */
final class SendMailThread extends Thread {
  final int index;
  final EmailExpList owner;

  SendMailThread(EmailExpList list, int position) {
    this.owner = list;
    this.index = position;
  }

  @Override
  public final void run() {
    // Every path fills this same Message and Bundle before sending it.
    Message message = new Message();
    Bundle bundle = new Bundle();
    Account account = EmailExpList.account;

    try {
      // The flag is cleared before the sync starts, so a failing sync is not repeated on the next
      // send unless the handler sets the flag again.
      if(this.owner.needsSettingsSync) {
        this.owner.needsSettingsSync = false;
        SyncRunner.getInstanceForKey(this.owner.getApplication(), account.getAccountKey());
        SyncRunner.syncSettings(account, this.owner.syncHandler);
      }

      if(PolicyHandler.policyUpdateRequired) {
        // finishActivity(9) closes any activity this list started with request code 9 before the
        // result is reported. The success and failure paths do the same.
        this.owner.finishActivity(9);
        bundle.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
        message.setData(bundle);
        message.what = 2;
        this.owner.sendHandler.sendMessage(message);
      } else {
        MailMessage mail = EmailExpList.mailList[this.index];
        // Replies and forwards use the smart commands; forwarding needs a protocol newer than 2.5
        String command = "SendMail";
        // Levels 0 and 1 use SmartReply. Level 2 uses SmartForward unless the protocol version is
        // exactly "2.5", where it stays SendMail. Any other level also stays SendMail.
        switch(mail.getLevel()) {
        case 0:
        case 1:
          command = "SmartReply";
          break;
        case 2:
          if(!account.getProtocolVersion().equals("2.5")) {
            command = "SmartForward";
          }
        }

        SyncRunner.getInstanceForKey(this.owner.getApplication(), account.getAccountKey());
        // The account's save-sent setting is read from MailStore and passed with the chosen
        // command.
        SyncRunner.sendAttachment(account, mail, command, MailStore.getSaveSentSetting(this.owner.context, EmailExpList.account.getAccountKey()), null);
        String itemKey = EmailExpList.mailList[this.index].getId();
        // Items in drafts or outbox are updated by name; in any other folder they are updated by
        // server id.
        if(EmailExpList.currentFolderKey.equalsIgnoreCase("tab_personal_drafts") || EmailExpList.currentFolderKey.equalsIgnoreCase("tab_personal_outbox")) {
          itemKey = EmailExpList.mailList[this.index].getName();
        }

        MailStore.updateFolderItems(this.owner.context, itemKey, EmailExpList.currentFolderKey, EmailExpList.account.getAccountKey());
        this.owner.finishActivity(9);
        bundle.putString("errMsg", this.owner.getString(R.string.mail_sent_successfully));
        message.setData(bundle);
        message.what = 1;
        this.owner.sendHandler.sendMessage(message);
      }
    } catch (Exception e) {
      // On failure only a drafts item is updated. The exception's message, which may be null, goes
      // out as what 0.
      if(EmailExpList.currentFolderKey.equalsIgnoreCase("tab_personal_drafts")) {
        MailStore.updateFolderItems(this.owner.context, EmailExpList.mailList[this.index].getName(), EmailExpList.currentFolderKey, EmailExpList.account.getAccountKey());
      }

      this.owner.finishActivity(9);
      bundle.putString("errMsg", e.getMessage());
      message.setData(bundle);
      message.what = 0;
      this.owner.sendHandler.sendMessage(message);
    }

  }
}
