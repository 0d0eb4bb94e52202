/*
 * Shows the current account's locally stored contacts, loaded from an account-specific reference
 * table, and lets the user view, edit, delete, call or text a contact, sort and search the list,
 * run a contact sync and copy contacts into the phone's native address book. Slow work runs on
 * helper threads started behind a ProgressView opened with request code 9, and results reach the
 * UI as handler messages. loadContacts and buildDisplayList fill the static contacts array and the
 * parallel display arrays, and they post title and refresh messages to uiHandler. Much of the
 * state is static (contacts, sortKeys, contactCount, selectedContact, suppressSelection,
 * searchQuery), so it is shared with other screens and survives when onActivityResult finishes
 * this activity and starts a fresh one. The activity also applies trial and license gating and
 * asks for the PIN again after a pause or an account switch.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.a.a.a.a.d;
import com.a.a.a.a.k;
import com.a.a.a.a.o;
import com.a.a.a.a.m;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.contacts.ContactLoader;
import com.galmeren.eas.contacts.ContactRecord;
import com.galmeren.eas.contacts.ContactSync;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.PurchaseDatabase;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.sync2.SyncController;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The touch listener drives the sync buttons through onTouch, and the item-selected listener
 * handles the account spinner in onItemSelected.
 */
public class ContactList extends AppCompatActivity implements View.OnTouchListener, AdapterView.OnItemSelectedListener {
	/**
	 * These codes serve both as context-menu item ids and as activity request codes: 2 is view, 3
	 * edit, 4 delete, 10 call, 11 SMS and 13 native copy as menu ids, while 6, 7 and 9 are the
	 * add, edit and progress-screen requests.
	 */
	private final int actionCode1 = 1;
	private final int actionCode2 = 2;
	private final int actionCode3 = 3;
	private final int actionCode4 = 4;
	private final int actionCode5 = 5;
	private final int actionCode6 = 6;
	private final int actionCode7 = 7;
	private final int actionCode8 = 8;
	private final int actionCode9 = 9;
	private final int actionCode10 = 10;
	private final int actionCode11 = 11;
	private final int actionCode12 = 12;
	private final int actionCode13 = 13;
	private final int actionCode14 = 14;
	private final int actionCode15 = 15;
	private final int actionCode16 = 16;
	private final int actionCode17 = 17;
	private final int actionCode18 = 18;
	private final int actionCode20 = 20;
	/**
	 * reloadRequested makes the next buildDisplayList reload from the database. The add-contact
	 * result sets it, and a returning view screen restarts the list when either flag is set.
	 */
	public static boolean resultPending = false;
	public static boolean reloadRequested = false;
	/**
	 * buildDisplayList fills this with one sort key per contact outside search mode. Its size is
	 * checked against the 2000-contact limit before an add, and it is the denominator in the
	 * search title.
	 */
	public static ArrayList sortKeys = null;
	public static int contactCount = 0;
	private static short accountType = -1;
	boolean cancelled = false;
	boolean syncPending = false;
	static boolean trialCheckDue = false;
	static boolean trialExpired = false;
	/**
	 * Holds the full record that loadContactById read for the context or options menu. The
	 * single-contact native copy reads its fields directly, so it must be set before that copy
	 * runs.
	 */
	public static ContactRecord selectedContact = null;
	public static ContactRecord[] cachedContacts = null;
	/**
	 * Ordered as loadContacts built it. List positions and menu ids index into this array, so it
	 * has to match the rows on screen.
	 */
	public static ContactRecord[] contacts = null;
	public static boolean ignoreDuplicates = false;
	/**
	 * buildDisplayList uses this as the starting value of every checkedItems entry. Most menu and
	 * result handlers reset it to false before they act.
	 */
	public static boolean suppressSelection = false;
	public static String searchQuery = "";
	/**
	 * buildDisplayList writes this before it sends message 6, so a handler reading it on that
	 * message sees the new count.
	 */
	static String listTitle = null;
	static String lastError = null;
	private static boolean firstRun = true;
	private static Context appContext = null;
	ContactListAdapter listAdapter = null;
	ListView listView;
	PowerManager.WakeLock wakeLock;
	/**
	 * Set from the list's selected item id, which is -1 when nothing is selected. The context-menu
	 * handlers use it as the index into contacts.
	 */
	int selectedPosition = 0;
	protected int selectedIndex;
	protected static String selectedAccount;
	Context context, titleContext;
	Account account = new Account();
	ArrayAdapter adapter;
	/**
	 * These arrays run parallel to contacts and hold contactCount entries, or one placeholder
	 * entry when there are no contacts.
	 */
	String[] displayNames = null;
	String[] displayPhones = null;
	String[] displaySubtitles = null;
	boolean[] checkedItems = null;
	/**
	 * Passed as the sort column to queryTableSorted. onCreate restores it from the CONTACTUTIL
	 * preferences with FNAME as the default, and the sort menu items store it back.
	 */
	private String sortOrder = "FNAME";
	private final int idleCode = 1000;
	int defaultCode = idleCode + 2;
	/**
	 * checkTrialPeriod stores here the whole days elapsed since the trial start date.
	 */
	int daysRemaining = -1;
	boolean hasContacts = false;
	/**
	 * onPause records the wall-clock time here, and onResume measures the inactivity interval for
	 * the PIN check against it.
	 */
	long pauseTime = 0;
	/**
	 * When set, the next PIN check takes the inactivity-timeout branch and then clears the flag.
	 */
	boolean pinCheckPending = false;
	String selectedPhone = null;
	private Spinner sortSpinner = null;
	/**
	 * onPause stores isFinishing() here, and onDestroy reads it to decide whether to clear
	 * ScheduleManager.monthSet.
	 */
	private boolean finishing;
	/**
	 * Created on the first touch with the account that is current at that moment, and reused for
	 * later touches.
	 */
	private SyncController touchHandler = null;
	/**
	 * It is 0 while touches are accepted. The first handled touch raises it, and onPause, onResume
	 * and a regained window focus reset it, so repeated taps start only one sync.
	 */
	private int touchState = 0;
	boolean largeScreen = false;
	d billingHelper;
	o purchaseListener = new LicenseCheckListener(this);
	m billingListener = new PurchaseFinishedListener(this);
	k restoreListener = new SetupFinishedListener(this);
	/**
	 * Each handler and receiver is built with this activity so it can act on its state. pinHandler
	 * gets license messages 13 and 14, uiHandler gets messages 0, 5 and 6, and syncHandler is the
	 * callback passed to sync requests and receives message 31 for each native copy.
	 */
	private Handler pinHandler = new DialogShowHandler(this);
	Handler uiHandler = new SyncMessageHandler(this);
	BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
	BroadcastReceiver wipeReceiver = new SyncFinishReceiver(this);
	Handler syncHandler = new ProgressForwardHandler(this);
	Handler notifyHandler = new ContactLoadHandler(this);

	public ContactList() {
		cancelled = false;
	}

	/**
	 * Returns the trimmed string in the named column of the cursor's current row. It returns ""
	 * for a null cursor, a null value or a missing column, because all three throw inside the try
	 * and the exception is printed and swallowed.
	 */
	private static final String getColumnValue(Cursor aCursor, String aColumn) {
		String value = "";

		if(aCursor != null) {
			try {
				value = aCursor.getString(aCursor.getColumnIndex(aColumn)).trim();
			} catch(NullPointerException e) {
				value = "";
				e.printStackTrace();
			} catch(Exception e) {
				value = "";
				e.printStackTrace();
			}
		}

		return value;
	}

	/**
	 * Builds a labelled phone string such as "Mobile 12-34" for the context menu. The call and SMS
	 * handlers later cut off the label up to the first space to get the number.
	 */
	public static String getPhoneSummary(ContactRecord aRecord) {
	    String phoneString = "";
	    String[] numbers = aRecord.getPhones();
	    String s = null;

	    Log.d("", "aPhone: 5");

	    // Indices 0 through 4 are read without checks, so the phone array must hold at least five
	    // entries.
	    for(int i = 0; i < 5; i++) {
	        s = numbers[i];
	        Log.d("", "NS: " + s);
	    }

    	// The first non-blank number wins, in the order mobile (2), work (4), home (1), other (3),
    	// fax (0). This order differs from getPrimaryPhone, which checks only mobile, home and
    	// work.
    	if(!(numbers[2] == null || numbers[2].trim().length() <= 0)) {
            phoneString = "Mobile" + " " + numbers[2].trim();
    	} else if(!(numbers[4] == null || numbers[4].trim().length() <= 0)) {
            phoneString = "Work" + " " + numbers[4].trim();
    	} else if(!(numbers[1] == null || numbers[1].trim().length() <= 0)) {
            phoneString = "Home" + " " + numbers[1].trim();
    	} else if(!(numbers[3] == null || numbers[3].trim().length() <= 0)) {
            phoneString = "Other" + " " + numbers[3].trim();
    	} else if(!(numbers[0] == null || numbers[0].trim().length() <= 0)) {
            phoneString = "Fax" + " " + numbers[0].trim();
    	}

	    return phoneString;
	}

	/** Records trial start on first run and sets the trial flags from the days elapsed since then. */
	static void checkTrialPeriod(ContactList list) {
		int recordedDays = 0;
		trialCheckDue = false;
		trialExpired = false;
		PurchaseDatabase db = new PurchaseDatabase(list.getApplicationContext());

		try {
			long now = Calendar.getInstance().getTimeInMillis();
			list.getApplicationContext();

			// An empty or missing purchase table means this is the first run. The code creates the
			// table and stores the current time with an elapsed-day count of 0, then flags a check
			// without marking the trial expired.
			if(db.getRowCount("DB_PURCHASE") <= 0) {
				trialCheckDue = true;
				trialExpired = false;
				list.getApplicationContext();
				db.createTable("DB_PURCHASE");
				list.getApplicationContext();
				db.open();
				String[] columns = new String[2];
				String[] values = new String[2];
				columns[0] = "S_DATE";
				values[0] = String.valueOf(now);
				columns[1] = "NOOFDAYS";
				values[1] = "0";
				db.insertRow("DB_PURCHASE", columns, values);
			} else {
				list.getApplicationContext();
				Cursor cursor1 = db.queryTable("DB_PURCHASE");
				long startDate = 0L;

				if(cursor1.moveToFirst()) {
					// Only the first row is read. If the cursor is empty, startDate stays 0, so
					// the whole epoch counts as elapsed and the trial reads as expired.
					startDate = Long.parseLong(cursor1.getString(cursor1.getColumnIndex("S_DATE")));
					recordedDays = Integer.parseInt(cursor1.getString(cursor1.getColumnIndex("NOOFDAYS")));
				}

				cursor1.close();
				// Integer division by the 86,400,000 ms in one day truncates. For example, a start
				// 3.5 days ago gives 3.
				list.daysRemaining = (int) ((now - startDate) / 86400000L);

				// From 13 elapsed days on, the trial counts as expired. Before that, a check is
				// flagged only when the day count has changed since the last run; for example, a
				// stored 11 and a computed 12 flag it.
				if(list.daysRemaining >= 13) {
					trialExpired = true;
					trialCheckDue = true;
				} else if(list.daysRemaining != recordedDays) {
					trialCheckDue = true;
				}

				// The stored day count is rewritten only when a flag was raised, so the comparison
				// above fires at most once per new day.
				if(trialCheckDue || trialExpired) {
					String[] columns = new String[1];
					String[] values = new String[1];
					columns[0] = "NOOFDAYS";
					values[0] = "" + list.daysRemaining;
					db.updateRow("DB_PURCHASE", columns, values);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			db.close();
		}
	}

	/** Fills the display arrays from the loaded contacts and updates the list title. */
	static void buildDisplayList(ContactList list, boolean isSearch) {
		// A null array, or a reload that another screen requested, triggers a database read. The
		// flag is cleared first, so only one reload happens.
		if(contacts == null || reloadRequested) {
			reloadRequested = false;
			list.loadContacts();
		}

		// The count is taken before the check. If the first slot is null the array is reloaded,
		// but contactCount keeps the earlier length.
		if((contactCount = contacts.length) > 0 && contacts[0] == null) {
			list.loadContacts();
		}

		// Only a full, non-search build starts a fresh key list, so a search build keeps the full
		// list's size for the title denominator.
		if(!isSearch) {
			sortKeys = new ArrayList<>();
		}

		// With no contacts, one placeholder row shows the no-contacts text, so the adapter always
		// has at least one row.
		if(contactCount == 0) {
			list.displayNames = new String[1];
			list.displayPhones = new String[1];
			list.displaySubtitles = new String[1];
			list.checkedItems = new boolean[1];
			list.displayNames[0] = "";
			list.displayPhones[0] = list.getString(R.string.no_contacts);
			list.displaySubtitles[0] = list.getString(R.string.no_contacts);
			list.hasContacts = true;

			if(!isSearch) {
				// The title shows the loaded count against the fixed 2000 limit, for example "(
				// 37/2000 )". Message 6 then tells uiHandler that the title is ready.
				listTitle = list.titleContext.getString(R.string.contact_list) + " ( 0/2000 )";
				list.uiHandler.sendEmptyMessage(6);
			} else {
				listTitle = list.titleContext.getString(R.string.contact_list) + " ( 0/" + sortKeys.size() + " )";
				list.uiHandler.sendEmptyMessage(6);
			}
		} else {
			list.displayNames = new String[contactCount];
			list.displayPhones = new String[contactCount];
			list.displaySubtitles = new String[contactCount];
			list.checkedItems = new boolean[contactCount];

			if(!isSearch) {
				listTitle = list.titleContext.getString(R.string.contact_list) + " ( " + contactCount + "/2000 )";
				list.uiHandler.sendEmptyMessage(6);
			} else {
				listTitle = list.titleContext.getString(R.string.contact_list) + " ( " + contactCount + "/"
						+ sortKeys.size() + " )";
				list.uiHandler.sendEmptyMessage(6);
			}
		}

		// Each record must return non-null name parts, company and email array, because they are
		// trimmed or indexed without checks.
		for(int i = 0; i < contactCount; i++) {
			String[] firstNames = contacts[i].getFirstName().trim().split(" ");
			String[] middleNames = contacts[i].getMiddleName().trim().split(" ");
			String[] lastNames = contacts[i].getLastName().trim().split(" ");
			// The sort key joins the first word of each name part. First name "Mary Ann", an empty
			// middle name and last name "Smith Jones" give "Mary  Smith", with two inner spaces
			// that trim() keeps.
			String sortKey = (firstNames[0] + " " + middleNames[0] + " " + lastNames[0]).trim();
			list.displayNames[i] = contacts[i].getFirstName().trim() + " " + contacts[i].getMiddleName().trim() + " "
					+ contacts[i].getLastName().trim();

			// The display name falls back to the company and then to "No Name" when all name parts
			// are blank.
			if(list.displayNames[i].trim().length() == 0 && contacts[i].getCompany().length() > 0) {
				list.displayNames[i] = contacts[i].getCompany();
			}

			if(list.displayNames[i].trim().length() == 0) {
				list.displayNames[i] = "No Name";
			}

			if(!isSearch) {
				if(sortKeys == null) {
					sortKeys = new ArrayList<>();
				}

				sortKeys.add(sortKey);
			}

			list.displayPhones[i] = getPrimaryPhone(contacts[i]);
			String subtitle = "";
			String[] emails = contacts[i].getEmails();

			// The subtitle is the first non-empty of the three email slots, or "" when all are
			// empty.
			if(emails[0] != null && emails[0].length() > 0) {
				subtitle = emails[0];
			} else if(emails[1] != null && emails[1].length() > 0) {
				subtitle = emails[1];
			} else if(emails[2] != null && emails[2].length() > 0) {
				subtitle = emails[2];
			}

			list.displaySubtitles[i] = subtitle;

			// Every row starts with the same checked state, taken from suppressSelection.
			if(suppressSelection) {
				list.checkedItems[i] = true;
			} else {
				list.checkedItems[i] = false;
			}
		}

		// A search with exactly one hit skips the list and opens that contact at index 0, unless
		// the app is paused. Any other result sends message 5 so uiHandler can refresh the list.
		if(contactCount == 1 && isSearch) {
			if(!EASSync.flgOnPause) {
				// This closes the progress screen (request 9) and this activity first, and
				// unregisters screenReceiver because finish() skips onResume's re-registration.
				// Only then does it start the viewer.
				list.finishActivity(9);
				list.finish();

				try {
					list.unregisterReceiver(list.screenReceiver);
				} catch(Exception e) {
				}

				suppressSelection = false;
				Intent view = new Intent(list.context, ViewContact.class);
				Bundle extras = new Bundle();
				extras.putBoolean("SEARCH", false);
				extras.putInt("ID", 0);
				view.putExtras(extras);
				list.startActivityForResult(view, 2);
			}
		} else {
			list.uiHandler.sendEmptyMessage(5);
		}
	}

	/**
	 * Picks the number shown under each list row: mobile, then home, then work. loadContacts also
	 * uses it to sort records into buckets.
	 */
	private static String getPrimaryPhone(ContactRecord aRecord) {
	    String phoneString = "";
	    String[] numbers = aRecord.getPhones();

    	if(!(numbers[2] == null || numbers[2].trim().length() <= 0)) {
            phoneString = numbers[2].trim();
    	} else if(!(numbers[1] == null || numbers[1].trim().length() <= 0)) {
            phoneString = numbers[1].trim();
    	} else if(!(numbers[4] == null || numbers[4].trim().length() <= 0)) {
            phoneString = numbers[4].trim();
    	}

	    return phoneString;
	}

	/**
	 * Asks for confirmation. Only the OK button passes the position to
	 * DeleteContactsClickListener, and Cancel does nothing.
	 */
	private void confirmDelete(int aCount) {
        new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.menu_delete)
            .setMessage(R.string.delete_warning)
            .setPositiveButton(android.R.string.ok, new DeleteContactsClickListener(this, aCount))
            .setNegativeButton(R.string.cancel_button, null)
            .create()
            .show();
	}

	/** Copies all contacts, or only the selected one, into the phone's native address book. */
	static void addToNativeContacts(ContactList list, boolean addAll) {
		// Both branches write through the legacy Contacts provider, so phone types follow its
		// constants: 1 home, 2 mobile, 3 work, 4 work fax, 7 other. For contact methods, kind 1 is
		// email and kind 2 is postal, and type 1, 2 and 3 mean home, work and other.
		if(addAll) {
			ContentResolver contentResolver = list.getContentResolver();
			String[] projection = {"_id", "name", "system_id"};
			// Looks up the app's own contact group by name. If it is missing, the group is
			// inserted and queried again, so addToGroup below can find it by name.
			Cursor groupCursor = contentResolver.query(Contacts.Groups.CONTENT_URI, projection, "name='RemoSync'", null, "name");

			if(groupCursor.getCount() == 0) {
				groupCursor.close();
				Uri groupsUri = Contacts.Groups.CONTENT_URI;
				ContentValues groupValues = new ContentValues();
				groupValues.put("name", "RemoSync");
				list.getContentResolver().insert(groupsUri, groupValues);
				groupValues.clear();
				groupCursor = contentResolver.query(Contacts.Groups.CONTENT_URI, projection, "name='RemoSync'", null, "name");
				groupCursor.moveToFirst();
				groupCursor.getInt(0);
			} else {
				groupCursor.moveToFirst();
				groupCursor.getInt(0);
			}

			groupCursor.close();
			Uri peopleUri = Contacts.People.CONTENT_URI;
			new ContentValues();
			Uri.withAppendedPath(peopleUri, "phones");
			Uri.withAppendedPath(peopleUri, "contact_methods");
			// In this branch addAll is true, so every index below checkedItems.length is written
			// from ContactLoader.contacts, which must hold at least that many records. Each contact
			// sends message 31 to syncHandler and increments ContactSync.newContactCount. Setting
			// EASSync.flgRestoring stops the loop after the current contact.
			int length = list.checkedItems.length;
			ContactRecord[] records = ContactLoader.contacts;
			ScheduleManager.counter = length;
			ContactSync.newContactCount = 0;

			for(int i = 0; i < length && !EASSync.flgRestoring; i++) {
				if(addAll || list.checkedItems[i]) {
					if(addAll) {
						list.syncHandler.sendEmptyMessage(31);
						ContactSync.newContactCount++;
					}

					ContentValues values = new ContentValues();
					String[] phones = records[i].getPhones();
					String[] addresses = records[i].getAddresses();
					String name = "";

					// The name joins the non-blank first, middle and last parts with single
					// spaces. "Ann", "" and "Lee" give "Ann Lee".
					if(records[i].getFirstName().trim().length() > 0) {
						name = records[i].getFirstName().trim();
					}

					if(records[i].getMiddleName().trim().length() > 0) {
						name = name + " " + records[i].getMiddleName().trim();
					}

					if(records[i].getLastName().trim().length() > 0) {
						name = name + " " + records[i].getLastName().trim();
					}

					values.put("name", name.trim());
					// The person row is inserted first because the phone and contact-method rows
					// go under its URI. The _id is then read back from that URI for the group
					// membership.
					Uri personUri = contentResolver.insert(Contacts.People.CONTENT_URI, values);
					values.clear();
					Uri phonesUri = Uri.withAppendedPath(personUri, "phones");
					Uri methodsUri = Uri.withAppendedPath(personUri, "contact_methods");
					Cursor personCursor = contentResolver.query(personUri, null, null, null, null);
					personCursor.moveToLast();
					int personId = personCursor.getInt(personCursor.getColumnIndex("_id"));
					personCursor.close();
					Contacts.People.addToGroup(contentResolver, personId, "RemoSync");

					// Every phone slot 0 through 4 must be non-null, since each one is trimmed
					// before the test. Index 2 is stored as mobile, 1 as home, 4 as work, 0 as
					// work fax and 3 as other.
					if(phones[2].trim().length() > 0) {
						values.put("type", Integer.valueOf(2));
						values.put("number", phones[2].trim());
						contentResolver.insert(phonesUri, values);
						values.clear();
					}

					if(phones[1].trim().trim().length() > 0) {
						values.put("type", Integer.valueOf(1));
						values.put("number", phones[1].trim());
						contentResolver.insert(phonesUri, values);
						values.clear();
					}

					if(phones[4].trim().length() > 0) {
						values.put("type", Integer.valueOf(3));
						values.put("number", phones[4].trim());
						contentResolver.insert(phonesUri, values);
						values.clear();
					}

					if(phones[0].trim().length() > 0) {
						values.put("type", Integer.valueOf(4));
						values.put("number", phones[0].trim());
						contentResolver.insert(phonesUri, values);
						values.clear();
					}

					if(phones[3].trim().length() > 0) {
						values.put("type", Integer.valueOf(7));
						values.put("number", phones[3].trim());
						contentResolver.insert(phonesUri, values);
						values.clear();
					}

					// Each non-blank email is stored untrimmed as an email contact method, with
					// slots 1, 2 and 3 typed home, work and other.
					if(records[i].getEmail1().trim().length() > 0) {
						values.put("kind", Integer.valueOf(1));
						values.put("data", records[i].getEmail1());
						values.put("type", Integer.valueOf(1));
						contentResolver.insert(methodsUri, values);
						values.clear();
					}

					if(records[i].getEmail2().trim().length() > 0) {
						values.put("kind", Integer.valueOf(1));
						values.put("data", records[i].getEmail2());
						values.put("type", Integer.valueOf(2));
						contentResolver.insert(methodsUri, values);
						values.clear();
					}

					if(records[i].getEmail3().trim().length() > 0) {
						values.put("kind", Integer.valueOf(1));
						values.put("data", records[i].getEmail3());
						values.put("type", Integer.valueOf(3));
						contentResolver.insert(methodsUri, values);
						values.clear();
					}

					// The fifteen address fields form three blocks of five: 0–4 home, 5–9 work and
					// 10–14 other. Each non-blank field is appended untrimmed with a newline, and
					// a block is written as one postal entry only when something is in it.
					String homeAddress;

					if(addresses[0].trim().length() > 0) {
						homeAddress = addresses[0] + "\n";
					} else {
						homeAddress = "";
					}

					if(addresses[1].trim().length() > 0) {
						homeAddress = homeAddress + addresses[1] + "\n";
					}

					if(addresses[2].trim().length() > 0) {
						homeAddress = homeAddress + addresses[2] + "\n";
					}

					if(addresses[3].trim().length() > 0) {
						homeAddress = homeAddress + addresses[3] + "\n";
					}

					if(addresses[4].trim().length() > 0) {
						homeAddress = homeAddress + addresses[4] + "\n";
					}

					String workAddress;

					if(addresses[5].trim().length() > 0) {
						workAddress = addresses[5] + "\n";
					} else {
						workAddress = "";
					}

					if(addresses[6].trim().length() > 0) {
						workAddress = workAddress + addresses[6] + "\n";
					}

					if(addresses[7].trim().length() > 0) {
						workAddress = workAddress + addresses[7] + "\n";
					}

					if(addresses[8].trim().length() > 0) {
						workAddress = workAddress + addresses[8] + "\n";
					}

					if(addresses[9].trim().length() > 0) {
						workAddress = workAddress + addresses[9] + "\n";
					}

					String otherAddress;

					if(addresses[10].trim().length() > 0) {
						otherAddress = addresses[10] + "\n";
					} else {
						otherAddress = "";
					}

					if(addresses[11].trim().length() > 0) {
						otherAddress = otherAddress + addresses[11] + "\n";
					}

					if(addresses[12].trim().length() > 0) {
						otherAddress = otherAddress + addresses[12] + "\n";
					}

					if(addresses[13].trim().length() > 0) {
						otherAddress = otherAddress + addresses[13] + "\n";
					}

					if(addresses[14].trim().length() > 0) {
						otherAddress = otherAddress + addresses[14] + "\n";
					}

					if(homeAddress.trim().length() > 0) {
						values.put("kind", Integer.valueOf(2));
						values.put("data", homeAddress);
						values.put("type", Integer.valueOf(1));
						contentResolver.insert(methodsUri, values);
						values.clear();
					}

					if(workAddress.trim().length() > 0) {
						values.put("kind", Integer.valueOf(2));
						values.put("data", workAddress);
						values.put("type", Integer.valueOf(2));
						contentResolver.insert(methodsUri, values);
						values.clear();
					}

					if(otherAddress.trim().length() > 0) {
						values.put("kind", Integer.valueOf(2));
						values.put("data", otherAddress);
						values.put("type", Integer.valueOf(3));
						contentResolver.insert(methodsUri, values);
						values.clear();
					}
				}
			}
		} else {
			// The single-contact branch writes selectedContact with the same group, phone, email
			// and address steps. It also writes web page and organization rows.
			ContentResolver contentResolver = list.getContentResolver();
			String[] projection = {"_id", "name", "system_id"};
			Cursor groupCursor = contentResolver.query(Contacts.Groups.CONTENT_URI, projection, "name='RemoSync'", null, "name");

			if(groupCursor.getCount() == 0) {
				groupCursor.close();
				Uri groupsUri = Contacts.Groups.CONTENT_URI;
				ContentValues groupValues = new ContentValues();
				groupValues.put("name", "RemoSync");
				list.getContentResolver().insert(groupsUri, groupValues);
				groupValues.clear();
				groupCursor = contentResolver.query(Contacts.Groups.CONTENT_URI, projection, "name='RemoSync'", null, "name");
				groupCursor.moveToFirst();
				groupCursor.getInt(0);
			} else {
				groupCursor.moveToFirst();
				groupCursor.getInt(0);
			}

			groupCursor.close();
			Uri peopleUri = Contacts.People.CONTENT_URI;
			new ContentValues();
			Uri.withAppendedPath(peopleUri, "phones");
			Uri.withAppendedPath(peopleUri, "contact_methods");

			// A set restore flag skips the write, but the group is still created above.
			if(!EASSync.flgRestoring) {
				ContentValues values = new ContentValues();
				String[] phones = selectedContact.getPhones();
				String[] addresses = selectedContact.getAddresses();
				String name = "";

				if(selectedContact.getFirstName().trim().length() > 0) {
					name = selectedContact.getFirstName().trim();
				}

				if(selectedContact.getMiddleName().trim().length() > 0) {
					name = name + " " + selectedContact.getMiddleName().trim();
				}

				// The last name is appended only when it is non-blank, and the whole name is
				// trimmed, which matches the name built in the bulk branch.
				values.put("name", (selectedContact.getLastName().trim().length() > 0
						? name + " " + selectedContact.getLastName().trim() : name).trim());
				Uri personUri = contentResolver.insert(Contacts.People.CONTENT_URI, values);
				values.clear();
				Uri phonesUri = Uri.withAppendedPath(personUri, "phones");
				Uri methodsUri = Uri.withAppendedPath(personUri, "contact_methods");
				Cursor personCursor = contentResolver.query(personUri, null, null, null, null);
				personCursor.moveToLast();
				int personId = personCursor.getInt(personCursor.getColumnIndex("_id"));
				personCursor.close();
				Contacts.People.addToGroup(contentResolver, personId, "RemoSync");

				if(phones[2].trim().length() > 0) {
					values.put("type", Integer.valueOf(2));
					values.put("number", phones[2].trim());
					contentResolver.insert(phonesUri, values);
					values.clear();
				}

				if(phones[1].trim().trim().length() > 0) {
					values.put("type", Integer.valueOf(1));
					values.put("number", phones[1].trim());
					contentResolver.insert(phonesUri, values);
					values.clear();
				}

				if(phones[4].trim().length() > 0) {
					values.put("type", Integer.valueOf(3));
					values.put("number", phones[4].trim());
					contentResolver.insert(phonesUri, values);
					values.clear();
				}

				if(phones[0].trim().length() > 0) {
					values.put("type", Integer.valueOf(4));
					values.put("number", phones[0].trim());
					contentResolver.insert(phonesUri, values);
					values.clear();
				}

				if(phones[3].trim().length() > 0) {
					values.put("type", Integer.valueOf(7));
					values.put("number", phones[3].trim());
					contentResolver.insert(phonesUri, values);
					values.clear();
				}

				if(selectedContact.getEmail1().trim().length() > 0) {
					values.put("kind", Integer.valueOf(1));
					values.put("data", selectedContact.getEmail1());
					values.put("type", Integer.valueOf(1));
					contentResolver.insert(methodsUri, values);
					values.clear();
				}

				if(selectedContact.getEmail2().trim().length() > 0) {
					values.put("kind", Integer.valueOf(1));
					values.put("data", selectedContact.getEmail2());
					values.put("type", Integer.valueOf(2));
					contentResolver.insert(methodsUri, values);
					values.clear();
				}

				if(selectedContact.getEmail3().trim().length() > 0) {
					values.put("kind", Integer.valueOf(1));
					values.put("data", selectedContact.getEmail3());
					values.put("type", Integer.valueOf(3));
					contentResolver.insert(methodsUri, values);
					values.clear();
				}

				// The web page and organization rows go to the ContactsContract data table. They
				// use the id returned by the legacy insert as raw_contact_id.
				if(selectedContact.getWebPage().trim().length() > 0) {
					values.put("raw_contact_id", Integer.valueOf(personId));
					values.put("mimetype", "vnd.android.cursor.item/website");
					values.put("data1", selectedContact.getWebPage().trim());
					contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
					values.clear();
				}

				// An organization row is written when either the company or the job title is
				// non-blank. The company goes in data1, the title in data4, and data2 = 1 sets the
				// work type.
				if(selectedContact.getCompany().trim().length() > 0 || selectedContact.getJobTitle().trim().length() > 0) {
					values.put("raw_contact_id", Integer.valueOf(personId));
					values.put("mimetype", "vnd.android.cursor.item/organization");

					if(selectedContact.getCompany().trim().length() > 0) {
						values.put("data1", selectedContact.getCompany().trim());
					}

					if(selectedContact.getJobTitle().trim().length() > 0) {
						values.put("data4", selectedContact.getJobTitle().trim());
					}

					values.put("data2", Integer.valueOf(1));
					contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
					values.clear();
				}

				String homeAddress;

				if(addresses[0].trim().length() > 0) {
					homeAddress = addresses[0] + "\n";
				} else {
					homeAddress = "";
				}

				if(addresses[1].trim().length() > 0) {
					homeAddress = homeAddress + addresses[1] + "\n";
				}

				if(addresses[2].trim().length() > 0) {
					homeAddress = homeAddress + addresses[2] + "\n";
				}

				if(addresses[3].trim().length() > 0) {
					homeAddress = homeAddress + addresses[3] + "\n";
				}

				if(addresses[4].trim().length() > 0) {
					homeAddress = homeAddress + addresses[4] + "\n";
				}

				String workAddress;

				if(addresses[5].trim().length() > 0) {
					workAddress = addresses[5] + "\n";
				} else {
					workAddress = "";
				}

				if(addresses[6].trim().length() > 0) {
					workAddress = workAddress + addresses[6] + "\n";
				}

				if(addresses[7].trim().length() > 0) {
					workAddress = workAddress + addresses[7] + "\n";
				}

				if(addresses[8].trim().length() > 0) {
					workAddress = workAddress + addresses[8] + "\n";
				}

				if(addresses[9].trim().length() > 0) {
					workAddress = workAddress + addresses[9] + "\n";
				}

				String otherAddress;

				if(addresses[10].trim().length() > 0) {
					otherAddress = addresses[10] + "\n";
				} else {
					otherAddress = "";
				}

				if(addresses[11].trim().length() > 0) {
					otherAddress = otherAddress + addresses[11] + "\n";
				}

				if(addresses[12].trim().length() > 0) {
					otherAddress = otherAddress + addresses[12] + "\n";
				}

				if(addresses[13].trim().length() > 0) {
					otherAddress = otherAddress + addresses[13] + "\n";
				}

				if(addresses[14].trim().length() > 0) {
					otherAddress = otherAddress + addresses[14] + "\n";
				}

				if(homeAddress.trim().length() > 0) {
					values.put("kind", Integer.valueOf(2));
					values.put("data", homeAddress);
					values.put("type", Integer.valueOf(1));
					contentResolver.insert(methodsUri, values);
					values.clear();
				}

				if(workAddress.trim().length() > 0) {
					values.put("kind", Integer.valueOf(2));
					values.put("data", workAddress);
					values.put("type", Integer.valueOf(2));
					contentResolver.insert(methodsUri, values);
					values.clear();
				}

				if(otherAddress.trim().length() > 0) {
					values.put("kind", Integer.valueOf(2));
					values.put("data", otherAddress);
					values.put("type", Integer.valueOf(3));
					contentResolver.insert(methodsUri, values);
					values.clear();
				}
			}
		}
	}

	/**
	 * Reads the account's contact reference table in sortOrder order into the static contacts
	 * array. Records with both a name and a primary phone come first, then phone-only, then
	 * name-only, then records with neither, and each group keeps the database order.
	 */
	final void loadContacts() {
	    MailDatabase2 db = new MailDatabase2(context);
	    ArrayList aCompleteContacts = new ArrayList();
	    ArrayList aPartialContacts1 = new ArrayList();
	    ArrayList aPartialContacts2 = new ArrayList();
	    ArrayList aPartialContacts3 = new ArrayList();
	    Cursor cursor1 = null;
        String fname = null;
        String lname = null;

		try {
			// The table name depends on the account email, so the account is reloaded from its
			// database when the email is empty.
			if((account == null) || (account.getEmail().length() == 0)) {
				loadAccount();
			}

			cursor1 = db.queryTableSorted("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(account.getEmail()), sortOrder);

			if(cursor1.moveToFirst()) {
				do {
					// While a restore is flagged, rows are still walked, but no records are built.
					if(!EASSync.flgRestoring) {
						ContactRecord aRecord = new ContactRecord();

						aRecord.setId(getColumnValue(cursor1, "_id"));
						aRecord.setServerId(getColumnValue(cursor1, "SERVERID"));
						aRecord.setFirstName(getColumnValue(cursor1, "FNAME"));
						aRecord.setMiddleName(getColumnValue(cursor1, "MNAME"));
						aRecord.setLastName(getColumnValue(cursor1, "LNAME"));
						aRecord.setCompany(ScheduleManager.decrypt(getColumnValue(cursor1, "COMPANYNAME")));

						// Only the home, mobile and work phones are read, because those are the
						// only slots getPrimaryPhone looks at. setPhone slots 2, 3 and 5 line up
						// with the array indices 1, 2 and 4 used elsewhere.
						aRecord.setPhone( 2, ScheduleManager.decrypt(getColumnValue(cursor1, "HOME"))   );
						aRecord.setPhone( 3, ScheduleManager.decrypt(getColumnValue(cursor1, "MOBILE")) );
						aRecord.setPhone( 5, ScheduleManager.decrypt(getColumnValue(cursor1, "WORK"))   );

						aRecord.setEmail1(ScheduleManager.decrypt(getColumnValue(cursor1, "EMAIL1")));
						aRecord.setEmail2(ScheduleManager.decrypt(getColumnValue(cursor1, "EMAIL2")));
						aRecord.setEmail3(ScheduleManager.decrypt(getColumnValue(cursor1, "EMAIL3")));

						aRecord.setStatus(cursor1.getInt(cursor1.getColumnIndex("STATUS")));

						// fname holds the whole name without spaces and lname holds the primary
						// phone. Together they decide the record's bucket.
						fname = (aRecord.getFirstName() + aRecord.getMiddleName() + aRecord.getLastName()).trim();
						lname = getPrimaryPhone(aRecord);

						if((fname.length() > 0) && (lname.length() > 0)) {
							aCompleteContacts.add(aRecord);
						} else if(((fname.length() == 0) && (lname.length() > 0))) {
							aPartialContacts1.add(aRecord);
						} else if(((fname.length() > 0) && (lname.length() == 0))) {
							aPartialContacts2.add(aRecord);
						} else {
							aPartialContacts3.add(aRecord);
						}
					}
				} while(cursor1.moveToNext());
			}
		} finally {
			// No catch clause: an exception still propagates, but first the cursor and database
			// close and contacts is set to whatever records had been collected.
			if(cursor1 != null) {
				cursor1.close();
			}

		    db.close();
        	// The buckets are appended in priority order. For example, two complete records and
        	// one phone-only record give positions 0 and 1 to the complete ones and 2 to the
        	// phone-only one.
        	aCompleteContacts.addAll(aPartialContacts1);
        	aCompleteContacts.addAll(aPartialContacts2);
        	aCompleteContacts.addAll(aPartialContacts3);
			contacts = (ContactRecord[])aCompleteContacts.toArray(new ContactRecord[aCompleteContacts.size()]);
		}
	}

	/** Starts the contact sync for the current account on the sync queue. */
	static void runContactSync(ContactList list) {
		// Wake lock level 1 is a partial lock that keeps the CPU running. The success path does
		// not release it here.
		list.wakeLock = ((PowerManager) list.getSystemService("power")).newWakeLock(1, "RemoSync Tag");
		list.wakeLock.acquire();

		try {
			// Pending settings are synced once before the contact sync, and the flag is cleared
			// before that call.
			if(list.syncPending) {
				list.syncPending = false;
				SyncRunner.getInstanceForKey(list.getApplication(), list.account.getEmail());
				SyncRunner.syncSettings(list.account, list.syncHandler);
			}

			Message message = new Message();
			Bundle bundle = new Bundle();

			// When a policy update is pending, no sync is queued. The progress screen closes, the
			// lock is released, and message 0 carries the error text to uiHandler.
			if(PolicyHandler.policyUpdateRequired) {
				list.finishActivity(9);
				list.wakeLock.release();
				bundle.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				message.setData(bundle);
				message.what = 0;
				list.uiHandler.sendMessage(message);
			} else {
				// Command 107 goes on the account's own command worker. Replies go to uiHandler
				// and progress goes to syncHandler.
				SyncCommand request = new SyncCommand();
				request.account = list.account;
				request.replyHandler = list.uiHandler;
				request.context = list.context;
				request.appContext = list.getApplication();
				request.command = 107;
				request.callback = list.syncHandler;
				CommandWorker.getWorker(list.account.getEmail()).enqueue(request);
			}
		} catch(SyncException e) {
			e.printStackTrace();
			list.finishActivity(9);
			list.wakeLock.release();
			e.printStackTrace();
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", e.getMessage());
			message.setData(bundle);
			message.what = 0;
			list.uiHandler.sendMessage(message);
			com.galmeren.eas.sync.SyncManager.restartPing(HashUtil.key);
		}
	}

	/**
	 * True only when the settings row's COLLECTION text contains the substring "CONTACT". A null
	 * value, a missing row or any exception yields false.
	 */
	private boolean hasContactCollection() {
	    AccountDatabase db = new AccountDatabase(this);
	    boolean isContactCollectionOn = false;
	    Cursor cursor1 = null;

	    try {
	        cursor1 = db.queryTable("DB_EAS_SETTINGS" + HashUtil.keyHash());

	        cursor1.moveToFirst();
	        String collections = cursor1.getString(cursor1.getColumnIndexOrThrow("COLLECTION"));
	        cursor1.close();

	        if(collections == null) {
	            return isContactCollectionOn;
	        } else if(collections.indexOf("CONTACT") == -1) {
	            return isContactCollectionOn;
	        } else {
	            isContactCollectionOn = true;
	        }
	    } catch(Exception e) {
	    	e.printStackTrace();
	    } finally{
	        if(cursor1 != null) {
	            cursor1.close();
	        }

	        db.close();
	    }

	    return isContactCollectionOn;
	}

	/**
	 * Clears the restore flag before the sync thread starts, so the loops that test it do not stop
	 * early.
	 */
	final void startSync() {
	    Intent progressView = new Intent(this, ProgressView.class);
	    progressView.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));
	    startActivityForResult(progressView, actionCode9);
	    EASSync.flgRestoring = false;
	    new ContactStateThread(this).start();
	}

	/**
	 * Clears the search query, then shows a progress screen whose button is disabled, and starts
	 * the thread that rebuilds the list.
	 */
	private void startContactLoad() {
	    searchQuery = "";
	    Intent progressView = new Intent(this, ProgressView.class);
	    progressView.putExtra("PROGRESSBAR_LABEL", getString(R.string.status_loading_contacts));
	    progressView.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
	    startActivityForResult(progressView, actionCode9);
	    new ListInitThread(this).start();
	}

	/**
	 * Reads one full, decrypted record by row id, or returns null when no row matches. If an
	 * exception happens after the record is created, it is printed and the partly filled record is
	 * returned.
	 */
	public final ContactRecord loadContactById(int aId) {
		ContactRecord aContactRecord = null;
	    ContactReferenceDatabase db = new ContactReferenceDatabase(context);
	    Cursor cursor1 = null;

	    try {
	        // Every decrypt call here runs between initCipher and the clearCipher in the finally
	        // block.
	        ScheduleManager.initCipher();

	        cursor1 = db.queryById("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(account.getEmail()), aId);

	        if((cursor1.getCount() == 0) || !cursor1.moveToFirst()) {
	        	aContactRecord = null;
	        } else {
	            aContactRecord = new ContactRecord();
	            aContactRecord.setId(getColumnValue(cursor1, "_id"));
	            aContactRecord.setServerId(getColumnValue(cursor1, "SERVERID"));
	            aContactRecord.setFirstName(getColumnValue(cursor1, "FNAME"));
	            aContactRecord.setMiddleName(getColumnValue(cursor1, "MNAME"));
	            aContactRecord.setLastName(getColumnValue(cursor1, "LNAME"));
	            aContactRecord.setJobTitle(ScheduleManager.decrypt(getColumnValue(cursor1, "JOBTITLE")));
	            aContactRecord.setOfficeLocation(ScheduleManager.decrypt(getColumnValue(cursor1, "OFFICELOCATION")));
	            aContactRecord.setCompany(ScheduleManager.decrypt(getColumnValue(cursor1, "COMPANYNAME")));

	            aContactRecord.setPhone(1, ScheduleManager.decrypt(getColumnValue(cursor1, "FAX")));
	            aContactRecord.setPhone(2, ScheduleManager.decrypt(getColumnValue(cursor1, "HOME")));
	            aContactRecord.setPhone(3, ScheduleManager.decrypt(getColumnValue(cursor1, "MOBILE")));
	            aContactRecord.setPhone(4, ScheduleManager.decrypt(getColumnValue(cursor1, "OTHER")));
	            aContactRecord.setPhone(5, ScheduleManager.decrypt(getColumnValue(cursor1, "WORK")));
	            aContactRecord.setEmail1(ScheduleManager.decrypt(getColumnValue(cursor1, "EMAIL1")));
	            aContactRecord.setEmail2(ScheduleManager.decrypt(getColumnValue(cursor1, "EMAIL2")));
	            aContactRecord.setEmail3(ScheduleManager.decrypt(getColumnValue(cursor1, "EMAIL3")));
	            aContactRecord.setImAddress(ScheduleManager.decrypt(getColumnValue(cursor1, "IM_ADDRESS")));

	            // A failure on the web page field alone is swallowed and leaves it unset. The rest
	            // of the record is still read.
	            try {
	                aContactRecord.setWebPage(ScheduleManager.decrypt(getColumnValue(cursor1, "WEBPAGE")));
	            } catch(Exception e) {
	            }

	            // Address slots 1, 2 and 3 are home, work and other. Each takes street, city,
	            // state, country and postal code.
	            aContactRecord.setAddress(1, ScheduleManager.decrypt(getColumnValue(cursor1, "HOMEADD_STREET")),
	            		ScheduleManager.decrypt(getColumnValue(cursor1, "HOMEADD_CITY")),
	            		ScheduleManager.decrypt(getColumnValue(cursor1, "HOMEADD_STATE")),
	            		ScheduleManager.decrypt(getColumnValue(cursor1, "HOMEADD_COUNTRY")),
	            		ScheduleManager.decrypt(getColumnValue(cursor1, "HOMEADD_POSTALCODE")));

	            aContactRecord.setAddress(2, ScheduleManager.decrypt(getColumnValue(cursor1, "WORKADD_STREET")),
	            		ScheduleManager.decrypt(getColumnValue(cursor1, "WORKADD_CITY")),
	            		ScheduleManager.decrypt(getColumnValue(cursor1, "WORKADD_STATE")),
	            		ScheduleManager.decrypt(getColumnValue(cursor1, "WORKADD_COUNTRY")),
	            		ScheduleManager.decrypt(getColumnValue(cursor1, "WORKADD_POSTALCODE")));

	            aContactRecord.setAddress(3, ScheduleManager.decrypt(getColumnValue(cursor1, "OTHERADD_STREET")),
	            		ScheduleManager.decrypt(getColumnValue(cursor1, "OTHERADD_CITY")),
	            		ScheduleManager.decrypt(getColumnValue(cursor1, "OTHERADD_STATE")),
	            		ScheduleManager.decrypt(getColumnValue(cursor1, "OTHERADD_COUNTRY")),
	            		ScheduleManager.decrypt(getColumnValue(cursor1, "OTHERADD_POSTALCODE")));

	            aContactRecord.setNotes(ScheduleManager.decrypt(getColumnValue(cursor1, "NOTES")));
	            aContactRecord.setStatus(cursor1.getInt(cursor1.getColumnIndex("STATUS")));
	        }
	    } catch(Exception e) {
	        e.printStackTrace();
	    } finally {
	        db.close();

            if (cursor1 != null) {
                cursor1.close();
            }

            ScheduleManager.clearCipher();
	    }

		return aContactRecord;
	}

	/**
	 * Picks one of two billing helper calls by item type. Any exception is printed and swallowed.
	 */
	public final void purchaseItem(String aItemType, String aPurchaseId) {
	    try {
	        if(aItemType == "inapp") {
				billingHelper.a(this, aPurchaseId, billingListener, "");
	        } else {
	            billingHelper.b(this, aPurchaseId, billingListener, "");
	        }
	    } catch(Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Both paths show a progress screen with request code 9, clear the restore flag and pass the
	 * flag on to their thread. After the initial sync the label reads as loading, otherwise as
	 * storing contacts.
	 */
	final void saveContacts(boolean isAfterInitialSync) {
	    if(isAfterInitialSync) {
	        Intent progressView = new Intent(this, ProgressView.class);
	        String status = getString(R.string.status_loading_contacts);
	        progressView.putExtra("PROGRESSBAR_LABEL", status);
	        startActivityForResult(progressView, actionCode9);
	        EASSync.flgRestoring = false;
	        new SyncFinishThread(this, isAfterInitialSync).start();
	    } else {
		    Intent progressView = new Intent(this, ProgressView.class);
		    String status = getString(R.string.label_storing) + getString(R.string.label_space_contact);
		    progressView.putExtra("PROGRESSBAR_LABEL", status);
		    startActivityForResult(progressView, actionCode9);
		    EASSync.flgRestoring = false;
		    new PostLoadThread(this, isAfterInitialSync).start();
	    }
	}

	/**
	 * Decides whether to show a license dialog through pinHandler. It needs checkTrialPeriod to
	 * have set the trial flags first.
	 */
	public final void checkLicense() {
        EASSync.flgDone = true;
        Context applicationContext = getApplicationContext();
        getApplicationContext();
        SharedPreferences mPrefs = applicationContext.getSharedPreferences("LICENSE_STATUS", Context.MODE_PRIVATE);
        // A stored purchase sets flgWaiting, which stops any dialog below.
        boolean found = mPrefs.getBoolean("PURCHASE_STATUS", false);

        if(found) {
        	EASSync.flgWaiting = true;
        }

        // Without a purchase, the code acts when the trial is expired or due, and an expired trial
        // is shown only once per menu-shown flag.
        if((EASSync.flgWaiting == false) && (trialExpired || trialCheckDue) && ((trialExpired == false) || (EASSync.flgMenuShown == false))) {
			// For an expired trial, message 13 asks for the blocking license dialog.
			if(trialExpired) {
				if(EASSync.flgMenuShown == false) {
					EASSync.flgMenuShown = true;
					pinHandler.sendEmptyMessage(13);
				}
			} else if(!EASSync.flgWaiting && EASSync.flgBusy) {
				EASSync.flgMenuShown = true;
				pinHandler.sendEmptyMessage(14);

				try {
	                SyncRunner.getInstance(getApplication());
	                SyncRunner.buildDeviceRequest(accountType);
	            } catch(SyncException e) {
	            } catch(Exception e) {
	            }
	        }
	    }
	}

	/**
	 * Replaces account with a fresh object filled from the first row of the key's account table.
	 * On any error it is printed, and account keeps whichever fields were set before the failure.
	 */
	final void loadAccount() {
	    AccountDatabase db = new AccountDatabase(this);

	    try {
			account = null;
			account = new Account();
			Cursor cursor1 = db.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());

			cursor1.moveToFirst();
	        account.setServerName(cursor1.getString(cursor1.getColumnIndexOrThrow("SERVER_NAME")));
	        account.setSsl(cursor1.getInt(cursor1.getColumnIndexOrThrow("SSL")));
	        account.setUsername(cursor1.getString(cursor1.getColumnIndexOrThrow("USERNAME")));
	        account.setPassword(cursor1.getString(cursor1.getColumnIndexOrThrow("PASSWORD")));
	        account.setDomain(cursor1.getString(cursor1.getColumnIndexOrThrow("DOMAIN")));
	        account.setServerType(cursor1.getString(cursor1.getColumnIndexOrThrow("SERVER_TYPE")));
	        account.setPolicy(cursor1.getString(cursor1.getColumnIndexOrThrow("POLICY")));
	        account.setEmail(cursor1.getString(cursor1.getColumnIndexOrThrow("EMAIL")));
			account.setIgnoreSsl(cursor1.getInt(cursor1.getColumnIndexOrThrow("IGNORE_SSL")));
	        account.setPin(cursor1.getString(cursor1.getColumnIndexOrThrow("PIN")));
	        account.setConfirmPin(cursor1.getString(cursor1.getColumnIndexOrThrow("CONFIRM_PIN")));

	        // getColumnIndexOrThrow throws IllegalArgumentException when CONTACT_NATIVE is absent,
	        // so a table without that column still loads.
	        try {
	            account.setContactNative(cursor1.getInt(cursor1.getColumnIndexOrThrow("CONTACT_NATIVE")));
	        } catch(IllegalArgumentException e) {
			    //just ignore
	        }

	        account.setAccountType(cursor1.getShort(cursor1.getColumnIndexOrThrow("ACCOUNT_TYPE")));
	        cursor1.close();
	    } catch(Exception e) {
	    	e.printStackTrace();
		} finally{
	        db.close();
	    }
	}

	/**
	 * Most results rebuild the list by finishing this activity and starting a new one with SEARCH
	 * false and request code 9. screenReceiver is unregistered first, and a failed unregister is
	 * ignored. Any exception in the handler is swallowed.
	 */
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		super.onActivityResult(aRequestCode, aResultCode, aData);

		try {
	        EASSync.flgOnPause = false;

	        // A pending policy update closes the list whatever the request code.
	        if(PolicyHandler.policyUpdateRequired) {
                try {
                    unregisterReceiver(screenReceiver);
                } catch(Exception e) {
                	//just ignore
                }

                finish();
	        } else {
				switch(aRequestCode)
				{
					// A returning view screen restarts the list only when a result is pending or a
					// reload was requested.
					case actionCode2:
					    suppressSelection = false;

					    if(resultPending || reloadRequested) {
						    ignoreDuplicates = false;
						    resultPending = false;
						    try { unregisterReceiver(screenReceiver); } catch(Exception e) { }
						    finish();
						    Intent contacts = new Intent(context, ContactList.class);
						    Bundle extras = new Bundle();
						    extras.putBoolean("SEARCH", false);
						    extras.putString("QUERY", "");
						    contacts.putExtras(extras);
						    startActivityForResult(contacts, actionCode9);
					    }
					    break;

					// After an add, reloadRequested makes the new instance's buildDisplayList read
					// from the database instead of the static cache.
					case actionCode6:
					    suppressSelection = false;
					    resultPending = false;
					    reloadRequested = true;
					    try { unregisterReceiver(screenReceiver); } catch(Exception e) { }
					    finish();
					    Intent contacts = new Intent(context, ContactList.class);
					    Bundle extras = new Bundle();
					    extras.putBoolean("SEARCH", false);
					    extras.putString("QUERY", "");
					    contacts.putExtras(extras);
					    startActivityForResult(contacts, actionCode9);
					    break;

					case actionCode7:
					    suppressSelection = false;
					    resultPending = false;
					    try { unregisterReceiver(screenReceiver); } catch(Exception e) { }
					    finish();
					    Intent addressResults = new Intent(context, ContactList.class);
					    Bundle extras2 = new Bundle();
					    extras2.putBoolean("SEARCH", false);
					    extras2.putString("QUERY", "");
					    addressResults.putExtras(extras2);
					    startActivityForResult(addressResults, actionCode9);
					    break;

					// Request 15 drops the cached contacts and restarts with the current
					// searchQuery instead of an empty query.
					case actionCode15:
						suppressSelection = false;
						cachedContacts = null;
						try { unregisterReceiver(screenReceiver); } catch(Exception e) { }
						finish();
						Intent addressResults2 = new Intent(context, ContactList.class);
						Bundle extras4 = new Bundle();
						extras4.putBoolean("SEARCH", false);
						extras4.putString("QUERY", searchQuery);
						addressResults2.putExtras(extras4);
						startActivityForResult(addressResults2, actionCode9);
						break;

					// Request 25 is the PIN screen. When a policy update is still pending after
					// it, the list closes.
					case 25:
						if(PolicyHandler.policyUpdateRequired) {
							try { unregisterReceiver(screenReceiver); } catch(Exception e) { }
							finish();
						}
						break;

					default:
						break;
					}
				}
			}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Handles the items added in onCreateContextMenu. View and edit pass selectedPosition as the
	 * ID extra, and edit returns with request code 7.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
	    suppressSelection = false;

		switch(aItem.getItemId()) {
            case actionCode2:
                Intent view = new Intent(context, ViewContact.class);
                Bundle extras = new Bundle();
                extras.putBoolean("SEARCH", false);
                extras.putInt("ID", selectedPosition);
                view.putExtras(extras);
                startActivityForResult(view, actionCode2);
                break;

            case actionCode3:
                Intent edit = new Intent(getApplication(), AddEditContact.class);
                Bundle extras2 = new Bundle();
                extras2.putBoolean("SEARCH", false);
                extras2.putInt("ID", selectedPosition);
                edit.putExtras(extras2);
                startActivityForResult(edit, actionCode7);
                break;

            case actionCode4:
				confirmDelete(selectedPosition);
				break;

            // selectedPhone has the form "Label number". Cutting at the first space and keeping
            // only digits turns "Work 12-34" into "1234".
            case actionCode10:
                String phone = selectedPhone;
                // Setting the pause flag makes onResume run its PIN check when the user returns
                // from the call.
                EASSync.flgOnPause = true;
                phone = phone.substring(phone.indexOf(" "), phone.length());

                try {
                    String phoneNumber = phone.replaceAll("[^0-9]", "");
                    startActivityForResult(new Intent("android.intent.action.CALL", Uri.parse("tel:"+phoneNumber.trim())), actionCode1);
                } catch(Exception e) {
                	//Just ignore
                }

                break;

            // The stripped number is stored back into selectedPhone before it is passed to the SMS
            // screen.
            case actionCode11:
                selectedPhone = selectedPhone.substring(selectedPhone.indexOf(" "), selectedPhone.length());
                Intent send = new Intent(context, SendSMS.class);
                Bundle extras3 = new Bundle();
                extras3.putString("PHONE", selectedPhone.trim());
                send.putExtras(extras3);
                startActivityForResult(send, actionCode12);
                break;

			// A position of -1 means no contact is selected. Otherwise the user confirms the
			// duplicate warning before the copy.
			case actionCode13:
				if(selectedPosition == -1) {
					new AlertDialog.Builder(this)
					    .setIcon(android.R.drawable.ic_dialog_alert)
					    .setTitle(R.string.contact_list)
					    .setMessage(R.string.select_one_contact)
					    .setPositiveButton(android.R.string.ok, null)
					    .create()
					    .show();
				} else {
				new AlertDialog.Builder(this)
				    .setIcon(android.R.drawable.ic_dialog_alert)
				    .setTitle(R.string.contact_list)
				    .setMessage(R.string.duplicate_contacts)
				    .setPositiveButton("Yes", new DeselectClickListener(this))
				    .setNegativeButton("No", new CancelClickListener2(this))
				    .create()
				    .show();
				}
				break;

			default:
				break;
		}

		return true;
	}

	/**
	 * Starts each instance with empty static contact caches and its list title, then loads
	 * contacts on a helper thread behind a progress screen.
	 */
	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		// The window feature must be requested before super.onCreate and setContentView, or
		// requestFeature throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(aSavedInstanceState);
    	EASSync.flgOnPause = false;
    	// Clearing both arrays makes buildDisplayList read from the database instead of reusing a
    	// previous instance's data.
    	cachedContacts = null;
		contacts = null;

    	// Any running SyncController timer is cancelled here, in onRestart and in onResume.
    	if(SyncController.timer != null) {
    		SyncController.timer.cancel();
    		SyncController.timer = null;
    	}

    	context = getApplication();
		setContentView(R.layout.contact_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar();
		getSupportActionBar().setTitle("Contacts");

	    // License setup starts only while no license menu has been shown. It clears the busy and
	    // waiting flags first so checkLicense starts from a known state.
	    if(!EASSync.flgMenuShown) {
	        EASSync.flgBusy = false;
	        EASSync.flgWaiting = false;
            new Thread(new LicenseInitRunnable(this)).start();
	    }
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

	    // Any density of 320 dpi or more on API 14 and above sets largeScreen, so the 480 test
	    // adds no separate case.
	    if((Build.VERSION.SDK_INT >= 14) && (getResources().getDisplayMetrics().densityDpi >= 480)) {
	    	largeScreen = true;
	    } else if((Build.VERSION.SDK_INT >= 14) && (getResources().getDisplayMetrics().densityDpi >= 320)) {
	        largeScreen = true;
	    } else {
	    	largeScreen = false;
	    }

        SharedPreferences utilPrefs = getSharedPreferences("CONTACTUTIL", android.content.Context.MODE_PRIVATE);
        sortOrder = utilPrefs.getString("SORTORDER", "FNAME");
        titleContext = this;
        SharedPreferences dataPrefs = getSharedPreferences("ACCOUNTS", Context.MODE_PRIVATE);
        HashMap accountMap = (HashMap) dataPrefs.getAll();
        dataPrefs = getSharedPreferences("MDMUSER", Context.MODE_PRIVATE);
        boolean allowMultipleAcc = dataPrefs.getBoolean("ALLOW_MULTIPLEACC", true);
        String email = null;

        // When multiple accounts are not allowed and a managed email is stored, that email becomes
        // the current key before contacts load.
        if(!allowMultipleAcc) {
            email = dataPrefs.getString("EMAIL", null);
        }

        int count = accountMap.size();
        ArrayList data = new ArrayList(accountMap.values());

        if((!allowMultipleAcc) && (email != null)) {
            ArrayList emails = new ArrayList();
            emails.add(email);
            HashUtil.key = email;
        }

	    Intent progressView = new Intent(this, ProgressView.class);
	    progressView.putExtra("PROGRESSBAR_LABEL", getString(R.string.status_loading_contacts));
	    progressView.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
	    startActivityForResult(progressView, actionCode9);
	    searchQuery = "";
	    new ContactLoaderThread(this).start();
	}

	/**
	 * Menu items are added only when the list has real contacts. The full record is reloaded here,
	 * so selectedContact matches the row that was long-pressed.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu aMenu, View aView, ContextMenu.ContextMenuInfo aMenuInfo) {
		if(listAdapter.getCount() != 0) {
			aMenu.clear();

			if(!(contactCount == 0)) {
				String label = "";
				// The row's stored id is parsed as an integer, and selectedPosition must be a
				// valid index into contacts.
				selectedContact = loadContactById(Integer.parseInt(contacts[selectedPosition].getId()));
                if (selectedContact.getFirstName().trim().length() > 0) label = selectedContact.getFirstName().trim();
                if (selectedContact.getMiddleName().trim().length() > 0) label += " " + selectedContact.getMiddleName().trim();
                if (selectedContact.getLastName().trim().length() > 0) label += " " + selectedContact.getLastName().trim();
                label = label.trim();
				aMenu.setHeaderTitle(label);
				selectedPhone = getPhoneSummary(selectedContact);

				// Call and SMS are offered only when getPhoneSummary found a number. Their
				// handlers rely on the label prefix that it adds.
				if(selectedPhone.trim().length() > 0) {
				    aMenu.add(0, actionCode10, 0, R.string.menu_call);
                    aMenu.add(0, actionCode11, 0, R.string.menu_sms);
				}

				aMenu.add(0, actionCode2, 0, R.string.menu_view);
				aMenu.add(0, actionCode3, 0, R.string.calevent_edit);
				aMenu.add(0, actionCode4, 0, R.string.menu_delete);

                // The native-copy entry appears unless the managed setting CONTACT_NATIVE is
                // false, and it defaults to shown.
                SharedPreferences dataPrefs = context.getSharedPreferences("MDMUSER", Context.MODE_PRIVATE);
                boolean enableNativeFeature = dataPrefs.getBoolean("CONTACT_NATIVE", true);

                if(enableNativeFeature) {
					aMenu.add(0, actionCode13, 0, R.string.native_button);
                }
			}
		}
	}

	/**
	 * Dialog 5 cannot be cancelled and offers quit. Dialog 6 can be cancelled and offers buy
	 * later. Both show a choice list when licensing is enabled and a billing message otherwise.
	 */
	@Override
	protected Dialog onCreateDialog(int aId) {
		Dialog d = null;

		switch (aId) {
		case 5:
		    if(ScheduleManager.licensingEnabled) {
                d = new AlertDialog.Builder(this)
                    .setTitle(R.string.unlicensed_dialog_title)
                    .setSingleChoiceItems(R.array.licensing_values, 0, null)
                    .setPositiveButton(R.string.buylic_button, new SubscriptionDialogListener(this))
                    .setNegativeButton(R.string.quit_button, new ExitSyncClickListener(this))
                    .setCancelable(false)
                    .setOnKeyListener(new ContactListKeyListener(this))
                    .create();
		    } else {
		        d = new AlertDialog.Builder(this)
		        .setTitle(R.string.unlicensed_dialog_title)
		        .setMessage(R.string.unlicensed_dialog_billingbody)
		        .setPositiveButton(R.string.buylic_button, new InAppPurchaseListener(this))
		        .setNegativeButton(R.string.quit_button, new ExitConfirmListener(this))
		        .setCancelable(false)
		        .setOnKeyListener(new ConsumeKeyListener(this))
		        .create();
		    }

		    break;

		case 6:
		    if(ScheduleManager.licensingEnabled) {
    			d = new AlertDialog.Builder(this)
                .setTitle(R.string.unlicensed_dialog_title)
                .setSingleChoiceItems(R.array.licensing_values, 0, null)
                .setPositiveButton(R.string.buylic_button, new SubscriptionChoiceListener(this))
                .setNegativeButton(R.string.buylater_button, null)
                .setCancelable(true)
                .create();
		    } else {
                d = new AlertDialog.Builder(this)
                .setTitle(R.string.unlicensed_dialog_title)
                .setMessage(R.string.unlicensed_dialog_billingbody)
                .setPositiveButton(R.string.buylic_button, new InAppPurchaseRetryListener(this))
                .setNegativeButton(R.string.buylater_button, null)
                .setCancelable(true)
                .create();
		    }

			break;

        // Dialog 19 is the spinner that onTouch shows, and onPause and onResume dismiss it.
        case 19:
            d = new ProgressDialog(this);
            ((ProgressDialog) d).setMessage("Please wait while loading...");
            ((ProgressDialog) d).setIndeterminate(true);
            ((ProgressDialog) d).setCancelable(true);
		    break;

		default:
			d = super.onCreateDialog(aId);
			break;
		}

		return d;
	}

	/**
	 * Items other than those in the menu resource default are revealed only when contacts exist.
	 * The selected row's full record is also loaded into selectedContact.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu aMenu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.contacts_menu, aMenu);

	    if(!(contactCount == 0)) {
	        ListView listView = (ListView) findViewById(R.id.listcontacts);
	        // getSelectedItemId returns -1 when nothing is selected, and that skips the record
	        // load.
	        int position = (int) listView.getSelectedItemId();

	        if((contacts != null) && (contacts.length > 0) && (position != -1)) {
	            int id = Integer.parseInt(contacts[position].getId());
	            selectedContact = loadContactById(id);
	        }

	        MenuItem item = aMenu.findItem(R.id.menuView);
	        item.setVisible(true);
	        item = aMenu.findItem(R.id.menuEdit);
	        item.setVisible(true);
	        item = aMenu.findItem(R.id.menuDelete);
	        item.setVisible(true);

	        // Any protocol other than 2.5 shows the web search. With protocol 2.5, only account
	        // type 15 shows the directory search.
	        if(!account.getProtocolVersion().equals("2.5")) {
	            item = aMenu.findItem(R.id.menuSearchOWA);
	            item.setVisible(true);
	        } else if(account.getAccountType() == 15) {
	        	item = aMenu.findItem(R.id.menuSearchGAL);
	        	item.setVisible(true);
	        }

	        //show only the sort option that is not active
	        if(sortOrder.endsWith("FNAME")) {
	            item = aMenu.findItem(R.id.menuSortLastName);
	        } else {
	            item = aMenu.findItem(R.id.menuSortFirstName);
	        }

	        item.setVisible(true);
	        SharedPreferences dataPrefs = context.getSharedPreferences("MDMUSER", Context.MODE_PRIVATE);
	        boolean enableNativeFeature = dataPrefs.getBoolean("CONTACT_NATIVE", true);

	        if(enableNativeFeature) {
	            item = aMenu.findItem(R.id.menuAddToNative);
	            item.setVisible(true);
	            item = aMenu.findItem(R.id.menuAddAllToNative);
	            item.setVisible(true);
	        }

	        item = aMenu.findItem(R.id.menuUniversalContacts);
	        item.setVisible(true);
	    }

		return true;
	}

	/**
	 * monthSet is cleared only when the last pause was not a finishing one. SyncRunner is told to
	 * stop, and the activity with request code 33 is closed.
	 */
	@Override
	protected void onDestroy() {
		if (!finishing) ScheduleManager.monthSet = false;
	    SyncRunner.stopped = true;
		super.onDestroy();
		finishActivity(33);
        try { unregisterReceiver(screenReceiver); } catch(Exception e) { }
	}

	/**
	 * Switches to the account whose key is stored in the selected view's tag. A reselection of the
	 * current key changes nothing.
	 */
	@Override
	public void onItemSelected(AdapterView aAdapter, View aView, int aPosition, long aId) {
        selectedIndex = aPosition;
        selectedAccount = aView.getTag().toString();

        // The caches, the selected contact, the sort keys and the ping accounts are cleared before
        // the account reload, so no data from the previous account survives.
        if(!HashUtil.key.equalsIgnoreCase(selectedAccount)) {
            HashUtil.key = selectedAccount;
            account = null;
            cachedContacts = null;
            selectedContact = null;
            sortKeys = null;
            PingService.accounts = null;
            loadAccount();
            startContactLoad();
            AccountDatabase db = new AccountDatabase(this);

            try {
                Cursor cursor1 = db.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
                cursor1.moveToFirst();
                String lastLogin = cursor1.getString(cursor1.getColumnIndexOrThrow("LAST_LOGIN"));
                int remPin = cursor1.getInt(cursor1.getColumnIndexOrThrow("REMEMBER_PIN"));
                int inactiveTime = cursor1.getInt(cursor1.getColumnIndexOrThrow("INACTIVE_TIME"));
                cursor1.getString(cursor1.getColumnIndexOrThrow("SERVER_TYPE"));
                long timeDifference = 0;
                // REMEMBER_PIN counts hours here. For example, 3 gives 10,800,000 ms, measured
                // from ScheduleManager.lastUpdated.
                timeDifference = remPin * 60 * 60 * 1000;
                cursor1.close();
                Calendar calendar = Calendar.getInstance();
                long seconds = calendar.getTimeInMillis() - ScheduleManager.lastUpdated;

                // A pending check uses the inactivity rule: a positive INACTIVE_TIME, or -1
                // together with a remember-pin of 1, 3 or 5, asks for the PIN once the interval
                // has passed.
                if(pinCheckPending) {
                    pinCheckPending = false;

                    if(inactiveTime > 0) {
                        if(seconds >= timeDifference) {
                            EASSync.flgPinEntry = true;

                            if(EASSync.deviceWipe == -1) {
                                EASSync.deviceWipe = 3;
                            }

                            EASSync.passwordExpiration = 1;
                            Intent pin = new Intent(this, PausePinEntry.class);
                            startActivityForResult(pin, 25);
                        }
                    } else if(inactiveTime == -1) {
                        if(seconds >= timeDifference) {
                            if((remPin == 1) || (remPin == 3) || (remPin == 5)) {
                                EASSync.flgPinEntry = true;

                                if(EASSync.deviceWipe == -1) {
                                    EASSync.deviceWipe = 3;
                                }

                                EASSync.passwordExpiration = 1;
                                Intent pin = new Intent(this, PausePinEntry.class);
                                startActivityForResult(pin, 25);
                            }
                        }
                    }
                } else if(remPin == 0) {
                    EASSync.flgPinEntry = true;

                    if(EASSync.deviceWipe == -1) {
                        EASSync.deviceWipe = 3;
                    }

                    EASSync.passwordExpiration = 1;
                    Intent pin = new Intent(this, PausePinEntry.class);
                    startActivityForResult(pin, 25);
                } else if(remPin == 24) {
                    if(!lastLogin.equals(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)))) {
                        EASSync.flgPinEntry = true;

                        if(EASSync.deviceWipe == -1) {
                            EASSync.deviceWipe = 3;
                        }

                        EASSync.passwordExpiration = 1;
                        Intent pin = new Intent(this, PausePinEntry.class);
                        startActivityForResult(pin, 25);
                    }
                } else if((remPin == 1) || (remPin == 3) || (remPin == 5)) {
                    if (seconds >= timeDifference) {
                        EASSync.flgPinEntry = true;

                        if(EASSync.deviceWipe == -1) {
                            EASSync.deviceWipe = 3;
                        }

                        EASSync.passwordExpiration = 1;
                        Intent sync = new Intent(this, PausePinEntry.class);
                        startActivityForResult(sync, 25);
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
            }

			Button tasksButton = (Button) findViewById(R.id.ts1);

	        // The tasks button is shown only for account types 13 and 17.
	        switch((int) account.getAccountType()) {
	            case 13:
	            case 17:
	                tasksButton.setVisibility(View.VISIBLE);
	                break;

	            default:
	                tasksButton.setVisibility(View.GONE);
	                break;
			}
		}
	}

	/**
	 * SyncRunner.stopped is cleared on every key press and set again for Back.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    SyncRunner.stopped = false;

		try {
	    	switch(keyCode) {
		    	// Back also clears selectedContact and unregisters screenReceiver before the
		    	// default handling closes the activity.
		    	case KeyEvent.KEYCODE_BACK:
	                SyncRunner.stopped = true;
		    		selectedContact = null;

					try { unregisterReceiver(screenReceiver); } catch(Exception e) { }
		    		break;
		    	// Down records the selected row and moves focus to the list, but only when the
		    	// sort keys show contacts are loaded.
		    	case KeyEvent.KEYCODE_DPAD_DOWN:
					if (sortKeys != null && sortKeys.size() > 0)
						{
				    		ListView lv = (ListView) findViewById(R.id.listcontacts);
					    	selectedPosition = (int) lv.getSelectedItemId();
				    		lv.requestFocus();
						}
	    			break;
	    	}
    	}
    	catch (NullPointerException ex)
    	{
    		ex.printStackTrace();
    	}
    	return super.onKeyDown(keyCode, event);
    }

    /**
     * Delete with the list focused removes the last checked row. With no row checked, it falls
     * back to the selected row and shows a prompt when that is -1.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (sortKeys != null && sortKeys.size() > 0) {
			ListView lv = (ListView) findViewById(R.id.listcontacts);
			selectedPosition = (int) lv.getSelectedItemId();

			switch(keyCode) {
			case KeyEvent.KEYCODE_DEL:
				if(lv.isFocused()) {
					// The loop keeps the highest checked index. Checks of false, true, true give
					// 2.
					int selectedPos2 = selectedPosition;
					for (int i = 0; i < checkedItems.length; i++) {
						if (checkedItems[i]) {
							selectedPos2 = i;
						}
					}
					if(selectedPos2 == -1) {
						new AlertDialog.Builder(this)
						.setTitle(R.string.contact_list)
						.setMessage(R.string.select_item)
						.setPositiveButton(android.R.string.ok, null)
						.create()
						.show();
					} else {
						confirmDelete(selectedPos2);
					}
				}
				break;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onNothingSelected(AdapterView aAdapter) { }

	/**
	 * indexMenu is the list's selected item id, or -1 when nothing is selected. View, edit, delete
	 * and the single native copy refuse to act on -1.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
        ListView listView = (ListView) findViewById(R.id.listcontacts);
		int indexMenu = (int) listView.getSelectedItemId();

		switch(aItem.getItemId()) {
            case R.id.menuSearchOWA:
            case R.id.menuSearchGAL:
                Intent search = new Intent(context, SearchGAL.class);

                // Account type 15 opens the search in GAL mode and every other type in OWA mode.
                if(account.getAccountType() == 15) {
                    search.putExtra("CLASS", "GAL");
                } else {
                    search.putExtra("CLASS", "OWA");
                }

                startActivityForResult(search, 0);
                break;

			case R.id.menuRefreshContacts:
				suppressSelection = false;

				// A refresh runs only when the contact collection is enabled for sync, and the
				// new-contact counter is reset before the sync starts.
				if (!hasContactCollection() == true) {
					new AlertDialog.Builder(this)
					.setTitle(R.string.menu_refresh)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("Collection not enabled. Check the required " +
							"collection from the 'What to Sync' option.")
							.setPositiveButton(android.R.string.ok, new NeutralClickListener(this))
							.create()
							.show();
				} else {
					ContactSync.newContactCount = 0;
					startSync();
				}

				break;

			case R.id.menuAddContact:
				suppressSelection = false;
				int nContacts = 0;

				if (ContactList.sortKeys != null) {
					nContacts = ContactList.sortKeys.size();
				}

				// sortKeys holds one entry per contact after a full build, so its size is the
				// current book size.
				if (nContacts < 2000) { //Enforce maximum address book size
					Intent add = new Intent(this, AddEditContact.class);
					Bundle extras = new Bundle();
					extras.putBoolean("SEARCH", false);
					extras.putInt("ID", -1);
					add.putExtras(extras);
					startActivityForResult(add, actionCode6);
	    			break;
				} else {
					new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.contact_list)
					.setMessage(R.string.addressbook_full)
					.setPositiveButton(android.R.string.ok, null)
					.create()
					.show();
				}

	    		break;

			case R.id.menuView:
				suppressSelection = false;

				if (indexMenu == -1) {
					new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.contact_list)
					.setMessage(R.string.select_one_contact)
					.setPositiveButton(android.R.string.ok, null)
					.create()
					.show();
				} else {
					Intent view = new Intent(context, ViewContact.class);
					Bundle extras = new Bundle();
					extras.putBoolean("SEARCH", false);
					extras.putInt("ID", indexMenu);
					view.putExtras(extras);
					startActivityForResult(view, actionCode2);
				}

				break;

			case R.id.menuEdit:
				suppressSelection = false;

				if (indexMenu == -1){
					new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.contact_list)
					.setMessage(R.string.select_one_contact)
					.setPositiveButton(android.R.string.ok, null)
					.create()
					.show();
				} else {
					Intent edit = new Intent(this, AddEditContact.class);

					Bundle extras = new Bundle();
					extras.putBoolean("SEARCH", false);
					extras.putInt("ID", indexMenu);
					edit.putExtras(extras);
					startActivityForResult(edit, actionCode7);
				}

	    		break;

			case R.id.menuDelete:
				suppressSelection = false;

				if (indexMenu == -1) {
					new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.contact_list)
					.setMessage(R.string.select_one_contact)
					.setPositiveButton(android.R.string.ok, null)
					.create().show();
				} else {
					confirmDelete(indexMenu);
				}

				break;

			// The chosen sort column is saved before the reload, so later instances open with the
			// same order.
			case R.id.menuSortLastName:
				sortOrder = "LNAME";
				SharedPreferences utilPrefs = getSharedPreferences("CONTACTUTIL", Context.MODE_PRIVATE);
				SharedPreferences.Editor utilPrefsEdit = utilPrefs.edit();
				utilPrefsEdit.putString("SORTORDER", sortOrder);
				utilPrefsEdit.commit();
	    		startContactLoad();
	    		break;

			case R.id.menuSortFirstName:
				sortOrder = "FNAME";
				utilPrefs = getSharedPreferences("CONTACTUTIL", Context.MODE_PRIVATE);
				utilPrefsEdit = utilPrefs.edit();
                utilPrefsEdit.putString("SORTORDER", sortOrder);
                utilPrefsEdit.commit();
	    		startContactLoad();
	    		break;

	        case R.id.menuAddToNative:
	            suppressSelection = false;

				// This also checks the row id directly against INVALID_ROW_ID before the duplicate
				// warning.
				if(indexMenu == -1 || listView.getSelectedItemId() == ListView.INVALID_ROW_ID) {
					new AlertDialog.Builder(this)
		    		.setIcon(android.R.drawable.ic_dialog_alert)
		    		.setTitle(R.string.contact_list)
		    		.setMessage(R.string.select_one_contact)
		    		.setPositiveButton(android.R.string.ok, null)
		    		.create()
		    		.show();
	    		} else {
	    			new AlertDialog.Builder(this)
		    		.setIcon(android.R.drawable.ic_dialog_alert)
		    		.setTitle(R.string.contact_list)
		    		.setMessage(R.string.duplicate_contacts)
		    		.setPositiveButton("Yes", new DeselectAllClickListener(this))
		    		.setNegativeButton("No", new IgnoreClickListener2(this))
		    		.create()
		    		.show();
	    		}

				break;

			// Copying all contacts asks for confirmation first. The Yes listener is given this
			// activity.
			case R.id.menuAddAllToNative:
	            suppressSelection = false;
	            new AlertDialog.Builder(this)
		    		.setIcon(android.R.drawable.ic_dialog_alert)
		    		.setTitle(R.string.contact_list)
		    		.setMessage(R.string.all_contacts)
		    		.setPositiveButton("Yes", new SelectAllClickListener(this))
		    		.setNegativeButton("No", null)
		    		.create()
		    		.show();
	    		break;

			case R.id.menuUniversalContacts:
	            suppressSelection = false;
	            Intent viewUniversal = new Intent(this, UniversalContacts.class);
	    		Bundle extras = new Bundle();
	    		extras.putBoolean("SEARCH", false);
	    		extras.putString("QUERY", "");
	    		viewUniversal.putExtras(extras);
	    		startActivity(viewUniversal);
				break;

			default:
				break;
		}

		return super.onContextItemSelected(aItem);
	}

	/**
	 * Records the pause time for onResume's PIN timeout, flags the app as paused and drops dialog
	 * 19. dismissDialog throws when the dialog was never shown, and that exception is ignored.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		touchState = 0;
		// Stored here because isFinishing may differ by the time onDestroy runs.
		finishing = isFinishing();

		try {
			dismissDialog(19);
		} catch (Exception e) { }

		EASSync.flgOnPause = true;
		// Reading the time back through setTime leaves the current moment in milliseconds.
		Calendar now = Calendar.getInstance();
		Date lastDate = now.getTime();
		now.setTime(lastDate);
		pauseTime = now.getTimeInMillis();
	}

	/**
	 * Cancels any pending SyncController timer when the activity comes back from being stopped.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if(SyncController.timer != null) {
			SyncController.timer.cancel();
			SyncController.timer = null;
		}
	}

	/**
	 * Registers the remote-wipe receiver that onStop removes, and re-registers screenReceiver.
	 * Both steps run on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));

	    if(SyncController.timer != null) {
	        SyncController.timer.cancel();
	        SyncController.timer = null;
	    }

		touchState = 0;

		try {
			dismissDialog(19);
		} catch (Exception e) { }

        // Unregistering first keeps the receiver from being registered twice across resumes. The
        // exception when it was not registered is ignored.
        try { unregisterReceiver(screenReceiver); } catch(Exception e) { }
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, screenStateFilter);
        screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenStateFilter);

        // The PIN check runs only after a real pause, and the flag is cleared so it runs once.
        if(EASSync.flgOnPause) {
            EASSync.flgOnPause = false;
            AccountDatabase db = new AccountDatabase(this);

            try {
                Cursor cursor1 = db.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
                cursor1.moveToFirst();
                String lastLogin = cursor1.getString(cursor1.getColumnIndexOrThrow("LAST_LOGIN"));
                int timeMin = cursor1.getInt(cursor1.getColumnIndexOrThrow("REMEMBER_PIN"));
                int inactiveTime = cursor1.getInt(cursor1.getColumnIndexOrThrow("INACTIVE_TIME"));
                String serverType = cursor1.getString(cursor1.getColumnIndexOrThrow("SERVER_TYPE"));
                long timeDifference = 0;

                // A positive INACTIVE_TIME counts minutes for server type "2.5" and seconds
                // otherwise: 5 gives 300,000 ms or 5,000 ms. Otherwise a remember-pin of 1, 3 or 5
                // counts minutes, so 3 gives 180,000 ms.
                if(inactiveTime > 0) {
                    if ("2.5".equals(serverType)) {
                        timeDifference = inactiveTime * 60 * 1000;
                    } else {
                        timeDifference = inactiveTime * 1000;
                    }
                } else if ((timeMin == 1) || (timeMin == 3) || (timeMin == 5)){
                    timeDifference = timeMin * 60 * 1000;
                }

                cursor1.close();
                Calendar now = Calendar.getInstance();

                // Elapsed time since onPause in milliseconds, despite the variable's name.
                long seconds = now.getTimeInMillis() - pauseTime;

                // The prompt rules follow onItemSelected's: a pending check uses the inactivity
                // interval. Otherwise 0 always prompts, 24 prompts when LAST_LOGIN is not today's
                // day of the month, and 1, 3 or 5 prompt after the interval.
                if(pinCheckPending) {
                    pinCheckPending = false;

                    if(inactiveTime > 0) {
                        if(seconds >= timeDifference) {
                            EASSync.flgPinEntry = true;

                            if(EASSync.deviceWipe == -1) {
                                EASSync.deviceWipe = 3;
                            }

                            EASSync.passwordExpiration = 1;
                            Intent pin = new Intent(this, PausePinEntry.class);
                            startActivityForResult(pin, 25);
                        }
                    } else if(inactiveTime == -1) {
                        if(seconds >= timeDifference) {
                            if ((timeMin == 1) || (timeMin == 3) || (timeMin == 5)){
                                EASSync.flgPinEntry = true;

                                if(EASSync.deviceWipe == -1) {
                                    EASSync.deviceWipe = 3;
                                }

                                EASSync.passwordExpiration = 1;
                                Intent pin = new Intent(this, PausePinEntry.class);
                                startActivityForResult(pin, 25);
                            }
                        }
                    }
                } else if(timeMin == 0) {
                    EASSync.flgPinEntry = true;

                    if(EASSync.deviceWipe == -1) {
                        EASSync.deviceWipe = 3;
                    }

                    EASSync.passwordExpiration = 1;
                    Intent pin = new Intent(this, PausePinEntry.class);
                    startActivityForResult(pin, 25);
                } else if(timeMin == 24) {
                    if (!lastLogin.equals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)))) {
                        EASSync.flgPinEntry = true;

                        if(EASSync.deviceWipe == -1) {
                            EASSync.deviceWipe = 3;
                        }

                        EASSync.passwordExpiration = 1;
                        Intent pin = new Intent(this, PausePinEntry.class);
                        startActivityForResult(pin, 25);
                    }
                } else if ((timeMin == 1) || (timeMin == 3) || (timeMin == 5)) {
                    if(seconds >= timeDifference) {
                        EASSync.flgPinEntry = true;

                        if(EASSync.deviceWipe == -1) {
                            EASSync.deviceWipe = 3;
                        }

                        EASSync.passwordExpiration = 1;
                        Intent pin = new Intent(this, PausePinEntry.class);
                        startActivityForResult(pin, 25);
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
	}

	/**
	 * Removes the wipe receiver that onResume registered, and ignores the error when it is not
	 * registered.
	 */
	@Override
	protected void onStop() {
		super.onStop();

        try {
            unregisterReceiver(wipeReceiver);
        } catch(Exception e) {
        	//just ignore
        }
	}

	/**
	 * Only the first touch since the last reset of touchState acts. It shows dialog 19, clears the
	 * restore flag and asks the shared SyncController to sync the tapped area.
	 */
	@Override
	public boolean onTouch(View aView, MotionEvent aEvent) {
	    boolean eatTouchEvent = true;

		if(touchHandler == null) {
			touchHandler = new SyncController(this, account);
		}

		// Later touches fall through and return false until a resume, a pause or a regained focus
		// resets touchState.
		if (touchState == 0) {
			touchState++;

			if(!isFinishing()) {
			    switch(aView.getId()) {
			    case R.id.rs1:
					showDialog(19);
					EASSync.flgRestoring = false;
					touchHandler.startPolling();
					return eatTouchEvent;

				case R.id.eml1:
					showDialog(19);
					EASSync.flgRestoring = false;
					touchHandler.checkEmailSync();
					return eatTouchEvent;

				case R.id.cal1:
					showDialog(19);
					EASSync.flgRestoring = false;
					touchHandler.checkCalendarSync();
					return eatTouchEvent;

				case R.id.ts1:
					showDialog(19);
					EASSync.flgRestoring = false;
					touchHandler.checkTasksSync();
					return eatTouchEvent;

			    default:
			        break;
			    }
			}
		}

		return false;
	}

	/**
	 * Regaining focus, for example after dialog 19 closes, allows the next touch to start another
	 * sync.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	    if(hasFocus) {
			touchState = 0;
	    }
	}
}
