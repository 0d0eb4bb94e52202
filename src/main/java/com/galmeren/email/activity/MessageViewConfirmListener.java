/*
 * Confirm button handler: deletes the shown message through deleteMessage, then closes the dialog.
 */
package com.galmeren.email.activity;

import android.content.DialogInterface;

final class MessageViewConfirmListener implements DialogInterface.OnClickListener
{
	final MessageView messageView;

    MessageViewConfirmListener(MessageView messageview)
    {
        messageView = messageview;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        messageView.deleteMessage();
        dialoginterface.dismiss();
    }
}
