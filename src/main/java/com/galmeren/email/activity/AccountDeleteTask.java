/*
 * Deletes an account in a fixed order: the server side, the cached store, the account row, and
 * then everything left orphaned. After that it tells the folder list to close.
 */
package com.galmeren.email.activity;

import android.content.ContentUris;
import android.content.Context;
import android.os.AsyncTask;

import com.galmeren.email.MailCleaner;
import com.galmeren.email.SecurityPolicy;
import com.galmeren.email.mail.CertificateValidationException2;
import com.galmeren.email.mail.Store;
import com.galmeren.email.provider.EmailContent;

/**
 * Deletes an IMAP/POP account: its server connection, its row and then its mail.
 */
final class AccountDeleteTask extends AsyncTask<Void, Void, Void> {
    private final AccountFolderList folderList;
    private final Context context;
    private final long accountId;
    private final String storeUri;

    AccountDeleteTask(AccountFolderList folderList, long accountId, String storeUri) {
        this.folderList = folderList;
        this.context = folderList.getApplicationContext();
        this.accountId = accountId;
        this.storeUri = storeUri;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A failure to delete on the server is only printed; the local deletion still goes ahead.
        try {
            Store.getInstance(storeUri, context, null).delete();
        } catch (CertificateValidationException2 e) {
            e.printStackTrace();
        }
        Store.removeInstance(storeUri);
        // The account row must be gone before MailCleaner.clean runs, because clean keeps only
        // rows whose accountKey is still in the account table.
        context.getContentResolver().delete(
                ContentUris.withAppendedId(EmailContent.Account.CONTENT_URI, accountId), null, null);
        MailCleaner.clean(context);
        SecurityPolicy.getInstance(context).updatePolicies();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Clears the activity's reference to this task and closes the list, since its account no
        // longer exists.
        folderList.deleteTask = null;
        if (!folderList.isFinishing()) {
            folderList.finish();
        }
    }
}
