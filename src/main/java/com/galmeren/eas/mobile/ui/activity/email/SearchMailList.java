/*
 * Lists the mail headers held in the static mailItems array, opens a picked mail in ReadMail, and
 * starts ComposeEmail for reply, reply all, forward or a new mail from the context and options
 * menus. The caller must fill mailItems before the activity starts, because onCreate builds the
 * list from it through loadMailHeaders and then posts to refreshHandler. selectedMailId is shared
 * state: the context menu and key handlers set it, and openSelectedMail and onContextItemSelected
 * read it. onPause stamps lastPauseTime and raises EASSync.flgOnPause, and onResume then decides
 * from the account row whether to ask for the PIN again.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;

public class SearchMailList extends Activity {

	/**
	 * Rebuilt by each loadMailHeaders call; onPrepareOptionsMenu reads its count, so it must exist
	 * before a menu is prepared.
	 */
	MailHeaderAdapter adapter;
	ListView listView;
	private Handler refreshHandler;

	int selectedMailId = -1;

	/**
	 * Used as item ids in both the context and options menus; composeMenuId also serves as a
	 * request code.
	 */
	private final int replyMenuId = 1, replyAllMenuId = 2, forwardMenuId = 3,
			composeMenuId = 4;
	/**
	 * Sent to ComposeEmail minus one, so reply is 0, reply all is 1 and forward is 2.
	 */
	private final int replyType = 1, replyAllType = 2, forwardType = 3,
			composeType = 4;
	private final int composeRequestCode = 4;

	/**
	 * Must be non-null before onCreate, since loadMailHeaders reads its length directly; null
	 * entries are skipped but keep their index.
	 */
	public static MailMessage[] mailItems = null;

	/**
	 * Wall-clock milliseconds set in onPause; onResume subtracts it from the current time to get
	 * the time spent away.
	 */
	private long lastPauseTime = 0;
	/**
	 * When true, onResume uses the inactivity test instead of the remember-PIN test, and clears
	 * the flag before testing.
	 */
	boolean pinCheckPending = false;

	/**
	 * Copied from isFinishing() in onPause so that onDestroy resets ScheduleManager.monthSet only
	 * when the activity was not finishing at that time.
	 */
	private boolean finishing;
	private Context context;

	private BroadcastReceiver screenReceiver = new ScreenReceiver(this);

	/**
	 * Registered in onResume for the remote wipe action and unregistered in onStop.
	 */
	BroadcastReceiver remoteWipeReceiver = new SearchMailListFinishReceiver(
			this);

	public SearchMailList() {

		// Created in the constructor so that it already exists when onCreate calls
		// loadMailHeaders.
		refreshHandler = new SearchMailListInitHandler(this);

	}

	/**
	 * Adds one MailHeaderView per non-null item, passing the array index as its position, then
	 * sends message 0 to refreshHandler.
	 */
	private void loadMailHeaders() {
		String fromaddress = "";

		adapter = new MailHeaderAdapter();
		int len = mailItems.length;
		for (int i = 0; i < len; i++) {
			if (mailItems[i] == null)
				continue;

			fromaddress = mailItems[i].getFrom();

			int start = fromaddress.indexOf("<");
			if (start >= 0) {
				fromaddress = fromaddress.substring(0, start);
			}

			ScheduleManager.buildDateKey();
			MailHeaderView mhv = new MailHeaderView(context, mailItems[i], i,
					"");
			adapter.addHeader(mhv);

		}
		refreshHandler.sendEmptyMessage(0);
	}

	/**
	 * Uses request code 1, so onActivityResult runs when ReadMail returns.
	 */
	final void openSelectedMail() {

		Intent readMailIntent = new Intent(context, ReadMail.class);
		Bundle bundle = new Bundle();
		bundle.putString("FOLDER", "SEARCH_MAIL");
		bundle.putString("FOLDER_PATH", getString(R.string.search_string));
		bundle.putString("MAILID", String.valueOf(selectedMailId));
		readMailIntent.putExtras(bundle);
		startActivityForResult(readMailIntent, 1);

	}

	/**
	 * onActivityResult runs before onResume, so clearing the pause flag here stops a return from a
	 * child activity from asking for the PIN. If a policy update is pending, the screen receiver
	 * is dropped and the activity finishes. Any exception, such as a receiver that is not
	 * registered, is swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {

		try {
			EASSync.flgOnPause = false;
			if (PolicyHandler.policyUpdateRequired) {
				unregisterReceiver(screenReceiver);
				finish();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Reply, reply all and forward carry the mail id and a zero-based COMPOSE_TYPE, with request
	 * codes 2, 3 and 4. Compose sends a fresh intent with no extras. The result is always true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		Intent composeEmail;

		new StringBuilder("CREATE CONTEXT MENU:").append(selectedMailId);
		composeEmail = new Intent(context, ComposeEmail.class);
		Bundle bundle = new Bundle();
		bundle.putString("MAILID", "" + selectedMailId);

		switch (item.getItemId()) {
		case replyMenuId:
			bundle.putInt("COMPOSE_TYPE", replyType - 1);
			bundle.putString("MAILID", "" + selectedMailId);
			composeEmail.putExtras(bundle);
			startActivityForResult(composeEmail, 2);

			break;

		case replyAllMenuId:
			bundle.putInt("COMPOSE_TYPE", replyAllType - 1);
			bundle.putString("MAILID", "" + selectedMailId);
			composeEmail.putExtras(bundle);
			startActivityForResult(composeEmail, 3);

			break;

		case forwardMenuId:
			bundle.putInt("COMPOSE_TYPE", forwardType - 1);
			bundle.putString("MAILID", "" + selectedMailId);
			composeEmail.putExtras(bundle);
			startActivityForResult(composeEmail, composeRequestCode);

			break;

		case composeMenuId:
			composeEmail = new Intent(this, ComposeEmail.class);
			startActivityForResult(composeEmail, composeMenuId);

			break;
		}

		return true;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		EASSync.flgOnPause = false;

		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = this;

		EmailFolders.currentTab = "SEARCH_MAIL";

		setContentView(R.layout.maillist);

		String sQuery = "";

		if (getIntent().getStringExtra("SQUERY") != null) {
			sQuery = getIntent().getStringExtra("SQUERY");

		}

		StringBuilder builder = new StringBuilder();
		// Only a non-empty query gets the label, e.g. SQUERY foo gives the label_for text followed
		// by 'foo'.
		if (sQuery.length() != 0) {
			builder.append(getString(R.string.label_for)).append("'")
					.append(sQuery).append("'");

		}
		findViewById(R.id.listMail);
		// This list's selection is what the key and options handlers read.
		listView = (ListView) findViewById(R.id.listInbox);

		loadMailHeaders();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// The row view's id serves as the mail id. It is stored before the menu shows so that
		// onContextItemSelected and openSelectedMail can read it. It stays -1 until a row is
		// clicked, picked by key or a context menu opens.
		selectedMailId = ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView
				.getId();

		// Cleared first so that a menu opened again does not hold duplicate items.
		menu.clear();
		menu.clearHeader();

		menu.add(0, replyMenuId, 0, R.string.menu_reply);
		menu.add(0, replyAllMenuId, 0, R.string.meu_reply_all);
		menu.add(0, forwardMenuId, 0, R.string.menu_forward);
		menu.add(0, composeMenuId, 0, R.string.comp_mail);

	}

	@Override
	protected void onDestroy() {
		if (!finishing) {
			ScheduleManager.monthSet = false;
		}
		try {
			// The receiver may already be unregistered by back, onActivityResult or onResume, so
			// the failure is ignored.
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {

		}
		super.onDestroy();

		listView = null;
		screenReceiver = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back unregisters the screen receiver and then falls through to the default handling.
		// Center is consumed on key down so that onKeyUp alone opens the mail.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {

			}
			break;

		case KeyEvent.KEYCODE_DPAD_CENTER:
			return true;

		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean consumed = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// With no selected row, the last stored selectedMailId, possibly -1, is opened.
			View selectedView = listView.getSelectedView();
			if (selectedView != null)
				selectedMailId = selectedView.getId();
			openSelectedMail();

			break;

		default:
			consumed = super.onKeyUp(keyCode, event);
			break;

		}
		return consumed;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent composeEmail;
		listView = (ListView) findViewById(R.id.listInbox);
		// The options menu uses the list's selected item id rather than selectedMailId, and treats
		// a negative id as no selection.
		long l = listView.getSelectedItemId();

		switch (item.getItemId()) {
		case replyMenuId:
			if (l < 0) {

				MailStore.showAlert(this,
						getString(R.string.menu_reply),
						getString(R.string.select_one_mail));
				return true;
			} else {

				composeEmail = new Intent(this, ComposeEmail.class);
				Bundle bundle = new Bundle();
				bundle.putInt("COMPOSE_TYPE", replyType - 1);
				bundle.putString("MAILID", String.valueOf(l));
				composeEmail.putExtras(bundle);
				startActivityForResult(composeEmail, 2);
				return true;
			}

		case replyAllMenuId:
			if (l < 0) {

				MailStore.showAlert(this,
						getString(R.string.meu_reply_all),
						getString(R.string.select_one_mail));
				return true;
			} else {

				composeEmail = new Intent(this, ComposeEmail.class);
				Bundle bundle = new Bundle();
				bundle.putInt("COMPOSE_TYPE", replyAllType - 1);
				bundle.putString("MAILID", String.valueOf(l));
				composeEmail.putExtras(bundle);
				startActivityForResult(composeEmail, 3);
				return true;
			}

		case forwardMenuId:
			if (l < 0) {

				MailStore.showAlert(this,
						getString(R.string.menu_forward),
						getString(R.string.select_one_mail));
				return true;
			} else {

				composeEmail = new Intent(this, ComposeEmail.class);
				Bundle bundle = new Bundle();
				bundle.putInt("COMPOSE_TYPE", forwardType - 1);
				bundle.putString("MAILID", String.valueOf(l));
				composeEmail.putExtras(bundle);
				startActivityForResult(composeEmail, composeMenuId);
				return true;
			}

		// This case has no return, so the result of the super call below is returned.
		case composeMenuId:
			composeEmail = new Intent(this, ComposeEmail.class);
			startActivityForResult(composeEmail, composeMenuId);

		}
		return super.onContextItemSelected(item);

	}

	@Override
	protected void onPause() {
		super.onPause();

		finishing = isFinishing();
		EASSync.flgOnPause = true;

		// setTime(getTime()) keeps the same instant, so this is simply the current time in
		// milliseconds.
		Calendar currDate = Calendar.getInstance();
		currDate.setTime(currDate.getTime());
		lastPauseTime = currDate.getTimeInMillis();

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		menu.clear();
		// Returning false for an empty list shows no menu. Reply, reply all and forward are added
		// only when a row is selected.
		if (adapter.getCount() == 0) {
			return false;
		}
		if (listView != null)
			listView = null;
		listView = (ListView) findViewById(R.id.listInbox);
		long selPos = listView.getSelectedItemId();
		if (selPos > -1) {

			menu.add(0, replyMenuId, 0, R.string.menu_reply).setIcon(
					R.drawable.ic_menu_reply);
			menu.add(0, replyAllMenuId, 0, R.string.meu_reply_all).setIcon(
					R.drawable.ic_menu_replyall);
			menu.add(0, forwardMenuId, 0, R.string.menu_forward).setIcon(
					R.drawable.ic_menu_forward);
		}
		menu.add(0, composeMenuId, 0, R.string.comp_mail).setIcon(
				R.drawable.ic_menu_compose);
		return true;

	}

	@Override
	protected void onResume() {
		super.onResume();

		registerReceiver(remoteWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));

		// Unregistered first so that the receiver is not registered again on top of an earlier
		// registration.
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		IntentFilter screenOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, screenOn);

		IntentFilter screenOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, screenOff);

		// True only when onPause ran and no child result cleared the flag since.
		if (EASSync.flgOnPause) {

			EASSync.flgOnPause = false;

			// Ask for the PIN again when the account's inactivity limit has passed
			AccountDatabase db = new AccountDatabase(this);
			long pinLimit = 0;
			Cursor c = null;

			try {


				// Reads the first row of the account table whose name ends in the key hash.
				c = db.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());

				c.moveToFirst();

				String prefLastLogin = c.getString(c
						.getColumnIndexOrThrow("LAST_LOGIN"));

				int prefTime = c.getInt(c
						.getColumnIndexOrThrow("REMEMBER_PIN"));

				int prefInactiveTime = c.getInt(c
						.getColumnIndexOrThrow("INACTIVE_TIME"));

				String serverType = c.getString(c
						.getColumnIndexOrThrow("SERVER_TYPE"));

				// A positive INACTIVE_TIME counts as minutes for server type "2.5" (5 gives 300000
				// ms) and as seconds otherwise (300 gives 300000 ms). Otherwise REMEMBER_PIN
				// values 1, 3 or 5 count as minutes (3 gives 180000 ms), and any other value
				// leaves the limit at 0.
				if (prefInactiveTime > 0) {

					if ("2.5".equals(serverType))
						pinLimit = prefInactiveTime * 60 * 1000;

					else
						pinLimit = prefInactiveTime * 1000;

				} else {

					if (prefTime == 1 || prefTime == 3 || prefTime == 5) {
						pinLimit = prefTime * 60 * 1000;

					}
				}

				c.close();

				Calendar cal = Calendar.getInstance();
				long currentTime = cal.getTimeInMillis();
				long diff = currentTime - lastPauseTime;

				if (pinCheckPending) {

					pinCheckPending = false;

					// Asks when a positive inactivity limit has passed, or when INACTIVE_TIME is
					// -1 and the REMEMBER_PIN minutes have passed.
					if ((prefInactiveTime > 0 && diff >= pinLimit)
							|| (prefInactiveTime == -1
									&& diff >= pinLimit
									&& (prefTime == 1 || prefTime == 3 || prefTime == 5))) {

						// Marks the PIN prompt in progress and sets deviceWipe to 3 only while it
						// is still -1, then starts PausePinEntry with request code 25.
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1) {
							EASSync.deviceWipe = 3;
						}
						EASSync.passwordExpiration = 1;
						Intent intent = new Intent(this, PausePinEntry.class);

						this.startActivityForResult(intent, 25);

					}

				} else if (prefTime == 0
						|| (prefTime == 24 && !prefLastLogin
								.equals(String.valueOf(cal.get(Calendar.DATE))))
						|| (diff >= pinLimit
								&& (prefTime == 1 || prefTime == 3 || prefTime == 5))) {

					// Reached when REMEMBER_PIN is 0, when it is 24 and LAST_LOGIN differs from
					// today's day of the month, or when the set minutes have passed, e.g. 200000
					// ms away with 3 minutes against a 180000 ms limit.
					EASSync.flgPinEntry = true;
					if (EASSync.deviceWipe == -1) {
						EASSync.deviceWipe = 3;
					}
					EASSync.passwordExpiration = 1;
					Intent intent = new Intent(this, PausePinEntry.class);

					this.startActivityForResult(intent, 25);

				}
			} catch (Exception e) {
				// A missing row or column ends the check with no PIN prompt.
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
				// The database is closed on every path, including a failed query.
				db.close();
			}

		}

	}

	@Override
	protected void onStop() {

		super.onStop();
		try {
			// Matches the registration in onResume; the error is ignored if it is not registered.
			unregisterReceiver(remoteWipeReceiver);
		} catch (Exception e) {

		}

	}

}
