/*
 * Turns the result codes of a send attempt into list refreshes, toasts, error dialogs or a
 * settings resync. Codes 0 to 2 are the ones SendMailThread posts: 0 is a failed send, 1 a
 * successful one, and 2 a policy error whose text is shown as is. Code 3 handles a failure by
 * resyncing account settings. Failure paths look up the mail through owner.selectedPosition in
 * EmailExpList.mailList, so that index must still point at the sent mail when the message arrives.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync2.SyncRunner;

final class SendMailHandler extends Handler {
  final EmailExpList owner;

  SendMailHandler(EmailExpList list) {
    this.owner = list;
  }

  @Override
  public final void handleMessage(Message message) {
    switch(message.what) {
    case 0:
      // Provisioning and sync-disabled errors show no dialog. Unless a policy update is pending,
      // they set needsSettingsSync, which SendMailThread reads and clears, and they restart the
      // send through launchSendMail.
      if("Device Provisioning required".equals(message.getData().getString("errMsg")) || "Synchronization not enabled".equals(message.getData().getString("errMsg"))) {
        if(!PolicyHandler.policyUpdateRequired) {
          this.owner.needsSettingsSync = true;
        }

        // Only the provisioning error stores an empty policy key; the sync-disabled error leaves
        // the key as it is.
        if(message.getData().getString("errMsg").equals("Device Provisioning required")) {
          EmailExpList.account.setPolicyKey("");
        }

        this.owner.launchSendMail();
        return;
      }

      // selectedPosition is cast to int to index mailList, so a position outside the array throws
      // here.
      MailMessage mail = EmailExpList.mailList[(int)this.owner.selectedPosition];
      // Keep the unsent mail in the outbox
      if(!EmailExpList.currentFolderKey.equalsIgnoreCase("tab_personal_outbox")) {
        try {
          // A failure to copy the mail into the outbox is only logged, and the warning dialog
          // below is still shown.
          MailStore.insertLocalEmail(this.owner.context, mail, "tab_personal_outbox", "", EmailExpList.account.getAccountKey());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      String text;
      // "Unexpected error" on a mail with a server id gets the deleted warning and leaves
      // refreshPending unset. Every other failure sets refreshPending, which ExitDialogListener3
      // clears with a list refresh.
      if(mail.getId() != null && mail.getId().length() > 0 && "Unexpected error".equals(message.getData().getString("errMsg"))) {
        text = this.owner.getString(R.string.warning_mail_not_send_deleted);
      } else {
        text = this.owner.getString(R.string.warning_mail_not_send);
        this.owner.refreshPending = true;
      }

      this.owner.showErrorDialog(R.string.title_send_mail, text);
      return;
    case 1:
      // On success the list is refreshed first, then a long toast confirms the send.
      this.owner.refreshList();
      Toast.makeText(this.owner.getBaseContext(), R.string.mail_sent_successfully, Toast.LENGTH_LONG).show();
      return;
    case 2:
      this.owner.showErrorDialog(R.string.error_label, message.getData().getString("errMsg"));
      return;
    case 3:
      // Other errors get the same warning choice as code 0, but the mail is not copied into the
      // outbox.
      if(!"Device Provisioning required".equals(message.getData().getString("errMsg")) && !"Synchronization not enabled".equals(message.getData().getString("errMsg"))) {
        MailMessage failedMail = EmailExpList.mailList[(int)this.owner.selectedPosition];
        String warning;
        if(failedMail.getId() != null && failedMail.getId().length() > 0 && "Unexpected error".equals(message.getData().getString("errMsg"))) {
          warning = this.owner.getString(R.string.warning_mail_not_send_deleted);
        } else {
          warning = this.owner.getString(R.string.warning_mail_not_send);
          this.owner.refreshPending = true;
        }

        this.owner.showErrorDialog(R.string.title_send_mail, warning);
        return;
      }

      try {
        if(message.getData().getString("errMsg").equals("Device Provisioning required")) {
          EmailExpList.account.setPolicyKey("");
        }

        // The runner for this account is looked up before syncSettings, the same order
        // SendMailThread uses. Sync progress goes to owner.syncHandler.
        SyncRunner.getInstanceForKey(this.owner.getApplication(), EmailExpList.account.getAccountKey());
        SyncRunner.syncSettings(EmailExpList.account, this.owner.syncHandler);
        // If the settings sync set policyUpdateRequired, the datawipe message replaces the usual
        // send warning.
        if(PolicyHandler.policyUpdateRequired) {
          this.owner.showErrorDialog(R.string.error_label, "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
          return;
        }

        this.owner.showErrorDialog(R.string.title_send_mail, this.owner.getString(R.string.warning_mail_not_send));
        return;
      } catch (SyncException e) {
        this.owner.showErrorDialog(R.string.error_label, e.getMessage());
        return;
      }
    // Any other code is ignored.
    default:
    }
  }
}
