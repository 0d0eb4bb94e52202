/*
 * Click handler for one attachment button: asks Controller to load that attachment of the message
 * shown at click time, and hands it a MessageViewListener for the result.
 */
package com.galmeren.email.activity;

import android.view.View;

import com.galmeren.email.provider.Attachment;

final class MessageViewAttachmentListener implements View.OnClickListener
{
	final MessageView messageView;
	final Attachment attachment;

    MessageViewAttachmentListener(MessageView messageview, Attachment attachment)
    {
        messageView = messageview;
        this.attachment = attachment;
    }

    @Override
    public final void onClick(View view)
    {
        // Loads the attachment's file; MessageViewListener reports when it is ready.
        messageView.controller.loadAttachment(messageView.messageKey, attachment.id, new MessageViewListener(messageView, (byte) 0));
    }
}
