/*
 * Loads one SearchMessage by id off the UI thread and hands it to
 * MessageView.reloadUiFromSearchMessage. An id of Long.MIN_VALUE loads nothing and leaves the view
 * open. Any other id whose load yields null closes the view.
 */
package com.galmeren.email.activity;

import android.os.AsyncTask;

import com.galmeren.email.provider.SearchMessage;

final class AlternateMessageLoadTask extends AsyncTask
{
	private long messageId;
    final MessageView messageView;
    private boolean replaceExisting;

    public AlternateMessageLoadTask(MessageView messageview, long l)
    {
        messageView = messageview;
        messageId = l;
        replaceExisting = false;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        SearchMessage searchMessage;
        // 0x8000000000000000L is Long.MIN_VALUE, the same sentinel that onPostExecute tests, so no
        // provider query is made for it.
        if(messageId == 0x8000000000000000L)
            searchMessage = null;
        else
            searchMessage = SearchMessage.loadMessage(messageView, messageId);
        return searchMessage;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        SearchMessage searchMessage = (SearchMessage)obj;
        // A cancelled task leaves the view untouched even if a message was loaded.
        if(!isCancelled())
            if(searchMessage == null)
            {
                // Null for a real id means no message was found, so the view is finished; for the
                // sentinel it stays open.
                if(messageId != Long.MIN_VALUE)
                	messageView.finish();
            } else
            {
            	// replaceExisting is private and only ever set to false in the constructor, so it
            	// is always passed as false.
            	messageView.reloadUiFromSearchMessage(searchMessage, replaceExisting);
            }
    }
}
