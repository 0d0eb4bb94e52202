/*
 * Re-queries the message-id cursor on content changes by starting a MessageCursorTask for the
 * current messageId.
 */
package com.galmeren.email.activity;

import android.database.ContentObserver;
import android.os.Handler;

final class MessageViewContentObserver extends ContentObserver
{
	final MessageView messageView;

    MessageViewContentObserver(MessageView messageview, Handler handler)
    {
        super(handler);
        messageView = messageview;
    }

    @Override
    public final void onChange(boolean flag)
    {
        // Skipped while a query is pending or before any cursor exists; MessageCursorTask clears
        // cursorTask when it finishes.
        if(messageView.cursorTask == null && messageView.messageCursor != null)
        {
        	messageView.cursorTask = new MessageCursorTask(messageView, messageView.messageId);
            messageView.cursorTask.execute(new Void[0]);
        }
    }
}
