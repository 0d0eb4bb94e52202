package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ConsumeKeyListener
  implements DialogInterface.OnKeyListener
{
  final ContactList list;

  ConsumeKeyListener(ContactList list)
  {
    this.list = list;
  }

  // Swallows every key so the dialog cannot be dismissed from the keyboard
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    // Returning true marks the event handled, so the back key's default cancel never runs.
    return true;
  }
}
