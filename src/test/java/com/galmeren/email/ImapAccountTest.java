/*
 * Drives IMAP and POP3 accounts end to end against local mail services: IMAP on port 1143, POP3 on
 * 1110 and SMTP on 2525. Helper methods build accounts the way the setup screens save them, hand
 * mail to the local SMTP server with JavaMail, find provider messages by subject, and read the
 * sender list of a server Inbox over IMAP. Tests start each screen or service themselves from the
 * intent the previous one recorded, click its views, and poll with `waitFor`, which idles the main
 * looper so posted results can run. Subjects carry `nanoTime`, so mail left by earlier runs never
 * matches.
 */
package com.galmeren.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.database.PurchaseDatabase;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.MenuGrid;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.email.activity.AccountShortcutPicker;
import com.galmeren.email.activity.MessageCompose;
import com.galmeren.email.activity.MessageList;
import com.galmeren.email.activity.setup.AccountSetupBasics;
import com.galmeren.email.activity.setup.AccountSetupCheckSettings;
import com.galmeren.email.activity.setup.AccountSetupNames;
import com.galmeren.email.activity.setup.AccountSetupOutgoing;
import com.galmeren.email.mail.Store;
import com.galmeren.email.provider.EmailContent;
import com.galmeren.email.provider.MailboxFinder;
import com.galmeren.email.provider.Message2;
import com.galmeren.email.service.MailService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.search.SubjectTerm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * IMAP/POP accounts (type 18) against the local server's Dovecot (IMAP 1143, POP3 1110) and Postfix
 * (SMTP 2525): set-up screens, check mail, send, a refused password; then the delete policy and push.
 */
@RunWith(RobolectricTestRunner.class)
public class ImapAccountTest {

    /** Runs the main looper until the condition holds, at most 30 s. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Idles the main looper before each check, so results posted from worker threads reach the
        // condition, then sleeps 100 ms. After 30 s it returns false instead of throwing, leaving
        // the assertion to the caller.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** An account as AccountSetupBasics and AccountSetupOutgoing save it (no SSL, no SMTP login). */
    static EmailContent.Account account(Application app, String scheme, int port, String user, String password)
            throws Exception {
        EmailContent.Account a = new EmailContent.Account();
        a.emailAddress = user;
        a.displayName = user;
        // The sync interval is fixed at 15. The push test overwrites it after the account has been
        // created.
        a.syncInterval = 15;
        // The seven-argument `URI` constructor puts "user:password" into the user-info part, so
        // the store URI carries the login. The setup test reads it back the same way.
        a.setStoreUri(app, new URI(scheme, user + ":" + password, "127.0.0.1", port, null, null, null).toString());
        // The sender URI has no user info, matching an outgoing server that needs no login.
        a.setSenderUri(app, new URI("smtp", null, "127.0.0.1", 2525, null, null, null).toString());
        // IMAP accounts get delete policy 2 and POP3 accounts get 0. The delete test relies on
        // this to expect the server copy removed for IMAP and kept for POP3.
        a.setDeletePolicy(scheme.equals("imap") ? 2 : 0);
        // Saved before returning, so callers can use `a.id`.
        a.save(app);
        return a;
    }

    /** Hands a mail to the local Postfix. */
    static void inject(String to, String subject) throws Exception {
        Properties smtp = new Properties();
        smtp.put("mail.smtp.host", "127.0.0.1");
        smtp.put("mail.smtp.port", "2525");
        // The session has only host and port set, with no authentication.
        MimeMessage mail = new MimeMessage(Session.getInstance(smtp));
        mail.setFrom(new InternetAddress("user2@example.test"));
        mail.setRecipients(MimeMessage.RecipientType.TO, to);
        mail.setSubject(subject);
        mail.setText("hello from user2");
        Transport.send(mail);
    }

    /** The provider's id of the account's message with this subject, or -1. */
    static long findMessage(Application app, long accountId, String subject) {
        // Queries only the ids of the account's messages, then loads each one to compare subjects.
        // It returns the first match, or -1 when none matches. The cursor is closed in `finally`
        // on both paths.
        Cursor c = app.getContentResolver().query(Message2.messageUri, EmailContent.ID_PROJECTION,
                "accountKey=?", new String[] {Long.toString(accountId)}, null);
        try {
            while (c.moveToNext()) {
                if (subject.equals(Message2.loadMessage(app, c.getLong(0)).subject)) {
                    return c.getLong(0);
                }
            }
            return -1L;
        } finally {
            c.close();
        }
    }

    /** The senders of the messages with this subject in user2's server Inbox. */
    static List<String> sendersOnServer(String subject) {
        try {
            // Opens a new IMAP connection as the second user on every call. The folder is opened
            // read-only, so the search leaves flags unchanged.
            javax.mail.Store store = Session.getInstance(new Properties()).getStore("imap");
            store.connect("127.0.0.1", 1143, "user2@example.test", "secret2");
            try {
                Folder inbox = store.getFolder("INBOX");
                inbox.open(Folder.READ_ONLY);
                List<String> senders = new ArrayList<String>();
                for (javax.mail.Message m : inbox.search(new SubjectTerm(subject))) {
                    senders.add(InternetAddress.toString(m.getFrom()));
                }
                inbox.close(false);
                return senders;
            } finally {
                store.close();
            }
        } catch (javax.mail.MessagingException e) {
            // The checked `MessagingException` is rethrown unchecked, so `BooleanSupplier` lambdas
            // can call this method.
            throw new AssertionError(e);
        }
    }

    @Test
    public void theSetupScreensStoreAnImapAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(EASSync.class).setup();  // the app's start makes its account list
        AccountSetupBasics basics = Robolectric.buildActivity(AccountSetupBasics.class).setup().get();
        ((EditText) basics.findViewById(R.id.email_setup_address)).setText("user1@example.test");
        ((EditText) basics.findViewById(R.id.email_setup_password)).setText("secret1");
        basics.findViewById(R.id.email_setup_manual).performClick();
        ((EditText) basics.findViewById(R.id.email_setup_server)).setText("127.0.0.1");
        ((EditText) basics.findViewById(R.id.email_setup_port)).setText("1143");
        ((CheckBox) basics.findViewById(R.id.email_setup_ssl)).setChecked(false);
        basics.findViewById(R.id.email_setup_next).performClick();

        // Robolectric only records activity starts. The test reads each recorded intent and builds
        // the next screen from it itself.
        Intent toOutgoing = shadowOf(basics).getNextStartedActivity();
        assertEquals(AccountSetupOutgoing.class.getName(), toOutgoing.getComponent().getClassName());
        AccountSetupOutgoing outgoing = Robolectric.buildActivity(AccountSetupOutgoing.class, toOutgoing).setup().get();
        ((EditText) outgoing.findViewById(R.id.email_outgoing_server)).setText("127.0.0.1");
        ((EditText) outgoing.findViewById(R.id.email_outgoing_port)).setText("2525");
        ((CheckBox) outgoing.findViewById(R.id.email_outgoing_require_login)).setChecked(false);
        outgoing.findViewById(R.id.email_outgoing_next).performClick();
        ShadowActivity outgoingShadow = shadowOf(outgoing);
        assertTrue(outgoing.isFinishing());
        // Hands the outgoing screen's result back to the basics screen, which then starts the
        // settings check.
        shadowOf(basics).receiveResult(toOutgoing, outgoingShadow.getResultCode(), outgoingShadow.getResultIntent());

        Intent toCheck = shadowOf(basics).getNextStartedActivity();
        assertEquals(AccountSetupCheckSettings.class.getName(), toCheck.getComponent().getClassName());
        AccountSetupCheckSettings check = Robolectric.buildActivity(AccountSetupCheckSettings.class, toCheck).setup().get();
        // The check runs asynchronously, so the test polls until the screen finishes, then
        // requires RESULT_OK.
        assertTrue("the settings check did not end", waitFor(check::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        // The check's result is passed back to the basics screen, which then opens the names
        // screen.
        shadowOf(basics).receiveResult(toCheck, Activity.RESULT_OK, null);

        Intent toNames = shadowOf(basics).getNextStartedActivity();
        assertEquals(AccountSetupNames.class.getName(), toNames.getComponent().getClassName());
        AccountSetupNames names = Robolectric.buildActivity(AccountSetupNames.class, toNames).setup().get();
        ((EditText) names.findViewById(R.id.email_names_name)).setText("User One");
        names.findViewById(R.id.email_names_done).performClick();

        // Reads the first account row. The test sets up exactly one account, on a fresh
        // application.
        Cursor c = app.getContentResolver().query(EmailContent.Account.CONTENT_URI,
                EmailContent.Account.CONTENT_PROJECTION, null, null, null);
        assertTrue(c.moveToFirst());
        EmailContent.Account saved = (EmailContent.Account) EmailContent.getContent(c, EmailContent.Account.class);
        c.close();
        assertEquals("user1@example.test", saved.emailAddress);
        assertEquals("User One", saved.senderName);
        URI store = new URI(saved.getStoreUri(app));
        assertEquals("imap", store.getScheme());
        assertEquals("user1@example.test:secret1", store.getUserInfo());
        assertEquals(1143, store.getPort());
        assertEquals(2525, new URI(saved.getSenderUri(app)).getPort());

        // the account's mail is checked on a timer from now on
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        RecordDatabase records = new RecordDatabase(app);
        Cursor list = records.queryWhere("DB_EAS_ACCOUNTSLIST", "ACCOUNT_TYPE", "18");
        assertTrue(list.moveToFirst());
        // The EMAIL column joins the address and the provider id with the U+001F unit-separator
        // character.
        assertEquals("user1@example.test\u001F" + saved.id, list.getString(list.getColumnIndexOrThrow("EMAIL")));
        list.close();

        // the menu opens on the new account: its Email item lists the account's mail
        MenuGrid menu = Robolectric.buildActivity(MenuGrid.class, new Intent(app, MenuGrid.class)).setup().get();
        // Grid item 0 is expected to open `MessageList`, with the account's id passed in the
        // extra.
        shadowOf((GridView) menu.findViewById(R.id.menugrid)).performItemClick(0);
        Intent toList = shadowOf(menu).getNextStartedActivity();
        assertEquals(MessageList.class.getName(), toList.getComponent().getClassName());
        assertEquals(saved.id, toList.getLongExtra("com.galmeren.email.activity._ACCOUNT_ID", -1L));
    }

    @Test
    public void checkMailShowsAMailSentToTheAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EmailContent.Account a = account(app, "imap", 1143, "user1@example.test", "secret1");
        String subject = "imap receive " + System.nanoTime();
        inject("user1@example.test", subject);

        // `openAccount` is started from a blank activity. Its intent is recorded on the
        // application shadow, which is where it is read from.
        MessageList.openAccount(Robolectric.buildActivity(Activity.class).setup().get(), a.id);
        Intent open = shadowOf(app).getNextStartedActivity();
        MessageList screen = Robolectric.buildActivity(MessageList.class, open).setup().get();
        ListView listView = (ListView) screen.findViewById(R.id.email_list);
        long[] lastCheck = {System.currentTimeMillis()};
        boolean shown = waitFor(() -> {
            for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
                View row = listView.getAdapter().getView(i, null, listView);
                // A row matches when its `text2` view shows the subject.
                if (subject.equals(((TextView) row.findViewById(android.R.id.text2)).getText().toString())) {
                    return true;
                }
            }
            // delivery may lag behind the first check: check again from the menu, as a user would
            if (System.currentTimeMillis() - lastCheck[0] > 3000) {
                lastCheck[0] = System.currentTimeMillis();
                shadowOf(screen).clickMenuItem(1);
            }
            return false;
        });
        assertTrue("the mail is not in the message list", shown);
    }

    @Test
    public void composeSendsOverSmtpToTheOtherUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EmailContent.Account a = account(app, "imap", 1143, "user1@example.test", "secret1");
        a.senderName = "User One";
        a.save(app);
        String subject = "imap send " + System.nanoTime();
        MessageCompose.actionCompose(Robolectric.buildActivity(Activity.class).setup().get(), a.id);
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) compose.findViewById(R.id.email_compose_to)).setText("user2@example.test");
        ((EditText) compose.findViewById(R.id.email_compose_subject)).setText(subject);
        ((EditText) compose.findViewById(R.id.email_compose_body)).setText("hello from user1");
        compose.findViewById(R.id.email_compose_send).performClick();
        assertTrue("sending did not end", waitFor(compose::isFinishing));
        // A Sent mailbox must exist for the account once the send has finished.
        assertTrue(MailboxFinder.findMailboxOfType(app, a.id, MailboxFinder.TYPE_SENT) != -1L);

        // Delivery is asynchronous, so the test polls until exactly one message with the subject
        // is in the second user's Inbox.
        assertTrue("user2 did not get the mail", waitFor(() -> sendersOnServer(subject).size() == 1));
        // with the sender name given at setup
        assertEquals("User One <user1@example.test>", sendersOnServer(subject).get(0));
    }

    /** Waits for the trial's Buy/Quit dialog over the screen, then quits with it. */
    static void quitsOnTheTrialDialog(Activity screen) throws InterruptedException {
        // The dialog is matched by its title, because another dialog may be the latest one shown.
        String title = screen.getString(R.string.unlicensed_dialog_title);
        assertTrue("no trial dialog", waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button must read as the buy label. The negative button is the one that
        // closes the screen.
        assertEquals(screen.getString(R.string.buylic_button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEndedTrialLocksTheShortcutsListAndMailtoCompose() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        account(app, "imap", 1143, "user1@example.test", "secret1");
        AccountShortcutPicker picker = Robolectric.buildActivity(AccountShortcutPicker.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        // Picking the first account makes the picker return the shortcut intent used for both
        // starts below.
        shadowOf(picker.getListView()).performItemClick(0);
        Intent shortcut = shadowOf(picker).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        // the first start begins the trial; then 15 days pass
        EASSync.flgMenuShown = false;
        Robolectric.buildActivity(MessageList.class, shortcut).setup();
        PurchaseDatabase purchases = new PurchaseDatabase(app);
        // The first start is expected to write exactly one `DB_PURCHASE` row.
        assertTrue(waitFor(() -> purchases.countRows("DB_PURCHASE") == 1));
        // Moves `S_DATE` back 15 days: 15 × 86400000 = 1296000000 ms before now.
        purchases.updateRecord("DB_PURCHASE", new String[] {"S_DATE"},
                new String[] {String.valueOf(System.currentTimeMillis() - 15L * 86400000L)});
        purchases.close();

        EASSync.flgMenuShown = false;  // each is a new start of the app
        quitsOnTheTrialDialog(Robolectric.buildActivity(MessageList.class, shortcut).setup().get());
        EASSync.flgMenuShown = false;
        quitsOnTheTrialDialog(Robolectric.buildActivity(MessageCompose.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:user2@example.test"))).setup().get());
    }

    @Test
    public void aFailedSendKeepsTheMessageOnTheComposeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EmailContent.Account a = account(app, "imap", 1143, "user1@example.test", "secret1");
        a.setSenderUri(app, "smtp://127.0.0.1:1");  // no SMTP server there
        a.save(app);
        MessageCompose.actionCompose(Robolectric.buildActivity(Activity.class).setup().get(), a.id);
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) compose.findViewById(R.id.email_compose_to)).setText("user2@example.test");
        ((EditText) compose.findViewById(R.id.email_compose_subject)).setText("not sent " + System.nanoTime());
        View send = compose.findViewById(R.id.email_compose_send);
        send.performClick();
        // The send button is disabled while sending. After the failure toast it must be enabled
        // again, the screen must stay open, and no Sent mailbox may exist.
        assertFalse(send.isEnabled());
        assertTrue("the failure was not shown", waitFor(() -> ShadowToast.getLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertTrue(send.isEnabled());
        assertFalse(compose.isFinishing());
        assertEquals(-1L, MailboxFinder.findMailboxOfType(app, a.id, MailboxFinder.TYPE_SENT));
    }

    @Test
    public void aWrongPasswordStopsTheSettingsCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EmailContent.Account a = new EmailContent.Account();
        a.emailAddress = "user1@example.test";
        a.setStoreUri(app, new URI("imap", "user1@example.test:wrong", "127.0.0.1", 1143, null, null, null).toString());
        a.setSenderUri(app, new URI("smtp", null, "127.0.0.1", 2525, null, null, null).toString());
        AccountSetupBasics basics = Robolectric.buildActivity(AccountSetupBasics.class).setup().get();
        AccountSetupCheckSettings.actionValidateSettings(basics, a, true, true);
        // The failure is observed only as a printed stack trace, so `System.err` is captured. It
        // is restored in `finally`, even when building the screen throws.
        PrintStream err = System.err;
        ByteArrayOutputStream reported = new ByteArrayOutputStream();
        System.setErr(new PrintStream(reported, true));
        AccountSetupCheckSettings check;
        try {
            check = Robolectric.buildActivity(AccountSetupCheckSettings.class,
                    shadowOf(basics).getNextStartedActivity()).setup().get();
            // The result of `waitFor` is ignored here. The assertion below checks the captured
            // text.
            waitFor(() -> reported.toString().contains("AuthenticationException"));
        } finally {
            System.setErr(err);
        }
        assertTrue(reported.toString(), reported.toString().contains(
                "com.galmeren.email.mail.AuthenticationException"));
        assertTrue("the check screen closes", waitFor(check::isFinishing));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
    }

    /**
     * Deleting a fetched message follows the account's delete policy: IMAP deletes it on the server,
     * POP3 keeps it there; either way the next check does not fetch it again.
     */
    @Test
    public void aDeletedMessageFollowsTheDeletePolicyAndIsNotFetchedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each row holds the scheme, the port, and the number of server copies expected after
        // deletion: 0 for IMAP and 1 for POP3.
        for (Object[] kind : new Object[][] {{"imap", 1143, 0}, {"pop3", 1110, 1}}) {
            EmailContent.Account a = account(app, (String) kind[0], (Integer) kind[1], "user2@example.test", "secret2");
            String subject = kind[0] + " delete " + System.nanoTime();
            inject("user2@example.test", subject);
            // the mail service's timed check of the account
            Intent wakeup = new Intent(MailService.ACTION_WAKEUP).putExtra(MailService.EXTRA_ACCOUNT, a.id);
            // `lastCheck` starts at 0, so the first poll starts the service at once. After that a
            // wakeup is sent every 3 s until the message is fetched.
            long[] lastCheck = {0};
            assertTrue(subject + " was not fetched", waitFor(() -> {
                if (System.currentTimeMillis() - lastCheck[0] > 3000) {
                    lastCheck[0] = System.currentTimeMillis();
                    Robolectric.buildService(MailService.class, wakeup).create().startCommand(0, 1);
                }
                return findMessage(app, a.id, subject) != -1L;
            }));

            long id = findMessage(app, a.id, subject);
            Controller.getInstance(app).deleteMessage(id);  // as MessageView's delete does
            // Waits until the local message is gone and the server count matches the delete
            // policy.
            assertTrue(waitFor(() -> Message2.loadMessage(app, id) == null
                    && sendersOnServer(subject).size() == (Integer) kind[2]));
            // A fresh check of the account must not bring the deleted message back.
            Controller.getInstance(app).synchronizeAccount(a.id, null);
            assertEquals(subject, -1L, findMessage(app, a.id, subject));
        }
    }

    @Test
    public void aPushAccountIsWokenWhenNewMailArrives() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EmailContent.Account a = account(app, "imap", 1143, "user1@example.test", "secret1");
        // A sync interval of -2 is the value this test saves for a push account before IDLE is
        // started.
        a.syncInterval = -2;
        a.save(app);
        MailService.startIdleForPushAccounts(app);  // as at the app's start
        // `startIdleForPushAccounts` records a service start. The test checks that it is the IDLE
        // action, then runs it.
        Intent idle = shadowOf(app).getNextStartedService();
        assertEquals(MailService.ACTION_IDLE, idle.getAction());
        Robolectric.buildService(MailService.class, idle).create().startCommand(0, 1);
        try {
            long[] lastMail = {0};
            assertTrue("IDLE did not report the new mail", waitFor(() -> {
                // Any recorded service start ends the wait. The result is true only for a wakeup
                // aimed at this account.
                Intent started = shadowOf(app).getNextStartedService();
                if (started != null) {
                    return MailService.ACTION_WAKEUP.equals(started.getAction())
                            && started.getLongExtra(MailService.EXTRA_ACCOUNT, -1L) == a.id;
                }
                // IDLE may not be listening yet when the first mail lands
                if (System.currentTimeMillis() - lastMail[0] > 5000) {
                    lastMail[0] = System.currentTimeMillis();
                    try {
                        // A new uniquely named mail is sent at most every 5 s, with the first one
                        // sent at once.
                        inject("user1@example.test", "imap push " + System.nanoTime());
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
                return false;
            }));
        } finally {
            // Drops the store instance kept for this URI, in `finally` so it runs even when the
            // wait fails.
            Store.removeInstance(a.getStoreUri(app));
        }
    }
}
