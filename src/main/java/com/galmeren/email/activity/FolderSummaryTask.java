/*
 * Builds the header text for a MessageList folder in the background and applies it on the UI
 * thread. loadSummary returns {account name, folder name, account count}. The ids -2, -4, -5 and
 * -6 map straight to fixed string resources. Any other id is looked up in the mailbox table and
 * then in the account table. onPostExecute sets the account name only when one was found and the
 * mailbox name view only when a folder name exists.
 */
package com.galmeren.email.activity;

import android.database.Cursor;
import android.os.AsyncTask;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.email.MailboxNames;
import com.galmeren.email.provider.EmailContent;
import com.galmeren.email.provider.MailboxFinder;

final class FolderSummaryTask extends AsyncTask
{
	private long folderId;
    final MessageList messageList;

    public FolderSummaryTask(MessageList messagelist, long l)
    {
        messageList = messagelist;
        folderId = l;
    }

    /**
     * Returns the account name, the folder name and the number of accounts.
     */
    private Object[] loadSummary()
    {
        Object aobj[];

        // j stays 0 for every id except the four fixed ones, and 0 selects the database lookup
        // below.
        int j = 0;
        if(folderId == -2L)
        	j = R.string.account_folder_list_summary_inbox;
        else if(folderId == -4L)
            j = R.string.account_folder_list_summary_starred;
        else if(folderId == -5L)
            j = R.string.account_folder_list_summary_drafts;
        else if(folderId == -6L)
            j = R.string.account_folder_list_summary_outbox;
        // Fixed folders get no account name and a count of 0; e.g. folderId -4 yields {null,
        // starred summary string, 0}, so only the mailbox name view changes.
        if(j != 0)
        {
            aobj = new Object[] {
                null, messageList.getString(j), Integer.valueOf(0)
            };
        } else
        {
        	// As used here, column 0 is the stored name, column 1 the account id for the next
        	// query, and column 2 an int passed to MailboxNames.
        	Cursor cursor = messageList.contentResolver.query(MailboxFinder.CONTENT_URI, MessageList.MAILBOX_NAME_PROJECTION, "_id=?", new String[] {
                    Long.toString(folderId)
                }, null);
            String s1;
            String s3;
            try
            {
                if(cursor.moveToFirst())
                {
                    // A name from MailboxNames takes precedence; the stored column value is used
                    // only when it returns null.
                    String s5 = MailboxNames.getInstance(messageList).getDisplayName(cursor.getInt(2));
                    if(s5 != null)
                    	s1 = s5;
                    else
                        s1 = cursor.getString(0);
                    s3 = cursor.getString(1);
                } else
                {
                    // A missing mailbox row leaves both null, which skips the account query and
                    // leaves both header views unchanged.
                    s1 = null;
                    s3 = null;
                }
            }
            finally
            {
            	// Closing in finally releases the cursor even when a read throws.
            	cursor.close();
            }
            String s2;
            if(s3 != null)
            {
                // The account id read from the mailbox row is the selection argument, so a mailbox
                // of another account shows that account's name.
                Cursor cursor1 = messageList.contentResolver.query(EmailContent.Account.CONTENT_URI, MessageList.ACCOUNT_NAME_PROJECTION, "_id=?", new String[] {
                    s3
                }, null);
    	        try
    	        {
    	        	s2 = cursor1.moveToFirst() ? cursor1.getString(0) : null;
    	        }finally {
    	        	cursor1.close();
    	        }
            } else
            {
                s2 = null;
            }
            // The count covers all accounts and is what later decides the flag passed to
            // setAccountName.
            aobj = new Object[] {
                s2, s1, Integer.valueOf(EmailContent.count(messageList, EmailContent.Account.CONTENT_URI, null, null))
            };
        }
        return aobj;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return loadSummary();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Object aobj[] = (Object[])obj;
        if(aobj != null)
        {
            int i = ((Integer)aobj[2]).intValue();
            if(aobj[0] != null)
            {
            	MessageList messagelist = messageList;
                String s = (String)aobj[0];
                boolean flag;
                // Example: with 2 accounts setAccountName gets true; with exactly 1 it gets false.
                if(i > 1)
                    flag = true;
                else
                    flag = false;
                messagelist.setAccountName(s, flag);
            }
            if(aobj[1] != null)
                messageList.mailboxNameView.setText((String)aobj[1]);
        }
    }
}
