/*
 * Restarts the idle connection for the settings screen's account. It first has the account's store
 * send the idle command directly. If that throws, it starts the mail service with an idle-action
 * intent carrying the account id instead. In every case it ends by having the mail service
 * reschedule.
 */
package com.galmeren.email.activity.setup;

import android.content.Context;
import android.content.Intent;

import com.galmeren.email.mail.CertificateValidationException2;
import com.galmeren.email.mail.Store;
import com.galmeren.email.service.MailService;

final class IdleRestartTask implements Runnable {
  final AccountSettings settings;

  IdleRestartTask(AccountSettings settings) {
    this.settings = settings;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    // The id is read once so the direct call and both fallback intents use the same account.
    final long accountId = settings.mAccount.id;

    Context context = settings.getApplicationContext();
    try {
      try {
        Store store = Store.getInstance(settings.mAccount.getStoreUri(context), context,
                                        null);
        store.sendIDle(accountId);
      } catch (final CertificateValidationException2 cve) {
        Intent ir = new Intent();
        ir.setClass(context, MailService.class);
        ir.setAction("com.galmeren.email.intent.action.MAIL_SERVICE_IDLE");
        ir.putExtra("com.galmeren.email.intent.extra.ACCOUNT", accountId);
        context.startService(ir);
        cve.printStackTrace();
      }
    } catch (final Exception e) {
      // Fall back to asking the mail service to start the idle connection
      Intent ir = new Intent();
      ir.setClass(context, MailService.class);
      ir.setAction("com.galmeren.email.intent.action.MAIL_SERVICE_IDLE");
      ir.putExtra("com.galmeren.email.intent.extra.ACCOUNT", accountId);
      context.startService(ir);
    }

    MailService.reschedule(context);
  }
}
