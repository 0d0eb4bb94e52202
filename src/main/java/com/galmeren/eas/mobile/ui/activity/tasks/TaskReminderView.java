/*
 * Activity that lists every fired task reminder across all stored accounts and lets the user
 * dismiss one, dismiss all, or open a reminder in TaskView. loadReminders builds the rows and tags
 * each one with its account and server id. The context menu and options menu read those tags back
 * into accountEmail and selectedServerId before acting on a row. When TaskView returns under
 * request code 3, the list is reloaded, or the screen closes if the last row is gone.
 * ScheduleManager.dayOfWeekSet marks that the reminder screen is open and is cleared on each path
 * that closes it. It also holds trial and licensing logic: updateTrialState keeps a day count in
 * the purchase database, and checkLicense turns that state into handler messages and purchase
 * dialogs.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.a.a.k;
import com.a.a.a.a.d;
import com.a.a.a.a.o;
import com.a.a.a.a.m;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.database.PurchaseDatabase;
import com.galmeren.eas.database.TaskStore;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TaskReminderView extends Activity {

    String selectedServerId;
    int index;
    d billingHelper;
    /**
     * Static and shared by every instance. It is passed to SyncRunner.buildDeviceRequest in
     * checkLicense.
     */
    private static short lastAccountType = -1;
    /**
     * Static. It starts as the intent's EMAIL extra, then each menu selection overwrites it with
     * the selected row's account. Its hash names the task table that is queried.
     */
    static String accountEmail = null;
    /**
     * Written only by updateTrialState and read by checkLicense. Both flags are reset at the start
     * of every update.
     */
    static boolean dayChanged = false;
    static boolean trialExpired = false;
    long pauseTimeMillis = 0;
    boolean pendingFlag = false;
    private boolean wasFinishing;
    Context context;
    Cursor reminderCursor;
    private long lastTimestamp = 0;
    private Set handledIds = new HashSet();
    private String productId = "inappv3_2013";
    private short accountType = -1;
    /**
     * Stays -1 until updateTrialState finds an existing trial row.
     */
    int noOfDays = -1;

    /**
     * Registered for screen on and off in onResume. It is unregistered on resume, on back, on
     * destroy and on a policy update.
     */
    BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
    BroadcastReceiver wipeReceiver = new ReminderFinishReceiver(this);
    o purchaseListener = new InAppPurchaseCheckListener(this);
    m billingListener = new SubscriptionCheckListener(this);
    k licenseListener = new ReminderCallbackHolder(this);

    private Handler handler = new ReminderHandler(this);

    /**
     * Builds a warning dialog that cannot be cancelled and whose only button opens the help URL.
     * The %lang% and %region% placeholders are replaced with the lowercase language and country of
     * the default locale, so a fr_CA locale gives "fr" and "ca".
     */
    private Dialog createHelpDialog(int titleId, int messageId) {
	    String url = getString(R.string.help_url);
	    if (url.contains("%lang%") || url.contains("%region%")) {
                Locale locale = Locale.getDefault();
                url = url.replace("%lang%",
                                  locale.getLanguage().toLowerCase());
                url = url.replace("%region%",
                                  locale.getCountry().toLowerCase());
	    }
	    Uri uri = Uri.parse(url);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
        .setTitle(titleId)
        .setIcon(android.R.drawable.stat_sys_warning)
        .setMessage(messageId)
        .setCancelable(false)
        .setNegativeButton(R.string.learn_more, new ReminderViewUriListener(this, uri));

        return builder.create();
	}

	/**
	 * Only the Yes button acts. It passes isDeleteAll so the same listener handles both a single
	 * dismiss and a dismiss of all reminders.
	 */
	private void confirmDismiss(String msg,boolean isDeleteAll) {

		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dismiss).setMessage(msg)
		.setPositiveButton("Yes", new ReminderDismissListener2(this,isDeleteAll))

		.setNegativeButton("No", null).create().show();
	}

    /**
     * Each value in the ACCOUNTS preferences is used as an account key for a FIRED-status reminder
     * query. Each reminder becomes one row with its subject, plus its formatted reminder time when
     * REM_MINS is positive. Row ids run in sequence across all accounts. If no rows result, the
     * screen gives way to EASSync.
     */
    final void loadReminders() {
        TaskStore store = new TaskStore(context);
        StringBuffer sb;
        LinearLayout linear;
        TextView textMessage;
        SharedPreferences preferencesAccount = getSharedPreferences("ACCOUNTS", com.galmeren.eas.mobile.ui.activity.tasks.TaskReminderView.MODE_PRIVATE);
        HashMap accounts = (HashMap) preferencesAccount.getAll();
        Set set = accounts.entrySet();
        ReminderListAdapter arrayAdpt = new ReminderListAdapter(this);
        try {
            Iterator iterator = set.iterator();
            // This method runs again after TaskView returns, so the cursor from the previous load
            // is closed first.
            if (reminderCursor != null) {
                reminderCursor.close();
            }
            int i = 0;
            // With no accounts, next() throws and the inner catch swallows it. hasNext() is then
            // false, so the loop ends with no rows.
            do {
                // a failure on one account must not stop the others
                try {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    reminderCursor = store.getReminders("REM_STATUS", "FIRED", (String) entry.getValue());
                    if (reminderCursor.moveToFirst()) {
                        do {
                            sb = new StringBuffer();
                            sb.append(reminderCursor.getString(reminderCursor.getColumnIndexOrThrow("SUBJECT")));
                            sb.append("\n");
                            long reminderTime = reminderCursor.getLong(reminderCursor.getColumnIndexOrThrow("REM_MINS"));
                            if (reminderTime > 0) {
                                String dateStr = TimeZoneHelper.getInstance(context).formatUtc(reminderTime);
                                String date= TimeZoneHelper.getInstance(context).formatMonthDayTime(dateStr);
                                sb.append(date);
                            }
                            linear = new LinearLayout(this);
                            textMessage = new TextView(this);
                            // The text view carries the account value and the row carries the
                            // SERVERID. The menu handlers rely on exactly this layout of tags.
                            textMessage.setTag(entry.getValue());
                            linear.setTag(reminderCursor.getString(reminderCursor.getColumnIndexOrThrow("SERVERID")));
                            textMessage.setText(sb.toString());
                            textMessage.setTextColor(Color.WHITE);
                            textMessage.setMinHeight(40);
                            textMessage.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            textMessage.setTypeface(textMessage.getTypeface(), Typeface.BOLD);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                                                                         LinearLayout.LayoutParams.FILL_PARENT,
                                                                                         LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.leftMargin = 5;
                            linear.addView(textMessage, lp);
                            linear.setId(i);
                            arrayAdpt.addLayout(linear);
                            i++;
                        } while (reminderCursor.moveToNext());
                    }
                    reminderCursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (iterator.hasNext());
        } catch (Exception e) {
        }
        store.close();

        if (arrayAdpt.getCount() > 0) {
            ListView listEventReminder = (ListView) findViewById(R.id.listEventReminder);
            listEventReminder.setCacheColorHint(0);
            listEventReminder.setAdapter(arrayAdpt);
            listEventReminder.setClickable(true);
            listEventReminder.setLongClickable(true);
            listEventReminder.setOnItemClickListener(new ReminderItemClickListener(this));
            registerForContextMenu(listEventReminder);
            listEventReminder.setOnItemLongClickListener(new ReminderItemLongClickListener(this));
        } else {
            // No reminders remain, so the open-screen flag is cleared before the screen finishes
            // and EASSync starts.
            ScheduleManager.dayOfWeekSet = false;
            finish();
            Intent intent = new Intent(this,EASSync.class);
            startActivity(intent);
        }

    }

    /*
     * Dismisses the fired reminders of every account, clears the notification
     * and closes the screen.
     */
    static void dismissAllReminders(TaskReminderView view) {
        TaskStore store = new TaskStore(view.context);
        try {
            Iterator iterator = view.context.getSharedPreferences("ACCOUNTS", 0).getAll().entrySet().iterator();
            // Each account is attempted even if an earlier one fails. With no accounts, the
            // swallowed next() failure still lets the notification cancel and the finish go ahead.
            do {
                try {
                    store.dismissReminders("REM_STATUS", "FIRED", (String) ((Map.Entry) iterator.next()).getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (iterator.hasNext());
            ScheduleManager.dayOfWeekSet = false;
            NotificationManager notificationManager = (NotificationManager) view.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification id 5 is the one also cancelled when the last reminder is dismissed from
            // TaskView.
            notificationManager.cancel(5);
            view.finish();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            store.close();
        }
    }

    /*
     * Stores the trial start date on first use; afterwards counts the days
     * since then and flags a changed day or an expired trial.
     */
    static void updateTrialState(TaskReminderView view) {
        int storedDays = 0;
        dayChanged = false;
        trialExpired = false;
        PurchaseDatabase purchaseDb = new PurchaseDatabase(view.getApplicationContext());
        try {
            Calendar cal = Calendar.getInstance();
            long now = cal.getTimeInMillis();
            view.getApplicationContext();
            // An empty table means first use. The table is created with the current time as S_DATE
            // and 0 days, and that counts as a changed day but not an expired trial.
            if (purchaseDb.getRowCount("DB_PURCHASE") <= 0) {
                dayChanged = true;
                trialExpired = false;
                view.getApplicationContext();
                purchaseDb.createTable("DB_PURCHASE");
                view.getApplicationContext();
                purchaseDb.initialize();
                String[] columns = new String[2];
                String[] values = new String[2];
                columns[0] = "S_DATE";
                values[0] = String.valueOf(now);
                columns[1] = "NOOFDAYS";
                values[1] = "0";
                purchaseDb.insertRow("DB_PURCHASE", columns, values);
            } else {
                view.getApplicationContext();
                Cursor cursor = purchaseDb.queryAll("DB_PURCHASE");
                long startDate = 0;
                if (cursor.moveToFirst()) {
                    startDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("S_DATE")));
                    storedDays = Integer.parseInt(cursor.getString(cursor.getColumnIndex("NOOFDAYS")));
                }
                new StringBuilder("today ").append(cal);
                cal.setTimeInMillis(startDate);
                new StringBuilder("Startdate ").append(cal);
                cursor.close();
                // Days are the elapsed milliseconds divided by 86400000, the number of
                // milliseconds in a day, truncated toward zero. An elapsed time of 13.5 days gives
                // 13.
                view.noOfDays = (int) ((now - startDate) / 86400000L);
                new StringBuilder("noOfDays =========").append(view.noOfDays);
                // Thirteen or more days sets both flags. Otherwise a day count that differs from
                // the stored one marks only a changed day.
                if (view.noOfDays >= 13) {
                    trialExpired = true;
                    dayChanged = true;
                } else if (view.noOfDays != storedDays) {
                    dayChanged = true;
                }
                // The new count is written back, so a second call on the same day sees no change.
                if (dayChanged || trialExpired) {
                    String[] columns = new String[1];
                    String[] values = new String[1];
                    columns[0] = "NOOFDAYS";
                    values[0] = "" + view.noOfDays;
                    purchaseDb.updateRow("DB_PURCHASE", columns, values);
                }
            }
            new StringBuilder(" daychanged ").append(dayChanged);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            purchaseDb.close();
        }
    }

    /*
     * Compute the update state of the application taking into account license
     * state, trial status, etc.
     */
	public final void checkLicense() {
		EASSync.flgDone = true;
        boolean purchaseLock = getApplicationContext().getSharedPreferences("LICENSE_STATUS", Context.MODE_PRIVATE).getBoolean("PURCHASE_STATUS", false);

		// A stored purchase status forces flgWaiting, which blocks both branches below.
		if(purchaseLock) {
			EASSync.flgWaiting = true;
		}
		if((!EASSync.flgWaiting) && (trialExpired || dayChanged)) {
			// An expired trial posts message 13 once, guarded by flgMenuShown. A changed day posts
			// message 14 and builds a device request, but only while EASSync.flgBusy is set.
			if (trialExpired) {
				if (EASSync.flgMenuShown == false) {
					EASSync.flgMenuShown = true;
					handler.sendEmptyMessage(13);
				}
			} else if ((!EASSync.flgWaiting) && (EASSync.flgBusy)) {
				EASSync.flgMenuShown = true;
				handler.sendEmptyMessage(14);
				try {
                    SyncRunner.getInstance(getApplication());
					SyncRunner.buildDeviceRequest(lastAccountType);
				} catch (SyncException e) {
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The product type "inapp" takes one billing call and any other type takes the other. Both
	 * calls receive billingListener and an empty string.
	 */
	public final void launchPurchase(String productType, String selectedProduct) {
		try {
			if ("inapp".equals(productType)) {
				billingHelper.a(this, selectedProduct, billingListener, "");
			} else {
				billingHelper.b(this, selectedProduct, billingListener, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		TaskStore taskStore = new TaskStore(context);
		try{
			super.onActivityResult(requestCode, resultCode, data);
			// A pending policy update closes the screen before any request code is handled.
			if (PolicyHandler.policyUpdateRequired == true) {
				unregisterReceiver(screenReceiver);
				finish();
				return;
			}
			switch(requestCode){
			case 3:
				ListView listEventReminder = (ListView) findViewById(R.id.listEventReminder);
				// If only one row is showing, dismissing it in TaskView empties the list. So the
				// notification and screen are closed instead of reloading.
				if (listEventReminder.getCount() == 1) {
					ScheduleManager.dayOfWeekSet = false;
					NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(5);
					finish();
				} else {
					loadReminders();
				}
				break;

			case 25:
				if (PolicyHandler.policyUpdateRequired == true) {
					unregisterReceiver(screenReceiver);
					finish();
				} else {
					break;
				}
			}}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				taskStore.close();
			}
	}

	@Override
    public boolean onContextItemSelected(MenuItem item) {
        CalendarStore store = new CalendarStore(context);
		try {
			switch (item.getItemId()) {
                // Item ids match those added in onCreateContextMenu, which already loaded
                // accountEmail and selectedServerId from the long-pressed row.
                case 1: //dismiss
						new AlertDialog.Builder(
								this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.dismiss).setMessage(R.string.dismiss_war)
								.setPositiveButton("Yes", new ReminderOkListener(this))

								.setNegativeButton("No", null).create().show();
						break;
                case 3: //view
                        // The task is looked up by server id in the account's task table before
                        // opening TaskView. A missing task shows the task_not_present dialog
                        // instead.
                        Cursor curEvent = store.queryByColumnValue("DB_EAS_TASK_MAIN"
                        + HashUtil.hashOf(accountEmail), "SERVERID", selectedServerId);
						if (curEvent.moveToFirst())
						{
							Intent intent = new Intent(context, TaskView.class);
							intent.putExtra("SERVERID", selectedServerId);
							intent.putExtra("TASK_REM_VIEW", true);
							intent.putExtra("EMAIL", accountEmail);
							startActivityForResult(intent, 3);
						} else {
								showDialog(R.string.task_not_present);
						}
						curEvent.close();
						break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			store.close();
		}
		return true;
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
   
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView further down.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        EASSync.flgBusy = false;
        EASSync.flgWaiting = false;
		Thread t = new Thread(new LicenseCheckTask(this));
		t.start();
		
		// A set flag means a reminder screen is already open, so this one finishes.
		if(ScheduleManager.dayOfWeekSet){
			finish();
		}
      
        try {
        	accountType = getIntent().getShortExtra("ACCOUN_TYPE", (short)-1);
        } catch (Exception ex) {
        }
        accountEmail = getIntent().getStringExtra("EMAIL");
        // Marks the reminder screen as open. The back key, dismiss-all and the empty-list path
        // clear it again.
        ScheduleManager.dayOfWeekSet = true;
        context = this;
        setContentView(R.layout.eventreminder);

        TextView reminderLable = (TextView) findViewById(R.id.lblEventReminder);
        reminderLable.setText("Task Notifications");
			loadReminders();
    }

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Reads back the tags loadReminders put on the row: the account from the text view and the
        // server id from the row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        LinearLayout selected = (LinearLayout) info.targetView;
		accountEmail = selected.getChildAt(0).getTag().toString();
        selectedServerId = selected.getTag().toString();
        menu.add(0,1,0,R.string.dismiss);
        menu.add(0,3,0,R.string.menu_view);
    }

	@Override
	protected Dialog onCreateDialog(int id){

		Dialog dialog = null;
		try {
			// task_not_present is a resource id and not one of the small dialog codes. It is
			// tested before the switch so it can still be built.
			if (id == R.string.task_not_present) {
				dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(R.string.task_not_present)
						.setPositiveButton(android.R.string.ok, null).create();
			}
			switch(id) {
                case 4:
					dialog = createHelpDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
					break;
				case 8:
					dialog = createHelpDialog(R.string.subscriptions_not_supported_title, R.string.subscriptions_not_supported_message);
					break;
				case 3:
					dialog = createHelpDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
					break;
				// Codes 5 and 6 both use the licensing list when ScheduleManager.licensingEnabled
				// is set and the billing message otherwise. Code 5 cannot be cancelled, installs a
				// key listener and offers a quit button. Code 6 can be cancelled and offers a
				// buy-later button.
				case 5:
			        dialog = ScheduleManager.licensingEnabled ?
			                new AlertDialog.Builder(this)
				        .setTitle(R.string.unlicensed_dialog_title)
                        .setSingleChoiceItems(R.array.licensing_values, 0, null)
                        .setPositiveButton(R.string.buylic_button, new PurchaseOptionsListener(this))
                        .setNegativeButton(R.string.quit_button, new ReminderDismissListener(this)).setCancelable(false).setOnKeyListener(new ReminderKeyIgnoreListener(this)).create()
				        : new AlertDialog.Builder(this)
				        .setTitle(R.string.unlicensed_dialog_title)
				        .setMessage(R.string.unlicensed_dialog_billingbody)
				        .setPositiveButton(R.string.buylic_button, new PurchaseDefaultListener(this))
				        .setNegativeButton(R.string.quit_button, new ReminderExitListener(this)).setCancelable(false).setOnKeyListener(new ReminderKeyIgnoreAltListener(this)).create();
					break;
				case 6:
			        dialog = ScheduleManager.licensingEnabled ?
			        new AlertDialog.Builder(this)
				        .setTitle(R.string.unlicensed_dialog_title)
                        .setSingleChoiceItems(R.array.licensing_values, 0, null)
                        .setPositiveButton(R.string.buylic_button, new PurchaseOptionsAltListener(this))
                        .setNegativeButton(R.string.buylater_button, null).setCancelable(true).create()
				        : new AlertDialog.Builder(this)
				        .setTitle(R.string.unlicensed_dialog_title)
				        .setMessage(R.string.unlicensed_dialog_billingbody)
				        .setPositiveButton(R.string.buylic_button, new PurchaseDefaultAltListener(this))
				        .setNegativeButton(R.string.buylater_button, null).setCancelable(true).create();
					break;
               }
		} catch (Exception e) {
		}

        return dialog;
    }

	@Override
	protected void onDestroy() {
		// wasFinishing comes from onPause. monthSet is cleared only when the activity was not
		// finishing at that point.
		if (!wasFinishing) {
			ScheduleManager.monthSet = false;
		}
		try{
			unregisterReceiver(screenReceiver);
		}
		catch(Exception e){

		}
		super.onDestroy();
		// The billing helper is released and dropped after the superclass teardown.
		if(billingHelper != null){
			billingHelper.a();
		}
		billingHelper=null;
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
        case (KeyEvent.KEYCODE_BACK):
            try {
            	// Back closes the screen, so the open flag is cleared and the screen receiver
            	// unregistered before the default handling runs.
            	ScheduleManager.dayOfWeekSet = false;
    			unregisterReceiver(screenReceiver);
    		} catch (Exception e) {
    		}
            break;
        }
        return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		CalendarStore store = new CalendarStore(context);
		try {
			ListView   listEventReminder = (ListView)findViewById(R.id.listEventReminder);
			// With no selected row, getSelectedView returns null. The tag lookups then throw, the
			// catch handles it, and the call falls through to the superclass.
			long i= listEventReminder.getSelectedItemId();
			LinearLayout selected = (LinearLayout)listEventReminder.getSelectedView();
			accountEmail = selected.getChildAt(0).getTag().toString();
	        selectedServerId = selected.getTag().toString();

			switch (item.getItemId()) {
				case 1: //dismiss
					confirmDismiss(getString(R.string.dismiss_war),false);
					return true;

	  			case 2: //dismiss all
	  				confirmDismiss(getString(R.string.dismiss_all_war),true);
					return true;
					
				case 3: //view
					Cursor curEvent = store.queryByColumnValue("DB_EAS_TASK_MAIN"
                    + HashUtil.hashOf(accountEmail),"SERVERID", selectedServerId);
					int count = curEvent.getCount();
                    curEvent.close();

					if (count > 0){
						Intent intent = new Intent(context, TaskView.class);
						intent.putExtra("SERVERID", selectedServerId);
						intent.putExtra("TASK_REM_VIEW", true);
						intent.putExtra("EMAIL", accountEmail);
						startActivityForResult(intent, 3);
					} else {
						showDialog(R.string.task_not_present);
					}
					return true;
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			store.close();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause(){
		super.onPause();
		wasFinishing = this.isFinishing();
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeMillis = cal.getTimeInMillis();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		ListView listEventReminder = (ListView) findViewById(R.id.listEventReminder);
        new StringBuilder("id=======>").append(listEventReminder.getSelectedItemId());
		// The menu is rebuilt on each open. View, dismiss and dismiss-all are added only when the
		// selected item id is non-negative.
		if (listEventReminder.getSelectedItemId() > -1) {
			menu.add(0, 3, 0, R.string.menu_view).setIcon(android.R.drawable.ic_menu_view);
			menu.add(0, 1, 0, R.string.dismiss).setIcon(android.R.drawable.ic_menu_delete);
			menu.add(0, 2, 0, R.string.dismiss_all_button).setIcon(android.R.drawable.ic_menu_delete);
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The remote-wipe receiver registered here is paired with the unregister in onStop.
		registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		try {
			// Unregistering first keeps repeated resumes from registering the screen receiver
			// twice. It is then registered for both screen on and screen off.
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		IntentFilter screenState = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, screenState);
		screenState = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, screenState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
        super.onStop();

		try{
			unregisterReceiver(wipeReceiver);
		} catch (Exception e) {
		}
	}
}
