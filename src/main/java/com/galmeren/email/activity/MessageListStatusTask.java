package com.galmeren.email.activity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.galmeren.email.provider.EmailContent;
import com.galmeren.email.provider.MailboxFinder;

/**
 * Computes an integer status for MessageList from {mailbox id, account id}. The mailbox row, when
 * found, supplies the real account id and the mailbox type. Type 3 yields 0 and type 4 yields 3.
 * Otherwise the account is loaded: isEasAccount is set and the result is 2 while the controller
 * reports syncing, else 0. onPostExecute passes the result to onStatus.
 */
final class MessageListStatusTask extends AsyncTask
{
    final MessageList messageList;

    private MessageListStatusTask(MessageList messagelist)
    {
        messageList = messagelist;
    }

    MessageListStatusTask(MessageList messagelist, byte byte0)
    {
        this(messagelist);
    }

    /**
     * Takes the mailbox id and the account id; the account id is replaced by
     * the mailbox's own account when the mailbox is found.
     */
    private Integer computeStatus(Long alng[])
    {
        int j;
        int k;
        // -1 in either slot means no mailbox or no account.
        long l = alng[0].longValue();
        long l3 = alng[1].longValue();
        if(l != -1L)
        {
            try
            {
                Uri uri = ContentUris.withAppendedId(MailboxFinder.CONTENT_URI, l);
                Cursor cursor = messageList.contentResolver.query(uri, MessageList.MAILBOX_TYPE_PROJECTION, null, null, null);
                try
                {
                    if(cursor.moveToFirst())
                    {
                        // As used here, column 0 is the mailbox's account id, which overrides the
                        // one passed in, and column 1 the mailbox type.
                        l3 = cursor.getLong(0);
                        k = cursor.getInt(1);
                    } else
                    {
                        // A missing row gives k = -1, so the check falls through to the account id
                        // passed in.
                        k = -1;
                    }
                }
                finally
                {
                    cursor.close();
                }
            }
            catch(IllegalArgumentException illegalargumentexception)
            {
            	// An IllegalArgumentException from the query returns 0 at once, with no account
            	// check.
            	return Integer.valueOf(0);
            }
        } else
        {
            k = -1;
        }

        // Example: a type 4 mailbox returns 3 even if its account is syncing.
        switch(k)
        {
        case 3: // '\003'
            return Integer.valueOf(0);
        case 4: // '\004'
            return Integer.valueOf(3);
        }

        if(l3 != -1L) {
        	EmailContent.Account account = EmailContent.Account.loadById(messageList, l3);
        	if(account != null) {
                // Side effect: the MessageList field is updated before the status is returned.
                messageList.isEasAccount = account.syncInterval == -2;
                // Example: a found account that is syncing yields 2, an idle one 0.
                if(messageList.controller.isSyncing(account))
                	j = 2;
                else
                	j = 0;
                return Integer.valueOf(j);
        	}
        }
        // Reached when there is no account id or the account row is missing.
        return Integer.valueOf(0);
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return computeStatus((Long[])aobj);
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Integer integer = (Integer)obj;
        if(integer != null)
            messageList.onStatus(integer);
    }
}
