/*
 * Background thread that checks an account's server settings for the check-settings screen: it
 * checks the incoming store, then opens and closes an outgoing sender, and on success sets
 * RESULT_OK and finishes the activity. Between steps it polls the screen's destroyed and canceled
 * flags to stop early. Authentication and certificate failures are printed and finish the activity
 * with no result set.
 */
package com.galmeren.email.activity.setup;

import android.app.Activity;
import android.os.Process;
import android.util.Log;

import com.galmeren.email.mail.AuthenticationException;
import com.galmeren.email.mail.CertificateValidationException;
import com.galmeren.email.mail.CertificateValidationException2;
import com.galmeren.email.mail.Sender;
import com.galmeren.email.mail.Store;

final class SettingsCheckThread extends Thread {
  final AccountSetupCheckSettings basics;

  SettingsCheckThread(AccountSetupCheckSettings basics) {
    this.basics = basics;
  }

  @Override
  public void run() {
    // Background priority keeps the network checks from competing with the UI thread.
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    try {
      // A destroyed activity is left alone and the thread just returns, while a canceled one is
      // still finished.
      if (basics.mDestroyed) {
        return;
      }
      if (basics.mCanceled) {
        basics.finish();
        return;
      }
      Log.d("Email", "Begin check of incoming email settings");
      Store store = Store.getInstance(basics.mAccount.getStoreUri(basics), basics.getApplication(),
                                      null);
      store.checkSettings();

      if (basics.mDestroyed) {
        return;
      }
      if (basics.mCanceled) {
        basics.finish();
        return;
      }
      Log.d("Email", "Begin check of outgoing email settings");
      Sender sender = Sender.getInstance(basics.getApplication(), basics.mAccount.getSenderUri(basics));
      sender.close();
      sender.open();
      sender.close();
      if (basics.mDestroyed) {
        return;
      }
      basics.setResult(Activity.RESULT_OK);
      basics.finish();
    } catch (AuthenticationException e) {
      e.printStackTrace();
      basics.finish();
    } catch (final CertificateValidationException cve) {
      cve.printStackTrace();
      basics.finish();
    } catch (final CertificateValidationException2 cve2) {
      cve2.printStackTrace();
      basics.finish();
    }
  }
}
