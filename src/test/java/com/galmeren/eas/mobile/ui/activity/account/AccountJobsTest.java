package com.galmeren.eas.mobile.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.SyncManager;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.MenuGrid;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.email.provider.StringCipher;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Account jobs 5-8 through the account screens: PIN lock, manage accounts, change password, reset account. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Set as username, e-mail and HashUtil.key; the per-account table names below append
	 * HashUtil.keyHash(), read after that key is set.
	 */
	static final String USER = "user1@example.test";

	/** The account as the setup screens store it (stored password given), with a PIN saved as PinPrompt saves it. */
	static Context account(String password, String pin) throws Exception {
		// The password is stored exactly as given, so a test can store one that differs from the
		// server's (the password test passes "outdated"), and pin may be empty for the
		// no-PIN-policy test.
		Context context = RuntimeEnvironment.getApplication();
		// the program's first start (it makes the accounts list)
		ScheduleManager.monthSet = false;
		Robolectric.buildActivity(EASSync.class).setup();
		Account a = new Account();
		a.setServer("127.0.0.1:8080");
		a.setUsername(USER);
		a.setEmail(USER);
		a.setDomain("");
		a.setPassword(password);
		a.setServerType("12.1");
		a.setAccountType((short) 13);
		HashUtil.key = USER;
		// System.nanoTime gives a different device id on each call of account().
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("acctjobs" + System.nanoTime());
		SyncRunner.removeInstance(USER);
		CommandWorker.removeWorker(USER);
		SyncManager.getInstance().addAccount(context, USER);
		PolicyHandler.saveAccount(a, context);
		SyncRunner.getInstanceForKey(context, USER);
		AccountDatabase db = new AccountDatabase(context);
		// PIN and CONFIRM_PIN both get the given pin, and LAST_LOGIN gets today's day of the month
		// (17 on the 17th), which the daily-PIN test later moves to another day; REMEMBER_PIN and
		// HAS_NEW_POLICY are set to "0".
		db.updateRecord("DB_EAS_ACCOUNT" + HashUtil.keyHash(), new String[] { "PIN", "CONFIRM_PIN", "LAST_LOGIN", "REMEMBER_PIN", "HAS_NEW_POLICY" },
				new String[] { pin, pin, String.valueOf(Calendar.getInstance().get(Calendar.DATE)), "0", "0" });
		db.close();
		// a fresh start of the program
		ScheduleManager.monthSet = false;
		// These are static fields, which keep their values between tests run in one JVM, so each
		// is set back before the test builds its own screens.
		PolicyHandler.policyUpdateRequired = false;
		EASSync.flgOnPause = false;
		EASSync.iMenuCounter = 1;
		EASSync.syncStep = 0;
		PinEntry.pinToEmail = null;
		return context;
	}

	/** Runs the main looper until the condition holds (at most the seconds given). */
	interface Condition { boolean holds() throws Exception; }
	static void await(String what, int seconds, Condition c) throws Exception {
		// Each pass checks the condition first, fails with the given message once the deadline has
		// passed, and otherwise idles the main looper and sleeps 100 ms; with 30 seconds the
		// deadline is now plus 30000 ms, about 300 passes.
		for (long end = System.currentTimeMillis() + seconds * 1000L; !c.holds(); Thread.sleep(100)) {
			assertTrue(what, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The names of the program's database tables, as SQLite lists them. */
	static String tables(Context context) {
		AccountDatabase db = new AccountDatabase(context);
		Cursor m = db.query("sqlite_master");
		// Starting with a comma and appending one after each name wraps every name in commas, so
		// contains(",DB_EAS_ACCOUNT5,") matches that table alone and never a longer name such as
		// DB_EAS_ACCOUNTSLIST.
		StringBuilder names = new StringBuilder(",");
		while (m.moveToNext()) {
			names.append(m.getString(m.getColumnIndexOrThrow("name"))).append(',');
		}
		m.close();
		db.close();
		return names.toString();
	}

	/**
	 * Returns the first queued start of screen, or null. getNextStartedActivity removes each
	 * intent it returns, so starts of other screens read before the match are dropped, and nothing
	 * waits for starts still to come.
	 */
	static Intent started(Activity from, Class<?> screen) {
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
			if (i.getComponent().getClassName().equals(screen.getName())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void pinLockAsksThePinAtLaunchAndRefusesAWrongOne() throws Exception {
		Context context = account("secret1", "4321");
		EASSync launcher = Robolectric.buildActivity(EASSync.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
		Intent toPin = started(launcher, PinEntry.class);
		assertNotNull("the launcher asks the PIN", toPin);

		// PinEntry is built from the very intent the launcher queued, so it gets the extras the
		// launcher set.
		PinEntry entry = Robolectric.buildActivity(PinEntry.class, toPin).setup().get();
		EditText field = (EditText) entry.findViewById(R.id.editTxtPin);
		field.setText("9999");
		entry.findViewById(R.id.BtnPinDlg).performClick();
		// The looper is idled first so the refusal dialog has been shown before it is fetched.
		ShadowLooper.idleMainLooper();
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a wrong PIN is refused", refused);
		assertEquals(context.getString(R.string.pin_mismatch), shadowOf(refused).getMessage().toString());
		assertFalse(entry.isFinishing());
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		field.setText("4321");
		entry.findViewById(R.id.BtnPinDlg).performClick();
		assertTrue("the right PIN is taken", entry.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
		// Robolectric does not hand a finished activity's result to its caller, so the test
		// delivers the PIN screen's code and intent to the launcher itself; only after that is
		// MenuGrid expected.
		shadowOf(launcher).receiveResult(toPin, Activity.RESULT_OK, shadowOf(entry).getResultIntent());
		assertNotNull("the menu opens", started(launcher, MenuGrid.class));
	}

	@Test
	public void advancedSettingsOpenedAgainAfterASaveStillAskThePinAfterAPause() throws Exception {
		Context context = account("secret1", "4321");
		AccountDatabase db = new AccountDatabase(context);
		// A settings row is inserted before Advanced is built, so the screen has stored values to
		// show and save.
		db.insertRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(), new String[] { "COLLECTION", "DIRECT_PUSH", "PERIODIC_SYNC", "EMAIL_FILTERS", "EMAIL" },
				new String[] { "EMAIL,CONTACT,CALENDAR,TASKS", "1", "0", "2", USER });
		db.close();
		// Advanced.settingsSaved is static, so it is cleared before the first screen saves.
		Advanced.settingsSaved = false;
		Advanced first = Robolectric.buildActivity(Advanced.class).setup().get();
		first.findViewById(R.id.btnAdvSave).performClick();
		assertTrue(first.isFinishing());

		// the same screen opened again; the user leaves it and comes back
		org.robolectric.android.controller.ActivityController<Advanced> again = Robolectric.buildActivity(Advanced.class).setup();
		// The second Advanced is built after a save, and pause() followed by resume() must still
		// make it start PausePinEntry.
		again.pause().resume();
		assertNotNull("the PIN is asked after the pause", started(again.get(), PausePinEntry.class));
	}

	@Test
	public void dailyPinIsAskedOncePerDayAndThreeWrongPinsLockTheApp() throws Exception {
		Context context = account("secret1", "4321");
		AccountDatabase db = new AccountDatabase(context);
		// With REMEMBER_PIN 24 and LAST_LOGIN still today the launcher goes straight to the menu.
		// db stays open for the LAST_LOGIN change below and is closed after it.
		db.updateRecord("DB_EAS_ACCOUNT" + HashUtil.keyHash(), new String[] { "REMEMBER_PIN" }, new String[] { "24" });
		EASSync launcher = Robolectric.buildActivity(EASSync.class).setup().get();
		assertNotNull("entered today: straight to the menu", started(launcher, MenuGrid.class));

		// the next day
		int otherDay = Calendar.getInstance().get(Calendar.DATE) % 28 + 1;
		// otherDay is today's date mod 28 plus 1, which is never today: 17 gives 18, 28 gives 1,
		// 31 gives 4.
		db.updateRecord("DB_EAS_ACCOUNT" + HashUtil.keyHash(), new String[] { "LAST_LOGIN" }, new String[] { String.valueOf(otherDay) });
		db.close();
		// Static launcher state is set back again so the second launcher starts the same way the
		// first did.
		ScheduleManager.monthSet = false;
		EASSync.iMenuCounter = 1;
		launcher = Robolectric.buildActivity(EASSync.class).setup().get();
		Intent toPin = started(launcher, PinEntry.class);
		assertNotNull("a new day asks the PIN", toPin);
		PinEntry entry = Robolectric.buildActivity(PinEntry.class, toPin).setup().get();
		// Tries 0001, 0002 and 0003, none of them the stored 4321, idling after each click so each
		// refusal is handled before the next try.
		for (int i = 1; i <= 3; i++) {
			((EditText) entry.findViewById(R.id.editTxtPin)).setText("000" + i);
			entry.findViewById(R.id.BtnPinDlg).performClick();
			ShadowLooper.idleMainLooper();
		}
		// After the third miss the PIN screen starts PasswordEntry and stays open beneath it
		// instead of finishing.
		assertNotNull("the third wrong PIN asks the account password", started(entry, PasswordEntry.class));
		assertFalse(entry.isFinishing());
	}

	@Test
	public void withNoPinPolicyAPinNeedsFourCharactersAndItsBackupRestoresTheAccount() throws Exception {
		// the local server sends no PIN policy (MIN_PASS_LENGTH -1)
		Context context = account("secret1", "");
		// h is the table suffix read while HashUtil.key is USER; it is reused after the tables are
		// dropped.
		String h = String.valueOf(HashUtil.keyHash());
		// Cleared before PinPrompt is built; it is static, like the flags account() resets.
		EASSync.flgPinEntry = false;
		PinPrompt prompt = Robolectric.buildActivity(PinPrompt.class).setup().get();
		// With no PIN policy the label shows a minimum of 4 between its two strings.
		assertEquals(context.getString(R.string.pin_minimum_msg_1) + "4" + context.getString(R.string.pin_minimum_msg_numeric_alpha),
				((TextView) prompt.findViewById(R.id.txtPinLabel)).getText().toString());
		EditText pin = (EditText) prompt.findViewById(R.id.editTxtPin), confirm = (EditText) prompt.findViewById(R.id.editCnfmTxtPin);
		// A two-character PIN is typed in both fields, so only its length can cause the refusal.
		pin.setText("12");
		confirm.setText("12");
		prompt.findViewById(R.id.BtnPinDlg).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a PIN of two is refused", refused);
		// The int 4 is concatenated between the two warning strings, giving the same text the
		// screen builds.
		assertEquals(context.getString(R.string.warning_pin_1) + 4 + context.getString(R.string.warning_pin_2), shadowOf(refused).getMessage().toString());
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pin.setText("1234");
		confirm.setText("1234");
		prompt.findViewById(R.id.BtnPinDlg).performClick();
		assertNotNull("a PIN of four is taken", started(prompt, AccountSaveSuccess.class));

		// the account's table and the accounts list are lost: the launcher restores the account from the backup file
		RecordDatabase records = new RecordDatabase(context);
		// Dropping the account's own table and the accounts list leaves only the backup file,
		// which the launcher must restore from.
		records.dropTable("DB_EAS_ACCOUNT" + h);
		records.dropTable("DB_EAS_ACCOUNTSLIST");
		records.close();
		// monthSet is reset again, as before every launcher build in this class.
		ScheduleManager.monthSet = false;
		EASSync launcher = Robolectric.buildActivity(EASSync.class).setup().get();
		Intent progress = started(launcher, ProgressView.class);
		assertNotNull("the launcher restores", progress);
		assertEquals(context.getString(R.string.restoring_data), progress.getStringExtra("PROGRESSBAR_LABEL"));
		// The restore and the first Inbox sync are awaited only after ProgressView is built from
		// the launcher's intent.
		Robolectric.buildActivity(ProgressView.class, progress).setup();
		// Waits up to 120 s for the sync-completed toast from the sync with the server that
		// account() stored.
		await("the restored account's Inbox syncs", 120, () -> context.getString(R.string.sync_completed_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull("the menu opens", started(launcher, MenuGrid.class));
		AccountDatabase db = new AccountDatabase(context);
		Cursor c = db.queryTable("DB_EAS_ACCOUNT" + h);
		assertTrue(c.moveToFirst());
		assertEquals(USER, c.getString(c.getColumnIndexOrThrow("EMAIL")));
		// The PIN chosen above comes back in the restored row, so the backup held it.
		assertEquals("1234", c.getString(c.getColumnIndexOrThrow("PIN")));
		c.close();
		c = db.queryWhere("DB_EAS_SYNCKEY" + h, "COLLECTION_NAME", "Inbox");
		assertTrue(c.moveToFirst());
		String key = c.getString(c.getColumnIndexOrThrow("COLLECTION_KEY"));
		// A sync key that is set and is not "0" shows that the Inbox synced after the restore.
		assertTrue("the Inbox has a sync key: " + key, key != null && key.length() > 0 && !key.equals("0"));
		c.close();
		db.close();
	}

	@Test
	public void manageAccountsListsAndDeletesTheAccount() throws Exception {
		Context context = account("secret1", "4321");
		String h = String.valueOf(HashUtil.keyHash());
		String before = tables(context);
		// All four of the account's tables must exist before the delete, so their absence later
		// can only come from it.
		assertTrue(before, before.contains(",DB_EAS_ACCOUNT" + h + ",") && before.contains(",DB_EAS_SETTINGS" + h + ",") && before.contains(",DB_EAS_EMAIL" + h + ",") && before.contains(",DB_EAS_CALENDAR_MAIN" + h + ","));
		AccountsList screen = Robolectric.buildActivity(AccountsList.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listQuickMessages);
		// Idled so the list has its row before the row is counted and its first child is read.
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals(USER, ((TextView) row.findViewById(3012)).getText().toString());

		// Delete from the row's menu
		assertTrue(list.showContextMenuForChild(row));
		ShadowLooper.idleMainLooper();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		int delete = -1;
		// Delete is found by its label, so a change in the order of the menu items does not move
		// the click.
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (context.getString(R.string.menu_delete).equals(items.getAdapter().getItem(i).toString())) {
				delete = i;
			}
		}
		assertTrue("the menu offers Delete", delete >= 0);
		shadowOf(menu).clickOnItem(delete);
		// The account table disappearing is the signal; the other per-account tables and the list
		// entry are checked once it has gone.
		await("the account's tables are dropped", 30, () -> !tables(context).contains(",DB_EAS_ACCOUNT" + h + ","));
		String left = tables(context);
		assertFalse(left, left.contains(",DB_EAS_SETTINGS" + h + ",") || left.contains(",DB_EAS_EMAIL" + h + ",") || left.contains(",DB_EAS_CALENDAR_MAIN" + h + ","));
		RecordDatabase records = new RecordDatabase(context);
		Cursor listed = records.queryByColumnValue("DB_EAS_ACCOUNTSLIST", "EMAIL", USER);
		assertFalse("no longer listed", listed.moveToFirst());
		listed.close();
		records.close();
		// With its only account removed, the list screen must finish within 10 s.
		await("the list closes with no account left", 10, screen::isFinishing);
	}

	@Test
	public void changedPasswordIsCheckedWithTheServer() throws Exception {
		// the server's password changed: the one stored is outdated
		Context context = account("outdated", "4321");
		SettingsExpList settings = Robolectric.buildActivity(SettingsExpList.class).setup().get();
		// Entry 0 of the account submenu is the edit item, looked up by its text among the
		// settings list's children.
		String edit = context.getResources().getStringArray(R.array.settings_account_sub_list)[0];
		View item = null;
		// The outer loop stops once a group yields the item; getChildView builds the row view, and
		// clicking that view starts the edit flow.
		for (int g = 0; item == null && g < settings.adapter.getGroupCount(); g++) {
			for (int c = 0; c < settings.adapter.getChildrenCount(g); c++) {
				if (edit.equals(settings.adapter.getChild(g, c))) {
					item = settings.adapter.getChildView(g, c, false, null, settings.getExpandableListView());
				}
			}
		}
		assertNotNull(edit, item);
		item.performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog changes = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog raised by the click is confirmed before AccountSettings is queued.
		changes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent toEdit = started(settings, AccountSettings.class);
		// The edit screen must be started with ACTION 5, the value this test expects from the
		// settings list.
		assertEquals(5, toEdit.getIntExtra("ACTION", 0));

		AccountSettings screen = Robolectric.buildActivity(AccountSettings.class, toEdit).setup().get();
		EditText password = (EditText) screen.findViewById(R.id.txtAccSetPassword);
		assertEquals("outdated", password.getText().toString());
		// A nanoTime suffix makes the typed password unique to this run.
		password.setText("wrong" + System.nanoTime());
		screen.findViewById(R.id.btnAccSetOk).performClick();
		// The latest dialog is compared with changes by identity, because until the answer arrives
		// getLatestAlertDialog can still return that first confirmation; the wait lasts up to 60
		// s.
		await("a wrong password is refused", 60, () -> ShadowAlertDialog.getLatestAlertDialog() != changes && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(refused).getMessage().toString();
		// Lower-cased so the check holds whatever the case of the word in the dialog's message.
		assertTrue(message, message.toLowerCase().contains("invalid"));
		assertFalse(screen.isFinishing());
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		StringCipher cipher = new StringCipher();
		// The stored PASSWORD is read back through a StringCipher set up with initBackupKey, and
		// the same cipher is used for both checks below.
		cipher.initBackupKey();
		AccountDatabase db = new AccountDatabase(context);
		Cursor kept = db.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
		kept.moveToFirst();
		// After the refusal the row still holds the outdated password.
		assertEquals("a refused password is not stored", "outdated", cipher.decrypt(kept.getString(kept.getColumnIndexOrThrow("PASSWORD"))));
		kept.close();

		password.setText("secret1");
		screen.findViewById(R.id.btnAccSetOk).performClick();
		// The right password makes the screen finish once the check completes, within 60 s.
		await("the right password is taken", 60, screen::isFinishing);
		assertEquals(context.getString(R.string.pass_updated_msg), ShadowToast.getTextOfLatestToast());
		Cursor c = db.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
		c.moveToFirst();
		String stored = c.getString(c.getColumnIndexOrThrow("PASSWORD"));
		c.close();
		db.close();
		// The raw column differs from the plain text yet decrypts to it, so the password is stored
		// encrypted.
		assertFalse("stored encrypted", "secret1".equals(stored));
		assertEquals("secret1", cipher.decrypt(stored));
	}

	@Test
	public void resetAccountClearsItsLocalData() throws Exception {
		Context context = account("secret1", "4321");
		String h = String.valueOf(HashUtil.keyHash());
		String before = tables(context);
		// Besides the account's own tables, the shared accounts list must exist beforehand,
		// because the reset is expected to drop it too.
		assertTrue(before, before.contains(",DB_EAS_ACCOUNT" + h + ",") && before.contains(",DB_EAS_EMAIL" + h + ",") && before.contains(",DB_EAS_TASK_MAIN" + h + ",") && before.contains(",DB_EAS_ACCOUNTSLIST,"));
		// the account's backup file, as the PIN screen writes it
		java.io.File backup = new java.io.File(context.getApplicationInfo().dataDir, h + "account.txt");
		// createNewFile returns false when the file already exists, so the test also fails if a
		// backup file is already there.
		assertTrue(backup.createNewFile());
		SettingsExpList settings = Robolectric.buildActivity(SettingsExpList.class).setup().get();
		// Entry 2 of the account submenu is the reset item, found by its text the same way as the
		// edit item in the password test.
		String reset = context.getResources().getStringArray(R.array.settings_account_sub_list)[2];
		View item = null;
		for (int g = 0; item == null && g < settings.adapter.getGroupCount(); g++) {
			for (int c = 0; c < settings.adapter.getChildrenCount(g); c++) {
				if (reset.equals(settings.adapter.getChild(g, c))) {
					item = settings.adapter.getChildView(g, c, false, null, settings.getExpandableListView());
				}
			}
		}
		assertNotNull(reset, item);
		item.performClick();
		ShadowLooper.idleMainLooper();
		// Confirms the reset dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// the removal thread closes the settings when it has ended
		await("the settings close", 30, settings::isFinishing);
		String left = tables(context);
		assertFalse(left, left.contains(",DB_EAS_ACCOUNT" + h + ",") || left.contains(",DB_EAS_EMAIL" + h + ",")
				|| left.contains(",DB_EAS_TASK_MAIN" + h + ",") || left.contains(",DB_EAS_ACCOUNTSLIST,"));
		// The backup file created above must be removed along with the tables.
		assertFalse("its backup file is removed", backup.exists());
	}
}
