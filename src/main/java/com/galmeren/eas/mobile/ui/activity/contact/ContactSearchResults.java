/*
 * Shows the contacts whose names match a search query, taken from the app's own contact database,
 * and lets the user view, edit, delete or copy them into the phone's address book. onCreate reads
 * the query and the UNIVERSAL flag, shows a ProgressView under request code 9 and starts
 * ContactSearchLoaderThread. The load methods fill the parallel arrays names, summaries and
 * selected and the shared ContactList.cachedContacts. Screens for view and edit receive a row
 * index as "ID". They also close the progress screen with finishActivity(9). onPause and onResume
 * time how long the screen was away and may send the user to PIN entry before the results show
 * again.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.contacts.ContactRecord;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class ContactSearchResults extends Activity
{
	/**
	 * names and summaries are parallel to ContactList.cachedContacts, so index i holds the display
	 * name and phone summary of the i-th loaded contact. With zero results each holds a single
	 * placeholder row, while cachedContacts has length 0.
	 */
	String[]	names	                           =	null;
	String[]	summaries	                       =	null;
	ListView	resultList;
	Context	    appContext;
	TextView	contactsLabel;
	String		query	                           =	"";
	
	
	/**
	 * Holds the value of every entry in the ACCOUNTS shared preferences. loadAllAccountResults
	 * rebuilds it on each call. Being static, it is shared by all instances of this screen.
	 */
	static Vector accountValues;
	
	/**
	 * Set in onCreate from the intent extra UNIVERSAL, which defaults to false when absent. The
	 * relaunches in onActivityResult do not pass this extra.
	 */
	static boolean universalSearch = false;
	
	/**
	 * These constants serve both as menu item ids and as request codes. codeTwo is view, codeThree
	 * edit, codeFour delete, codeSix the new-contact result, codeSeven the edit result, codeTen
	 * call, codeEleven SMS, codeThirteen copy selected, codeFourteen copy all and codeFifteen
	 * close. Each equals its number, so switch cases and startActivityForResult codes line up.
	 */
	private final int	codeOne	                   =	1;
	private final int	codeTwo	                   =	2;
	private final int	codeThree	               =	3;
	private final int	codeFour	               =	4;
	private final int	codeFive	               =	5;
	private final int	codeSix	                   =	6;
	private final int	codeSeven	               =	7;
	private final int	codeEight	               =	8;
	private final int	codeNine	               =	9;
	private final int	codeTen	                   =	10;
	private final int	codeEleven	               =	11;
	private final int	codeTwelve	               =	12;
	private final int	codeThirteen	           =	13;
	private final int	codeFourteen	           =	14;
	private final int	codeFifteen	               =	15;
	/**
	 * onKeyUp refreshes this from the list's selected item id, cast to int. The context menu uses
	 * it as an index into cachedContacts and selected, so it must stay below their length.
	 */
	int	               selectedIndex	           =	0;
	/**
	 * This is the total number of matching rows. A value of 0 shows the placeholder and empty
	 * menus, and a value of 1 skips the list and opens ViewContact directly. loadAllAccountResults
	 * adds to it with +=, starting from the field's initial 0.
	 */
	int	               resultCount	               =	0;
	/**
	 * Every menu action and the return from a view or edit screen clear this flag.
	 */
	boolean	           actionPending	           =	false;
	/**
	 * This holds one flag per result row. When copyToNativeContacts runs with all false, only the
	 * rows flagged here are copied, using the same indices as cachedContacts.
	 */
	boolean[]	       selected	                   =	null;
	ContactSearchAdapter resultAdapter;
	/**
	 * onPause stores the wall-clock time here in milliseconds. onResume subtracts it from the
	 * current time to get the elapsed time it compares against the PIN timeout.
	 */
	long	           pausedTime	               =	0;
	/**
	 * When true, onResume applies the inactivity-based PIN rule and then resets the flag. It
	 * starts false, so the remember-PIN rule applies otherwise.
	 */
	boolean	           firstResume	               =	false;

	/**
	 * onResume registers this receiver for screen on and screen off. Every unregister call sits in
	 * a try block because Android throws IllegalArgumentException when the receiver is not
	 * currently registered.
	 */
	BroadcastReceiver	screenReceiver	           =	new ScreenReceiver(this);
	/**
	 * onResume registers this receiver for the "com.galmeren.eas.remotewipe" broadcast and onStop
	 * unregisters it, so it is active only while the screen is started.
	 */
	BroadcastReceiver	wipeReceiver	           =	new ContactSearchFinishReceiver(this);
	Handler	           handler	                   =	new ContactSearchHandler(this);
	/**
	 * onPause copies isFinishing() into this field so that onDestroy can tell a user-driven close
	 * from one the system forced.
	 */
	private boolean    finishing;

	/**
	 * Asks for confirmation before deleting. Only the OK button acts, handing the row index to
	 * DeleteSelectedContactsListener, and Cancel simply dismisses the dialog.
	 */
	private void confirmDelete(int selected)
	{
		new AlertDialog.Builder(this)
		                                        .setIcon(android.R.drawable.ic_dialog_alert)
		                                        .setTitle(R.string.menu_delete)
		                                        .setMessage(R.string.delete_warning)
		                                        .setPositiveButton(android.R.string.ok,
		                                                new DeleteSelectedContactsListener(this, selected))
		                                        .setNegativeButton(R.string.cancel_button, null)
		                                        .create().show();
	}

	// Searches the contacts of every account stored in the "ACCOUNTS" preferences
	void loadAllAccountResults()
	{
		// The database is opened outside the try block so that the finally block can always close
		// it.
		ContactReferenceDatabase contactDb = new ContactReferenceDatabase(appContext);
		Cursor[] cursors = null;
		try
		{
			resultAdapter = new ContactSearchAdapter(this, appContext);
			accountValues = null;
			accountValues = new Vector();
			try
			{
				// do-while calls next() before it checks hasNext(). With no stored accounts the
				// first next() throws, the empty catch swallows it, and accountValues stays empty,
				// which gives zero cursors and zero results.
				Iterator iterator = appContext.getSharedPreferences("ACCOUNTS", 0).getAll().entrySet().iterator();
				do
				{
					Map.Entry entry = (Map.Entry) iterator.next();
					try
					{
						// Each stored value is later cast to String and passed to
						// findContactByName as the account to search.
						accountValues.add(entry.getValue());
					} catch (IllegalStateException ex)
					{
					} catch (Exception ex)
					{
						ex.printStackTrace();
					}
				} while (iterator.hasNext());
			} catch (Exception ex)
			{
			}

			// There is one cursor per account, in the same order as accountValues. A null cursor
			// adds nothing to the count and is skipped when reading.
			cursors = new Cursor[accountValues.size()];
			for (int i = 0; i < accountValues.size(); i++)
			{
				// Counts add up across accounts. For example, 2 matches in the first account and 3
				// in the second give resultCount 5.
				cursors[i] = contactDb.findContactByName(query, (String) accountValues.elementAt(i));
				if (cursors[i] != null)
					resultCount += cursors[i].getCount();
			}

			// For zero results the arrays get length 1 so the list can show one "no result" row
			// with an empty name. cachedContacts is still created with length 0.
			if (resultCount == 0)
			{
				names = new String[1];
				summaries = new String[1];
				selected = new boolean[1];
				names[0] = "";
				summaries[0] = getString(R.string.calendar_no_result);
				contactsLabel.setText(getString(R.string.contact_list) + "( 0 )");
			}
			else
			{
				names = new String[resultCount];
				summaries = new String[resultCount];
				selected = new boolean[resultCount];
				contactsLabel.setText(getString(R.string.contact_list) + " ( " + resultCount + " )");
			}

			// A single index runs across all cursors, so rows of later accounts follow earlier
			// ones. With 2 and 3 matches, the first account fills slots 0–1 and the second fills
			// slots 2–4.
			ContactList.cachedContacts = new ContactRecord[resultCount];
			int index = 0;
			for (int c = 0; c < cursors.length; c++)
			{
				Cursor cursor = cursors[c];
				if (cursor != null && cursor.moveToFirst())
				{
					do
					{
						// While EASSync.flgRestoring is set, rows are read past without being
						// stored, and their slots in the arrays and in cachedContacts stay
						// unfilled.
						if (!EASSync.flgRestoring)
						{
							ContactRecord contact = new ContactRecord();
							ContactList.cachedContacts[index] = contact;
							// The id, server id and name columns are stored as they are, after
							// trimming. The remaining text columns go through
							// ScheduleManager.decrypt, which uses the cipher that onCreate
							// initialises.
							contact.setId(cursor.getString(cursor.getColumnIndex("_id")).trim());
							contact.setServerId(cursor.getString(cursor.getColumnIndex("SERVERID")).trim());
							contact.setFirstName(cursor.getString(cursor.getColumnIndex("FNAME")).trim());
							contact.setMiddleName(cursor.getString(cursor.getColumnIndex("MNAME")).trim());
							contact.setLastName(cursor.getString(cursor.getColumnIndex("LNAME")).trim());
							contact.setJobTitle(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("JOBTITLE")).trim()));
							contact.setOfficeLocation(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("OFFICELOCATION")).trim()));
							contact.setCompanyName(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("COMPANYNAME")).trim()));
							// Phone slots 1 to 5 receive the FAX, HOME, MOBILE, OTHER and WORK
							// columns, in that order.
							contact.setPhone(1, ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("FAX")).trim()));
							contact.setPhone(2, ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("HOME")).trim()));
							contact.setPhone(3, ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("MOBILE")).trim()));
							contact.setPhone(4, ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("OTHER")).trim()));
							contact.setPhone(5, ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("WORK")).trim()));
							contact.setEmail1(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("EMAIL1")).trim()));
							contact.setEmail2(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("EMAIL2")).trim()));
							contact.setEmail3(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("EMAIL3")).trim()));
							contact.setImAddress(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("IM_ADDRESS")).trim()));
							// Address slots 1, 2 and 3 take the home, work and other columns. Each
							// address has five parts in this order: street, city, state, country
							// and postal code.
							contact.setAddress(1,
							        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("HOMEADD_STREET")).trim()),
							        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("HOMEADD_CITY")).trim()),
							        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("HOMEADD_STATE")).trim()),
							        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("HOMEADD_COUNTRY")).trim()),
							        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("HOMEADD_POSTALCODE")).trim()));
							contact.setAddress(2,
							        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("WORKADD_STREET")).trim()),
							        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("WORKADD_CITY")).trim()),
							        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("WORKADD_STATE")).trim()),
							        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("WORKADD_COUNTRY")).trim()),
							        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("WORKADD_POSTALCODE")).trim()));
							contact.setAddress(3,
							        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("OTHERADD_STREET")).trim()),
							        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("OTHERADD_CITY")).trim()),
							        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("OTHERADD_STATE")).trim()),
							        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("OTHERADD_COUNTRY")).trim()),
							        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("OTHERADD_POSTALCODE")).trim()));
							// The web page is read in its own try block. A missing column makes
							// getColumnIndex return -1 and getString throw, which here only leaves
							// the web page unset instead of abandoning the whole load.
							try
							{
								contact.setWebPage(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("WEBPAGE")).trim()));
							} catch (Exception ex)
							{
							}
							contact.setNotes(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("NOTES")).trim()));
							contact.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));

							// The display name joins the raw first, middle and last names with
							// single spaces. An empty middle name therefore gives two spaces, as
							// in "Ann  Lee", unlike the name built in copyToNativeContacts.
							String fullName = cursor.getString(cursor.getColumnIndex("FNAME")).trim() + " "
							        + cursor.getString(cursor.getColumnIndex("MNAME")).trim() + " "
							        + cursor.getString(cursor.getColumnIndex("LNAME")).trim();
							names[index] = fullName;
							// The call and SMS actions later take the phone number from this
							// summary, using the text after its first space.
							summaries[index] = ContactList.getPhoneSummary(contact);
							selected[index] = false;
							index++;
						}
					} while (cursor.moveToNext());

					// Each cursor is closed as soon as it has been read. The finally block closes
					// every non-null cursor again on exit.
					try
					{
						cursors[c].close();
						cursor.close();
					} catch (Exception ex)
					{
					}
				}
			}

			// With exactly one match the list is skipped. The progress screen is closed, this
			// activity finishes, and ViewContact opens for row 0 in search mode.
			if (resultCount == 1)
			{
				// This closes the ProgressView that onCreate or storeContacts started with request
				// code 9.
				finishActivity(9);
				finish();
				try
				{
					unregisterReceiver(screenReceiver);
				} catch (Exception ex)
				{
				}
				Intent viewIntent = new Intent(appContext, ViewContact.class);
				Bundle viewBundle = new Bundle();
				viewBundle.putBoolean("SEARCH", true);
				viewBundle.putInt("ID", 0);
				viewIntent.putExtras(viewBundle);
				startActivityForResult(viewIntent, 2);
				return;
			}

			// The adapter is rebuilt after the arrays are filled. The list drops its old rows by
			// clearing the adapter and then requesting a layout before the new adapter is
			// attached.
			resultAdapter = new ContactSearchAdapter(this, appContext);
			ListView listView = (ListView) findViewById(R.id.listcontacts);
			if (listView != null)
			{
				// A cache colour hint of 0, which is transparent, lets the list background show
				// through while the list scrolls.
				listView.setCacheColorHint(0);
				listView.removeAllViewsInLayout();
				listView.setAdapter(null);
				listView.requestLayout();
				listView.setAdapter(resultAdapter);
				listView.setTextFilterEnabled(true);
				listView.setScrollingCacheEnabled(true);
				listView.getParent().requestLayout();
				finishActivity(9);
				return;
			}
			// The progress screen is closed on this path too, when the layout has no list view.
			finishActivity(9);
		} catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		} finally
		{
			// The database and cursors are closed on every exit, including the early returns.
			contactDb.close();
			if (cursors != null)
				for (int c = 0; c < cursors.length; c++)
					if (cursors[c] != null)
						cursors[c].close();
		}
	}

	// Copies all or only the selected search results into the phone's native address book
	void copyToNativeContacts(boolean all)
	{
		// This method uses the older android.provider.Contacts API: Groups, People, and the phones
		// and contact_methods sub-paths under each person.
		ContentResolver contentResolver = getContentResolver();
		String[] groupProjection = {"_id", "name", "system_id"};
		// These steps make sure a group named RemoSync exists. If the query finds no such group it
		// is inserted and the query repeated, so that addToGroup below can find it by name.
		Cursor groupCursor = contentResolver.query(Contacts.Groups.CONTENT_URI, groupProjection, "name='RemoSync'", null, "name");
		if (groupCursor.getCount() == 0)
		{
			Uri groupsUri = Contacts.Groups.CONTENT_URI;
			ContentValues groupValues = new ContentValues();
			groupValues.put("name", "RemoSync");
			getContentResolver().insert(groupsUri, groupValues);
			groupValues.clear();
			groupCursor = contentResolver.query(Contacts.Groups.CONTENT_URI, groupProjection, "name='RemoSync'", null, "name");
			groupCursor.moveToFirst();
			groupCursor.getInt(0);
		}
		else
		{
			groupCursor.moveToFirst();
			groupCursor.getInt(0);
		}
		groupCursor.close();

		Uri peopleUri = Contacts.People.CONTENT_URI;
		new ContentValues();
		Uri.withAppendedPath(peopleUri, "phones");
		Uri.withAppendedPath(peopleUri, "contact_methods");
		Uri.withAppendedPath(peopleUri, "organizations");
		Uri.withAppendedPath(peopleUri, "organizations");

		// The loop walks cachedContacts and the selected flags by the same index. all is true for
		// copy-all and false for copy-selected. The loop stops early if a restore starts in the
		// middle.
		int length = ContactList.cachedContacts.length;
		ContactRecord[] contacts = ContactList.cachedContacts;
		for (int i = 0; i < length && !EASSync.flgRestoring; i++)
		{
			if (all || selected[i])
			{
				ContentValues values = new ContentValues();
				String[] phones = contacts[i].getPhones();
				String[] addresses = contacts[i].getAddresses();

				// Only non-empty name parts are joined, and the result is trimmed. First "Ann",
				// middle "" and last "Lee" give "Ann Lee", and an empty first name leaves no
				// leading space.
				String name = "";
				if (contacts[i].getFirstName().trim().length() > 0)
					name = contacts[i].getFirstName().trim();
				if (contacts[i].getMiddleName().trim().length() > 0)
					name = name + " " + contacts[i].getMiddleName().trim();
				if (contacts[i].getLastName().trim().length() > 0)
					name = name + " " + contacts[i].getLastName().trim();

				values.put("name", name.trim());
				// Inserting the person returns that person's URI. The phone and contact-method
				// rows below are inserted under sub-paths of this URI.
				Uri personUri = contentResolver.insert(Contacts.People.CONTENT_URI, values);
				values.clear();

				Uri phonesUri = Uri.withAppendedPath(personUri, "phones");
				Uri methodsUri = Uri.withAppendedPath(personUri, "contact_methods");
				Uri.withAppendedPath(personUri, "organizations");
				Uri.withAppendedPath(personUri, "organizations");

				// The new person row is queried again to read its numeric _id, which addToGroup
				// needs.
				Cursor personCursor = contentResolver.query(personUri, null, null, null, null);
				personCursor.moveToLast();
				int personId = personCursor.getInt(personCursor.getColumnIndex("_id"));
				personCursor.close();
				Contacts.People.addToGroup(contentResolver, personId, "RemoSync");

				// The types are Contacts.Phones constants: 1 home, 2 mobile, 3 work, 4 work fax, 7
				// other. Which phones index holds which number is set by ContactRecord.getPhones.
				if (phones[2].trim().length() > 0)
				{
					// Taken together, these blocks map getPhones indices 2, 1, 4, 0 and 3 to types
					// 2, 1, 3, 4 and 7. Any entry that is blank after trimming is skipped.
					values.put("type", Integer.valueOf(2));
					values.put("number", phones[2].trim());
					contentResolver.insert(phonesUri, values);
					values.clear();
				}
				if (phones[1].trim().trim().length() > 0)
				{
					values.put("type", Integer.valueOf(1));
					values.put("number", phones[1].trim());
					contentResolver.insert(phonesUri, values);
					values.clear();
				}
				if (phones[4].trim().length() > 0)
				{
					values.put("type", Integer.valueOf(3));
					values.put("number", phones[4].trim());
					contentResolver.insert(phonesUri, values);
					values.clear();
				}
				if (phones[0].trim().length() > 0)
				{
					values.put("type", Integer.valueOf(4));
					values.put("number", phones[0].trim());
					contentResolver.insert(phonesUri, values);
					values.clear();
				}
				if (phones[3].trim().length() > 0)
				{
					values.put("type", Integer.valueOf(7));
					values.put("number", phones[3].trim());
					contentResolver.insert(phonesUri, values);
					values.clear();
				}

				// E-mail addresses are inserted as contact methods of kind 1, with types 1, 2 and
				// 3 for email1 to email3. Blankness is tested on the trimmed value, but the value
				// is stored untrimmed.
				if (contacts[i].getEmail1().trim().length() > 0)
				{
					values.put("kind", Integer.valueOf(1));
					values.put("data", contacts[i].getEmail1());
					values.put("type", Integer.valueOf(1));
					contentResolver.insert(methodsUri, values);
					values.clear();
				}
				if (contacts[i].getEmail2().trim().length() > 0)
				{
					values.put("kind", Integer.valueOf(1));
					values.put("data", contacts[i].getEmail2());
					values.put("type", Integer.valueOf(2));
					contentResolver.insert(methodsUri, values);
					values.clear();
				}
				if (contacts[i].getEmail3().trim().length() > 0)
				{
					values.put("kind", Integer.valueOf(1));
					values.put("data", contacts[i].getEmail3());
					values.put("type", Integer.valueOf(3));
					contentResolver.insert(methodsUri, values);
					values.clear();
				}

				// Indices 0–4 of addresses form the first postal block, 5–9 the second and 10–14
				// the third. Each non-blank part is followed by a newline. For example, street "1
				// Main" and city "Oslo" with the other parts empty give "1 Main\nOslo\n".
				String homeAddress;
				if (addresses[0].trim().length() > 0)
					homeAddress = addresses[0] + "\n";
				else
					homeAddress = "";
				if (addresses[1].trim().length() > 0)
					homeAddress = homeAddress + addresses[1] + "\n";
				if (addresses[2].trim().length() > 0)
					homeAddress = homeAddress + addresses[2] + "\n";
				if (addresses[3].trim().length() > 0)
					homeAddress = homeAddress + addresses[3] + "\n";
				if (addresses[4].trim().length() > 0)
					homeAddress = homeAddress + addresses[4] + "\n";

				String workAddress;
				if (addresses[5].trim().length() > 0)
					workAddress = addresses[5] + "\n";
				else
					workAddress = "";
				if (addresses[6].trim().length() > 0)
					workAddress = workAddress + addresses[6] + "\n";
				if (addresses[7].trim().length() > 0)
					workAddress = workAddress + addresses[7] + "\n";
				if (addresses[8].trim().length() > 0)
					workAddress = workAddress + addresses[8] + "\n";
				if (addresses[9].trim().length() > 0)
					workAddress = workAddress + addresses[9] + "\n";

				String otherAddress;
				if (addresses[10].trim().length() > 0)
					otherAddress = addresses[10] + "\n";
				else
					otherAddress = "";
				if (addresses[11].trim().length() > 0)
					otherAddress = otherAddress + addresses[11] + "\n";
				if (addresses[12].trim().length() > 0)
					otherAddress = otherAddress + addresses[12] + "\n";
				if (addresses[13].trim().length() > 0)
					otherAddress = otherAddress + addresses[13] + "\n";
				if (addresses[14].trim().length() > 0)
					otherAddress = otherAddress + addresses[14] + "\n";

				// Postal blocks are inserted as kind 2 with types 1, 2 and 3 for the home, work
				// and other blocks. A block whose text is all blank is skipped.
				if (homeAddress.trim().length() > 0)
				{
					values.put("kind", Integer.valueOf(2));
					values.put("data", homeAddress);
					values.put("type", Integer.valueOf(1));
					contentResolver.insert(methodsUri, values);
					values.clear();
				}
				if (workAddress.trim().length() > 0)
				{
					values.put("kind", Integer.valueOf(2));
					values.put("data", workAddress);
					values.put("type", Integer.valueOf(2));
					contentResolver.insert(methodsUri, values);
					values.clear();
				}
				if (otherAddress.trim().length() > 0)
				{
					values.put("kind", Integer.valueOf(2));
					values.put("data", otherAddress);
					values.put("type", Integer.valueOf(3));
					contentResolver.insert(methodsUri, values);
					values.clear();
				}
			}
		}
	}

	// Searches the contacts of the current account
	void loadResults()
	{
		// This index counts only the rows actually stored, so that cachedContacts, names,
		// summaries and selected stay aligned.
		int index = 0;
		ContactReferenceDatabase contactDb = new ContactReferenceDatabase(appContext);
		Cursor cursor = null;
		try
		{
			resultAdapter = new ContactSearchAdapter(this, appContext);
			cursor = contactDb.findContactByFullName(query);
			// Unlike the all-accounts search, this search uses a single cursor. A null cursor
			// throws here and lands in the catch, which still closes the progress screen.
			resultCount = cursor.getCount();

			// This uses the same placeholder layout as loadAllAccountResults: one "no result" row
			// in the arrays and an empty cachedContacts.
			if (resultCount == 0)
			{
				names = new String[1];
				summaries = new String[1];
				selected = new boolean[1];
				names[0] = "";
				summaries[0] = getString(R.string.calendar_no_result);
				contactsLabel.setText(getString(R.string.contact_list) + "( 0 )");
			}
			else
			{
				names = new String[resultCount];
				summaries = new String[resultCount];
				selected = new boolean[resultCount];
				contactsLabel.setText(getString(R.string.contact_list) + " ( " + resultCount + " )");
			}

			ContactList.cachedContacts = new ContactRecord[resultCount];
			if (cursor.moveToFirst())
			{
				do
				{
					if (!EASSync.flgRestoring)
					{
						ContactRecord contact = new ContactRecord();
						ContactList.cachedContacts[index] = contact;
						contact.setId(cursor.getString(cursor.getColumnIndex("_id")).trim());
						contact.setServerId(cursor.getString(cursor.getColumnIndex("SERVERID")).trim());
						contact.setFirstName(cursor.getString(cursor.getColumnIndex("FNAME")).trim());
						contact.setMiddleName(cursor.getString(cursor.getColumnIndex("MNAME")).trim());
						contact.setLastName(cursor.getString(cursor.getColumnIndex("LNAME")).trim());
						contact.setJobTitle(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("JOBTITLE")).trim()));
						contact.setOfficeLocation(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("OFFICELOCATION")).trim()));
						contact.setCompanyName(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("COMPANYNAME")).trim()));
						contact.setPhone(1, ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("FAX")).trim()));
						contact.setPhone(2, ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("HOME")).trim()));
						contact.setPhone(3, ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("MOBILE")).trim()));
						contact.setPhone(4, ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("OTHER")).trim()));
						contact.setPhone(5, ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("WORK")).trim()));
						contact.setEmail1(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("EMAIL1")).trim()));
						contact.setEmail2(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("EMAIL2")).trim()));
						contact.setEmail3(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("EMAIL3")).trim()));
						contact.setImAddress(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("IM_ADDRESS")).trim()));
						contact.setAddress(1,
						        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("HOMEADD_STREET")).trim()),
						        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("HOMEADD_CITY")).trim()),
						        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("HOMEADD_STATE")).trim()),
						        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("HOMEADD_COUNTRY")).trim()),
						        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("HOMEADD_POSTALCODE")).trim()));
						contact.setAddress(2,
						        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("WORKADD_STREET")).trim()),
						        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("WORKADD_CITY")).trim()),
						        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("WORKADD_STATE")).trim()),
						        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("WORKADD_COUNTRY")).trim()),
						        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("WORKADD_POSTALCODE")).trim()));
						contact.setAddress(3,
						        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("OTHERADD_STREET")).trim()),
						        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("OTHERADD_CITY")).trim()),
						        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("OTHERADD_STATE")).trim()),
						        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("OTHERADD_COUNTRY")).trim()),
						        ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("OTHERADD_POSTALCODE")).trim()));
						contact.setNotes(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("NOTES")).trim()));
						contact.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
						// The web page is optional here as well, so its failure leaves only that
						// field unset.
						try
						{
							contact.setWebPage(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("WEBPAGE")).trim()));
						} catch (Exception ex)
						{
						}

						String fullName = cursor.getString(cursor.getColumnIndex("FNAME")).trim() + " "
						        + cursor.getString(cursor.getColumnIndex("MNAME")).trim() + " "
						        + cursor.getString(cursor.getColumnIndex("LNAME")).trim();
						names[index] = fullName;
						summaries[index] = ContactList.getPhoneSummary(contact);
						selected[index] = false;
						index++;
					}
				} while (cursor.moveToNext());
			}

			// Exactly one match opens ViewContact for row 0 and finishes this activity, as the
			// all-accounts search does.
			if (resultCount == 1)
			{
				finishActivity(9);
				finish();
				try
				{
					unregisterReceiver(screenReceiver);
				} catch (Exception ex)
				{
				}
				Intent viewIntent = new Intent(appContext, ViewContact.class);
				Bundle viewBundle = new Bundle();
				viewBundle.putBoolean("SEARCH", true);
				viewBundle.putInt("ID", 0);
				viewIntent.putExtras(viewBundle);
				startActivityForResult(viewIntent, 2);
				return;
			}

			resultAdapter = new ContactSearchAdapter(this, appContext);
			ListView listView = (ListView) findViewById(R.id.listcontacts);
			// Without a list view in the layout the method closes the progress screen and stops,
			// leaving the arrays filled.
			if (listView == null)
			{
				finishActivity(9);
				return;
			}
			listView.setCacheColorHint(0);
			listView.removeAllViewsInLayout();
			listView.setAdapter(null);
			listView.requestLayout();
			listView.setAdapter(resultAdapter);
			listView.setTextFilterEnabled(true);
			listView.setScrollingCacheEnabled(true);
			listView.getParent().requestLayout();
			finishActivity(9);
		} catch (Exception ex)
		{
			// Any failure still closes the progress screen, so the user is not left waiting on it.
			finishActivity(9);
			ex.printStackTrace();
		} finally
		{
			contactDb.close();
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * This shows a "storing contacts" progress screen under request code 9 and then starts
	 * ContactSearchReloadThread, passing aFlag on unchanged. The thread runs alongside the UI
	 * thread.
	 */
	final void storeContacts(boolean aFlag)
	{	
		Intent i = new Intent(ContactSearchResults.this, ProgressView.class);			
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.label_storing) + getString(R.string.label_space_contact));
		startActivityForResult(i, 9);
			
		ContactSearchReloadThread reloadThread = new ContactSearchReloadThread(this, aFlag);
		reloadThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		try
		{
			// onActivityResult runs before onResume. Clearing flgOnPause here makes onResume skip
			// its PIN check when the user returns from one of this screen's own child activities.
			EASSync.flgOnPause = false;

			// When a policy update is pending, the screen closes whatever the request code was.
			if (PolicyHandler.policyUpdateRequired)
			{
				try
				{
					unregisterReceiver(screenReceiver);
				} catch (Exception ex)
				{
				}
				finish();
			} else
			{
				switch (requestCode)
				{
					// After ViewContact returns, the search is restarted with the same query only
					// if ContactList.resultPending was set. The flag is cleared first so the
					// restart happens only once.
					case codeTwo:
						actionPending = false;
						if(ContactList.resultPending){
							ContactList.resultPending = false;
							try
							{
								unregisterReceiver(screenReceiver);
							} catch (Exception ex)
							{
							}
							finish();
							Intent i = new Intent(appContext, ContactSearchResults.class);
							Bundle b = new Bundle();
							b.putString("QUERY", query);
							i.putExtras(b);
							startActivityForResult(i, 9);
						}
						break;
					// Returning from the new-contact screen (codeSix) or the edit screen
					// (codeSeven) always replaces this screen with a fresh search for the same
					// query. The fresh search is started under request code 9.
					case codeSix:
						actionPending = false;
						ContactList.resultPending = false;
						try
						{
							unregisterReceiver(screenReceiver);
						} catch(Exception ex)
						{
							;
						}
						finish();
						Intent i = new Intent(appContext, ContactSearchResults.class);
						Bundle b = new Bundle();
						b.putString("QUERY", query);
						i.putExtras(b);
						startActivityForResult(i, 9);
						break;
					case codeSeven:
						actionPending = false;
						ContactList.resultPending = false;
						try
						{
							unregisterReceiver(screenReceiver);
						} catch(Exception ex)
						{
							;
						}
						finish();
						Intent k = new Intent(appContext, ContactSearchResults.class);
						Bundle a = new Bundle();
						a.putString("QUERY", query);
						k.putExtras(a);
						startActivityForResult(k, 9);
						break;
					// Request code 25 is the PausePinEntry screen that onResume starts.
					case 25:
						if (PolicyHandler.policyUpdateRequired){
							try
							{
								unregisterReceiver(screenReceiver);
							} catch (Exception ex)
							{
							}
							finish();	
						}	
						break;
				}
			}
		} catch (Exception ex)
		{
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem)
	{
		actionPending = false;

		// onCreateContextMenu adds only codeTwo and codeThirteen. The other cases act on
		// selectedIndex in the same way the options menu acts on the list selection.
		switch (aItem.getItemId())
		{
		    case codeTwo:
			    Intent viewIntent = new Intent(this.appContext, ViewContact.class);
			    Bundle viewBundle = new Bundle();
			    viewBundle.putBoolean("SEARCH", true);
			    viewBundle.putInt("ID", selectedIndex);
			    viewIntent.putExtras(viewBundle);
			    this.startActivityForResult(viewIntent, codeTwo);
			    break;
		    case codeThree:
			    Intent editIntent = new Intent(this.getApplication(), AddEditContact.class);
			    Bundle editBundle = new Bundle();
			    editBundle.putBoolean("SEARCH", true);
			    editBundle.putInt("ID", selectedIndex);
			    editIntent.putExtras(editBundle);
			    this.startActivityForResult(editIntent, codeSeven);
			    break;
		    case codeFour:
			    this.confirmDelete(selectedIndex);
			    break;
		    // For a call, the number is the part of the phone summary after its first space with
		    // every non-digit removed. A summary such as "M 555-0100" dials "5550100".
		    case codeTen:
			    String pNumberContext = ContactList.getPhoneSummary(ContactList.cachedContacts[selectedIndex]);
			    // flgOnPause is set before dialling, so that on return onResume applies its PIN
			    // check.
			    EASSync.flgOnPause = true;
			    pNumberContext = pNumberContext.substring(pNumberContext.indexOf(" "), pNumberContext.length());
			    try
			    {
				    pNumberContext = pNumberContext.replaceAll("[^0-9]", "");
				    startActivityForResult(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + pNumberContext.trim())), codeOne);
			    } catch (Exception ex)
			    {
				    ;
			    }
			    break;
		    case codeEleven:
			    // For SMS, the number is taken from the same part of the summary but with only
			    // surrounding spaces removed, and it is handed to SendSMS as PHONE.
			    String pNumberSMS = ContactList.getPhoneSummary(ContactList.cachedContacts[selectedIndex]);
			    pNumberSMS =  pNumberSMS.substring(pNumberSMS.indexOf(" "), pNumberSMS.length());

			    Intent intent = new Intent(appContext, SendSMS.class);
			    Bundle b = new Bundle();
			    b.putString("PHONE", pNumberSMS.trim());
			    intent.putExtras(b);
			    startActivityForResult(intent, codeTwelve);
			    break;
		    case codeThirteen:
			    // All flags are cleared first, so a copy-selected then covers exactly the one row
			    // under selectedIndex. The dialog's listeners carry the Yes or No choice forward.
			    for (int i = 0; i < selected.length; i++)
			        selected[i] = false;

			    if (selectedIndex == -1)
			    {
				    new AlertDialog.Builder(this)
				            .setIcon(android.R.drawable.ic_dialog_alert)
				            .setTitle(R.string.contact_list)
				            .setMessage(R.string.select_one_contact)
				            .setPositiveButton(android.R.string.ok, null)
				            .create().show();
			    }
			    else
			    {
				    selected[selectedIndex] = true;
				    new AlertDialog.Builder(this)
				            .setIcon(android.R.drawable.ic_dialog_alert)
				            .setTitle(R.string.contact_list)
				            .setMessage(R.string.duplicate_contacts)
				            .setPositiveButton("Yes", new CancelDialogListener(this))
				            .setNegativeButton("No", new SearchCancelListener(this))
				            .create().show();
			    }
			    break;
		    }

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// A fresh screen starts with no pending pause, so the first onResume skips the PIN check.
		EASSync.flgOnPause = false;

		appContext = this.getApplication();

		// Window features must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.contact_search_list);

		// QUERY is null when the starting intent does not carry it. The load methods pass this
		// value straight to the database search.
		query = getIntent().getStringExtra("QUERY");
		universalSearch = getIntent().getBooleanExtra("UNIVERSAL", false);
		
		contactsLabel = (TextView)findViewById(R.id.lblContacts);
		
		// The progress screen uses request code 9 so that the load methods can close it with
		// finishActivity(9) once they are done.
		Intent i = new Intent(ContactSearchResults.this, ProgressView.class);			
		i.putExtra("PROGRESSBAR_LABEL", getString(R.string.status_loading_contacts));
		startActivityForResult(i, 9);
		
		try
		{
			// The cipher is set up before the loader thread starts and is cleared again in
			// onDestroy.
			ScheduleManager.initCipher();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		ContactSearchLoaderThread loaderThread = new ContactSearchLoaderThread(ContactSearchResults.this);
		loaderThread.start();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View anchor, ContextMenu.ContextMenuInfo menuInfo)
	{
		// No menu is shown when the adapter is empty. The resultCount check below also leaves the
		// menu without a header or items when only the no-result placeholder row is shown.
		if (resultAdapter.getCount() == 0)
			return;

		menu.clear();

		if (resultCount != 0)
		{
			String contactText = "";
			// The header title is built from the non-empty name parts of the row at selectedIndex
			// and then trimmed, as copyToNativeContacts does.
			if (ContactList.cachedContacts[selectedIndex].getFirstName().trim().length() > 0)
				contactText = ContactList.cachedContacts[selectedIndex].getFirstName().trim();
			if (ContactList.cachedContacts[selectedIndex].getMiddleName().trim().length() > 0)
				contactText += " " + ContactList.cachedContacts[selectedIndex].getMiddleName().trim();
			if (ContactList.cachedContacts[selectedIndex].getLastName().trim().length() > 0)
				contactText += " " + ContactList.cachedContacts[selectedIndex].getLastName().trim();

			contactText = contactText.trim();
			menu.setHeaderTitle(contactText);
			menu.add(0, codeTwo, 0, R.string.menu_view);
			menu.add(0, codeThirteen, 0, R.string.native_button);
		}
	}

	protected void onDestroy()
	{
		// ScheduleManager.monthSet is reset only when the screen is destroyed without having been
		// finishing at its last pause.
		if(!finishing)
			ScheduleManager.monthSet = false;
		try
  		{
  			unregisterReceiver(screenReceiver);
  		} catch(Exception ex)
		{
			;
		}
        
        try
		{
			// The cipher set up in onCreate is released here. Any failure is only logged, so
			// super.onDestroy always runs.
			ScheduleManager.clearCipher();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
        
		super.onDestroy();
	}

	public boolean onKeyDown(int aKeyCode, KeyEvent aMsg)
	{
		switch (aKeyCode)
		{
		    // Back unregisters the screen receiver and then falls through to the default handling,
		    // which closes the activity.
		    case KeyEvent.KEYCODE_BACK:

                try
    			{
    				unregisterReceiver(screenReceiver);
    			} catch(Exception ex)
    	        {
    	        	;
    	        }
			    break;
		    case KeyEvent.KEYCODE_MENU:
			    break;
		}

		return super.onKeyDown(aKeyCode, aMsg);
	}

	@Override
	public boolean onKeyUp(int aKeyCode, KeyEvent aMsg)
	{
		ListView resultsList = (ListView) this.findViewById(R.id.listcontacts);
		// The selection is refreshed on every key release, so the context menu and the delete key
		// both act on the row the list currently has selected.
		this.selectedIndex = (int) resultsList.getSelectedItemId();

		switch (aKeyCode)
		{
		    case KeyEvent.KEYCODE_DEL:
			    if (resultsList.isFocused())
			    {
				    // A flagged row takes priority over the list selection. If several rows are
				    // flagged, the last one wins. A value of -1 shows a "select an item" notice
				    // instead of the delete dialog.
				    int selected = this.selectedIndex;
				    for (int i = 0; i < this.selected.length; i++)
				        if (this.selected[i])
					        selected = i;
				    if (selected == -1)
				    {
					    new AlertDialog.Builder(ContactSearchResults.this)
					            .setTitle(R.string.contact_list)
					            .setMessage(R.string.select_item)
					            .setPositiveButton(android.R.string.ok, null).create().show();
				    }
				    else
					    this.confirmDelete(selected);
			    }
			    break;
		}

		return super.onKeyUp(aKeyCode, aMsg);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Options actions use the list's current selection rather than selectedIndex.
		ListView resultsList = (ListView) this.findViewById(R.id.listcontacts);
		int thisItem = (int) resultsList.getSelectedItemId();

		switch (item.getItemId())
		{
		    case codeOne:// new
			    actionPending = false;
			    int contactCount = 0;
			    // The 2000-contact limit counts ContactList.contacts only when
			    // ContactList.selectedContact is non-null. Otherwise the count is taken as 0 and
			    // the new-contact screen opens.
			    if (ContactList.selectedContact != null)
			    {
				    contactCount = ContactList.contacts.length;
			    }
			    else
			    {
			    	contactCount = 0;
			    }
			    
			    if(contactCount < 2000)
			    {
			    	Intent newIntent = new Intent(ContactSearchResults.this, AddEditContact.class);
					Bundle newBundle = new Bundle();
					newBundle.putBoolean("SEARCH", true);
					newBundle.putInt("ID", -1);
					newIntent.putExtras(newBundle);
					startActivityForResult(newIntent, codeSix);
			    } else
			    {
					new AlertDialog.Builder(this)
										.setIcon(android.R.drawable.ic_dialog_alert)
										.setTitle(R.string.contact_list)
										.setMessage(R.string.addressbook_full)
										.setPositiveButton(android.R.string.ok, null)
										.create().show();				    	
			    }
				break;
		    case codeTwo:// view
			    actionPending = false;

			    Intent viewIntent = new Intent(appContext, ViewContact.class);

			    Bundle viewBundle = new Bundle();
			    viewBundle.putBoolean("SEARCH", true);
			    viewBundle.putInt("ID", thisItem);

			    viewIntent.putExtras(viewBundle);
			    startActivityForResult(viewIntent, codeTwo);

			    break;
		    case codeThree:
			    actionPending = false;
			    {
				    Intent editIntent = new Intent(ContactSearchResults.this, AddEditContact.class);
				    Bundle editBundle = new Bundle();
				    editBundle.putBoolean("SEARCH", true);
				    editBundle.putInt("ID", thisItem);
				    editIntent.putExtras(editBundle);
				    startActivityForResult(editIntent, codeSeven);
			    }
			    break;
		    case codeFour:// remove
			    actionPending = false;
			    confirmDelete(thisItem);
			    break;
		    // This copies only the selected contact. All flags are cleared, only the chosen row is
		    // flagged, and a Yes goes to SearchNoRefreshListener. Without a valid selection the
		    // user is asked to pick a contact.
		    case codeThirteen:
			    actionPending = false;

			    for (int i = 0; i < selected.length; i++)
			        selected[i] = false;

			    if (thisItem == -1 || resultsList.getSelectedItemId() == ListView.INVALID_ROW_ID)
			    {
				    new AlertDialog.Builder(ContactSearchResults.this)
				            .setTitle(R.string.contact_list)
				            .setMessage(R.string.select_one_contact)
				            .setPositiveButton(android.R.string.ok, null).create().show();
			    }
			    else
			    {
				    selected[thisItem] = true;
				    new AlertDialog.Builder(ContactSearchResults.this)
				            .setTitle(R.string.contact_list)
				            .setMessage(R.string.duplicate_contacts)
				            .setPositiveButton("Yes", new SearchNoRefreshListener(this))
				            .setNegativeButton("No", new DismissDialogListener(this)).create()
				            .show();
			    }

			    break;
		    // Copy-all asks for confirmation first, and a Yes goes to SearchRefreshListener.
		    case codeFourteen:
			    actionPending = false;

			    new AlertDialog.Builder(ContactSearchResults.this)
			            .setTitle(R.string.contact_list)
			            .setMessage(R.string.all_contacts)
			            .setPositiveButton("Yes",
                                new SearchRefreshListener(this))
			            .setNegativeButton("No",
                                new IgnoreDialogListener(this)).create().show();

			    break;
		    case codeFifteen:
			    actionPending = false;
			    finish();
			    break;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		// isFinishing is recorded here because onDestroy reads it to decide whether to reset
		// ScheduleManager.monthSet.
		finishing = isFinishing();

		// Setting flgOnPause here arms the PIN check in onResume. onActivityResult disarms it
		// again when the pause was caused by one of this screen's own child activities.
		EASSync.flgOnPause = true;
		
		Calendar            now                 = Calendar.getInstance();
		now.setTime(now.getTime());
		
		// pausedTime is stored in milliseconds and compared in onResume against the allowed idle
		// time.
		this.pausedTime = now.getTimeInMillis();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The options menu is rebuilt each time it opens. It offers view, copy selected and copy
		// all only when there are results, and nothing otherwise.
		menu.clear();

		if (resultCount != 0)
		{
			menu.add(0, codeTwo, 0, R.string.menu_view).setIcon(android.R.drawable.ic_menu_view);
			menu.add(0, codeThirteen, 0,R.string.native_button).setIcon(android.R.drawable.ic_menu_save);
			menu.add(0, codeFourteen, 0,R.string.native_all_button).setIcon(android.R.drawable.ic_menu_save);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The wipe receiver is registered on every resume and unregistered in onStop, so each
		// registration has a matching removal.
		registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		
		
		try {
			// The screen receiver is removed first so that repeated resumes do not stack
			// registrations. It is then registered once for screen on and once for screen off.
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		IntentFilter mScreenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        this.registerReceiver(screenReceiver, mScreenOnFilter);
        IntentFilter mScreenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(screenReceiver, mScreenOffFilter);
        
		// The PIN check runs only when flgOnPause is still set, that is, after a pause that was
		// not followed by a result from a child screen.
		if(EASSync.flgOnPause)
        {
			EASSync.flgOnPause = false;
			
			String              lastLogin           = "";
			int                 remember            = 0;
            int                 inactivity          = 0;
           	String              serverType          = "";
           	long                allowedTime         = 0;
           	long                elapsed             = 0;
           	AccountDatabase     accountDb           = null;
           	accountDb = new AccountDatabase(this);
           	
			try
			{
				// The account row is looked up under "DB_EAS_ACCOUNT" followed by
				// HashUtil.keyHash().
				Cursor cursor = accountDb.queryAccount("DB_EAS_ACCOUNT" + HashUtil.keyHash());
		    	cursor.moveToFirst();
		    	
		    	lastLogin          	= cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
		    	remember          	= cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
		    	inactivity        	= cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
		    	serverType          = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));
		    	
		    	// The idle limit is worked out in milliseconds. With inactivity above 0, server
		    	// type "2.5" reads it as minutes (5 becomes 300000) and other server types read it
		    	// as seconds (300 becomes 300000). Otherwise a remember value of 1, 3 or 5 is read
		    	// as minutes (3 becomes 180000), and any other case leaves the limit at 0.
		    	if(inactivity > 0)
		    	{
		    		//set inactive time
		    		if("2.5".equals(serverType))
                	{
		    			allowedTime = inactivity * 60000;//in millis
                	}
		    		else
                	{
		    			allowedTime = inactivity * 1000;
                	}
		    	}
		    	else if(remember == 1 || remember == 3 || remember == 5)
		    	{
		    		//set remember time
		    		allowedTime = remember * 60000;//in millis
		    	}

		    	cursor.close();
		    	
		    	Calendar calendar =   Calendar.getInstance();
		    	
		    	// elapsed is the time in milliseconds since onPause, measured against allowedTime.
		    	elapsed = calendar.getTimeInMillis() - pausedTime;
		    	
		    	if(firstResume)
		    	{
		    		firstResume = false;
		    		
		    		// On a first resume, PIN entry is required once the idle limit is reached.
		    		// That happens either through a positive inactivity value, or through
		    		// inactivity -1 together with a remember value of 1, 3 or 5.
		    		if((inactivity > 0 && elapsed >= allowedTime) || (inactivity == -1 && elapsed >= allowedTime && (remember == 1 || remember == 3 || remember == 5)))
		    		{
		    			// Before PausePinEntry opens under request code 25, flgPinEntry is set,
		    			// deviceWipe is set to 3 only if it was -1, and passwordExpiration is set
		    			// to 1.
		    			EASSync.flgPinEntry = true;
		    			
		    			if(EASSync.deviceWipe == -1)
		    				EASSync.deviceWipe = 3;
		    			
		    			EASSync.passwordExpiration = 1;
		    			
		    			Intent intent = new Intent(this, PausePinEntry.class);
			        
		    			startActivityForResult(intent, 25);
		    		}
		    	}
		    	else
		    	{
		    		// Otherwise, remember 0 always asks for the PIN. Remember 24 asks when
		    		// LAST_LOGIN differs from today's day of the month, for example "14" on the
		    		// 15th. Remember 1, 3 or 5 asks once elapsed reaches the limit.
		    		if(remember == 0 || (remember == 24 && !(lastLogin.equals(String.valueOf(calendar.get(Calendar.DATE))))) || (elapsed >= allowedTime && (remember == 1 || remember == 3 || remember == 5)))
		    		{
		    			EASSync.flgPinEntry = true;
		    			
		    			if(EASSync.deviceWipe == -1)
		    				EASSync.deviceWipe = 3;
		    			
		    			EASSync.passwordExpiration = 1;
		    			
		    			Intent intent = new Intent(this, PausePinEntry.class);
		    			startActivityForResult(intent, 25);
		    		}
		    	}
			} catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				// The account database is closed even when reading the account row fails.
				accountDb.close();
			}
        }
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		try
		{
			// This undoes the wipe receiver registration made in onResume. The try block absorbs
			// the exception Android throws when the receiver is not registered.
			unregisterReceiver(wipeReceiver);
		} catch (Exception ex)
		{
			;
		}
	}

}
