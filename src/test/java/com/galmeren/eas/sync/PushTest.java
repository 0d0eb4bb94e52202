/*
 * Exercises Exchange-style push and the per-account command worker against a local server that
 * listens for HTTP on port 8080 and for SMTP on port 2525. `setUp` must run first in each test: it
 * clears the engine's per-account singletons, saves the account and its settings rows, runs
 * FolderSync and a first Inbox sync, then sets the static flags the push code reads. The tests
 * then start `PingService` or queue `SyncCommand`s on `CommandWorker`. Because replies are posted
 * to main-looper handlers, each test waits in a poll loop that idles the main looper and sleeps,
 * bounded by a deadline.
 */
package com.galmeren.eas.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.http.RetryingRequester;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.email.MailStore;
import com.galmeren.eas.request.RequestBuilder;
import com.galmeren.eas.response.WbxmlEncoder;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.FolderSyncStore;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.email.provider.StringCipher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Direct push (job 40): a Ping held by the local server ends when mail arrives, and the program syncs it;
 * a refused Ping is retried, then put off for two minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** A mail to user1 over the local server's SMTP port. */
    static void sendMail(String subject) throws Exception {
        // Speaks SMTP by hand over a raw socket, with every line encoded as US-ASCII and ended
        // with CRLF, and asserts that each reply code starts with 2 or 3. DATA is answered with a
        // 3xx code, so it passes as well.
        try (Socket s = new Socket("127.0.0.1", 2525)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
            OutputStream out = s.getOutputStream();
            // The DATA payload ends with CRLF and a dot, so the CRLF appended at send time leaves
            // a lone dot on its own line, which ends the message for the server.
            String[] lines = { "HELO test", "MAIL FROM:<user2@example.test>", "RCPT TO:<user1@example.test>", "DATA",
                    "From: user2@example.test\r\nTo: user1@example.test\r\nSubject: " + subject + "\r\n\r\npush\r\n.", "QUIT" };
            // The greeting is read first, so each later `readLine` pairs with the command just
            // sent.
            in.readLine();
            for (String line : lines) {
                out.write((line + "\r\n").getBytes("US-ASCII"));
                out.flush();
                String reply = in.readLine();
                // A multi-line reply marks every line except the last with a dash after the
                // three-digit code, as in "250-…" followed by "250 …". Only the final line is
                // kept. A reply of three characters or fewer counts as final.
                while (reply.length() > 3 && reply.charAt(3) == '-') {
                    reply = in.readLine();
                }
                assertTrue(line + ": " + reply, reply.startsWith("2") || reply.startsWith("3"));
            }
        }
    }

    /** The account as the setup screens leave it (Direct Push on, mail only), its FolderSync and first Inbox sync. */
    static Account setUp(Context context, String email, String password) throws Exception {
        Account a = new Account();
        a.setServer("127.0.0.1:8080");
        a.setUsername(email);
        a.setEmail(email);
        a.setDomain("");
        // The stored password is encrypted with the cipher's backup key, the same way the
        // refused-ping test writes its changed password.
        StringCipher cipher = new StringCipher();
        cipher.initBackupKey();
        a.setPassword(cipher.encrypt(password));
        a.setServerType("12.1");
        HashUtil.key = email;
        // each test is a fresh application (and a device of its own): drop the engine's per-account objects
        EASSync.flgRestoring = false;
        SyncRunner.removeInstance(email);
        CommandWorker.removeWorker(email);
        SyncManager.removeInstance(email);
        com.galmeren.eas.account.SyncManager.getInstance().addAccount(context, email);
        SyncRunner.getInstanceForKey(context, email);
        SyncRunner.deviceId = "Push" + System.nanoTime(); // after the runner, which sets it from the phone
        PolicyHandler.saveAccount(a, context);
        AccountDatabase settings = new AccountDatabase(context);
        // the save screen's handler (code 3) then writes the password it holds into the account row
        settings.updateRecord("DB_EAS_ACCOUNT" + HashUtil.hashOf(email), new String[] { "PASSWORD" },
                new String[] { a.getPassword() });
        // the account's settings row as the setup screens store it: mail only, Direct Push on
        settings.insertRecord("DB_EAS_SETTINGS" + HashUtil.hashOf(email),
                new String[] { "COLLECTION", "DIRECT_PUSH", "PERIODIC_SYNC", "EMAIL_FILTERS", "SAVE_SENT_MESSAGES",
                        "MAIL_ALERT_VIBRATE", "MAIL_ALERT_TONE", "EMAIL_ALERT_FILTERS", "REMINDERS", "EMAIL" },
                new String[] { "EMAIL", "1", "0", "1", "1", "0", "", "", "1", email });
        settings.close();

        // FolderSync, then the first Inbox sync (what command 151 runs on the worker)
        Vector reply = new RetryingRequester().sendWithRetry(context, a, "FolderSync",
                WbxmlEncoder.encode(RequestBuilder.getInstance().buildFolderSync(context, email)));
        // Stops setup when the third element of the FolderSync reply is not "1", so later failures
        // are not blamed on push.
        assertEquals("1", reply.elementAt(2));
        FolderSyncStore.getInstance().processSyncResponse(context, reply, email);
        // The Inbox sync runs only after the FolderSync reply has been processed into the folder
        // store.
        SyncRunner.syncEmail(a, "Inbox", null, null);
        // the flags AccountSettings.saveAccount sets before it starts PingService
        SyncManager.syncEnabled.put(email, Boolean.TRUE);
        SyncManager.isPinging.put(email, Boolean.FALSE);
        HashUtil.map.put(email, Boolean.FALSE);
        return a;
    }

    @Test
    public void newMailEndsThePingAndIsSyncedIntoTheInbox() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String email = "user1@example.test";
        setUp(context, email, "secret1");

        // Direct Push as the alarm starts it: PingService CALL_PING for the account, short heartbeat
        PingService.pingInterval = 30;
        SyncManager push = SyncManager.getInstance(email);
        Intent ping = new Intent(context, PingService.class).setAction("CALL_PING").putExtra("EMAIL", email);
        // Creates the service with the CALL_PING intent and delivers a single start command with
        // start id 1.
        Robolectric.buildService(PingService.class, ping).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 15000;
        // Waits up to 15 s until either the pinging flag is set or a ping response is already
        // stored. The second check covers a Ping that ended before the loop saw the flag.
        while (!Boolean.TRUE.equals(SyncManager.isPinging.get(email)) && push.pingResponse == null
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue("the Ping is sent", Boolean.TRUE.equals(SyncManager.isPinging.get(email)) || push.pingResponse != null);

        // The `nanoTime` suffix makes the subject unique, so mail left by earlier runs cannot
        // match it.
        String subject = "push " + System.nanoTime();
        sendMail(subject);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean synced = false;
        Notification told = null;
        Vector reply = null;
        // The first re-ping is allowed no sooner than 5 s from now.
        long again = System.currentTimeMillis() + 5000;
        end = System.currentTimeMillis() + 60000;
        while ((!synced || told == null) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(200);
            // Keeps the last non-null response seen, so a later null does not lose it.
            reply = push.pingResponse != null ? push.pingResponse : reply;
            // the Inbox list as the mail screen loads it
            MailMessage[] rows = MailStore.loadMessages(context, EASSync.dateLabel, "tab_inbox", email, "-1");
            for (int i = 0; rows != null && i < rows.length; i++) {
                // Each Inbox row's `getStartTime` value is compared with the subject that was
                // sent.
                synced |= subject.equals(rows[i].getStartTime());
            }
            // and the new-mail notification (id 1) for it
            Notification n = shadowOf(notifications).getNotification(1);
            // Keeps a notification only when its EXTRA_TEXT equals this test's subject. Once
            // found, it is not replaced by a later null.
            told = n != null && subject.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))) ? n : told;
            // mail from parallel runs can end a Ping before ours arrives; the CALL_PING alarm then pings again
            if (!synced && !Boolean.TRUE.equals(SyncManager.isPinging.get(email)) && !SyncManager.syncingEmail
                    && System.currentTimeMillis() > again) {
                // Pushes the next re-ping 5 s later, so at most one restart happens per 5 s.
                again = System.currentTimeMillis() + 5000;
                Robolectric.buildService(PingService.class, ping).create().startCommand(0, 1);
            }
        }
        // The reply vector holds the tag "<Status>" followed by its value, so `indexOf` + 1 yields
        // the status, which must be "2". If the tag is missing, `indexOf` gives -1 and element 0
        // is read instead.
        assertTrue("ping reply " + reply, reply != null && "2".equals(reply.elementAt(reply.indexOf("<Status>") + 1)));
        assertTrue("the new mail is in the Inbox table", synced);
        assertTrue("no notification of the new mail", told != null);
        // The ticker text must name the sender that `sendMail` used.
        assertTrue(String.valueOf(told.tickerText), String.valueOf(told.tickerText).contains("user2@example.test"));
    }

    @Test
    public void aRefusedPingIsRetriedThenPutOffTwoMinutes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String email = "user2@example.test";
        setUp(context, email, "secret2");
        // the password is then changed on the server: the stored one is refused from now on
        StringCipher cipher = new StringCipher();
        cipher.initBackupKey();
        AccountDatabase db = new AccountDatabase(context);
        // Overwrites the stored password with a fresh, never-used value, so every request from
        // here on is refused.
        db.updateRecord("DB_EAS_ACCOUNT" + HashUtil.hashOf(email), new String[] { "PASSWORD" },
                new String[] { cipher.encrypt("changed" + System.nanoTime()) });
        db.close();

        PingService.retryCount = 0;
        long start = System.currentTimeMillis();
        Intent ping = new Intent(context, PingService.class).setAction("CALL_PING").putExtra("EMAIL", email);
        Robolectric.buildService(PingService.class, ping).create().startCommand(0, 1);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm later = null;
        // Rescans every scheduled alarm on each pass. The back-off alarm is the one whose saved
        // intent has no action and whose type equals the account's email.
        while (later == null && System.currentTimeMillis() < start + 30000) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            // the scheduler alarm (no CALL_PING action) of the account
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                Intent fired = shadowOf(alarm.operation).getSavedIntent();
                if (fired.getAction() == null && email.equals(fired.getType())) {
                    later = alarm;
                }
            }
        }
        assertTrue("no back-off alarm", later != null);
        // Two minutes is 120000 ms. The window of 115000 to 150000 ms after `start` allows for the
        // time the retries take before the alarm is set. For example, an alarm set 8 s in fires at
        // 128000 ms, which passes.
        assertTrue("back-off " + (later.triggerAtTime - start), later.triggerAtTime - start >= 115000
                && later.triggerAtTime - start <= 150000);
        assertEquals(0, PingService.retryCount);
        // After the back-off, the account is no longer marked as pinging.
        assertEquals(Boolean.FALSE, SyncManager.isPinging.get(email));
    }

    @Test
    public void aCommandTheWorkerDoesNotKnowDoesNotHoldUpTheInboxSyncAfterIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String email = "user1@example.test";
        Account a = setUp(context, email, "secret1");
        // A one-element array lets the anonymous handler write the result. It stays 0 until the
        // first reply arrives.
        final int[] replied = { 0 };
        Handler replies = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                replied[0] = m.what;
            }
        };
        // command 160, then an Inbox sync as SyncManager queues it (151)
        for (int code : new int[] { 160, 151 }) {
            // Both commands go to the same worker in order: 160, then 151. The loop stops at the
            // first reply, so the assertion needs that first reply to carry `what` 151.
            CommandWorker.getWorker(email).enqueue(command(context, a, code, replies));
        }
        long end = System.currentTimeMillis() + 30000;
        while (replied[0] == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals("the Inbox sync queued after command 160 replies", 151, replied[0]);
    }

    /** A command for the account's worker, as the screens and services queue it (folder Inbox). */
    static SyncCommand command(Context context, Account a, int code, Handler replies) {
        // Both context fields get the same application context. The folder is always Inbox.
        SyncCommand c = new SyncCommand();
        c.account = a;
        c.replyHandler = replies;
        c.appContext = context;
        c.context = context;
        c.command = code;
        c.folderId = "Inbox";
        return c;
    }

    @Test
    public void aSyncOfAnAccountRemovedWhileItWaitedDoesNotHoldUpTheInboxSyncAfterIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String email = "user1@example.test";
        Account a = setUp(context, email, "secret1");
        // A `Vector` collects every reply code, so the loop can look for a given code whatever
        // arrives before it.
        final Vector<Integer> replied = new Vector<Integer>();
        Handler replies = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                replied.add(m.what);
            }
        };
        // the account is removed while its sync of all collections (145, MenuGrid's Sync) waits; an
        // Inbox sync (151) is queued after it
        com.galmeren.eas.account.SyncManager.getInstance().removeAccount(context, email);
        // The account is already removed when the full sync is queued, and the Inbox sync is
        // queued behind it.
        CommandWorker.getWorker(email).enqueue(command(context, a, 145, replies));
        CommandWorker.getWorker(email).enqueue(command(context, a, 151, replies));
        long end = System.currentTimeMillis() + 30000;
        // The wait ends on a reply with code 151 or 153, whichever comes first.
        while (!replied.contains(151) && !replied.contains(153) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue("the Inbox sync queued after the failed sync replies: " + replied,
                replied.contains(151) || replied.contains(153));
    }

    @Test
    public void aCommandQueuedWhileTheWorkerRunsAnotherIsQueuedAtOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String email = "user1@example.test";
        Account a = setUp(context, email, "secret1");
        // `running` signals that the worker has reached the first command's reply. `release` lets
        // that reply go on.
        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final int[] replied = { 0 };
        // the first Inbox sync is held in its reply: the worker is still in that command
        Handler held = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message m, long at) {
                running.countDown();
                try {
                    release.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                return super.sendMessageAtTime(m, at);
            }

            @Override
            public void handleMessage(Message m) {
                replied[0]++;
            }
        };
        final CommandWorker worker = CommandWorker.getWorker(email);
        worker.enqueue(command(context, a, 151, held));
        assertTrue("the first sync runs", running.await(30, TimeUnit.SECONDS));
        // a screen queues another Inbox sync meanwhile
        final SyncCommand next = command(context, a, 151, held);
        // Enqueues from another thread and joins for at most 5 s. If `enqueue` waited for the
        // running command, the thread would still be alive and `queued` would be false.
        Thread screen = new Thread() {
            @Override
            public void run() {
                worker.enqueue(next);
            }
        };
        screen.start();
        screen.join(5000);
        boolean queued = !screen.isAlive();
        // The worker is released only after `queued` has been recorded, so a blocking `enqueue`
        // would have been observed.
        release.countDown();
        long end = System.currentTimeMillis() + 30000;
        // `replied` counts `handleMessage` calls. Both held syncs must reply within 30 s.
        while (replied[0] < 2 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue("enqueue waited for the running sync", queued);
        assertEquals("both syncs replied", 2, replied[0]);
    }
}
