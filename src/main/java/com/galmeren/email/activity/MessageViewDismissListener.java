/*
 * Dialog button handler that closes its dialog and does nothing more.
 */
package com.galmeren.email.activity;

import android.content.DialogInterface;

final class MessageViewDismissListener implements DialogInterface.OnClickListener
{
	final MessageView messageView;

    MessageViewDismissListener(MessageView messageview)
    {
        messageView = messageview;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
