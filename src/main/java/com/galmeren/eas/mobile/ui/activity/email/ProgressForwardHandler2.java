/*
 * Relays each message's what code to ProgressView.uiHandler as an empty message. It drops messages
 * while EASSync.flgRestoring is set, and it never forwards any data attached to a message.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

final class ProgressForwardHandler2 extends Handler {
  final EmailExpList owner;

  ProgressForwardHandler2(EmailExpList list) {
    this.owner = list;
  }

  @Override
  public final void handleMessage(Message message) {
    if(!EASSync.flgRestoring) {
      ProgressView.uiHandler.sendEmptyMessage(message.what);
    }

  }
}
