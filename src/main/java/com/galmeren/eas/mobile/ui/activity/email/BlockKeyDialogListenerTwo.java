/*
 * Returns true for every key, so the dialog never sees key presses and keys such as Back cannot
 * close it.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BlockKeyDialogListenerTwo implements DialogInterface.OnKeyListener {
  final EmailExpList owner;

  BlockKeyDialogListenerTwo(EmailExpList list) {
    this.owner = list;
  }

  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    return true;
  }
}
