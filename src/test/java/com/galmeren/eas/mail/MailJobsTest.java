package com.galmeren.eas.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.SyncManager;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.MailDatabase;
import com.galmeren.eas.mobile.service.ReadDelete_StatusUpdate;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.mobile.ui.activity.contact.GALContactList;
import com.galmeren.eas.mobile.ui.activity.contact.SearchGAL;
import com.galmeren.eas.mobile.ui.activity.email.ComposeEmail;
import com.galmeren.eas.mobile.ui.activity.email.EmailFolders;
import com.galmeren.eas.mobile.ui.activity.email.MailStore;
import com.galmeren.eas.mobile.ui.activity.email.ReadMail;
import com.galmeren.eas.mobile.ui.activity.email.SearchMail;
import com.galmeren.eas.mobile.ui.activity.email.SearchMailList;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.email.provider.StringCipher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.mail.search.SubjectTerm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The mail jobs against the local server (server/eas-server): receive, read, delete, search, send. */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {

    /**
     * Fixed once per JVM, so every test in one run shares a single device id, and a later run
     * registers a new device instead of taking up the previous run's sync state.
     */
    static final String DEVICE = "mailjobs" + System.nanoTime();

    /**
     * An account as the account screen's setup thread stores it: the row saved by
     * PolicyHandler.saveAccount from the typed password, which is then kept encrypted with the
     * backup key; its tables, and the sync settings row with the screen's defaults.
     */
    static Account account(Context context, String user, String password) throws Exception {
        // Delegates with the run-wide DEVICE id; tests that need a second device on the same user
        // call the four-argument form.
        return account(context, user, password, DEVICE);
    }

    /** The same, as a device with that id. */
    public static Account account(Context context, String user, String password, String device) throws Exception {
        // The server type "12.1" and account type 13 are stored as given; later code reads them
        // from the saved row.
        Account a = new Account();
        a.setServer("127.0.0.1:8080");
        a.setUsername(user);
        a.setEmail(user);
        a.setDomain("");
        a.setPassword(password);
        a.setServerType("12.1");
        a.setAccountType((short) 13);
        // Set before any database call below, because the table names used further on are built
        // with HashUtil.keyHash().
        HashUtil.key = user;
        // a device of its own on the server, so syncs of the same user by other runs keep their state apart
        EASSync.application = (android.app.Application) context; // as the launcher sets it
        // The telephony shadow's device id is what the program reads as the EAS device id, so it
        // must be set before the runner and the worker are made further down.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(device);
        // Called before SyncManager.addAccount and the saved row, so the runner and worker reached
        // later are made for this account rather than kept from an earlier test on the same user.
        SyncRunner.removeInstance(user);
        CommandWorker.removeWorker(user);
        SyncManager.getInstance().addAccount(context, user);
        // Saved while the Account still holds the plain password; only afterwards is the object's
        // password swapped for its encrypted form.
        PolicyHandler.saveAccount(a, context);
        StringCipher cipher = new StringCipher();
        cipher.initBackupKey();
        // The returned Account carries the encrypted password, as the screens expect when they
        // read EmailFolders.account.
        a.setPassword(cipher.encrypt(password));
        AccountDatabase db = new AccountDatabase(context);
        // Columns and values pair up by position, for example DIRECT_PUSH with "1" and EMAIL with
        // the user's address. The table name carries the same key hash as the account tables.
        db.insertRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(), new String[] { "COLLECTION", "DIRECT_PUSH",
                "PERIODIC_SYNC", "EMAIL_FILTERS", "SAVE_SENT_MESSAGES", "MAIL_ALERT_VIBRATE", "MAIL_ALERT_TONE",
                "EMAIL_ALERT_FILTERS", "REMINDERS", "EMAIL" }, new String[] { "EMAIL,CONTACT,CALENDAR,TASKS", "1",
                "0", "2", "1", "0", "", "", "1", user });
        db.close();
        // Made only after the settings row exists, so the runner is built over a complete account.
        SyncRunner.getInstanceForKey(context, user);
        // The mail screens read the current account from this static, so each call replaces
        // whatever an earlier test left there.
        EmailFolders.account = a;
        return a;
    }

    /** Waits for the toast with which a send ends, so that no send runs on into the next test. */
    static boolean told(Context context, int message) throws InterruptedException {
        // At most 300 rounds of 100 ms, about 30 s. Idling the main looper lets a toast posted
        // from a worker thread actually be shown before the check.
        for (int i = 0; i < 300 && !ShadowToast.showedToast(context.getString(message)); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        // Checked once more after the loop, so the result is false only when the toast never
        // appeared within the bound.
        return ShadowToast.showedToast(context.getString(message));
    }

    /** A mail handed to the local SMTP server. */
    static void smtp(String from, String to, String subject, String body) throws Exception {
        // try-with-resources closes the socket even when an assertion on a reply fails partway
        // through the dialogue.
        try (Socket s = new Socket("127.0.0.1", 2525)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
            Writer out = new OutputStreamWriter(s.getOutputStream(), "US-ASCII");
            // The leading null sends nothing and only reads the server's greeting. The DATA item
            // ends with "\r\n.", so the "\r\n" added on write completes the end-of-data line.
            // MimeUtility.encodeText leaves a plain ASCII subject unchanged and turns one such as
            // "Grüße" into a UTF-8 encoded word.
            String[] lines = { null, "HELO test", "MAIL FROM:<" + from + ">", "RCPT TO:<" + to + ">", "DATA",
                    "From: <" + from + ">\r\nTo: <" + to + ">\r\nSubject: " + MimeUtility.encodeText(subject, "UTF-8", null) + "\r\n\r\n" + body + "\r\n.",
                    "QUIT" };
            for (String line : lines) {
                if (line != null) {
                    out.write(line + "\r\n");
                    out.flush();
                }
                String reply;
                // SMTP marks every line of a multi-line reply except the last with '-' after the
                // code, for example "250-SIZE" followed by "250 OK". The loop keeps reading until
                // the final line, so the assertion sees that line.
                do {
                    reply = in.readLine();
                } while (reply.length() > 3 && reply.charAt(3) == '-');
                // Accepts 2xx and 3xx replies; 3xx covers the 354 that answers DATA. Any 4xx or
                // 5xx fails with the command and the reply in the message.
                assertTrue(line + " -> " + reply, reply.startsWith("2") || reply.startsWith("3"));
            }
        }
    }

    /** Looks at the mails with a subject in a server Inbox. */
    public interface ServerCheck {
        /**
         * Returns true once the mails found satisfy the test. It may also throw an assertion error
         * to fail at once.
         */
        boolean done(Message[] found) throws Exception;
    }

    /**
     * Looks at the mails with this subject in the user's Inbox over IMAP until the check is done,
     * with the main looper running; false if it is not done in 30 s.
     */
    public static boolean onServer(String user, String password, String subject, ServerCheck check) throws Exception {
        // A fresh session with empty properties, so every call opens its own IMAP connection with
        // the given user's credentials.
        Store store = Session.getInstance(new Properties()).getStore("imap");
        store.connect("127.0.0.1", 1143, user, password);
        try {
            // The sleep sits in the update part, so it runs only after a check that is not done.
            // 300 rounds give the 30 s limit.
            for (int i = 0; i < 300; i++, Thread.sleep(100)) {
                ShadowLooper.idleMainLooper();
                // The folder is reopened on every round, so mails delivered and flags changed
                // since the last round show up. It is opened read-only, so looking does not alter
                // the mailbox.
                Folder inbox = store.getFolder("INBOX");
                inbox.open(Folder.READ_ONLY);
                boolean done = check.done(inbox.search(new SubjectTerm(subject)));
                inbox.close(false);
                if (done) {
                    return true;
                }
            }
            return false;
        } finally {
            // Runs on success, on timeout and when the check throws, so an assertion inside a
            // check still closes the connection.
            store.close();
        }
    }

    /** Queues a command on the account's worker as the screens do and waits for its reply. */
    static void run(Context context, Account a, int code, String folderId, String syncKey) throws Exception {
        // Filled on the main looper's thread by the handler below and read by this thread's loop.
        // Both are the same thread under Robolectric, because the loop itself idles that looper.
        final List<Integer> replies = new ArrayList<Integer>();
        // Bound to the main looper, so replies arrive only while the loop calls idleMainLooper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                replies.add(msg.what);
            }
        };
        SyncCommand command = new SyncCommand();
        command.account = a;
        command.context = context;
        command.appContext = context.getApplicationContext();
        command.command = code;
        command.folderId = folderId;
        command.syncKey = syncKey;
        // One handler serves as both replyHandler and callback, so a message sent to either one is
        // recorded.
        command.replyHandler = handler;
        command.callback = handler;
        // The worker is looked up by the account's email, which account() uses as the user key
        // when it sets up the worker.
        CommandWorker.getWorker(a.getEmail()).enqueue(command);
        // Waits up to 600 rounds, about 60 s, for a reply whose what equals the command code. A
        // reply of 0 ends the wait early; the assertion then fails unless the code came as well.
        // For example, 106 replying [106] passes, while [0] fails with "command 106 replied [0]".
        for (int i = 0; i < 600 && !replies.contains(code) && !replies.contains(0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue("command " + code + " replied " + replies, replies.contains(code));
    }

    /** Position of the mail in the Inbox rows as the mail list reads them, or -1. */
    static int find(Context context, Account a, String subject) {
        // The same query the mail list uses: the "tab_inbox" table of this account, with "-1" as
        // the folder argument.
        MailMessage[] rows = MailStore.loadMessages(context, EASSync.dateLabel, "tab_inbox", a.getAccountId(), "-1");
        // A null result counts as empty, so a missing table gives -1 and no exception. When
        // subjects repeat, the first matching row wins.
        for (int i = 0; rows != null && i < rows.length; i++) {
            if (subject.equals(rows[i].getSubject())) {
                return i;
            }
        }
        return -1;
    }

    /** Hands a mail to user1 and runs the mail list's refresh until it is stored. */
    static int receive(Context context, Account a, String subject, String body) throws Exception {
        // Always sent from user2, so the tests can check for that sender on the read screen.
        smtp("user2@example.test", a.getEmail(), subject, body);
        return synced(context, a, subject);
    }

    /** Runs the mail list's refresh until the mail with subject is stored; its position in the Inbox. */
    static int synced(Context context, Account a, String subject) throws Exception {
        int position = -1;
        // Up to ten syncs, because a single sync can run before the server has filed the SMTP
        // delivery. Each run() waits for its reply, so ten rounds can take up to about ten
        // minutes.
        for (int i = 0; i < 10 && position < 0; i++) {
            // the mail list's refresh: command 106 on the Inbox by its name, as EmailBox.syncFolder queues it
            run(context, a, 106, "Inbox", "");
            position = find(context, a, subject);
        }
        assertTrue(subject + " not in the Inbox", position >= 0);
        return position;
    }

    /** The mail screen, once its Inbox list shows the row at position. */
    static ActivityController<EmailFolders> inbox(int position) throws Exception {
        // setup() runs create, start and resume, so the screen has begun loading its Inbox when
        // the wait starts.
        ActivityController<EmailFolders> list = Robolectric.buildActivity(EmailFolders.class).setup();
        ListView rows = (ListView) list.get().findViewById(R.id.listInbox);
        // Waits until the adapter holds more rows than the position; position 3 needs at least 4
        // rows. After about 30 s it returns anyway, and the caller's next step fails if the row is
        // still missing.
        for (int i = 0; i < 300 && (rows.getAdapter() == null || rows.getAdapter().getCount() <= position); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        return list;
    }

    /** Each text of a list row has a contrast of at least 4.5 to 1 on the row's background. */
    static void readable(android.view.ViewGroup row, int background) {
        // Expects the row's first child to be a group made only of TextViews; each child is cast
        // to TextView.
        android.view.ViewGroup texts = (android.view.ViewGroup) row.getChildAt(0);
        for (int i = 0; i < texts.getChildCount(); i++) {
            float text = android.graphics.Color.luminance(((TextView) texts.getChildAt(i)).getCurrentTextColor());
            float back = android.graphics.Color.luminance(background);
            // The contrast ratio is (lighter + 0.05) / (darker + 0.05) over relative luminance.
            // Black text on white gives 1.05 / 0.05 = 21 and passes. Text of luminance 0.2 on
            // white gives 1.05 / 0.25 = 4.2 and fails.
            assertTrue("row text " + i + " readable", (Math.max(text, back) + 0.05f) / (Math.min(text, back) + 0.05f) >= 4.5f);
        }
    }

    /**
     * Opens the mail at position as the user does: the mail screen shows the Inbox, a tap on the
     * row starts ReadMail. The list is then closed (as the system may), which resets its statics.
     */
    static ReadMail open(int position) throws Exception {
        ActivityController<EmailFolders> list = inbox(position);
        // The click goes through the list's item listener, which starts ReadMail with the chosen
        // mail in its intent.
        shadowOf((ListView) list.get().findViewById(R.id.listInbox)).performItemClick(position);
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        // Destroyed before ReadMail is built, so ReadMail cannot lean on state that only a live
        // list screen keeps.
        list.destroy();
        return Robolectric.buildActivity(ReadMail.class, intent).setup().get();
    }

    @Test
    public void aSyncedMailOpensWithItsSubjectAndBody() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account a = account(context, "user1@example.test", "secret1");
        String subject = "Read " + System.nanoTime();
        int position = receive(context, a, subject, "Body of the read test.");
        // Read straight from the store before any screen opens, so it shows the state the sync
        // left.
        MailMessage mail = MailStore.loadMessages(context, EASSync.dateLabel, "tab_inbox", a.getAccountId(), "-1")[position];
        // A freshly synced mail is unread; "0" is the flag's unread value, as the later check for
        // "1" after opening confirms.
        assertEquals("0", mail.getReadFlag());
        // the row's sender, subject and date read on the mail list's background, and on the row once a
        // long press has selected it
        android.content.res.Resources.Theme theme = context.getResources().newTheme();
        // Applies the theme the manifest gives EmailFolders, so colorBackground resolves to the
        // colour the list is drawn on. If the attribute is missing, the default of 0 is used.
        theme.applyStyle(context.getPackageManager().getActivityInfo(new android.content.ComponentName(context,
                EmailFolders.class), 0).getThemeResource(), true);
        int background = theme.obtainStyledAttributes(new int[] { android.R.attr.colorBackground }).getColor(0, 0);
        ActivityController<EmailFolders> list = inbox(position);
        ListView rows = (ListView) list.get().findViewById(R.id.listInbox);
        readable((android.view.ViewGroup) rows.getAdapter().getView(position, null, rows), background);
        // Called with a null view; the row is then read again through getView, so its drawing
        // reflects the selected state.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, position, position);
        android.view.ViewGroup selected = (android.view.ViewGroup) rows.getAdapter().getView(position, null, rows);
        // Expects a selected row's background to be a plain ColorDrawable; its colour is the
        // background for the second contrast check.
        readable(selected, ((android.graphics.drawable.ColorDrawable) selected.getBackground()).getColor());
        list.destroy();

        ReadMail screen = open(position);
        assertEquals(subject, ((TextView) screen.findViewById(R.id.readMailSubject)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.readMailFrom)).getText().toString().contains("user2@example.test"));
        // The body reaches the WebView through loadDataWithBaseURL; the shadow keeps the last data
        // passed.
        String shown = shadowOf((WebView) screen.findViewById(R.id.readMailBody)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Body of the read test."));

        // opening marked it read; the service the screen started pushes that to the server
        assertEquals("1", MailStore.loadMessages(context, EASSync.dateLabel, "tab_inbox", a.getAccountId(), "-1")[position]
                .getReadFlag());
        // Robolectric records started services without running them, so the test takes the intent
        // and runs the service itself.
        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(ReadDelete_StatusUpdate.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, which makes the IntentService handle
        // the intent.
        Robolectric.buildIntentService(ReadDelete_StatusUpdate.class, started).create().startCommand(0, 1);
        assertTrue(subject + " not marked read on the server", onServer("user1@example.test", "secret1", subject,
                found -> found.length > 0 && found[0].isSet(Flags.Flag.SEEN)));
    }

    @Test
    public void aMailDeletedFromTheListLeavesTheServersInbox() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account a = account(context, "user1@example.test", "secret1");
        String subject = "Delete " + System.nanoTime();
        int position = receive(context, a, subject, "Body of the delete test.");

        ReadMail screen = open(position);
        assertEquals(subject, ((TextView) screen.findViewById(R.id.readMailSubject)).getText().toString());

        // Menu item id 4 is the delete entry this test relies on; the confirmation dialog's
        // positive button carries the delete out.
        shadowOf(screen).clickMenuItem(4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        // Opening the mail started the read-mark service first; that intent is taken off and
        // skipped so the next one is the delete's.
        shadowOf(screen).getNextStartedService(); // the push of the read mark, when it opened
        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(ReadDelete_StatusUpdate.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(ReadDelete_StatusUpdate.class, started).create().startCommand(0, 1);
        // the server moves it to Trash: flagged deleted in the Inbox
        assertTrue(subject + " still in the server's Inbox", onServer("user1@example.test", "secret1", subject,
                found -> {
                    // Every mail found must be flagged deleted. An empty result also counts as
                    // done, so a mail already expunged passes too.
                    for (Message m : found) {
                        if (!m.isSet(Flags.Flag.DELETED)) {
                            return false;
                        }
                    }
                    return true;
                }));
    }

    @Test
    public void aServerSearchFindsTheMailBySubject() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account a = account(context, "user1@example.test", "secret1");
        String subject = "Search Grüße " + System.nanoTime(); // text above ASCII goes out as UTF-8
        receive(context, a, subject, "Body of the search test.");

        // the search screen: text, today's dates as it fills them, the Inbox picked from its folder list
        SearchMail screen = Robolectric.buildActivity(SearchMail.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtSearchMailSubject)).setText(subject);
        // Tapping the folder field opens a dialog listing the folders by name.
        screen.findViewById(R.id.txtSearchMailSearchInSubfolder).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog folders = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView items = folders.getListView();
        // Every item equal to "INBOX" is clicked, which marks the Inbox in the dialog's list
        // before its positive button confirms.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if ("INBOX".equals(items.getAdapter().getItem(i))) {
                shadowOf(items).performItemClick(i);
            }
        }
        ShadowLooper.idleMainLooper();
        folders.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("INBOX", ((EditText) screen.findViewById(R.id.txtSearchMailSearchInSubfolder)).getText().toString());
        screen.findViewById(R.id.btnGoSearchMail).performClick();
        // The Go button starts ProgressView, and the test builds that screen so the search it runs
        // actually starts.
        Robolectric.buildActivity(ProgressView.class, shadowOf(screen).getNextStartedActivity()).setup();

        Intent results = null;
        // Polls up to about 30 s for the next activity the search screen starts, which should be
        // the result list.
        for (int i = 0; i < 300 && results == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            results = shadowOf(screen).getNextStartedActivity();
        }
        assertTrue("the search showed no results", results != null);
        assertEquals(SearchMailList.class.getName(), results.getComponent().getClassName());
        // SearchMailList.mailItems is static and set by the search before the list starts, so it
        // can be read without building that screen. Exactly one hit is expected because the
        // subject carries a unique timestamp.
        assertEquals(1, SearchMailList.mailItems.length);
        assertEquals(subject, SearchMailList.mailItems[0].getSubject());
    }

    @Test
    public void aComposedMailIsSentToTheRecipient() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        account(context, "user1@example.test", "secret1");
        String subject = "Send " + System.nanoTime();

        ComposeEmail screen = Robolectric.buildActivity(ComposeEmail.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtComposeTo)).setText("user2@example.test");
        ((EditText) screen.findViewById(R.id.txtComposeSubject)).setText(subject);
        ((EditText) screen.findViewById(R.id.txtComposeMail)).setText("Body of the send test.");
        shadowOf(screen).clickMenuItem(R.id.menuSend);

        // The check asserts on the first hit's body and sender inside the poll. A failure there
        // ends onServer at once instead of waiting out the timeout.
        assertTrue(subject + " did not reach user2", onServer("user2@example.test", "secret2", subject, found -> {
            if (found.length > 0) {
                assertTrue(String.valueOf(found[0].getContent()),
                        String.valueOf(found[0].getContent()).contains("Body of the send test."));
                assertTrue(found[0].getFrom()[0].toString(), found[0].getFrom()[0].toString().contains("user1@example.test"));
            }
            return found.length > 0;
        }));
        // Waiting for the toast keeps this send's worker from still running when the next test
        // sets up its account.
        assertTrue("the send did not tell", told(context, R.string.mail_sent_successfully));
    }

    /** A file picker's document provider: it reports the type of what it holds. */
    public static class Picked extends android.content.ContentProvider {
        /**
         * A stub provider: only getType answers with a real value, "text/plain" for every URI. The
         * file's bytes come from the stream the test registers on the content resolver.
         */
        public boolean onCreate() { return true; }
        public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        public String getType(android.net.Uri uri) { return "text/plain"; }
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        public int delete(android.net.Uri uri, String where, String[] args) { return 0; }
        public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void aMailWithAnAttachmentReachesTheRecipientWithItsTextAndTheFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        account(context, "user1@example.test", "secret1");
        String subject = "Attach " + System.nanoTime();
        // Registered under the authority "picked", which is the authority of the URI the picker
        // result hands back below.
        Robolectric.setupContentProvider(Picked.class, "picked");
        android.net.Uri file = android.net.Uri.parse("content://picked/notes.txt");
        // The shadow resolver serves this stream for the URI. A stream can be read only once, so
        // the attachment's bytes are available a single time.
        shadowOf(context.getContentResolver()).registerInputStream(file,
                new java.io.ByteArrayInputStream("Notes of the attachment test.".getBytes("US-ASCII")));

        // Compose, a file picked through Attach, a text above ASCII
        ComposeEmail screen = Robolectric.buildActivity(ComposeEmail.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtComposeTo)).setText("user2@example.test");
        ((EditText) screen.findViewById(R.id.txtComposeSubject)).setText(subject);
        ((EditText) screen.findViewById(R.id.txtComposeMail)).setText("Grüße from the attachment test.");
        shadowOf(screen).clickMenuItem(R.id.menuAttach);
        // Stands in for the file picker: the activity that menuAttach started gets RESULT_OK with
        // the file's URI as data.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().setData(file));
        shadowOf(screen).clickMenuItem(R.id.menuSend);

        // An array, because the lambda cannot assign outer local variables; it stores body text,
        // type with file name, and file content.
        String[] got = new String[3];
        assertTrue(subject + " did not reach user2", onServer("user2@example.test", "secret2", subject, found -> {
            if (found.length > 0) {
                // Expects a multipart mail whose part 0 is the text and part 1 the attachment; any
                // other shape throws from the check.
                javax.mail.Multipart parts = (javax.mail.Multipart) found[0].getContent();
                got[0] = String.valueOf(parts.getBodyPart(0).getContent());
                got[1] = parts.getBodyPart(1).getContentType() + " " + parts.getBodyPart(1).getFileName();
                got[2] = String.valueOf(parts.getBodyPart(1).getContent());
            }
            return found.length > 0;
        }));
        assertTrue("the send did not tell", told(context, R.string.mail_sent_successfully));
        assertTrue(got[0], got[0].contains("Grüße from the attachment test."));
        // The type must start with "text/plain;" because parameters such as the charset follow it,
        // and the file name follows a space.
        assertTrue(got[1], got[1].startsWith("text/plain;") && got[1].endsWith(" notes.txt"));
        // Trimmed, because the decoded attachment may carry a trailing line break that the
        // original bytes lack.
        assertEquals("Notes of the attachment test.", got[2].trim());
    }

    @Test
    public void anAddressWithALongTopLevelDomainIsSentWithoutTheAddressWarning() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        account(context, "user1@example.test", "secret1");
        String subject = "Long domain " + System.nanoTime();

        ComposeEmail screen = Robolectric.buildActivity(ComposeEmail.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtComposeTo)).setText("someone@example.museum");
        ((EditText) screen.findViewById(R.id.txtComposeSubject)).setText(subject);
        ((EditText) screen.findViewById(R.id.txtComposeMail)).setText("Body of the long domain test.");
        shadowOf(screen).clickMenuItem(R.id.menuSend);

        // Either no dialog appeared or, if one did, it must have no message. Comparing the message
        // text shows any warning text in the failure.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(null, warning == null ? null : String.valueOf(shadowOf(warning).getMessage()));
        // A finishing screen shows that the send went ahead and was not held for the address.
        assertTrue(screen.isFinishing());
        // the send runs and tells how it went (the local server lets no mail leave example.test)
        assertTrue("the send did not run", told(context, R.string.warning_mail_not_send));
    }

    @Test
    public void aMailTheServerRefusesIsKeptInTheOutbox() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The wrong password makes the server refuse the send.
        Account a = account(context, "user1@example.test", "wrong");
        String subject = "Outbox " + System.nanoTime();

        ComposeEmail screen = Robolectric.buildActivity(ComposeEmail.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtComposeTo)).setText("user2@example.test");
        ((EditText) screen.findViewById(R.id.txtComposeSubject)).setText(subject);
        ((EditText) screen.findViewById(R.id.txtComposeMail)).setText("Body of the outbox test.");
        shadowOf(screen).clickMenuItem(R.id.menuSend);

        boolean kept = false;
        // Polls the outbox table up to 300 times, about 30 s. kept stays true once set, so a later
        // empty read cannot undo a match.
        for (int i = 0; i < 300 && !kept; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            MailMessage[] outbox = MailStore.loadMessages(context, EASSync.dateLabel, "tab_personal_outbox",
                    a.getAccountId(), "-1");
            for (int j = 0; outbox != null && j < outbox.length; j++) {
                kept |= subject.equals(outbox[j].getSubject());
            }
        }
        assertTrue(subject + " not in the Outbox", kept);
        // The failure toast is awaited too, so the failed send has finished before the next test
        // starts.
        assertTrue("the send did not tell", told(context, R.string.warning_mail_not_send));
    }

    @Test
    public void aDirectoryHitPickedInComposeGoesIntoToAsItsAddress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        account(context, "user1@example.test", "secret1");
        // Cleared because the result list reads this static; without this, hits left by an earlier
        // test could be shown.
        GALContactList.galResults = null;

        // Compose > Corp Dir > "user2" > the hit
        ComposeEmail screen = Robolectric.buildActivity(ComposeEmail.class).setup().get();
        shadowOf(screen).clickMenuItem(R.id.menuCorpDir);
        Intent toSearch = shadowOf(screen).getNextStartedActivity();
        SearchGAL search = Robolectric.buildActivity(SearchGAL.class, toSearch).setup().get();
        ((EditText) search.findViewById(R.id.txtContactSearch)).setText("user2");
        search.findViewById(R.id.btnContactDone).performClick();
        Intent toList = null;
        // Up to about 60 s. Activities of other types that the search screen starts are taken off
        // and skipped, and only the result list's intent ends the wait.
        for (int i = 0; i < 600 && toList == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            Intent next = shadowOf(search).getNextStartedActivity();
            if (next != null && GALContactList.class.getName().equals(next.getComponent().getClassName())) {
                toList = next;
            }
        }
        assertTrue("no result list", toList != null);
        GALContactList list = Robolectric.buildActivity(GALContactList.class, toList).setup().get();
        // the rows follow a title row; the hit is listed as its name and <address>
        ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(String.valueOf(rows.getAdapter().getItem(1)), String.valueOf(rows.getAdapter().getItem(1))
                .endsWith(" <user2@example.test>"));
        shadowOf(rows).performItemClick(1);
        // Results travel back by hand along the chain the screens built: first from the list to
        // the search screen, then from the search screen to Compose.
        shadowOf(search).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(screen).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("user2@example.test", ((EditText) screen.findViewById(R.id.txtComposeTo)).getText().toString());
    }

    @Test
    public void aDirectorySearchTheServerTurnsAwayIsRunAgainOffTheScreensThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        account(context, "user1@example.test", "secret1");
        // The picker screen reads device contacts, so a provider stands under the "contacts"
        // authority for it.
        Robolectric.setupContentProvider(
                com.galmeren.eas.mobile.ui.activity.account.PreferencesJobsTest.DeviceContacts.class, "contacts");
        // the attendee picker's corporate directory tab: "user2", Go
        com.galmeren.eas.mobile.ui.activity.email.ContactCompose screen = Robolectric.buildActivity(
                com.galmeren.eas.mobile.ui.activity.email.ContactCompose.class,
                new Intent().putExtra("ACTION", "email_filters")).setup().get();
        ((EditText) screen.findViewById(R.id.txtVwContCorpDir)).setText("user2");
        screen.findViewById(R.id.btnContCorpGo).performClick();
        assertTrue("no result list", listed(screen));

        // a search the server answers "Synchronization not enabled" (HTTP 403) is run again
        GALContactList.galResults = null;
        // The screen's private reply handler is reached by reflection, so the test can inject the
        // server's refusal as if a search had returned it.
        java.lang.reflect.Field results = screen.getClass().getDeclaredField("resultHandler");
        results.setAccessible(true);
        // A message with what 0 and the server's error text in errMsg, the form in which this test
        // makes a refusal reach the screen.
        android.os.Message turnedAway = android.os.Message.obtain((Handler) results.get(screen), 0);
        turnedAway.getData().putString("errMsg", "Synchronization not enabled");
        // The test holds MailDatabase.lock while the handler runs on this thread. Work the retry
        // starts on another thread waits at that lock. A null galResults after the idle shows that
        // the handler returned without the search's results.
        synchronized (MailDatabase.lock) {
            turnedAway.sendToTarget();
            ShadowLooper.idleMainLooper();
            // the screen's thread is back before the search has read the account
            assertTrue("the search ran on the screen's thread", GALContactList.galResults == null);
        }
        assertTrue("no result list after the retry", listed(screen));
    }

    /** Waits for the directory search to start the result list. */
    static boolean listed(android.app.Activity screen) throws InterruptedException {
        // Up to 600 rounds, about 60 s. Started activities of other types are taken off and
        // skipped.
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && GALContactList.class.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void aSavedDraftOpensOnTheComposeScreenFromItsFolderAndIsSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account a = account(context, "user1@example.test", "secret1");
        // Awaited here because the drawer takes its folder entries from that sync.
        run(context, a, 106, "Inbox", ""); // the Inbox sync, which brings the folder list the drawer shows
        String subject = "Draft " + System.nanoTime();
        ComposeEmail compose = Robolectric.buildActivity(ComposeEmail.class).setup().get();
        ((EditText) compose.findViewById(R.id.txtComposeTo)).setText("user2@example.test");
        ((EditText) compose.findViewById(R.id.txtComposeSubject)).setText(subject);
        ((EditText) compose.findViewById(R.id.txtComposeMail)).setText("Body of the draft test.");
        shadowOf(compose).clickMenuItem(R.id.menuSaveDrafts);
        int position = -1;
        int count = 0;
        // Polls the drafts table up to about 30 s. position takes the index of the matching row,
        // and count the table's size at the last read that found rows.
        for (int i = 0; i < 300 && position < 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            MailMessage[] stored = MailStore.loadMessages(context, EASSync.dateLabel, "tab_personal_drafts",
                    a.getAccountId(), "-1");
            for (int j = 0; stored != null && j < stored.length; j++) {
                position = subject.equals(stored[j].getSubject()) ? j : position;
                count = stored.length;
            }
        }
        assertTrue(subject + " not in Local - Drafts", position >= 0);

        // the mail screen, Local - Drafts in its drawer (after the server folders), a tap on the row
        ActivityController<EmailFolders> list = Robolectric.buildActivity(EmailFolders.class).setup();
        ListView rows = (ListView) list.get().findViewById(R.id.listInbox);
        // Drawer position folders.length is the first entry after the server folders, which this
        // test takes to be Local - Drafts.
        shadowOf((ListView) list.get().findViewById(R.id.drawer)).performItemClick(EmailFolders.folders.length);
        // Waits until the list shows as many rows as the drafts table held, so position points at
        // the same row on screen.
        for (int i = 0; i < 300 && (rows.getAdapter() == null || rows.getAdapter().getCount() != count); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        shadowOf(rows).performItemClick(position);
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(ComposeEmail.class.getName(), intent.getComponent().getClassName());
        ComposeEmail screen = Robolectric.buildActivity(ComposeEmail.class, intent).setup().get();
        assertEquals(subject, ((EditText) screen.findViewById(R.id.txtComposeSubject)).getText().toString());
        shadowOf(screen).clickMenuItem(R.id.menuSend);
        // Destroyed only after the send has been started from the reopened draft.
        list.destroy();

        assertTrue(subject + " did not reach user2", onServer("user2@example.test", "secret2", subject, found -> found.length > 0));
        assertTrue("the send did not tell", told(context, R.string.mail_sent_successfully));
    }

    @Test
    public void theInboxChosenAgainAfterAnotherFolderShowsItsOwnRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account a = account(context, "user1@example.test", "secret1");
        receive(context, a, "Back " + System.nanoTime(), "Body of the back-to-Inbox test.");
        // The Inbox's row count in the store after the sync; the list shown at the end must match
        // it.
        int inboxCount = MailStore.loadMessages(context, EASSync.dateLabel, "tab_inbox", a.getAccountId(), "-1").length;

        // the mail screen; Local - Outbox; INBOX and, while the Inbox still loads (its read of the store
        // held up), Local - Outbox again; then INBOX
        ActivityController<EmailFolders> list = Robolectric.buildActivity(EmailFolders.class).setup();
        ListView rows = (ListView) list.get().findViewById(R.id.listInbox);
        ListView drawer = (ListView) list.get().findViewById(R.id.drawer);
        int inbox = 0;
        // Finds the Inbox entry by its hint, ignoring case. If none matches, index 0 is used.
        for (int j = 0; j < EmailFolders.folders.length; j++) {
            inbox = "Inbox".equalsIgnoreCase(EmailFolders.folders[j].getHint()) ? j : inbox;
        }
        // folders.length + 1 is the second local entry after the server folders, which this test
        // uses as Local - Outbox.
        shadowOf(drawer).performItemClick(EmailFolders.folders.length + 1);
        // While the test holds MailDatabase.lock, the Inbox's read of the store is held up, so
        // Outbox can be chosen again before that read ends.
        synchronized (MailDatabase.lock) {
            shadowOf(drawer).performItemClick(inbox);
            ShadowLooper.idleMainLooper();
            shadowOf(drawer).performItemClick(EmailFolders.folders.length + 1);
            ShadowLooper.idleMainLooper();
        }
        // About 2 s of idling after the lock is released, so the held Inbox load finishes and its
        // result is delivered before the Inbox is chosen again.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        shadowOf(drawer).performItemClick(inbox);
        // Up to about 10 s for the list to settle at the Inbox's own row count.
        for (int i = 0; i < 100 && rows.getAdapter().getCount() != inboxCount; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(inboxCount, rows.getAdapter().getCount());
        list.destroy();
    }

    @Test
    public void aServerSearchWithMoreHitsThanOnePageFindsThemAll() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account a = account(context, "user1@example.test", "secret1");
        String subject = "Pages " + System.nanoTime();
        // 26 mails, two more than one page of 24, so a complete result needs a second page: 24 +
        // 2.
        for (int i = 0; i < 26; i++) {
            smtp("user2@example.test", a.getEmail(), subject + " " + i, "Body of the paging test.");
        }
        // The search runs only once the server holds all 26, so a short count cannot come from
        // delivery lag.
        assertTrue("not all delivered", onServer("user1@example.test", "secret1", subject, found -> found.length == 26));
        run(context, a, 106, "Inbox", ""); // the Inbox sync, which brings the folder list the search offers
        String inbox = null;
        // Takes the server id of the folder named "INBOX"; if several match, the last one wins,
        // and if none match it stays null.
        for (MailBatch folder : MailStore.loadFolderList(context, a.getEmail())) {
            inbox = "INBOX".equals(folder.getFolderName()) ? folder.getServerId() : inbox;
        }
        // the search screen's call, in the Inbox; the program asks for 24 hits a page
        MailMessage[] found = SyncRunner.fetchItems(context, a, inbox, "", "", subject, false);
        // A null result counts as 0 found, so the failure reports a count instead of throwing.
        assertEquals(26, found == null ? 0 : found.length);
    }

    @Test
    public void aMailReadOnTheServerInAnotherFolderShowsReadInThatFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account a = account(context, "user1@example.test", "secret1");
        run(context, a, 106, "Inbox", ""); // the Inbox sync, which brings the folder list
        String sent = null;
        // The server id of "Sent" comes from the folder list the Inbox sync just stored; it stays
        // null if that folder is missing.
        for (MailBatch folder : MailStore.loadFolderList(context, a.getEmail())) {
            sent = "Sent".equals(folder.getFolderName()) ? folder.getServerId() : sent;
        }
        // an unread mail in Sent on the server; the mail screen syncs Sent by its name and id
        String subject = "Folder read " + System.nanoTime();
        Store store = Session.getInstance(new Properties()).getStore("imap");
        store.connect("127.0.0.1", 1143, "user1@example.test", "secret1");
        Folder folder = store.getFolder("Sent");
        MimeMessage mail = new MimeMessage(Session.getInstance(new Properties()));
        mail.setFrom(new InternetAddress("user1@example.test"));
        mail.setSubject(subject);
        mail.setText("Body of the folder read test.");
        // Appended without opening the folder; a new IMAP mail carries no SEEN flag, so it arrives
        // unread.
        folder.appendMessages(new Message[] { mail });
        run(context, a, 106, "Sent", sent);
        String[] read = new String[2];
        // The rows of a server folder sit in "tab_server" under that folder's id. The last row
        // with the subject gives the read flag.
        for (MailMessage row : MailStore.loadMessages(context, EASSync.dateLabel, "tab_server", a.getAccountId(), sent)) {
            read[0] = subject.equals(row.getSubject()) ? row.getReadFlag() : read[0];
        }
        // read elsewhere: the next sync of Sent brings the change
        folder.open(Folder.READ_WRITE);
        // The SEEN flag is set on the server only, with the folder open read-write; the local row
        // changes only through the next sync.
        folder.search(new SubjectTerm(subject))[0].setFlag(Flags.Flag.SEEN, true);
        folder.close(false);
        store.close();
        run(context, a, 106, "Sent", sent);
        for (MailMessage row : MailStore.loadMessages(context, EASSync.dateLabel, "tab_server", a.getAccountId(), sent)) {
            read[1] = subject.equals(row.getSubject()) ? row.getReadFlag() : read[1];
        }
        // Both asserts follow both syncs, so each step's flag is recorded before either is
        // checked.
        assertEquals("0", read[0]);
        assertEquals("1", read[1]);
    }

    @Test
    public void theSearchScreenAsksForThePinAfterTheScreenWasOffPastTheInactivityTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        account(context, "user1@example.test", "secret1");
        // the server's policy locks after 1 s (seconds for 12.1); the user's PIN is remembered for the day
        AccountDatabase db = new AccountDatabase(context);
        // Changes the account row that account() saved. INACTIVE_TIME is the lock time and
        // REMEMBER_PIN the time the PIN is kept.
        db.updateRecord("DB_EAS_ACCOUNT" + HashUtil.keyHash(), new String[] { "INACTIVE_TIME", "REMEMBER_PIN" },
                new String[] { "1", "24" });
        db.close();
        ActivityController<SearchMail> screen = Robolectric.buildActivity(SearchMail.class).setup();
        // The screen is paused and stopped first, as it is when the display goes off.
        screen.pause().stop();
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // 1.5 s of real time passes, more than the 1 s lock time.
        Thread.sleep(1500);
        // Drains every activity the screen has started so far, so the check below sees only what
        // the restart starts.
        while (shadowOf(screen.get()).getNextStartedActivity() != null) {
        }
        // Coming back through restart, start and resume is where the screen decides whether to ask
        // for the PIN.
        screen.restart().start().resume();
        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(PausePinEntry.class.getName(), started == null ? null : started.getComponent().getClassName());
    }
}
