package com.galmeren.eas.mobile.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.contacts.ContactRecord;
import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.ArrayList;

/**
 * Result list of a corporate directory search (GAL, command 115) or a directory ("OWA") search
 * (command 116). ContactSync2 fills galResults; SearchGAL passes the row labels under
 * "GALContacts", ContactCompose passes none and the labels are built here the same way.
 *
 * For the actions "compose_email" and "email_filters" each row is one address, and tapping it
 * returns that address to the caller (ADD_TO / ADD_CC / ADD_BCC as ACTION_SPECIFIC names it, or
 * ADD_FILTER). Otherwise each row is one hit: tapping it opens the hit (ViewContact for an OWA
 * search, DisplayContact for a GAL search), and a long press keeps it in the account's contacts
 * (sent to the server with the next contact sync) or in the phone's contacts.
 */
public class GALContactList extends Activity {
	/** Hits of the last directory search, set by ContactSync2.searchGal and fetchGalResults. */
	public static ContactRecord[] galResults = null;
	/** The hit last opened from this list; DisplayContact shows it. */
	public static ContactRecord selectedEntry = null;

	private static final int MENU_ADD_CONTACT = 1;
	private static final int MENU_ADD_PHONE = 2;

	int selectedPosition = -1;
	String action = "gal_search";
	String actionSpecific = "";
	String searchClass = "";
	ArrayList<String> entries = null;
	ListView listView;
	BroadcastReceiver wipeReceiver = new GALContactFinishReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent.getStringExtra("ACTION") != null) {
			action = intent.getStringExtra("ACTION");
		}
		if (intent.getStringExtra("ACTION_SPECIFIC") != null) {
			actionSpecific = intent.getStringExtra("ACTION_SPECIFIC");
		}
		if (intent.getStringExtra("CLASS") != null) {
			searchClass = intent.getStringExtra("CLASS");
		}
		entries = intent.getStringArrayListExtra("GALContacts");
		if (entries == null) {
			entries = buildEntries(galResults, isAddressPick());
		}

		// Row 0 is the title, so GALItemClickListener takes one off the tapped position.
		TextView title = new TextView(this);
		title.setText(getString(R.string.search_results_label) + " ( " + entries.size() + " )");
		title.setPadding(8, 8, 8, 8);
		listView = new ListView(this);
		listView.addHeaderView(title, null, false);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
		listView.setOnItemClickListener(new GALItemClickListener(this));
		if (!isAddressPick()) {
			registerForContextMenu(listView);
		}
		setContentView(listView);
	}

	private boolean isAddressPick() {
		return action.equalsIgnoreCase("compose_email") || action.equalsIgnoreCase("email_filters");
	}

	/**
	 * Row labels as SearchResultHandler builds them: first name, last name and full name; for an
	 * address pick one row per non-empty address, as label + " <" + address + ">".
	 */
	static ArrayList<String> buildEntries(ContactRecord[] hits, boolean perAddress) {
		ArrayList<String> labels = new ArrayList<String>();
		if (hits == null) {
			return labels;
		}
		for (int i = 0; i < hits.length && hits[i] != null; i++) {
			StringBuilder label = new StringBuilder();
			if (hits[i].getFirstName().length() > 0)
				label.append(hits[i].getFirstName() + " ");
			if (hits[i].getLastName().length() > 0)
				label.append(hits[i].getLastName() + " ");
			if (hits[i].getFullName().length() > 0)
				label.append(hits[i].getFullName());
			if (perAddress) {
				String[] emails = hits[i].getEmails();
				for (int j = 0; j < emails.length; j++) {
					if (emails[j].length() > 0)
						labels.add(label.toString() + " <" + emails[j] + ">");
				}
			} else {
				labels.add(label.toString());
			}
		}
		return labels;
	}

	/** The address between '<' and '>', or the whole entry when it has none. */
	private static String addressOf(String entry) {
		int start = entry.lastIndexOf('<');
		int end = entry.lastIndexOf('>');
		if (start >= 0 && end > start) {
			return entry.substring(start + 1, end).trim();
		}
		return entry.trim();
	}

	/** Opens or returns the row at selectedPosition. */
	final void openSelected() {
		if (selectedPosition < 0 || selectedPosition >= entries.size()) {
			return;
		}
		String entry = entries.get(selectedPosition);
		if (action.equalsIgnoreCase("compose_email")) {
			Intent data = new Intent();
			data.putExtra(actionSpecific.length() > 0 ? actionSpecific : "ADD_TO", addressOf(entry));
			setResult(RESULT_OK, data);
			finish();
		} else if (action.equalsIgnoreCase("email_filters")) {
			Intent data = new Intent();
			data.putExtra("ADD_FILTER", addressOf(entry));
			setResult(RESULT_OK, data);
			finish();
		} else if (galResults != null && selectedPosition < galResults.length) {
			selectedEntry = galResults[selectedPosition];
			Intent view;
			if (searchClass.trim().equals("OWA")) {
				view = new Intent(this, ViewContact.class);
				view.putExtra("CLASS", "OWA");
				view.putExtra("ID", selectedPosition);
			} else {
				view = new Intent(this, DisplayContact.class);
			}
			startActivityForResult(view, 2);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_ADD_CONTACT, 0, R.string.contact_list);
		menu.add(0, MENU_ADD_PHONE, 0, R.string.addtonative_dialog_title);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The title row takes position 0.
		int position = info.position - 1;
		if (galResults == null || position < 0 || position >= galResults.length || galResults[position] == null) {
			return super.onContextItemSelected(item);
		}
		switch (item.getItemId()) {
		case MENU_ADD_CONTACT:
			addToContacts(galResults[position]);
			return true;
		case MENU_ADD_PHONE:
			addToPhoneContacts(galResults[position]);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Stores the hit in the current account's contacts with STATUS 0, so the next contact sync
	 * sends it to the server as an Add.
	 */
	private void addToContacts(ContactRecord hit) {
		ContactReferenceDatabase contactDb = new ContactReferenceDatabase(this);
		try {
			ScheduleManager.initCipher();
			hit.setServerId("");
			hit.setStatus(0);
			contactDb.insert(hit, HashUtil.key);
			ContactList.reloadRequested = true;
			showDone(R.string.email_add_added);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			contactDb.close();
			ScheduleManager.clearCipher();
		}
	}

	/** Writes the hit into the phone's contacts, in the "RemoSync" group. */
	private void addToPhoneContacts(ContactRecord hit) {
		ContentResolver resolver = getContentResolver();
		Uri person = null;
		try {
			Cursor groups = resolver.query(Contacts.Groups.CONTENT_URI, new String[] {"_id"}, "name=?",
					new String[] {"RemoSync"}, null);
			if (groups != null) {
				if (groups.getCount() == 0) {
					ContentValues group = new ContentValues();
					group.put(Contacts.Groups.NAME, "RemoSync");
					resolver.insert(Contacts.Groups.CONTENT_URI, group);
				}
				groups.close();
			}
			ContentValues values = new ContentValues();
			values.put(Contacts.People.NAME, hit.getFullName());
			person = resolver.insert(Contacts.People.CONTENT_URI, values);
			Contacts.People.addToGroup(resolver, Long.parseLong(person.getLastPathSegment()), "RemoSync");
			Uri phones = Uri.withAppendedPath(person, Contacts.People.Phones.CONTENT_DIRECTORY);
			Uri methods = Uri.withAppendedPath(person, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
			String[] numbers = hit.getPhones();
			int[] types = {Contacts.Phones.TYPE_FAX_WORK, Contacts.Phones.TYPE_HOME, Contacts.Phones.TYPE_MOBILE,
					Contacts.Phones.TYPE_OTHER, Contacts.Phones.TYPE_WORK};
			for (int i = 0; i < numbers.length; i++) {
				if (numbers[i].trim().length() > 0) {
					values.clear();
					values.put(Contacts.Phones.TYPE, types[i]);
					values.put(Contacts.Phones.NUMBER, numbers[i].trim());
					resolver.insert(phones, values);
				}
			}
			String[] emails = hit.getEmails();
			int[] emailTypes = {Contacts.ContactMethods.TYPE_HOME, Contacts.ContactMethods.TYPE_WORK,
					Contacts.ContactMethods.TYPE_OTHER};
			for (int i = 0; i < emails.length; i++) {
				if (emails[i].trim().length() > 0) {
					values.clear();
					values.put(Contacts.ContactMethods.KIND, Contacts.KIND_EMAIL);
					values.put(Contacts.ContactMethods.DATA, emails[i].trim());
					values.put(Contacts.ContactMethods.TYPE, emailTypes[i]);
					resolver.insert(methods, values);
				}
			}
			showDone(R.string.email_add_added);
		} catch (Exception e) {
			e.printStackTrace();
			if (person != null) {
				try {
					resolver.delete(person, null, null);
				} catch (Exception deleteError) {
					deleteError.printStackTrace();
				}
			}
			new AlertDialog.Builder(this).setTitle(R.string.addtonative_dialog_title).setMessage(e.toString())
					.setPositiveButton(android.R.string.ok, null).create().show();
		}
	}

	private void showDone(int messageId) {
		new AlertDialog.Builder(this).setTitle(R.string.search_results_label).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null).create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(wipeReceiver);
		} catch (Exception e) {
		}
	}
}
