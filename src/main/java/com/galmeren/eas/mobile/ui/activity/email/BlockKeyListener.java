/*
 * Dialog key listener that reports every key event as handled by returning true, so keys such as
 * Back never reach the dialog's default handling.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BlockKeyListener implements DialogInterface.OnKeyListener
{
  final ComposeEmail composeEmail;

  BlockKeyListener(ComposeEmail paramComposeEmail)
  {
    this.composeEmail = paramComposeEmail;
  }

  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    return true;
  }
}
