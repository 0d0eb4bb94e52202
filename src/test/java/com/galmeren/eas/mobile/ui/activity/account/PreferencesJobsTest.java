/*
 * Exercises the settings screens under Robolectric. Each test stores an account through
 * MailJobsTest.account with this class's DEVICE id. It then opens a screen from SettingsExpList's
 * groups and children, or builds it directly, clicks its controls, and checks what lands in the
 * account's settings row, on the server, or in a result intent. setting() reads one column of that
 * row, started() waits for a queued activity while pumping the main looper, and idle() pumps the
 * looper with short sleeps for background work. Where one screen returns to another, the test
 * hands the result back with receiveResult.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.SelectionStore;
import com.galmeren.eas.mail.FolderSyncManager;
import com.galmeren.eas.mail.MailJobsTest;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.email.ComposeEmail;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings jobs: mail preferences (resync against the local server), alerts and filters, quick messages, time zone, help. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesJobsTest {

    /**
     * Computed once when the class loads, so every test here stores its account under the same
     * device id, and the id differs from one run to the next.
     */
    static final String DEVICE = "prefjobs" + System.nanoTime();

    /** An account as the account screen stores it (see MailJobsTest), with the settings row's defaults. */
    static Account account(Context context, String user, String password) throws Exception {
        // Delegates with the class's DEVICE and returns the stored Account, which the
        // out-of-office test passes to FolderSyncManager.
        return MailJobsTest.account(context, user, password, DEVICE);
    }

    /** A column of the account's settings row. */
    static String setting(Context context, String column) {
        AccountDatabase db = new AccountDatabase(context);
        try {
            // Reads the first row only, so the settings table must have a row; the finally block
            // closes db even when getColumnIndexOrThrow throws for an unknown column.
            Cursor c = db.queryTable("DB_EAS_SETTINGS" + HashUtil.keyHash());
            c.moveToFirst();
            String value = c.getString(c.getColumnIndexOrThrow(column));
            c.close();
            return value;
        } finally {
            db.close();
        }
    }

    static void idle(int tenths) throws Exception {
        // Each pass idles the main looper and then sleeps 100 ms, so idle(2) lets about 200 ms of
        // background work run.
        for (int i = 0; i < tenths; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    /** The next started activity of the given class, waiting up to 60 s for background work. */
    static Intent started(Activity from, Class<?> type) throws Exception {
        // Up to 600 passes of 100 ms, about 60 s. It sleeps only when the queue was empty, so
        // queued starts of other classes are drained and dropped at once, and the first start of
        // type is returned.
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            if (next == null) {
                Thread.sleep(100);
            }
        }
        // Fails the test instead of returning null, so callers can use the intent directly.
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Settings, e-mail group: the child row at position in the e-mail list opens its screen. */
    static Intent emailItem(SettingsExpList settings, int position, Class<?> type) throws Exception {
        // Builds a fresh row view for the child at position in group 4; clicking it runs that
        // row's click handling, and started() then waits for the screen of type.
        settings.getExpandableListAdapter().getChildView(4, position, false, null, settings.getExpandableListView())
                .performClick();
        return started(settings, type);
    }

    @Test
    public void outOfOfficeIsFetchedSetAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account a = account(context, "user2@example.test", "secret2");
        // the server holds empty replies, each one on
        FolderSyncManager.updateSettings(context, a, "", "", "0", new int[] { 1, 1, 1 }, "", "");
        // A nanoTime suffix makes the reply unique, so reading it back proves this run's save
        // reached the server.
        String reply = "Away " + System.nanoTime();
        try {
            // Settings, "Out of Office": the settings are fetched and the OOF screen opens
            SettingsExpList settings = Robolectric.buildActivity(SettingsExpList.class).setup().get();
            // Clicking group 6's view leads to OutOfOffice being queued.
            settings.getExpandableListAdapter().getGroupView(6, false, null, settings.getExpandableListView()).performClick();
            Intent oofIntent = started(settings, OutOfOffice.class);
            // By the time OutOfOffice is queued, SettingsExpList.syncItems must hold at least 18
            // fetched items; the list goes into the message so a failure shows it.
            assertTrue("settings " + SettingsExpList.syncItems, SettingsExpList.syncItems.size() >= 18);
            OutOfOffice oof = Robolectric.buildActivity(OutOfOffice.class, oofIntent).setup().get();
            // empty replies read as empty, which a save sends back unchanged
            assertEquals("settings " + SettingsExpList.syncItems, "", oof.internalMessage + oof.externalMessage);
            // Unchecked first if it is on, so the single click below always leaves the box checked
            // whatever the fetched state.
            if (oof.enabledCheckBox.isChecked()) {
                oof.enabledCheckBox.performClick();
            }
            // turn it on, write the reply, save
            oof.enabledCheckBox.performClick();
            // Opens OutOfOfficeSettings, where the internal and external replies are written.
            oof.findViewById(R.id.btnSettingsGeneral).performClick();
            Intent messagesIntent = started(oof, OutOfOfficeSettings.class);
            OutOfOfficeSettings messages = Robolectric.buildActivity(OutOfOfficeSettings.class, messagesIntent).setup().get();
            // The five labels across both screens must each be non-empty.
            for (TextView choice : new TextView[] { oof.enabledCheckBox, (TextView) oof.findViewById(R.id.RadioButtonNone),
                    (TextView) oof.findViewById(R.id.RadioButtonCustom), (TextView) messages.findViewById(R.id.chckofsetExterK),
                    (TextView) messages.findViewById(R.id.chckofsetExterUk) }) {
                assertTrue("each choice shows its word", choice.getText().length() > 0);
            }
            // The external reply starts empty, matching the empty replies put on the server above.
            assertEquals("", ((EditText) messages.findViewById(R.id.editTextExternal)).getText().toString());
            ((EditText) messages.findViewById(R.id.editTextInternal)).setText(reply);
            ((EditText) messages.findViewById(R.id.editTextExternal)).setText(reply + " ext");
            messages.findViewById(R.id.btnoffStSet).performClick();
            // The messages screen's result intent is handed to OutOfOffice by hand before OK is
            // pressed, since Robolectric does not deliver it.
            shadowOf(oof).receiveResult(messagesIntent, Activity.RESULT_OK, shadowOf(messages).getResultIntent());
            oof.findViewById(R.id.btnOofOk).performClick();
            AlertDialog done = null;
            // Polls up to 600 times with idle(1), about 60 s, for a dialog that is showing, the
            // answer to the save.
            for (int i = 0; i < 600 && done == null; i++) {
                idle(1);
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                if (latest != null && latest.isShowing()) {
                    done = latest;
                }
            }
            assertNotNull("no answer to the OOF set", done);
            assertEquals("Updated out of office settings successfully",
                    shadowOf(done).getMessage().toString());
            // a fresh fetch reads it back: on, internal reply on with the text
            Vector back = FolderSyncManager.fetchSettings(context, SettingsExpList.account);
            // Elements are compared as trimmed text, so surrounding whitespace in the fetched
            // values does not matter.
            assertEquals("state " + back, "1", back.elementAt(1).toString().trim());
            assertEquals("1", back.elementAt(3).toString().trim());
            assertEquals(reply, back.elementAt(5).toString().trim());
        } finally {
            // Runs even when an assertion fails, setting the server's replies back to empty with
            // an all-zero array, through the account the settings screen holds.
            FolderSyncManager.updateSettings(context, SettingsExpList.account, "", "", "0", new int[3], "", "");
        }
    }

    @Test
    public void syncWindowChangeIsStoredAndClearsTheMail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        account(context, "user1@example.test", "secret1");
        // A unique MAILID and subject mark a local mail that the resync must clear.
        String marker = "local" + System.nanoTime();
        MailDatabase2 mail = new MailDatabase2(context);
        mail.insert("DB_EAS_EMAIL" + HashUtil.keyHash(), new String[] { "MAILID", "sSUBJECT" }, new String[] { marker, marker });
        mail.close();
        SettingsExpList settings = Robolectric.buildActivity(SettingsExpList.class).setup().get();
        EmailPreferences preferences = Robolectric.buildActivity(EmailPreferences.class,
                emailItem(settings, 0, EmailPreferences.class)).setup().get();
        // Three days is the checked window for the settings row's defaults.
        assertTrue(((android.widget.RadioButton) preferences.findViewById(R.id.RadiobtnEmPrefthreeDays)).isChecked());
        for (int id : new int[] { R.id.RadiobtnEmPrefoneDay, R.id.RadiobtnEmPrefthreeDays, R.id.RadiobtnEmPrefWeek,
                R.id.RadiobtnEmPref2Weeks, R.id.RadiobtnEmPrefmonth, R.id.CheckBoxSentMails }) {
            assertTrue("each choice shows its word", ((TextView) preferences.findViewById(id)).getText().length() > 0);
        }
        // Month is chosen and the sent-mail box toggled; the checks below expect EMAIL_FILTERS 5
        // and SAVE_SENT_MESSAGES 0 from these two clicks.
        preferences.findViewById(R.id.RadiobtnEmPrefmonth).performClick();
        preferences.findViewById(R.id.CheckBoxSentMails).performClick();
        preferences.findViewById(R.id.btnEmPrefSet).performClick();
        // the window changed: the screen asks before it clears the mail and syncs again
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        // Confirming the dialog queues ProgressView, which is built from that intent to run the
        // clear and the resync.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robolectric.buildActivity(ProgressView.class, started(preferences, ProgressView.class)).setup();
        // the resync turns syncing off for the account while it runs and on again when done; it
        // stores both choices after clearing the mail (the Inbox sync may only widen the window)
        for (int i = 0; i < 1200 && !("0".equals(setting(context, "SAVE_SENT_MESSAGES"))
                && Boolean.TRUE.equals(com.galmeren.eas.sync.SyncManager.syncEnabled.get(HashUtil.key))); i++) {
            // Each idle(1) is one pass of the loop above: up to 1200 passes, about 120 s, ending
            // once SAVE_SENT_MESSAGES is 0 and syncEnabled holds TRUE for HashUtil.key.
            // Boolean.TRUE.equals counts a missing entry as off.
            idle(1);
        }
        assertEquals("0", setting(context, "SAVE_SENT_MESSAGES"));
        assertEquals("5", setting(context, "EMAIL_FILTERS"));
        mail = new MailDatabase2(context);
        // Zero rows with the marker's MAILID show that the resync cleared mail stored before it.
        Cursor c = mail.queryByMailId("DB_EAS_EMAIL" + HashUtil.keyHash(), "MAILID", marker);
        int left = c.getCount();
        c.close();
        mail.close();
        assertEquals(0, left);
    }

    /** The device's legacy contacts provider, which the filter screen's autocomplete reads: one e-mail. */
    public static class DeviceContacts extends android.content.ContentProvider {
        /**
         * Unique per class load, so the autocomplete's first item can only come from this
         * provider.
         */
        static final String EMAIL = "friend" + System.nanoTime() + "@example.test";
        public boolean onCreate() { return true; }
        /**
         * Returns the same single row whatever the query asks; MatrixCursor.addRow throws unless
         * the projection has exactly three columns, matching the three values here.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(columns);
            c.addRow(new Object[] { 1, 1, EMAIL });
            return c;
        }
        /**
         * The remaining provider methods do nothing: no type, no insert, no rows changed.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void mailAlertsAndSenderFilterAreStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        account(context, "user1@example.test", "secret1");
        SettingsExpList settings = Robolectric.buildActivity(SettingsExpList.class).setup().get();
        // Settings, "New mail alerts": a tone from the picker and vibrate
        settings.getExpandableListAdapter().getGroupView(3, false, null, settings.getExpandableListView()).performClick();
        // Group 3 was clicked just above, and the intent it queued is used to build NewMailAlerts.
        NewMailAlerts alerts = Robolectric.buildActivity(NewMailAlerts.class, started(settings, NewMailAlerts.class))
                .setup().get();
        // the three tone buttons say whose tone each picks
        assertEquals("Vibrate Calendar tone Mail tone Task tone", ((TextView) alerts.findViewById(R.id.ChckEmNmailVibrate)).getText()
                + " " + ((TextView) alerts.findViewById(R.id.btnAlertstonechooser)).getText() + " "
                + ((TextView) alerts.findViewById(R.id.btnAlertstonechooser1)).getText() + " "
                + ((TextView) alerts.findViewById(R.id.btnAlertstonechooser2)).getText());
        // The second tone button, labelled Mail tone, must start the system ringtone picker.
        alerts.findViewById(R.id.btnAlertstonechooser1).performClick();
        Intent picker = shadowOf(alerts).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // A unique URI is returned as the picked tone, so MAIL_ALERT_TONE can only hold this run's
        // choice.
        Uri tone = Uri.parse("content://media/internal/audio/media/" + System.nanoTime());
        shadowOf(alerts).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        CheckBox vibrate = (CheckBox) alerts.findViewById(R.id.ChckEmNmailVibrate);
        // Vibrate starts unchecked, so one click turns it on and the saved column reads 1.
        assertTrue(!vibrate.isChecked());
        vibrate.performClick();
        alerts.findViewById(R.id.btnEmMailAlertsSet).performClick();
        // Set must finish the screen, and both columns are read right after it.
        assertTrue(alerts.isFinishing());
        assertEquals("1", setting(context, "MAIL_ALERT_VIBRATE"));
        assertEquals(tone.toString(), setting(context, "MAIL_ALERT_TONE"));
        // Settings, e-mail, "Alert filters": the device's contacts are offered, a sender typed with
        // its name is stored as the address
        Robolectric.setupContentProvider(DeviceContacts.class, "contacts");
        // DeviceContacts was registered under the authority contacts just before EmailFilters is
        // built, so the screen's autocomplete reads it; nanoTime makes the sender address unique.
        String sender = "boss" + System.nanoTime() + "@example.test";
        EmailFilters filters = Robolectric.buildActivity(EmailFilters.class, emailItem(settings, 1, EmailFilters.class))
                .setup().get();
        assertEquals(DeviceContacts.EMAIL,
                ((android.widget.AutoCompleteTextView) filters.findViewById(R.id.txtEmFilterMid)).getAdapter().getItem(0));
        ((EditText) filters.findViewById(R.id.txtEmFilterMid)).setText("\"The Boss\" <" + sender + ">");
        // The sender is typed as a quoted name with the address in angle brackets, and
        // EMAIL_ALERT_FILTERS must hold the bare address only.
        filters.findViewById(R.id.btnEmfilterSet).performClick();
        assertTrue(filters.isFinishing());
        assertEquals(sender, setting(context, "EMAIL_ALERT_FILTERS"));
    }

    @Test
    public void quickMessageIsAddedAndListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        account(context, "user1@example.test", "secret1");
        // Unique text, so a match in the list can only be the message added here.
        String text = "On my way " + System.nanoTime();
        QuickMessagesView list = Robolectric.buildActivity(QuickMessagesView.class).setup().get();
        list.findViewById(R.id.btnadd).performClick();
        // The add button's start intent is used to build the edit screen.
        Intent add = shadowOf(list).getNextStartedActivity();
        AddEditQuickMessages edit = Robolectric.buildActivity(AddEditQuickMessages.class, add).setup().get();
        ((EditText) edit.findViewById(R.id.editTxtQuickMsg)).setText(text);
        edit.findViewById(R.id.btnQuikMsgOK).performClick();
        assertTrue(edit.isFinishing());
        // RESULT_OK with no data is handed back to the list by hand before its rows are read.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        ListView rows = (ListView) list.findViewById(R.id.listQuickMessages);
        boolean listed = false;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each adapter item is a row layout whose first child shows the message text; |= keeps
            // listed true once any row matches.
            android.widget.LinearLayout row = (android.widget.LinearLayout) rows.getAdapter().getItem(i);
            listed |= text.equals(((TextView) row.getChildAt(0)).getText().toString());
        }
        assertTrue(text + " not listed", listed);

        // compose: the menu's quick messages pick one into the focused body
        ComposeEmail compose = Robolectric.buildActivity(ComposeEmail.class).setup().get();
        EditText body = (EditText) compose.findViewById(R.id.txtComposeMail);
        body.setText("Hi. ");
        body.requestFocus();
        // The cursor sits at 4, the end of "Hi. ", so the picked message is inserted after it,
        // giving "Hi. " followed by the text.
        body.setSelection(4);
        shadowOf(compose).clickMenuItem(R.id.menuQuickMessages);
        Intent pick = shadowOf(compose).getNextStartedActivity();
        assertNotNull("the menu opens the quick messages", pick);
        QuickMessagesView picker = Robolectric.buildActivity(QuickMessagesView.class, pick).setup().get();
        rows = (ListView) picker.findViewById(R.id.listQuickMessages);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (text.equals(((TextView) ((android.widget.LinearLayout) rows.getAdapter().getItem(i)).getChildAt(0)).getText().toString())) {
                // Clicks the row holding the text; the picker then finishes with a result, which
                // compose receives below.
                shadowOf(rows).performItemClick(i);
            }
        }
        assertTrue(picker.isFinishing());
        // Passes the picker's code and intent to compose, which must insert the message into the
        // focused body.
        shadowOf(compose).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Hi. " + text, body.getText().toString());
    }

    @Test
    public void enterOnTheFullResyncScreenKeepsTheScreenAndItsChoice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        account(context, "user1@example.test", "secret1");
        // a touch screen phone: the screen opens in touch mode, with no row selected
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Touch mode was turned on just above, so FullSync opens with no row selected.
        SettingsExpList settings = Robolectric.buildActivity(SettingsExpList.class).setup().get();
        // Clicking group 5's view leads to FullSync being queued.
        settings.getExpandableListAdapter().getGroupView(5, false, null, settings.getExpandableListView()).performClick();
        FullSync screen = Robolectric.buildActivity(FullSync.class, started(settings, FullSync.class)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listViewFullSync);
        // The checked positions are compared as text before and after the keys, so any change in
        // the selection shows up.
        String before = String.valueOf(list.getCheckedItemPositions());
        // ENTER and DPAD_CENTER are each sent as a key down followed by a key up.
        for (int key : new int[] { android.view.KeyEvent.KEYCODE_ENTER, android.view.KeyEvent.KEYCODE_DPAD_CENTER }) {
            screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, key));
            screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, key));
        }
        // Neither key may close the screen or change its checked rows.
        assertTrue(!screen.isFinishing());
        assertEquals(before, String.valueOf(list.getCheckedItemPositions()));
    }

    @Test
    public void syncDurationShowsTheTimesItIsGivenAndReturnsTheChosenOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        account(context, "user1@example.test", "secret1");
        // the extras as AutoSyncSettings packs a schedule: start and end hour
        Intent times = new Intent(context, SyncDuration.class).putExtra("STIME", 9).putExtra("ETIME", 19);
        // The intent carries STIME 9 and ETIME 19, the hours both pickers must show.
        SyncDuration duration = Robolectric.buildActivity(SyncDuration.class, times).setup().get();
        assertEquals(9, ((android.widget.TimePicker) duration.findViewById(R.id.szDuSTimepick)).getCurrentHour().intValue());
        assertEquals(19, ((android.widget.TimePicker) duration.findViewById(R.id.szDuETimepick)).getCurrentHour().intValue());
        ((android.widget.TimePicker) duration.findViewById(R.id.szDuSTimepick)).setCurrentHour(7);
        // Only the start hour is changed, to 7, so Set must return STIME 7 and keep ETIME 19.
        duration.findViewById(R.id.btnSzDusSet).performClick();
        Intent chosen = shadowOf(duration).getResultIntent();
        // A missing result gives -1 here, so the failure is a plain assertion and not a
        // NullPointerException.
        assertEquals("the chosen hours go back to the caller", 7, chosen == null ? -1 : chosen.getIntExtra("STIME", -1));
        assertEquals(19, chosen.getIntExtra("ETIME", -1));
    }

    @Test
    public void timeZoneChoiceIsStoredAndHelpOffersTheLicence() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        account(context, "user1@example.test", "secret1");
        SettingsExpList settings = Robolectric.buildActivity(SettingsExpList.class).setup().get();
        // Clicking group 7's view leads to RTimeZone being queued.
        settings.getExpandableListAdapter().getGroupView(7, false, null, settings.getExpandableListView()).performClick();
        RTimeZone zones = Robolectric.buildActivity(RTimeZone.class, started(settings, RTimeZone.class)).setup().get();
        ListView list = (ListView) zones.findViewById(R.id.listTimeZones);
        int device = com.galmeren.eas.calendar.TimeZoneHelper.getInstance(context).getTimeZoneIndex();
        // Picks the index after the device's zone, wrapping around: with 10 zones and the device
        // at 9 it picks 0, so other differs from device whenever the list has more than one zone.
        int other = (device + 1) % list.getAdapter().getCount();
        shadowOf(list).performItemClick(other);
        // About 200 ms for the choice to be stored.
        idle(2);
        SelectionStore store = new SelectionStore(context);
        // The clicked index must be what SelectionStore holds under DB_TIMEZONE.
        int stored = store.getSelectedId("DB_TIMEZONE");
        store.close();
        assertEquals(other, stored);
        // a zone other than the device's is taken with a warning
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing a zone other than the device's leaves a warning dialog showing.
        assertNotNull(warning);
        assertTrue(warning.isShowing());
        // Help: the licence controls while the trial runs
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        // Help is built directly, and its buy-licence control must be visible.
        assertEquals(android.view.View.VISIBLE, help.findViewById(R.id.buyLicense).getVisibility());
    }
}
