/*
 * Shows a two-tab screen for an account's Direct Push and Scheduled Sync settings. onCreate reads
 * the account's enable flags from the settings table and the Direct Push row from the
 * periodic-sync table, checks the matching radio button, and gives this activity to listener
 * objects for each radio button, the tab host and the two set buttons. The static open methods
 * read which option is checked, pack the loaded schedule into a bundle through buildExtras and
 * start a time or day chooser for a result. Any OK result from a chooser closes this screen with
 * OK.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyValues;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Vector;

/**
 * DirectPush and ScheduleSync Policy settings processing
 *
 */
public class AutoSyncSettings extends TabActivity {

	/**
	 * Public static, so this tab, frequency and day-count state lives at class level and is
	 * readable from other classes without an instance.
	 */
	public static boolean busy = false;
	public static int frequencyType = 0;
	public static String currentTab = "";
	public static String statusText = "";
	public static int dayCount = 0;

	TabHost tabHost;
	/**
	 * Set to PUSH_DAILY, PUSH_WEEKLY or PUSH_CUSTOM by openPushSchedule, depending on which option
	 * launched a chooser.
	 */
	String pushType = "";
	private String weekDays = "MON,TUE,WED,THU,FRI,SAT,SUN";
	/**
	 * Set to SYNC_DAILY, SYNC_WEEKLY or SYNC_CUSTOM by openSyncSchedule in the same way.
	 */
	String syncType = "";
	/**
	 * Both open methods and buildExtras dereference this bean, so it must be loaded, as onCreate
	 * does, before a radio option is acted on.
	 */
	PolicyValues schedule = null;
	public Vector items = null;
	/**
	 * Holds the settings row's DIRECT_PUSH value; updateRadioSelection restores a checked Direct
	 * Push option only when this is 1.
	 */
	public int directPushEnabled = 0;
	/**
	 * Holds the settings row's PERIODIC_SYNC value, used the same way for the Scheduled Sync
	 * radios.
	 */
	public int periodicSyncEnabled = 0;
	int customDays = 0;
	/**
	 * Sent unchanged as SELECTEDRADIO in every bundle that buildExtras builds.
	 */
	String selectedRadio = "";
	/**
	 * Keeps the most recent bundle built for a chooser.
	 */
	Bundle extras;
	/**
	 * Captured in onPause so that onDestroy knows whether the activity was finishing.
	 */
	private boolean finishing;
	Context activityContext;
	
	
	/**
	 * Maps bean fields to chooser keys: policyType gives STIME, policyValue gives ETIME,
	 * wipeThreshold gives ALLDAYCOUNT, label gives SYNCTYPE, signature gives DBDAY and
	 * minPassLength gives FREQUENCY. loadSchedule fills these from START_TIME, END_TIME,
	 * SYNC_DAYS, the type, DAY_SELECTION and FREQUENCY, and CUSTOMDAY is always 0.
	 */
	private Bundle buildExtras(PolicyValues bean) {
		Bundle ads = new Bundle();
		ads.putInt("STIME", bean.getPolicyType());
		ads.putInt("ETIME", bean.getPolicyValue());
		ads.putInt("ALLDAYCOUNT", bean.getWipeThreshold());
		ads.putString("SYNCTYPE", bean.getLabel());
		new StringBuilder("bean.getdayselection().....").append(bean.signature);
		ads.putString("DBDAY", bean.signature);
		ads.putInt("CUSTOMDAY", 0);
		ads.putString("SELECTEDRADIO", selectedRadio);
		ads.putInt("FREQUENCY", bean.getMinPassLength());
		return ads;
	}

	/**
	 * Opens the time or day selection for the checked Direct Push option
	 */
	static void openPushSchedule(AutoSyncSettings settings) {
		RadioGroup group = (RadioGroup) settings.findViewById(R.id.RadioGPush);
		// Copies the loaded SYNC_DAYS value into the static day count before any chooser starts.
		dayCount = settings.schedule.getWipeThreshold();
		// When no option is checked, the id is -1, so the default branch runs and nothing is
		// launched.
		switch (group.getCheckedRadioButtonId()) {
		case R.id.radioDpevDay: {
			settings.pushType = "PUSH_DAILY";
			Intent intent = new Intent(settings.activityContext, AutosyncTimeSettings.class);
			settings.extras = settings.buildExtras(settings.schedule);
			intent.putExtras(settings.extras);
			// Daily and weekly share the time chooser and request code 7. Only the custom option
			// uses the day chooser, under code 3.
			intent.putExtra("DIRECT_PUSH", true);
			settings.startActivityForResult(intent, 7);
			break;
		}
		case R.id.radioDpwkDay: {
			settings.pushType = "PUSH_WEEKLY";
			Intent intent = new Intent(settings.activityContext, AutosyncTimeSettings.class);
			settings.extras = settings.buildExtras(settings.schedule);
			intent.putExtras(settings.extras);
			intent.putExtra("DIRECT_PUSH", true);
			settings.startActivityForResult(intent, 7);
			break;
		}
		case R.id.radioDpcustom: {
			settings.pushType = "PUSH_CUSTOM";
			Intent intent = new Intent(settings.activityContext, SyncChooseDays.class);
			settings.extras = settings.buildExtras(settings.schedule);
			intent.putExtras(settings.extras);
			intent.putExtra("DIRECT_PUSH", true);
			settings.startActivityForResult(intent, 3);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Opens the time or day selection for the checked Schedule Sync option
	 */
	static void openSyncSchedule(AutoSyncSettings settings) {
		// The same pattern for the sync group, but each option has its own request code: 4 for
		// daily, 5 for weekly, 6 for custom.
		switch (((RadioGroup) settings.findViewById(R.id.RadioGsync)).getCheckedRadioButtonId()) {
		case R.id.radioSzevDay: {
			settings.syncType = "SYNC_DAILY";
			Intent intent = new Intent(settings.activityContext, AutosyncTimeSettings.class);
			settings.extras = settings.buildExtras(settings.schedule);
			intent.putExtras(settings.extras);
			// Only the daily branch adds the SCHEDULED_SYNC flag; the weekly and custom branches
			// pass just the bundle.
			intent.putExtra("SCHEDULED_SYNC", true);
			settings.startActivityForResult(intent, 4);
			break;
		}
		case R.id.radioSzwkDay: {
			settings.syncType = "SYNC_WEEKLY";
			Intent intent = new Intent(settings.activityContext, AutosyncTimeSettings.class);
			settings.extras = settings.buildExtras(settings.schedule);
			intent.putExtras(settings.extras);
			settings.startActivityForResult(intent, 5);
			break;
		}
		case R.id.radioSzcustom: {
			settings.syncType = "SYNC_CUSTOM";
			Intent intent = new Intent(settings.activityContext, SyncChooseDays.class);
			settings.extras = settings.buildExtras(settings.schedule);
			intent.putExtras(settings.extras);
			settings.startActivityForResult(intent, 6);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Sets up the Direct Push and Schedule Sync tabs
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final AccountDatabase database = new AccountDatabase(this);

		try {

			// Android requires window features to be requested before setContentView, so this call
			// has to stay first.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.auto_sync);
			activityContext = this;
			tabHost = getTabHost();
			// The tags tab_DP and tab_SYNC name the two tabs; currentTab below starts with the
			// first one.
			tabHost.addTab(tabHost.newTabSpec("tab_DP").setIndicator(getString(R.string.autosync_directpush)).setContent(R.id.layoutDpush));
			tabHost.addTab(tabHost.newTabSpec("tab_SYNC").setIndicator(getString(R.string.autosync_scheduledsync)).setContent(R.id.layoutDsync));
			tabHost.setCurrentTab(0);

			final TextView info = (TextView) findViewById(R.id.lblSzAsHome);
			info.setText(R.string.autosync_directpush);
			currentTab = "tab_DP";
			//getting check box changes from Accounts
			Cursor infoCursor = database.queryTable("DB_EAS_SETTINGS"
					+ HashUtil.keyHash());
			// If the settings table is empty, getInt throws, the catch returns early, and no
			// listeners get attached.
			infoCursor.moveToFirst();
			directPushEnabled = infoCursor.getInt(infoCursor
					.getColumnIndexOrThrow("DIRECT_PUSH"));
			periodicSyncEnabled = infoCursor.getInt(infoCursor
					.getColumnIndexOrThrow("PERIODIC_SYNC"));
			infoCursor.close();
			new StringBuilder("iDP.......").append(directPushEnabled).append("iSH.......").append(periodicSyncEnabled);
			// loadSchedule also assigns the schedule field itself, so the field and this result
			// end up as the same bean.
			schedule = loadSchedule("DirectPush");
			
			tabHost.setOnTabChangedListener(new AutoSyncTabChangeListener(this, info));
			// This must run after both enable flags are read, because it checks them before
			// checking any radio button.
			updateRadioSelection(schedule);
			//when clicking on Every/Week/Custom button in Direct Push tab
			final RadioButton dpeveryday = (RadioButton) findViewById(R.id.radioDpevDay);
			dpeveryday.setOnClickListener(new AutoSyncEveryRadioListener(this, dpeveryday));
			final RadioButton dpweekday = (RadioButton) findViewById(R.id.radioDpwkDay);
			dpweekday.setOnClickListener(new AutoSyncWeekRadioListener(this, dpweekday));
			final RadioButton dpcustom = (RadioButton) findViewById(R.id.radioDpcustom);
			dpcustom.setOnClickListener(new AutoSyncCustomRadioListener(this, dpcustom));
			
			//when clicking on Every/Week/Custom button in Schedule Sync tab
			final RadioButton szeveryday = (RadioButton) findViewById(R.id.radioSzevDay);
			szeveryday.setOnClickListener(new AutoSyncEveryRadioFocusListener(this, szeveryday));
			final RadioButton szweekday = (RadioButton) findViewById(R.id.radioSzwkDay);
			szweekday.setOnClickListener(new AutoSyncWeekRadioFocusListener(this, szweekday));
			final RadioButton szcustom = (RadioButton) findViewById(R.id.radioSzcustom);
			szcustom.setOnClickListener(new AutoSyncCustomRadioLogListener(this, szcustom));
			//when clicking on Save/Apply button in Direct Push and Schedule Sync tab
			final Button push = (Button) findViewById(R.id.btnSzPsSet);
			// The Direct Push save button gets that tab's three radio buttons, and the sync apply
			// button below gets the sync tab's three.
			push.setOnClickListener(new AutoSyncSaveListener(this, dpeveryday,dpweekday,dpcustom));
			
			final Button sync = (Button) findViewById(R.id.btnSzShSet);
			sync.setOnClickListener(new AutoSyncApplyListener(this, szeveryday,szweekday,szcustom));
		} catch (Exception e) {
			
			// The finally block still closes the database on this early return.
			e.printStackTrace();
			return;
		} finally {
			database.close();
		}
	}

	@Override
	protected void onDestroy() {
		// Resets the month flag only when the activity is destroyed without finishing, for example
		// when the system recreates it.
		if (!finishing) {
			ScheduleManager.monthSet = false;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// isFinishing is read here, while the activity is still running, and kept for onDestroy.
		finishing = isFinishing();
		super.onPause();
	}

	// Callback functions

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every request code follows one rule: RESULT_OK passes OK back to the caller and closes
		// this screen. Any other result, such as RESULT_CANCELED, leaves the tabs open.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, null);
				finish();
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, null);
				finish();
			}
			break;
		case 3: // Direct Push - custom days
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, null);
				finish();
			}
			break;
		case 4: // Schedule Sync - daily time
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, null);
				finish();
			}
			break;
		case 5: // Schedule Sync - weekly time
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, null);
				finish();
			}
			break;
		case 6: // Schedule Sync - custom days
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, null);
				finish();
			}
			break;
		case 7: // Direct Push - daily/weekly time
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, null);
				finish();
			}
			break;
		}
	}

	/**
	 * Dialog preparation - checks every item in the dialog's list
	 * - run each time any dialog is launched
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// The array covers four rows, so the dialog's list is expected to hold at most four items,
		// and every one is checked. The dialog must be an AlertDialog for the cast to work.
		boolean[] selectedValues = { true, true, true, true };
		ListView lv = ((AlertDialog) dialog).getListView();

		for (int i = 0; i < lv.getCount(); i++)
			lv.setItemChecked(i, selectedValues[i]);
	}

	/**
	 * Update Radio Group selection based on policy record
	 * 
	 * @param bean
	 *            - PolicyValues
	 */
	public final void updateRadioSelection(PolicyValues bean) {

		// DAY_SELECTION "Every" maps to 0 and "Week" maps to 1; any other text, custom included,
		// maps to 2. For example, signature "Week" with label DirectPush and directPushEnabled 1
		// checks radioDpwkDay.
		if (bean.signature.equals("Every"))
			frequencyType = 0;
		else if (bean.signature.equals("Week"))
			frequencyType = 1;
		else
			frequencyType = 2;

		// The day count is updated even when no radio gets checked below.
		dayCount = bean.getWipeThreshold();

		if (bean != null) {
			// A button is checked only for the tab that matches the bean's label, and only when
			// that feature's enable flag is 1. Otherwise both groups stay as they are.
			if (bean.getLabel().equals("DirectPush") && directPushEnabled == 1) {
				switch (frequencyType) {
				case 0:
					final RadioButton dpevbtn = (RadioButton) findViewById(R.id.radioDpevDay);
					// setChecked updates the RadioGroup's checked id, which the open methods read;
					// setSelected sets the view's selected state as well.
					dpevbtn.setSelected(true);
					dpevbtn.setChecked(true);
					break;
				case 1:
					final RadioButton dpwkbtn = (RadioButton) findViewById(R.id.radioDpwkDay);
					dpwkbtn.setSelected(true);
					dpwkbtn.setChecked(true);
					break;
				case 2:
					final RadioButton dpcmbtn = (RadioButton) findViewById(R.id.radioDpcustom);
					dpcmbtn.setSelected(true);
					dpcmbtn.setChecked(true);
					break;
				}
			} else if (bean.getLabel().equals("ScheduleSync") && periodicSyncEnabled == 1) {
				// sync settings
				switch (frequencyType) {
				case 0:
					final RadioButton szevbtn = (RadioButton) findViewById(R.id.radioSzevDay);
					szevbtn.setSelected(true);
					szevbtn.setChecked(true);
					break;
				case 1:
					final RadioButton szwkbtn = (RadioButton) findViewById(R.id.radioSzwkDay);
					szwkbtn.setSelected(true);
					szwkbtn.setChecked(true);
					break;
				case 2:
					final RadioButton szcmbtn = (RadioButton) findViewById(R.id.radioSzcustom);
					szcmbtn.setSelected(true);
					szcmbtn.setChecked(true);
					break;
				}
			}
		}
	}

	/**
	 * Display 'Choose a Day' - message during Custom select
	 * 
	 * @param message
	 *            - String message to display
	 */
	final void showChooseDayDialog(String message) {
		// Built and shown directly instead of through showDialog, so onPrepareDialog does not run
		// for it. OK is handled by FinishAutoSyncClickListener with this activity.
		new AlertDialog.Builder(this)
		.setTitle(R.string.label_chooseday)
		.setMessage(message)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok, new FinishAutoSyncClickListener(this))
		.create()
		.show();
	}


	/**
	 * Load Schedule Bean from Database
	 * 
	 * @param type
	 *            - String
	 * @return schedule - PolicyValues - Schedule Bean with data
	 */

	public final PolicyValues loadSchedule(String type) {
		final AccountDatabase db = new AccountDatabase(this);
		try {
			// The table name carries the same key-hash suffix as the settings table, and rows are
			// filtered on SYNC_TYPE equal to the given type.
			Cursor c = db.queryByColumnValue("DB_EAS_PERIODIC_SYNC" + HashUtil.keyHash(), "SYNC_TYPE", type);
			// A fresh bean replaces the field on every call, even when no row matches.
			schedule = new PolicyValues();
			// When no row matches, the new bean is returned without any columns copied into it and
			// without a label.
			if (c.moveToFirst()) {
				schedule.frequencyValue = c.getInt(c.getColumnIndexOrThrow("KEY"));
				schedule.setPolicyType(c.getInt(c.getColumnIndexOrThrow("START_TIME")));
				schedule.setPolicyValue(c.getInt(c.getColumnIndexOrThrow("END_TIME")));
				schedule.setWipeThreshold(c.getInt(c.getColumnIndexOrThrow("SYNC_DAYS")));
				schedule.setMinPassLength(c.getInt(c.getColumnIndexOrThrow("FREQUENCY")));
				// ISACTIVE is stored in the bean's own frequencyType field, not in the static
				// frequencyType of this activity.
				schedule.frequencyType = c.getInt(c.getColumnIndexOrThrow("ISACTIVE"));
				schedule.setLabel(type);
				schedule.signature = c.getString(c.getColumnIndexOrThrow("DAY_SELECTION"));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure this returns whatever the field holds: the partly filled new bean, or the
			// earlier one if the query threw first.
			return schedule;
		} finally {
			db.close();
		}
		return schedule;
	}


}
