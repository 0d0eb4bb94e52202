/*
 * Loads the account named by the intent extra and lists its mailboxes from a cursor, ordered by
 * mailbox type. Tapping a row passes that mailbox's _id to MessageList. Menu item 1 opens dialog
 * 1, whose OK button is handled by AccountDeleteListener; Cancel only closes the dialog.
 */
package com.galmeren.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.galmeren.email.Controller;
import com.galmeren.email.provider.EmailContent;
import com.galmeren.email.provider.MailboxFinder;

/**
 * The mailboxes of one IMAP/POP account; a tap opens the mailbox's messages. The menu deletes the
 * account (dialog 1 asks first).
 */
public class AccountFolderList extends ListActivity {
    private static final String EXTRA_ACCOUNT_ID = "com.galmeren.email.AccountFolderList.accountId";
    private static final String[] MAILBOX_PROJECTION = new String[] {"_id", "displayName"};

    EmailContent.Account account;
    Controller controller;
    AccountDeleteTask deleteTask;

    public static void actionShowFolders(Context context, long accountId) {
        Intent intent = new Intent(context, AccountFolderList.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = Controller.getInstance(this);
        // A missing extra gives -1, and loadById's null result then ends the activity before any
        // query runs.
        account = EmailContent.Account.loadById(this, getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1L));
        if (account == null) {
            finish();
            return;
        }
        setTitle(account.displayName);
        // The projection includes "_id" because SimpleCursorAdapter needs it; that column supplies
        // the id passed to onListItemClick.
        Cursor cursor = getContentResolver().query(MailboxFinder.CONTENT_URI, MAILBOX_PROJECTION,
                "accountKey=?", new String[] {Long.toString(account.id)}, "type");
        // Flag 0 registers no content observer, so the list does not requery by itself when
        // mailboxes change.
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[] {"displayName"}, new int[] {android.R.id.text1}, 0));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Here id is the mailbox row's _id from the adapter, not the position.
        MessageList.openMailbox(this, account.id, id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 must match the id checked in onOptionsItemSelected.
        menu.add(0, 1, 0, "Delete account");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            showDialog(1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1) {
            return new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("Delete the account " + account.displayName + " and its mail from this device?")
                    .setPositiveButton(android.R.string.ok, new AccountDeleteListener(this))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        if (getListAdapter() != null) {
            ((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
        }
        super.onDestroy();
    }
}
