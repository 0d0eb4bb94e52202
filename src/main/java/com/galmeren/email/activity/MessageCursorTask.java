/*
 * Queries in the background the ids of the messages in the same account as messageId, newest
 * first. It reads the search table when launchAction is the SACTION string and the message table
 * otherwise. onPostExecute clears cursorTask and swaps the new cursor into
 * messageView.messageCursor. It also registers the observer and updates the navigation buttons. A
 * cursor delivered after cancellation is closed instead.
 */
package com.galmeren.email.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.galmeren.email.MessageSelection;
import com.galmeren.email.provider.EmailContent;
import com.galmeren.email.provider.Message2;
import com.galmeren.email.provider.SearchMessage;

final class MessageCursorTask extends AsyncTask
{
	private long messageId;
    final MessageView messageView;

    public MessageCursorTask(MessageView messageview, long l)
    {
        messageView = messageview;
        messageId = l;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // The single slot is filled by getAccountSelection together with the selection string it
        // returns.
        String[] args = new String[1];
        String s = MessageSelection.getAccountSelection(messageView.getContentResolver(), messageId, args);
        Uri uri = Message2.messageUri;
        if((messageView.launchAction != null) && (messageView.launchAction.equalsIgnoreCase("com.android.email.activity.MessageView.SACTION")) != false) {
        	uri = SearchMessage.searchUri;
        }else {
        	uri = Message2.messageUri;
        }
        // Ordering by timeStamp DESC puts the newest message first.
        Cursor cursor = messageView.getContentResolver().query(uri, EmailContent.ID_PROJECTION, s, args, "timeStamp DESC");
        // A cancel during the query closes the cursor here and returns null, so no cursor is left
        // open.
        if(isCancelled())
        {
            cursor.close();
            return null;
        } else
        {
            return cursor;
        }
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Cursor cursor = (Cursor)obj;
        // Clearing cursorTask first lets MessageViewContentObserver start a fresh query on the
        // next change, even when no cursor is delivered.
        messageView.cursorTask = null;
        if(cursor != null && !cursor.isClosed())
        {
            // The previous cursor is closed before replacement; registering the observer on the
            // new one makes later data changes re-run this task.
            messageView.closeCursor();
            messageView.messageCursor = cursor;
            messageView.messageCursor.registerContentObserver(messageView.observer);
            messageView.updateNavigationButtons();
        }
    }

    @Override
    protected final void onCancelled(Object obj)
    {
        // A result delivered after cancellation is not used, so its cursor is closed.
        Cursor cursor = (Cursor)obj;
        if(cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
    }
}
