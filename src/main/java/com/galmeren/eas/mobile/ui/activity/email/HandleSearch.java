/*
 * Shows a fixed list of contact names as checkable rows. Through the options menu the user moves
 * the checked ones into To, Cc or Bcc recipient strings. Each To, Cc or Bcc item calls
 * saveSelectedContacts, which joins the checked labels into one of three static strings and
 * rebuilds the list without them, so a contact can be assigned only once per screen. The done item
 * returns all three strings as result extras and finishes. Because the strings are static, they
 * keep their values across instances until overwritten.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

public class HandleSearch extends Activity {
	/**
	 * Set by saveSelectedContacts to comma-separated labels, or to empty when nothing was checked.
	 */
	public static String addToList = "";
	public static String ccList = "";
	public static String bccList = "";
	private boolean finishing;
	private String searchArgument = "";
	int selectedIndex = 0;
	private boolean pending = false;
	String[] contactNames = {
			"Anita",
			"Beatrix",
			"Clara",
			"Dmitri",
			"Elena",
			"Felix",
			"gloria",
			"hector",
			"ivan",
			"julia",
			"karla",
			"leon"
	};
	
	/**
	 * key 1, 2 or 3 selects the To, Cc or Bcc string. Any other key discards the selection but
	 * still removes the checked rows. Each call replaces that string rather than appending to it.
	 */
	private void saveSelectedContacts(int key) {
		String slectedItems = "";
		// Collects the unchecked contacts so the list can be rebuilt without the ones just
		// assigned.
		SearchResultsAdapter ca = (SearchResultsAdapter) new SearchResultsAdapter(this);
		ListView contactsDbTxt = (ListView) findViewById(R.id.listContCompResult);
		SearchResultsAdapter adapter = (SearchResultsAdapter) contactsDbTxt
				.getAdapter();
		// Going through the adapter the fetch the checked values
		for (int i = 0; i < adapter.getCount(); i++) {
			ContactView contact = (ContactView) adapter.getItem(i);
			if (contact.isChecked()) {
				// With Anita and Clara checked this builds ", Anita, Clara", which the substring
				// below trims to "Anita, Clara".
				slectedItems = slectedItems + ", " + contact.getLabel();
				continue;
			}
			ca.addContact(contact);
		}
		// Strip the leading ", " when at least one contact was checked
		if (slectedItems.length() > 0) {
			slectedItems = slectedItems.substring(2);
		}

		switch (key) {
		case 1:
			addToList = slectedItems;
			break;
		case 2:
			ccList = slectedItems;
			break;
		case 3:
			bccList = slectedItems;
			break;
		default:
			break;
		}
		// Swapping in the new adapter drops the assigned contacts from view.
		contactsDbTxt.removeAllViewsInLayout();
		contactsDbTxt.setAdapter(ca);
		contactsDbTxt.requestLayout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contactsearchresult);
		searchArgument = (String)this.getIntent().getExtras().get("SEARCH_ARGUMENT");
		ListView contList = (ListView) this.findViewById(R.id.listContCompResult);
		SearchResultsAdapter adapter = new SearchResultsAdapter(this);
		for (int index = 0; index < contactNames.length; ++index) {
			adapter.addContact(new ContactView(this, contactNames[index], index));
		}
		contList.setAdapter(adapter);
		contList.setTextFilterEnabled(true);
		contList.setOnItemClickListener(new SearchItemClickListener( this));
		contList.setOnItemSelectedListener(new SearchItemSelectedListener(this));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.add(0, 0, 0, R.string.to_menu);
		menuItem.setIcon(R.drawable.ic_menu_add_cc_bcc);
		menuItem = menu.add(0, 1, 0, R.string.cc_menu);
		menuItem.setIcon(R.drawable.ic_menu_add_cc_bcc);
		menuItem = menu.add(0, 2, 0, R.string.bcc_menu);
		menuItem.setIcon(R.drawable.ic_menu_add_cc_bcc);
		menuItem = menu.add(0, 3, 0, R.string.done_menu);
		menuItem.setIcon(R.drawable.ic_menu_mark);
		return true;
	}

	@Override
	protected void onDestroy() {
		// finishing is captured in onPause, so monthSet is reset only when the activity is
		// destroyed without having been finishing.
		if (!finishing)
			ScheduleManager.monthSet = false;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean onOptionsItemSelected = true;
		// Menu ids 0 to 2 map to saveSelectedContacts keys 1 to 3. Id 3 returns the three strings
		// under ADD_TO, ADD_CC and ADD_BCC.
		switch (item.getItemId()) {
		case 0:
			saveSelectedContacts(1);
			break;
		case 1:
			saveSelectedContacts(2);
			break;
		case 2:
			saveSelectedContacts(3);
			break;
		case 3:
			Intent intent = new Intent();
			intent.putExtra("ADD_TO", addToList); 
			intent.putExtra("ADD_CC", ccList);
			intent.putExtra("ADD_BCC",bccList);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		default:
			onOptionsItemSelected = super.onContextItemSelected(item);
		}
		return onOptionsItemSelected;
	}

	@Override
	protected void onPause() {
		this.finishing = this.isFinishing();
		super.onPause();
	}
}
