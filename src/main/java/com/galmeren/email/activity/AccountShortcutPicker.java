/*
 * Runs only for ACTION_CREATE_SHORTCUT: it lists accounts and, on a tap, returns to the caller a
 * shortcut intent that opens MessageList for that account. It then finishes.
 */
package com.galmeren.email.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.email.provider.EmailContent;

/**
 * Answers the launcher's "create shortcut" request: the user picks an IMAP/POP account and gets a
 * home-screen shortcut that opens its messages.
 */
public class AccountShortcutPicker extends ListActivity {
    private static final String[] FROM = new String[] {"displayName", "emailAddress"};
    private static final int[] TO = new int[] {android.R.id.text1, android.R.id.text2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other launch action ends the activity at once, with no result set.
        if (!Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            finish();
            return;
        }
        Cursor cursor = getContentResolver().query(EmailContent.Account.CONTENT_URI,
                EmailContent.Account.CONTENT_PROJECTION, null, null, null);
        // Puts displayName on the first text line of each row and emailAddress on the second.
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor, FROM, TO, 0));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's item is its cursor, already moved to the tapped row.
        Cursor cursor = (Cursor) getListAdapter().getItem(position);
        Intent shortcut = new Intent(this, MessageList.class);
        shortcut.setAction(Intent.ACTION_MAIN);
        // id is the account row's _id, which MessageList receives as its account extra.
        shortcut.putExtra(MessageList.EXTRA_ACCOUNT_ID, id);
        // NEW_TASK lets the shortcut start from outside an activity. CLEAR_TOP reuses an existing
        // MessageList and drops the activities above it.
        shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent result = new Intent();
        result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
        // The shortcut's label is column 1 of the account projection.
        result.putExtra(Intent.EXTRA_SHORTCUT_NAME, cursor.getString(1));
        result.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher_email_generic));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (getListAdapter() != null) {
            ((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
        }
        super.onDestroy();
    }
}
