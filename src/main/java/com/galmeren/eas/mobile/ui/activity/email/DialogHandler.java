/*
 * Handler that turns message codes into dialogs on the ComposeEmail screen: what 13 shows dialog
 * id 5, what 14 shows id 6, and any other code is ignored.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.os.Handler;
import android.os.Message;

final class DialogHandler extends Handler
{
  final ComposeEmail composeEmail;

  DialogHandler(ComposeEmail paramComposeEmail)
  {
    this.composeEmail = paramComposeEmail;
  }

  public final void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    case 13:
      if (!composeEmail.isFinishing())
        composeEmail.showDialog(5);
      break;
    case 14:
      if (!composeEmail.isFinishing())
        composeEmail.showDialog(6);
      break;
    default:
      break;
    }
  }
}
