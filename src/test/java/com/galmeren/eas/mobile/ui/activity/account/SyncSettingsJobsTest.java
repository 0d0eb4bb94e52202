package com.galmeren.eas.mobile.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.mail.MailJobsTest;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.service.Schedulereceiver;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.mobile.ui.activity.AlertStatus;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.MenuGrid;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.email.MailStore;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The sync settings jobs through their screens: what to sync, schedule, sync on/off, sync now. */
@RunWith(RobolectricTestRunner.class)
public class SyncSettingsJobsTest {

	/** An account as the account screen stores it (see MailJobsTest), with its own DeviceId. */
	static Account account(Context context, String user, String password, String device) throws Exception {
		// Storing the account is left to MailJobsTest.account. Each test builds the device string
		// from System.nanoTime(), so every run gets its own DeviceId.
		Account a = MailJobsTest.account(context, user, password, device);
		AccountDatabase db = new AccountDatabase(context);
		// the default schedules the account screen stores (AccountSettings.saveSyncSchedules)
		String[] columns = { "SYNC_TYPE", "START_TIME", "END_TIME", "SYNC_DAYS", "FREQUENCY", "ISACTIVE", "DAY_SELECTION" };
		// The DirectPush default covers hours 0 to 23 and is active. SYNC_DAYS 127 sets bits 0
		// through 6, so every day of the week is on, going by the bit order noted in
		// turningDirectPushOffCancelsTheSchedulerAlarm.
		db.insertRecord("DB_EAS_PERIODIC_SYNC" + HashUtil.keyHash(), columns, new String[] { "DirectPush", "0", "23", "127",
				"-1", "1", "Every" });
		// The ScheduleSync default has FREQUENCY 60 and starts inactive (ISACTIVE 0). The custom
		// schedule test expects saving to change this row to FREQUENCY 30 and ISACTIVE 1, while
		// SYNC_DAYS and DAY_SELECTION keep these values.
		db.insertRecord("DB_EAS_PERIODIC_SYNC" + HashUtil.keyHash(), columns, new String[] { "ScheduleSync", "23", "0",
				"127", "60", "0", "Every" });
		db.close();
		// Calls SyncRunner.getInstanceForKey for the user key before any screen is opened; the
		// returned instance is not kept.
		SyncRunner.getInstanceForKey(context, user);
		return a;
	}

	/**
	 * Returns the column from the first row only. For DB_EAS_PERIODIC_SYNC, which holds two rows,
	 * that is whichever row comes first as stored; the last check in
	 * choicesTheScreensRefuseSaveNothing relies on this. An empty table fails the test rather than
	 * returning null.
	 */
	static String setting(Context context, String table, String column) {
		AccountDatabase db = new AccountDatabase(context);
		try {
			Cursor c = db.queryTable(table + HashUtil.keyHash());
			assertTrue(table + " is empty", c.moveToFirst());
			String value = c.getString(c.getColumnIndexOrThrow(column));
			c.close();
			return value;
		} finally {
			// Runs in finally, so the database is closed even when the emptiness assertion throws.
			db.close();
		}
	}

	/** The account's pending scheduler alarm (to Schedulereceiver, without CALL_PING), or null. */
	static ShadowAlarmManager.ScheduledAlarm schedulerAlarm(Context context, String key) {
		// Walks every alarm the shadow AlarmManager holds. It returns the first one whose saved
		// intent targets Schedulereceiver, carries the account key as its MIME type, and has no
		// action. Alarms with an action set are skipped, which keeps ping alarms out.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent i = shadowOf(alarm.operation).getSavedIntent();
			if (Schedulereceiver.class.getName().equals(i.getComponent().getClassName()) && key.equals(i.getType())
					&& i.getAction() == null) {
				return alarm;
			}
		}
		return null;
	}

	/** Opens the settings list and taps the child of the sync group with this position. */
	static SettingsExpList tapSyncItem(int child) {
		// setup() runs create, start and resume. Group 2 is expanded because it is the sync group.
		// getChildView with a null convertView inflates a fresh row, and clicking that row runs
		// the same handler a tap would.
		SettingsExpList settings = Robolectric.buildActivity(SettingsExpList.class).setup().get();
		ExpandableListView list = settings.getExpandableListView();
		list.expandGroup(2);
		list.getExpandableListAdapter().getChildView(2, child, false, null, list).performClick();
		// Idles the looper so the dialog or activity start posted by the click exists before the
		// caller looks for it.
		ShadowLooper.idleMainLooper();
		return settings;
	}

	/** Taps the rows of a collections dialog (0 all, 1 email .. 4 tasks) until they show the choice. */
	static void choose(ListView list, boolean... rows) {
		// Clicks only the rows whose checked state differs from the wanted one, idling after each
		// click so its reaction settles before the next row is read.
		for (int i = 0; i < rows.length; i++) {
			if (list.isItemChecked(i) != rows[i]) {
				shadowOf(list).performItemClick(i);
				ShadowLooper.idleMainLooper();
			}
		}
		// Checks the whole list again after all the clicks. A click that also changes other rows,
		// such as one on the "all" row, would then show up as a failed row.
		for (int i = 0; i < rows.length; i++) {
			assertEquals("row " + i, rows[i], list.isItemChecked(i));
		}
	}

	@Test
	public void whatToSyncSavesTheChosenCollections() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		account(context, "user1@example.test", "secret1", "syncset" + System.nanoTime());

		// Child 0 of the sync group opens the What to sync dialog.
		tapSyncItem(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("What to sync", String.valueOf(shadowOf(dialog).getTitle()));
		// In the dialog, rows 1 and 3 are Email and Calendar; row 0 is "all".
		choose(dialog.getListView(), false, true, false, true, false); // Email and Calendar
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// Collections are stored as upper-case names joined by commas, in row order.
		assertEquals("EMAIL,CALENDAR", setting(context, "DB_EAS_SETTINGS", "COLLECTION"));
		// Besides the saved setting, the static PingService.collection must hold the same string.
		assertEquals("the push service follows the choice", "EMAIL,CALENDAR", PingService.collection);
	}

	@Test
	public void aSavedPeriodicWindowArmsTheSchedulerAlarm() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String key = "user1@example.test";
		account(context, key, "secret1", "syncset" + System.nanoTime());
		// a window that starts two hours from now, so the alarm waits for its start
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// The modulo wraps around midnight. For example, at 23h the start is 1 and the end is 3,
		// so the alarm falls tomorrow and still lies in the future.
		int start = (hour + 2) % 24;
		int end = (hour + 4) % 24;

		// Child 2 of the sync group starts ScheduledList. Robolectric does not launch started
		// activities on its own, so each screen is built here from the intent that was captured.
		SettingsExpList settings = tapSyncItem(2);
		Intent toList = shadowOf(settings).getNextStartedActivity();
		assertEquals(ScheduledList.class.getName(), toList.getComponent().getClassName());
		ScheduledList list = Robolectric.buildActivity(ScheduledList.class, toList).setup().get();
		ListView options = (ListView) list.findViewById(R.id.listViewScheduledList);
		shadowOf(options).performItemClick(0); // Custom
		Intent toCustom = shadowOf(list).getNextStartedActivity();
		assertEquals(Customschedule.class.getName(), toCustom.getComponent().getClassName());
		Customschedule custom = Robolectric.buildActivity(Customschedule.class, toCustom).setup().get();

		CheckBox push = (CheckBox) custom.findViewById(R.id.Directpushcheck);
		CheckBox periodic = (CheckBox) custom.findViewById(R.id.Periodiccheck);
		assertEquals("Direct Push, Periodic sync", push.getText() + ", " + periodic.getText());
		for (int id : new int[] { R.id.TextView01, R.id.dpstimeHeading, R.id.dpEndtimeheading, R.id.shstimeheading,
				R.id.shendtimeheading, R.id.frequencyheading }) {
			assertTrue("each heading shows its word", ((TextView) custom.findViewById(id)).getText().length() > 0);
		}
		// The checkboxes are forced to push off and periodic on, whatever state the screen opened
		// with.
		if (push.isChecked()) {
			push.performClick();
		}
		if (!periodic.isChecked()) {
			periodic.performClick();
		}
		TextView startField = (TextView) custom.findViewById(R.id.tvperiodicStarttime);
		TextView endField = (TextView) custom.findViewById(R.id.tvperiodicEndtime);
		// The tag holds the hour as a string, while the text holds a display label. Clicking the
		// increment button steps the tag until it equals the wanted hour.
		while (!String.valueOf(start).equals(startField.getTag())) {
			custom.findViewById(R.id.btnIncPeriodicStarttime).performClick();
		}
		while (!String.valueOf(end).equals(endField.getTag())) {
			custom.findViewById(R.id.btnIncshEndtime).performClick();
		}
		// Frequency tag "1" is shown as "30 Min" and stored as FREQUENCY 30, so the tag is a step
		// index, not a count of minutes.
		while (!"1".equals(custom.findViewById(R.id.tvfrequency).getTag())) {
			custom.findViewById(R.id.btnIncfrequency).performClick();
		}
		assertEquals("30 Min", ((TextView) custom.findViewById(R.id.tvfrequency)).getText().toString());
		// The shown labels are kept so the schedule list text can be compared in the screen's own
		// time format.
		String startLabel = startField.getText().toString();
		String endLabel = endField.getText().toString();
		// Menu item 10 saves the schedule; the screen then finishes and starts ScheduledList
		// again.
		shadowOf(custom).clickMenuItem(10);
		ShadowLooper.idleMainLooper();
		assertTrue(custom.isFinishing());
		// the schedule list comes back showing the saved window
		Intent back = shadowOf(custom).getNextStartedActivity();
		assertEquals(ScheduledList.class.getName(), back.getComponent().getClassName());
		ScheduledList shown = Robolectric.buildActivity(ScheduledList.class, back).setup().get();
		String text = ((TextView) shown.findViewById(R.id.txtScheduledList)).getText().toString();
		assertTrue(text, text.contains("Periodic Sync Every day " + startLabel + "-" + endLabel + " 30 Min"));

		assertEquals("0", setting(context, "DB_EAS_SETTINGS", "DIRECT_PUSH"));
		assertEquals("1", setting(context, "DB_EAS_SETTINGS", "PERIODIC_SYNC"));
		AccountDatabase db = new AccountDatabase(context);
		Cursor row = db.queryTable("DB_EAS_PERIODIC_SYNC" + HashUtil.keyHash());
		boolean found = false;
		// Scans every row for the ScheduleSync one. Start, end and frequency must match what was
		// chosen; days and selection keep the defaults from account(); ISACTIVE must have gone
		// from 0 to 1.
		while (row.moveToNext()) {
			if ("ScheduleSync".equals(row.getString(row.getColumnIndexOrThrow("SYNC_TYPE")))) {
				found = true;
				assertEquals(start, row.getInt(row.getColumnIndexOrThrow("START_TIME")));
				assertEquals(end, row.getInt(row.getColumnIndexOrThrow("END_TIME")));
				assertEquals(30, row.getInt(row.getColumnIndexOrThrow("FREQUENCY")));
				assertEquals(127, row.getInt(row.getColumnIndexOrThrow("SYNC_DAYS")));
				assertEquals("Every", row.getString(row.getColumnIndexOrThrow("DAY_SELECTION")));
				assertEquals(1, row.getInt(row.getColumnIndexOrThrow("ISACTIVE")));
			}
		}
		row.close();
		db.close();
		assertTrue("no ScheduleSync row", found);

		// The alarm must fire on the hour the window starts. For example, at 14:35 the start is
		// 16, so the alarm triggers at 16:00 today.
		ShadowAlarmManager.ScheduledAlarm alarm = schedulerAlarm(context, key);
		assertNotNull("no scheduler alarm armed", alarm);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(start, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

		// when it goes off the receiver hands the account's schedule to the ping service
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		// Hands the alarm's saved intent straight to a new receiver instead of advancing a clock.
		new Schedulereceiver().onReceive(context, fired);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Drains the started services, skipping any started earlier in the test, until one with
		// the SCHEDULER action turns up.
		while (service != null && !"SCHEDULER".equals(service.getAction())) {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertNotNull("the receiver started no SCHEDULER run", service);
		assertEquals(PingService.class.getName(), service.getComponent().getClassName());
		// The EMAIL extra carries the account key, the same string used as the alarm intent's
		// type.
		assertEquals(key, service.getStringExtra("EMAIL"));
	}

	@Test
	public void choicesTheScreensRefuseSaveNothing() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		account(context, "user1@example.test", "secret1", "syncset" + System.nanoTime());

		// what to sync with nothing chosen: a warning whose OK asks again
		SettingsExpList settings = tapSyncItem(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With every row cleared, OK must refuse to save.
		choose(dialog.getListView(), false, false, false, false, false);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please select at least one item to sync.", String.valueOf(shadowOf(warning).getMessage()));
		// The warning's neutral button reopens the same collections dialog; the identity check on
		// the next line tells it apart from a new dialog.
		warning.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dialog && dialog.isShowing());
		// The collections stored with the account stay as they were.
		assertEquals("EMAIL,CONTACT,CALENDAR,TASKS", setting(context, "DB_EAS_SETTINGS", "COLLECTION"));

		// a custom schedule with neither kind on, then with the two windows overlapping
		Customschedule custom = Robolectric.buildActivity(Customschedule.class).setup().get();
		CheckBox push = (CheckBox) custom.findViewById(R.id.Directpushcheck);
		CheckBox periodic = (CheckBox) custom.findViewById(R.id.Periodiccheck);
		if (push.isChecked()) {
			push.performClick();
		}
		shadowOf(custom).clickMenuItem(10);
		ShadowLooper.idleMainLooper();
		assertEquals("Please select at least one option.",
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// Turns both kinds on, so the next save fails on overlap rather than on an empty choice.
		push.performClick();
		periodic.performClick();
		TextView startField = (TextView) custom.findViewById(R.id.tvperiodicStarttime);
		while (!"10".equals(startField.getTag())) { // periodic 10 AM - 7 AM over push 7 AM - 7 PM
			custom.findViewById(R.id.btnIncPeriodicStarttime).performClick();
		}
		shadowOf(custom).clickMenuItem(10);
		ShadowLooper.idleMainLooper();
		assertEquals("Two of the schedules overlap. Please change the days or times.",
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// A refused save leaves the screen open; the checks after it read the stored settings,
		// which must still be the defaults from account().
		assertFalse(custom.isFinishing());
		assertEquals("1", setting(context, "DB_EAS_SETTINGS", "DIRECT_PUSH"));
		assertEquals("0", setting(context, "DB_EAS_SETTINGS", "PERIODIC_SYNC"));
		assertEquals("0", setting(context, "DB_EAS_PERIODIC_SYNC", "START_TIME")); // the DirectPush row as stored
	}

	@Test
	public void turningDirectPushOffCancelsTheSchedulerAlarm() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String key = "user1@example.test";
		account(context, key, "secret1", "syncset" + System.nanoTime());
		// a push window for tomorrow only: the scheduler arms its alarm for tomorrow's start
		int tomorrow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7; // mask bit 0 is Sunday
		AccountDatabase db = new AccountDatabase(context);
		// Rewrites the DirectPush row as 7 to 19 on the single day bit, with DAY_SELECTION
		// "Custom".
		db.replaceRecords("DB_EAS_PERIODIC_SYNC" + HashUtil.keyHash(), "SYNC_TYPE", "DirectPush", new String[] {
				"START_TIME", "END_TIME", "SYNC_DAYS", "DAY_SELECTION" }, new String[] { "7", "19",
				String.valueOf(1 << tomorrow), "Custom" });
		db.close();
		// Running the scheduler directly arms the alarm that turning push off must cancel.
		SyncScheduler.getInstance(RuntimeEnvironment.getApplication(), key).runScheduledSync(key);
		assertNotNull("no scheduler alarm armed", schedulerAlarm(context, key));

		AlertStatus status = Robolectric.buildActivity(AlertStatus.class).setup().get();
		CompoundButton push = (CompoundButton) status.findViewById(R.id.tglBtnDirectPush);
		assertTrue(push.isChecked());
		// The toggle asks for confirmation first; only the positive button applies the change.
		push.performClick();
		AlertDialog off = ShadowAlertDialog.getLatestAlertDialog();
		off.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertFalse(push.isChecked());
		assertEquals("0", setting(context, "DB_EAS_SETTINGS", "DIRECT_PUSH"));
		// No matching alarm may remain once push is off.
		assertEquals(null, schedulerAlarm(context, key));
		// PingService.pingStates must now map the account key to FALSE.
		assertEquals(Boolean.FALSE, PingService.pingStates.get(key));
		Intent service = shadowOf(status).getNextStartedService();
		assertEquals(PingService.class.getName(), service.getComponent().getClassName());
		// The status screen also starts PingService with ACTION_CHECK_MAIL.
		assertEquals("ACTION_CHECK_MAIL", service.getAction());
	}

	@Test
	public void syncNowWithEmailChosenSyncsTheInbox() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Account a = account(context, "user1@example.test", "secret1", "syncset" + System.nanoTime());
		// A nanoTime subject keeps await from matching mail left over from earlier runs.
		String subject = "SyncNow " + System.nanoTime();
		smtp("user2@example.test", "user1@example.test", subject);

		// These static fields outlive each test; setting them here gives each MenuGrid test the
		// same starting values.
		EASSync.flgMenuShown = false;
		EASSync.iMenuCounter = 1;
		PolicyHandler.policyUpdateRequired = false;
		MenuGrid menu = Robolectric.buildActivity(MenuGrid.class, new Intent(context, MenuGrid.class)).setup().get();
		GridView grid = (GridView) menu.findViewById(R.id.menugrid);
		// Grid position 4 is the Sync tile.
		grid.performItemClick(null, 4, 4); // Sync
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sync Now", String.valueOf(shadowOf(dialog).getTitle()));
		choose(dialog.getListView(), false, true, false, false, false); // Email only
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Choosing Email alone replaces the whole stored collection with "EMAIL".
		assertEquals("EMAIL", setting(context, "DB_EAS_SETTINGS", "COLLECTION"));
		// Sync Now starts ProgressView, which has to be built by hand before the sync it drives
		// can run.
		Intent progress = shadowOf(menu).getNextStartedActivity();
		assertEquals(ProgressView.class.getName(), progress.getComponent().getClassName());
		Robolectric.buildActivity(ProgressView.class, progress).setup();

		// Read flag "0" means the mail must arrive unread.
		assertNotNull(subject + " not synced into the Inbox", await(context, a, subject, "0"));
	}

	@Test
	public void aFirstTapOnUnsyncedEmailAddsItAndSyncsTheInbox() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Account a = account(context, "user1@example.test", "secret1", "syncset" + System.nanoTime());
		AccountDatabase db = new AccountDatabase(context);
		// Leaving only CONTACT makes Email an unsynced collection, so tapping its tile asks first.
		db.updateRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(), new String[] { "COLLECTION" }, new String[] { "CONTACT" });
		db.close();
		String subject = "FirstTap " + System.nanoTime();
		smtp("user2@example.test", "user1@example.test", subject);

		EASSync.flgMenuShown = false;
		EASSync.iMenuCounter = 1;
		PolicyHandler.policyUpdateRequired = false;
		MenuGrid menu = Robolectric.buildActivity(MenuGrid.class, new Intent(context, MenuGrid.class)).setup().get();
		((GridView) menu.findViewById(R.id.menugrid)).performItemClick(null, 0, 0); // Email
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Email collection was not synchronized. Do you wish to synchronize Email now?",
				String.valueOf(shadowOf(ask).getMessage()));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Accepting puts EMAIL in front of the collections already stored.
		assertEquals("EMAIL,CONTACT", setting(context, "DB_EAS_SETTINGS", "COLLECTION"));
		Intent progress = shadowOf(menu).getNextStartedActivity();
		assertEquals(ProgressView.class.getName(), progress.getComponent().getClassName());
		Robolectric.buildActivity(ProgressView.class, progress).setup();

		assertNotNull(subject + " not synced into the Inbox", await(context, a, subject, "0"));
	}

	/** Runs the main looper until the Inbox rows hold the mail with this read flag (60 s at most). */
	static MailMessage await(Context context, Account a, String subject, String read) throws Exception {
		// 600 rounds of 100 ms give about 60 s. Each round first idles the main looper, so
		// callbacks posted by the sync threads can run.
		for (int i = 0; i < 600; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
			// The Inbox is reloaded every round; a null result counts as no rows yet.
			MailMessage[] rows = MailStore.loadMessages(context, EASSync.dateLabel, "tab_inbox", a.getAccountId(), "-1");
			for (int j = 0; rows != null && j < rows.length; j++) {
				// Subject and read flag must both match, so the same mail can be awaited first as
				// read and then as unread.
				if (subject.equals(rows[j].getSubject()) && read.equals(rows[j].getReadFlag())) {
					return rows[j];
				}
			}
		}
		return null;
	}

	/** The full resync screen with only Email chosen, Proceed and OK, behind its progress screen, until it ends. */
	static void fullSyncEmail() throws Exception {
		FullSync screen = Robolectric.buildActivity(FullSync.class).setup().get();
		// Row 1 is Email, the same row order as the collections dialogs.
		choose((ListView) screen.findViewById(R.id.listViewFullSync), false, true, false, false, false);
		screen.findViewById(R.id.btnProceedFullSync).performClick();
		// Proceed opens a confirmation whose positive button starts the resync.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent progress = shadowOf(screen).getNextStartedActivity();
		assertEquals(ProgressView.class.getName(), progress.getComponent().getClassName());
		Robolectric.buildActivity(ProgressView.class, progress).setup();
		// the job has ended when its reply (145) has released the wake lock (FullSync.finishSync)
		for (int i = 0; i < 600 && (screen.wakeLock == null || screen.wakeLock.isHeld()); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		assertFalse("the full resync did not end", screen.wakeLock.isHeld());
		// The screen's own error message becomes the failure text when syncFailed is set.
		assertFalse(screen.errorMessage, screen.syncFailed);
	}

	@Test
	public void fullResyncOfEmailRebuildsTheInboxFromTheServer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Account a = account(context, "user1@example.test", "secret1", "syncset" + System.nanoTime());
		String subject = "FullSync " + System.nanoTime();
		smtp("user2@example.test", "user1@example.test", subject);
		fullSyncEmail();
		assertNotNull(subject + " not synced into the Inbox", await(context, a, subject, "0"));
		// A full resync of Email alone stores "EMAIL" as the collection.
		assertEquals("EMAIL", setting(context, "DB_EAS_SETTINGS", "COLLECTION"));

		// a local change the server never saw: the resync must drop it with the rest of the Inbox
		MailDatabase2 mail = new MailDatabase2(context);
		// Marks every stored mail read locally.
		mail.updateAll("DB_EAS_EMAIL" + HashUtil.keyHash(), new String[] { "READ_STATUS" }, new String[] { "1" });
		mail.close();
		// Confirms the local change shows in the Inbox before the resync.
		assertNotNull(await(context, a, subject, "1"));

		fullSyncEmail();
		// The server's copy is still unread, so after the rebuild the row must read "0" again.
		assertNotNull(subject + " not synced again from the server", await(context, a, subject, "0"));
	}

	static void smtp(String from, String to, String subject) throws Exception {
		// try-with-resources closes the socket after QUIT, or when an assertion fails.
		try (Socket s = new Socket("127.0.0.1", 2525)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
			Writer out = new OutputStreamWriter(s.getOutputStream(), "US-ASCII");
			// The null entry sends nothing and only reads the server greeting. The message body
			// ends in a lone "." line, and the CRLF added on write completes the end-of-data
			// marker.
			String[] lines = { null, "HELO test", "MAIL FROM:<" + from + ">", "RCPT TO:<" + to + ">", "DATA",
					"From: <" + from + ">\r\nTo: <" + to + ">\r\nSubject: " + subject + "\r\n\r\nSync now test.\r\n.", "QUIT" };
			for (String line : lines) {
				if (line != null) {
					out.write(line + "\r\n");
					out.flush();
				}
				String reply;
				// A fourth character of '-' marks a continued multi-line reply, so reading goes on
				// until the final line.
				do {
					reply = in.readLine();
				} while (reply.length() > 3 && reply.charAt(3) == '-');
				// Accepts 2xx replies and 3xx replies, since DATA is answered with a 3xx code
				// before the body is sent.
				assertTrue(line + " -> " + reply, reply.startsWith("2") || reply.startsWith("3"));
			}
		}
	}
}
