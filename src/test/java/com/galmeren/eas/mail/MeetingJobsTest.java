/*
 * Drives meeting invitations end to end under Robolectric against the local server. An SMTP
 * message carrying an iCalendar REQUEST is sent, synced into the Inbox and opened in ReadMail,
 * then answered through its buttons or from the calendar event view. invitation builds and sends
 * the message and returns the opened screen. calendarRow polls the local calendar table until the
 * meeting appears, or, when asked, until a copy carrying a server id appears. Each test first runs
 * one calendar sync so later syncs have a sync key, and adds System.nanoTime to its subject so
 * rows left by earlier runs are not matched.
 */
package com.galmeren.eas.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.view.View;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarDayEventView;
import com.galmeren.eas.mobile.ui.activity.email.MailStore;
import com.galmeren.eas.mobile.ui.activity.email.ReadMail;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;

import java.util.Properties;
import java.util.UUID;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Answering a meeting invitation from the Inbox against the local server (server/eas-server). */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {

    @Test
    public void anAcceptedInvitationLandsInTheCalendar() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account a = MailJobsTest.account(context, "user1@example.test", "secret1");
        // the first calendar sync (MenuGrid's start), so the calendar has its sync key
        SyncRunner.syncCalendar(a, null);
        // nanoTime keeps the subject unique across runs against the same server, so find and
        // calendarRow match only this test's message and meeting.
        String subject = "Meeting " + System.nanoTime();

        // A 2036 start puts the meeting in the future, which is the case answered without a
        // confirmation dialog below.
        ReadMail screen = invitation(context, a, subject, "20361220T100000Z");
        // The stored copy is taken from the loaded inbox messages at the index MailJobsTest.find
        // returns for this subject.
        MailMessage stored = MailStore.loadMessages(context, EASSync.dateLabel, "tab_inbox", a.getAccountId(), "-1")[
                MailJobsTest.find(context, a, subject)];
        // The text/calendar REQUEST sent by invitation must reach the client with the
        // meeting-request message class.
        assertEquals("IPM.Schedule.Meeting.Request", stored.getMessageClass());
        assertEquals(subject, ((TextView) screen.findViewById(R.id.readMailSubject)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.readMailFrom)).getText().toString().contains("user2@example.test"));
        // The meeting area must be shown for this message before its Accept button is clicked.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.readMailMeeting).getVisibility());

        screen.findViewById(R.id.readMailAccept).performClick();
        // Runs the work the click posted on the main looper, so any dialog or started activity is
        // recorded before the checks.
        ShadowLooper.idleMainLooper();
        // a meeting still to come is answered without asking
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // Robolectric only records started activities, so the ProgressView intent is taken from
        // the shadow and built with setup to run its lifecycle.
        Intent progress = shadowOf(screen).getNextStartedActivity();
        Robolectric.buildActivity(ProgressView.class, progress).setup();

        String[] row = calendarRow(context, subject, false);
        // STARTTIME must equal the DTSTART given to invitation; a null row after polling fails the
        // assert with the subject in the message.
        assertEquals(subject + " not in the calendar", "20361220T100000Z", row == null ? null : row[1]);
    }

    /** SERVERID and STARTTIME of the calendar row titled subject (one the server holds when synced), once there is one. */
    static String[] calendarRow(Context context, String subject, boolean synced) throws Exception {
        String[] row = null;
        // Up to 300 rounds of 100 ms, about 30 seconds, ending as soon as a row is found; null is
        // returned if none appeared.
        for (int i = 0; i < 300 && row == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            // A fresh store is opened and closed in each round, so every round reads the table as
            // it is at that moment.
            CalendarStore store = new CalendarStore(context);
            Cursor c = null;
            try {
                c = store.queryByColumnValue("DB_EAS_CALENDAR_MAIN" + HashUtil.keyHash(), "TITLE", subject);
            } catch (SQLiteException e) {
                // a sync that the server sent back to sync key 0 is making the calendar tables again
            }
            // With several rows for the title, the last one that qualifies wins; with synced true,
            // rows with an empty SERVERID are passed over.
            while (c != null && c.moveToNext()) {
                if (!synced || c.getString(c.getColumnIndexOrThrow("SERVERID")).length() > 0) {
                    row = new String[] { c.getString(c.getColumnIndexOrThrow("SERVERID")),
                            c.getString(c.getColumnIndexOrThrow("STARTTIME")) };
                }
            }
            // c stays null when the query threw, so it is closed only when one was returned.
            if (c != null) {
                c.close();
            }
            store.close();
        }
        return row;
    }

    /**
     * Accepts a meeting, syncs so the server's copy arrives, opens that event by its server id,
     * deletes it through the menu and confirms; the organiser's mailbox must then hold a message
     * whose subject begins with Declined:.
     */
    @Test
    public void anAcceptedMeetingDeletedFromItsEventViewIsDeclinedToTheOrganiser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account a = MailJobsTest.account(context, "user1@example.test", "secret1");
        SyncRunner.syncCalendar(a, null);
        String subject = "Drop " + System.nanoTime();
        ReadMail screen = invitation(context, a, subject, "20361221T100000Z");
        screen.findViewById(R.id.readMailAccept).performClick();
        ShadowLooper.idleMainLooper();
        Robolectric.buildActivity(ProgressView.class, shadowOf(screen).getNextStartedActivity()).setup();
        // Waits only until the accepted meeting is in the local calendar before the next sync; the
        // returned row is not used.
        calendarRow(context, subject, false);
        // the server's copy of the accepted meeting, as the next calendar sync brings it
        SyncRunner.syncCalendar(a, null);
        Intent open = new Intent(context, CalendarDayEventView.class);
        // Polls with synced true so the event is opened by the server's id, not by a row that has
        // none.
        open.putExtra("SELECTED_SERVERID", calendarRow(context, subject, true)[0]);
        open.putExtra("SELECTED_DATE", "20361221");
        open.putExtra("EMAIL", "user1@example.test");
        CalendarDayEventView event = Robolectric.buildActivity(CalendarDayEventView.class, open).setup().get();
        // Menu item 2 is the one that brings up the decline confirmation asserted next.
        shadowOf(event).clickMenuItem(2);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.decline_event_confirm), shadowOf(asked).getMessage().toString());
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The predicate passes once any message with the Declined subject is found in the
        // organiser's mailbox.
        assertTrue("the organiser was not told of the decline", MailJobsTest.onServer("user2@example.test", "secret2",
                "Declined: " + subject, found -> found.length > 0));
    }

    /** user2's invitation to a meeting at start (iCalendar UTC), synced into user1's Inbox and opened. */
    static ReadMail invitation(Context context, Account a, String subject, String start) throws Exception {
        // CRLF line ends and METHOD:REQUEST, with user2 as ORGANIZER and user1 as an attendee
        // asked to RSVP; a random UID makes each meeting new to the server, and only DTSTART and
        // SUMMARY vary.
        String ics = "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nMETHOD:REQUEST\r\nBEGIN:VEVENT\r\nUID:"
                + UUID.randomUUID() + "\r\nDTSTAMP:20201201T120000Z\r\nDTSTART:" + start + "\r\nSUMMARY:" + subject
                + "\r\nORGANIZER:mailto:user2@example.test\r\nATTENDEE;RSVP=TRUE:mailto:user1@example.test\r\n"
                + "END:VEVENT\r\nEND:VCALENDAR\r\n";
        MimeMessage invite = new MimeMessage(Session.getInstance(new Properties()));
        invite.setFrom("user2@example.test");
        invite.setRecipients(MimeMessage.RecipientType.TO, "user1@example.test");
        invite.setSubject(subject);
        // The calendar is the whole body, and method=REQUEST appears in the content type as well
        // as inside the data.
        invite.setDataHandler(new DataHandler(new ByteArrayDataSource(ics, "text/calendar; charset=utf-8; method=REQUEST")));
        // saveChanges fills in the derived MIME headers before the message is sent.
        invite.saveChanges();
        Transport transport = Session.getInstance(new Properties()).getTransport("smtp");
        // Plain SMTP to the local server on port 2525, with null user and password.
        transport.connect("127.0.0.1", 2525, null, null);
        transport.sendMessage(invite, invite.getAllRecipients());
        transport.close();
        return MailJobsTest.open(MailJobsTest.synced(context, a, subject));
    }

    /**
     * A 2020 start puts the meeting in the past; declining must ask first, send a Declined reply
     * to the organiser, add no calendar row, and leave the server's copy with busy status 0.
     */
    @Test
    public void aPastInvitationAsksBeforeItIsDeclinedAndTheOrganiserGetsDeclined() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account a = MailJobsTest.account(context, "user1@example.test", "secret1");
        SyncRunner.syncCalendar(a, null);
        String subject = "Decline " + System.nanoTime();
        ReadMail screen = invitation(context, a, subject, "20201220T100000Z");

        screen.findViewById(R.id.readMailDecline).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("Decline on a past meeting did not ask", asked != null && asked.isShowing());
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robolectric.buildActivity(ProgressView.class, shadowOf(screen).getNextStartedActivity()).setup();

        // A one-element array lets the lambda hand back the subject it saw; when several messages
        // match, the last one's subject is kept.
        String[] answer = {null};
        MailJobsTest.onServer("user2@example.test", "secret2", subject, found -> {
            for (Message m : found) {
                answer[0] = m.getSubject();
            }
            return answer[0] != null;
        });
        assertEquals("Declined: " + subject, answer[0]);
        // a declined meeting is not added to the calendar
        CalendarStore calendar = new CalendarStore(context);
        // Queried right after the reply and before any sync, so a row here could only come from
        // the decline itself.
        Cursor c = calendar.queryByColumnValue("DB_EAS_CALENDAR_MAIN" + HashUtil.keyHash(), "TITLE", subject);
        assertEquals(0, c.getCount());
        c.close();
        calendar.close();
        // the server's copy, as the next calendar sync brings it, shows the time free, not tentative
        SyncRunner.syncCalendar(a, null);
        calendar = new CalendarStore(context);
        c = calendar.queryByColumnValue("DB_EAS_CALENDAR_MAIN" + HashUtil.keyHash(), "TITLE", subject);
        String busy = null;
        // Only rows with a server id are read, so BUSY_STATUS comes from the server's copy; busy
        // stays null if none arrived, and the assert then fails.
        while (c.moveToNext()) {
            if (c.getString(c.getColumnIndexOrThrow("SERVERID")).length() > 0) {
                busy = c.getString(c.getColumnIndexOrThrow("BUSY_STATUS"));
            }
        }
        c.close();
        calendar.close();
        assertEquals("0", busy);
    }
}
