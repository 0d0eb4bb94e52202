/*
 * Forwards the what code of each message to ProgressView.uiHandler, and drops it while
 * EASSync.flgRestoring is set. Only the code is passed on, never the data or arguments.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

final class ProgressForwardHandler extends Handler
{
  final ContactList list;

  ProgressForwardHandler(ContactList list)
  {
    this.list = list;
  }

  public final void handleMessage(Message msg)
  {
    if (!EASSync.flgRestoring)
    {
      ProgressView.uiHandler.sendEmptyMessage(msg.what);
    }
  }
}
