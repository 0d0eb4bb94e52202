/*
 * Dialog button handler that closes its dialog and takes no other action.
 */
package com.galmeren.email.activity;

import android.content.DialogInterface;

final class MessageViewCancelListener implements DialogInterface.OnClickListener
{
	final MessageView messageView;

    MessageViewCancelListener(MessageView messageview)
    {
        messageView = messageview;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
