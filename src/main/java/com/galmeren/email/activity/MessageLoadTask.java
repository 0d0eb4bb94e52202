/*
 * Loads one Message2 by id off the UI thread and hands it to MessageView.reloadUiFromMessage. An
 * id of Long.MIN_VALUE loads nothing and leaves the view open. Any other id whose load yields null
 * finishes the view.
 */
package com.galmeren.email.activity;

import android.os.AsyncTask;

import com.galmeren.email.provider.Message2;

final class MessageLoadTask extends AsyncTask
{
	private long messageId;
    final MessageView messageView;
    private boolean replaceExisting;

    public MessageLoadTask(MessageView messageview, long l)
    {
        messageView = messageview;
        messageId = l;
        replaceExisting = false;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        Message2 message2;
        // 0x8000000000000000L is Long.MIN_VALUE, the sentinel also tested in onPostExecute; no
        // query is made for it.
        if(messageId == 0x8000000000000000L)
            message2 = null;
        else
            message2 = Message2.loadMessage(messageView, messageId);
        return message2;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Message2 message2 = (Message2)obj;
        // A cancelled task does not touch the view.
        if(!isCancelled())
            if(message2 == null)
            {
                // Null for a real id means the message is gone, so the view is closed.
                if(messageId != Long.MIN_VALUE)
                	messageView.finish();
            } else
            {
            	messageView.reloadUiFromMessage(message2, replaceExisting);
            }
    }
}
