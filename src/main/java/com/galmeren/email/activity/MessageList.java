/*
 * Lists one mailbox of an IMAP/POP account from a cursor over the message provider, newest first.
 * onCreate finds the account, either from the intent or from the text after the first '\037' in
 * HashUtil.key, then shows the given mailbox or hands handler code 2 to MessageListHandler.
 * showMailbox cancels and restarts FolderSummaryTask and MessageListStatusTask for the header and
 * sends handler code 4. checkMail runs Controller's sync on its own thread. CheckMailListener acts
 * only on the final progress-100 call, which ends the progress display and refreshes through code
 * 4. The shared accountId and mailboxId stay -1 until known, and refresh and checkMail do nothing
 * while they are.
 */
package com.galmeren.email.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.mobile.ui.activity.Email;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.email.Controller;
import com.galmeren.email.MessagingListener;
import com.galmeren.email.activity.setup.AccountSettings;
import com.galmeren.email.mail.CertificateValidationException2;
import com.galmeren.email.provider.Message2;
import com.galmeren.email.provider.StringCipher;

/**
 * The messages of one mailbox of an IMAP/POP account, newest first. Opens a message on a tap;
 * the menu checks mail, composes, opens the folders and the account settings.
 */
public class MessageList extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Intent keys read in onCreate; openAccount sets only the account, and openMailbox sets both.
     */
    static final String EXTRA_ACCOUNT_ID = "com.galmeren.email.activity._ACCOUNT_ID";
    private static final String EXTRA_MAILBOX_ID = "com.galmeren.email.activity.MAILBOX_ID";

    static final String[] ACCOUNT_NAME_PROJECTION = new String[] {"displayName"};
    static final String[] MAILBOX_NAME_PROJECTION = new String[] {"displayName", "accountKey", "type"};
    static final String[] MAILBOX_TYPE_PROJECTION = new String[] {"accountKey", "type"};

    ContentResolver contentResolver;
    Controller controller;
    MessageListHandler handler;
    AccountCheckTask accountCheckTask;
    MessageListAdapter listAdapter;
    View listContainer;
    View listProgress;
    View progressIcon;
    TextView mailboxNameView;
    TextView accountNameView;
    TextView summaryView;
    TextView emptyView;
    ListView listView;
    volatile boolean isEasAccount;
    /**
     * -1 means not known yet; onCreate, checkMail and MessageListAdapter.refresh each test for it.
     */
    long accountId = -1L;
    long mailboxId = -1L;
    private FolderSummaryTask summaryTask;
    private MessageListStatusTask statusTask;

    public static void openAccount(Context context, long accountId) {
        Intent intent = new Intent(context, MessageList.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        context.startActivity(intent);
    }

    public static void openMailbox(Context context, long accountId, long mailboxId) {
        Intent intent = new Intent(context, MessageList.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(EXTRA_MAILBOX_ID, mailboxId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_message_list);
        LicenseCheck.start(this);
        contentResolver = getContentResolver();
        controller = Controller.getInstance(this);
        handler = new MessageListHandler(this);
        listContainer = findViewById(R.id.email_list_container);
        listProgress = findViewById(R.id.email_list_progress);
        progressIcon = findViewById(R.id.email_list_progress_icon);
        mailboxNameView = (TextView) findViewById(R.id.email_list_mailbox_name);
        accountNameView = (TextView) findViewById(R.id.email_list_account_name);
        summaryView = (TextView) findViewById(R.id.email_list_summary);
        emptyView = (TextView) findViewById(R.id.email_list_empty);
        listView = (ListView) findViewById(R.id.email_list);
        listAdapter = new MessageListAdapter(this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1L);
        // Opened without an account (the e-mail widget): the app's current account
        if (accountId == -1L && HashUtil.key.indexOf('\037') > 0) {
            accountId = Long.parseLong(HashUtil.key.substring(HashUtil.key.indexOf('\037') + 1));
        }
        // The screen closes before anything asks for mail of account -1.
        if (accountId == -1L) {
            finish();
            return;
        }
        long mailbox = getIntent().getLongExtra(EXTRA_MAILBOX_ID, -1L);
        // With a mailbox extra the list is shown at once. Otherwise the handler gets code 2 with
        // the account id as obj and arg1 0.
        if (mailbox != -1L) {
            showMailbox(accountId, mailbox);
        } else {
            Message message = Message.obtain(handler, 2, Long.valueOf(accountId));
            message.arg1 = 0;
            handler.sendMessage(message);
        }
    }

    /**
     * Shows the messages of the mailbox, with its name and status in the header.
     */
    void showMailbox(long account, long mailbox) {
        accountId = account;
        mailboxId = mailbox;
        // Cancelling the earlier task keeps its result for a previous mailbox from being delivered
        // to onPostExecute after the new one starts.
        if (summaryTask != null) {
            summaryTask.cancel(true);
        }
        summaryTask = new FolderSummaryTask(this, mailbox);
        summaryTask.execute(new Object[0]);
        updateStatus();
        // The same code 4 that CheckMailListener sends after each check.
        handler.sendEmptyMessage(4);
    }

    void updateStatus() {
        if (statusTask != null) {
            statusTask.cancel(true);
        }
        // The mailbox id goes first and the account id second in the task's parameters.
        statusTask = new MessageListStatusTask(this, (byte) 0);
        statusTask.execute(new Long[] {Long.valueOf(mailboxId), Long.valueOf(accountId)});
    }

    /**
     * Checks the account's mail on the server; the list follows the provider's changes.
     */
    void checkMail() {
        if (accountId == -1L) {
            return;
        }
        // Progress is shown before the thread starts and is hidden again only in CheckMailListener
        // at progress 100.
        handler.setProgressVisible(true);
        controller.synchronizeAccountAsync(accountId, new CheckMailListener());
    }

    private final class CheckMailListener implements MessagingListener {
        @Override
        public void onFetchComplete(CertificateValidationException2 exception, long account, long mailbox,
                int progress, int count) {
            // Controller calls this with 0 before the sync and with 100 after it or after a
            // CertificateValidationException2, so only the second call acts. These calls come on
            // the sync thread, not the UI thread. The exception's message goes to the header, and
            // null is passed on success.
            if (progress == 100) {
                Email.recordRunTime(account);
                handler.setProgressVisible(false);
                handler.sendEmptyMessage(4);
                handler.showHeaderText(exception != null ? exception.getMessage() : null);
            }
        }

        @Override
        public void onDownloadProgress(CertificateValidationException2 exception, long l, long l1, int i) {
        }

        @Override
        public void onLoadComplete(CertificateValidationException2 exception, long l, long l1, int i) {
        }

        @Override
        public void onLoadState(CertificateValidationException2 exception, long l, int i) {
        }

        @Override
        public void onProgress(int i, long l) {
        }

        @Override
        public void onStatus(CertificateValidationException2 exception, long l, int i) {
        }
    }

    /**
     * Status from MessageListStatusTask: 2 while the account is being checked, 3 for the Outbox.
     */
    void onStatus(Integer status) {
        // Only status 2, an account being checked, shows progress. Any other value, 3 for the
        // Outbox included, hides it.
        handler.setProgressVisible(status.intValue() == 2);
    }

    void setAccountName(String name, boolean multipleAccounts) {
        accountNameView.setText(name);
        // The account name is shown only when there is more than one account.
        accountNameView.setVisibility(multipleAccounts ? View.VISIBLE : View.GONE);
    }

    /**
     * While mail is checked the check-mail entry is held back (see onPrepareOptionsMenu).
     */
    void onProgressChanged(boolean inProgress) {
        // Invalidating makes onPrepareOptionsMenu run again, so the check-mail entry follows the
        // progress icon's visibility rather than the argument.
        invalidateOptionsMenu();
    }

    void updateEmptyState() {
        emptyView.setVisibility(listAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id CursorAdapter passes is the row's _id, which serves as the message id here.
        MessageView.actionView(this, id, mailboxId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, "Check mail");
        menu.add(0, 2, 0, "Compose");
        menu.add(0, 3, 0, "Folders");
        menu.add(0, 4, 0, "Account settings");
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Item 1 is check mail; it stays disabled while the progress icon shows, so a second check
        // can't be started from the menu during one.
        menu.findItem(1).setEnabled(progressIcon.getVisibility() != View.VISIBLE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            checkMail();
            return true;
        case 2:
            MessageCompose.actionCompose(this, accountId);
            return true;
        case 3:
            AccountFolderList.actionShowFolders(this, accountId);
            return true;
        case 4:
            AccountSettings.actionSettings(this, accountId);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes AccountCheckTask's isCancelled test skip showMailbox and checkMail on
        // this destroyed screen.
        if (accountCheckTask != null) {
            accountCheckTask.cancel(true);
        }
        if (listAdapter != null) {
            // changeCursor closes the old cursor, so the query made in refresh is released here.
            listAdapter.changeCursor(null);
        }
        super.onDestroy();
    }

    /**
     * Rows of the mailbox: sender and date above, subject below; unread ones in bold.
     */
    static final class MessageListAdapter extends CursorAdapter {
        private final MessageList messageList;

        MessageListAdapter(MessageList messageList) {
            // The adapter starts with no cursor; refresh supplies one once a mailbox is known, and
            // autoRequery is on.
            super(messageList, null, true);
            this.messageList = messageList;
        }

        void refresh() {
            // With no mailbox yet, the current cursor, possibly none, is kept.
            if (messageList.mailboxId == -1L) {
                return;
            }
            // Rows are limited to the mailbox and sorted newest first, and changeCursor closes the
            // previous cursor.
            changeCursor(messageList.contentResolver.query(Message2.messageUri, Message2.summaryProjection,
                    "mailboxKey=?", new String[] {Long.toString(messageList.mailboxId)}, "timeStamp DESC"));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Columns of summaryProjection as read here: 1 is sender, 2 is time in milliseconds, 3
            // is subject and 4 is the read flag. Sender and subject go through decryptIfEnabled.
            StringCipher sc = new StringCipher();
            String from = sc.decryptIfEnabled(cursor.getString(1));
            String subject = sc.decryptIfEnabled(cursor.getString(3));
            // A failure in clear is only printed, so the row is still bound.
            try {
                sc.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView line1 = (TextView) view.findViewById(android.R.id.text1);
            TextView line2 = (TextView) view.findViewById(android.R.id.text2);
            // Line one reads as the sender, a middle dot set off by two spaces on each side, then
            // the relative time, such as "5 minutes ago". A null sender leaves just the separator
            // and time.
            line1.setText((from == null ? "" : from) + "  \u00b7  "
                    + DateUtils.getRelativeTimeSpanString(context, cursor.getLong(2)));
            line2.setText(subject == null ? "" : subject);
            // Only a read flag of exactly 1 gives normal text. 0 or any other value is bold.
            line1.setTypeface(null, cursor.getInt(4) == 1 ? android.graphics.Typeface.NORMAL
                    : android.graphics.Typeface.BOLD);
        }
    }
}
