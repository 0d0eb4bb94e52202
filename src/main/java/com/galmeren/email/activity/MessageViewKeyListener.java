package com.galmeren.email.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class MessageViewKeyListener implements DialogInterface.OnKeyListener
{
	final MessageView messageView;

    MessageViewKeyListener(MessageView messageview)
    {
        messageView = messageview;
    }

    @Override
    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        // Returns true for every key, so the dialog consumes all key events. Back also dismisses
        // the confirm dialog and clears confirmDialog.
        switch(i)
        {
        case KeyEvent.KEYCODE_BACK:
            messageView.confirmDialog.dismiss();
            messageView.confirmDialog = null;
            // fall through

        default:
            return true;
        }
    }
}
