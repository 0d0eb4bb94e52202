/*
 * Shows one contact as a list of tappable actions and details, and asks for the app PIN again
 * after the screen has been away too long. onCreate takes the contact from a shared list: a
 * directory result array, a cached search array or the selected contact. It flattens the phones,
 * e-mails, IM, job, addresses, notes and website into three parallel lists that the adapter is
 * built from, and puts the name in the action bar title. performAction turns a row position into
 * an intent. onPause and onResume share EASSync.flgOnPause and the pause time to decide on the PIN
 * prompt, and child results come back through onActivityResult.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.contacts.ContactRecord;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.mobile.ui.activity.email.ComposeEmail;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings("rawtypes")
public class ViewContact extends AppCompatActivity {
	/**
	 * Static, so the UNIVERSAL flag read in onCreate is shared by every ViewContact instance and
	 * outlives any one activity.
	 */
	private static boolean universalSearch = false;
	Context appContext;
	/**
	 * Index into GALContactList.galResults or ContactList.cachedContacts when one of those arrays
	 * is the source; -1 when the intent has no ID extra. It is passed on again when editing or
	 * reopening.
	 */
	int contactId;
	boolean searchMode;
	ContactRecord contact = null;
	ViewContactListAdapter adapter = null;
	/**
	 * labels, values and valueKinds are parallel: each row added in onCreate appends to all three
	 * together, so index i in each describes row i, and performAction and onKeyDown rely on that
	 * alignment.
	 */
	ArrayList labels = new ArrayList();
	ArrayList values = new ArrayList();
	/**
	 * Each entry is a drawable resource id that serves both as the row's icon and as the action
	 * selector in performAction.
	 */
	ArrayList valueKinds = new ArrayList();
	/**
	 * Request codes for startActivityForResult; modeOne tags the reopened viewer and modeThree the
	 * SMS screen.
	 */
	private final int modeOne = 1;
	private final int modeTwo = 2;
	private final int modeThree = 3;
	private final int modeFour = 4;
	private final int modeFive = 5;
	private final int modeSix = 6;
	private Account accountInfo = null;
	String searchQuery = null;
	int lastId = -1;
	/**
	 * Wall-clock milliseconds at the last onPause; onResume measures the time away from this
	 * value.
	 */
	long lastPauseTime = 0;
	/**
	 * Selects the first of the two PIN rules in onResume, and is cleared there once read.
	 */
	boolean pinCheckPending = false;
	String className = "";
	ListView listView = null;
	/**
	 * Set in onPause so onDestroy can tell whether the activity was finishing.
	 */
	private boolean wasFinishing;

	public ViewContact(){
		super();
	}

	// Returns true when the address is NOT a valid e-mail address
	private static boolean isValidEmail(String email) {
		// Starts as acceptable (false); each failing check below sets it to true and returns at
		// once.
		boolean isValid = false;
		int firstPos = 0;
		int lastPos = 0;
		int atsymbolcnt = 0;

		// Index of the first dot anywhere in the address, whether before or after the '@'.
		int first_pt = email.trim().indexOf(".");
		int ptposition = 0;
		String domainname = "";
		lastPos = email.trim().indexOf("@");
		firstPos = lastPos;

		// count the '@' signs
		while (firstPos != -1){
			// Each pass finds the next '@' after the previous one, so the loop runs once per '@':
			// "a@b" counts 1, "a@b@c" counts 2, and an address without '@' keeps 0.
			firstPos = email.trim().indexOf("@",firstPos+1);

			atsymbolcnt++;			
		}
		if (email.length() == 0)
		{
			isValid = true;
			return isValid;
		}
		else if(atsymbolcnt > 1)
		{
			isValid = true;
			return isValid;

		}
		else if (lastPos < 0)
		{
			isValid = true;
			return isValid;
		}
		else if (lastPos > 0)
		{
			// Everything after the first '@'; "user@" leaves this empty and is rejected.
			domainname = email.trim().substring(lastPos+1);
			if (domainname.length() == 0)
			{
				isValid = true;
				return isValid;
			}

			// A missing dot (-1) or a leading dot (index 0) goes to the else branch and is marked
			// invalid.
			if (first_pt >= 0 && first_pt != 0)
			{
				String emailFields = email.trim();
				String after_ptposition = emailFields.substring(first_pt);
				String after_atsymbol = emailFields.substring(lastPos, emailFields.length());
				String before_atsymbol = emailFields.substring(0, lastPos+1);
				ptposition=after_atsymbol.indexOf(".");

				int lastdotposition = emailFields.lastIndexOf(".");
				String lastdomainname = emailFields.substring(lastdotposition+1);

				int explodeboth = before_atsymbol.indexOf(".@");
				int explodebothnew = after_atsymbol.indexOf("@.");

				int firsthiphon_pt = after_atsymbol.indexOf("..");

				// The text from the first dot on is just "." when that dot ends the address, as in
				// "ab@c.".
				if(after_ptposition.length() == 1){
					isValid = true;
					return isValid;
				}
				else if(explodeboth > 0 || explodebothnew != -1){
					isValid = true;
					return isValid;
				}				
				else if(lastdomainname.length() == 0){//If not having last domain name
					isValid = true;
					return isValid;
				}
				else if(ptposition < 0){
					isValid = true;
					return isValid;
				}
				else if(firsthiphon_pt>0){//consecutive dots in the domain
					isValid = true;
					return isValid;
				}
				else if((lastPos > 0) && (email.length() > 0) ){
					//check for consecutive dots before the @ sign
					String beforeat = email.substring(0,lastPos);
					if(beforeat.indexOf("..") > 0){
						isValid = true;
						return isValid;
					}
				}

			}
			else
			{
				isValid = true;
				return isValid;
			}

		}

		// Reached when every check passed; false means the address is acceptable.
		return isValid;
	}

	private static String extractAddresses(String StringAddress){
		StringAddress = StringAddress.replaceAll("\".*?\"", "");
		String[] newStrAddr = StringAddress.split("[,;]"); 
		String addresses = "";
		for (int index = 0; index< newStrAddr.length; index++) {
			// The separator is written before each piece after the first, even when that piece
			// yields nothing. A piece without an address therefore leaves an empty slot between
			// commas.
			if (addresses.length() > 0) addresses += ",";
			String mailId = "";

			if (newStrAddr[index].indexOf("<") >= 0) mailId = newStrAddr[index].substring(newStrAddr[index].indexOf("<") + 1); 
			if (mailId.indexOf(">") >= 0) mailId = mailId.substring(0, mailId.indexOf(">"));
			if (newStrAddr[index].indexOf("<") == -1 && newStrAddr[index].indexOf(">") == -1 && newStrAddr[index].indexOf("@") >= 0) mailId = newStrAddr[index];
			addresses += mailId ;
		}
		return addresses;
	}

	/**
	 * The OK button hands off to ViewContactDeleteListener; cancel closes the dialog and does
	 * nothing else.
	 */
	private void confirmDelete() {
		new AlertDialog.Builder(ViewContact.this) 
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.menu_delete)
		.setMessage(R.string.delete_warning)
		.setPositiveButton(android.R.string.ok, new ViewContactDeleteListener(this))
		.setNegativeButton(R.string.cancel_button,null)
		.create().show();

	}


	/**
	 * Reads the row's kind and label from the parallel lists and starts the matching intent. Kinds
	 * are compared with icon resource ids. The website row shares its icon with notes, so it is
	 * recognised by its label instead. IM, job and notes rows match no branch and do nothing.
	 */
	final void performAction(int position)
	{
		int pos = position;

		int kind = (Integer) valueKinds.get(pos);
		String label = (String) labels.get(pos);
		if(kind == android.R.drawable.sym_action_call){
			// Set before leaving for the dialer, so the PIN check in onResume is armed for the
			// return.
			EASSync.flgOnPause = true;
			try {
				Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+((String) values.get(pos)).trim()));
				startActivity(callIntent);

			} catch (Exception e) {

			}
		}
		else if(kind == R.drawable.sym_action_sms){
			Intent intent = new Intent(appContext,SendSMS.class);
			Bundle bundle = new Bundle();  
			bundle.putString("PHONE",((String) values.get(pos)).trim());  
			intent.putExtras(bundle);
			startActivityForResult(intent, modeThree);
		}
		else if(kind == android.R.drawable.sym_action_email){
			// isValidEmail returns true for a bad address, so true here shows the warning instead
			// of opening the composer.
			if(isValidEmail(((String) values.get(pos)).trim())== true){
				new AlertDialog.Builder(ViewContact.this) 
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_title)
				.setMessage(R.string.alert_NotValid_Email)
				.setPositiveButton(android.R.string.ok,  null)
				.create().show();
			}
			else
			{
				Intent intent = new Intent(this, ComposeEmail.class);
				Bundle bundle = new Bundle();  
				bundle.putInt("COMPOSE_TYPE", 3);
				// The value goes through extractAddresses, so angle-bracket forms reach the
				// composer as bare addresses.
				bundle.putString("GAL_ADDRESS", extractAddresses(((String) values.get(pos)).trim()));
				intent.putExtras(bundle);

				startActivityForResult(intent, 4);
			}
		}
		else if(label != null && label.equalsIgnoreCase("Website")){
			try{
				String weburl = ((String) values.get(pos)).trim();
				if(!weburl.startsWith("https://") && !weburl.startsWith("http://")){
					weburl = "http://" + weburl;
				}
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(weburl));
				startActivity(browserIntent);
			}catch (Exception e) {
				e.printStackTrace();
			}

		}
		else if(kind == R.drawable.sym_action_map){
			Geocoder geocoder = new Geocoder(this);

			try {
				// Asks the geocoder for at most two matches and uses the first. An empty result
				// makes get(0) throw, the catch below absorbs it, and no map opens.
				List<Address> addresses = geocoder.getFromLocationName(((String) values.get(pos)).trim(), 2);
				Intent ieventgeomap = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:" + addresses.get(0).getLatitude() + "," + addresses.get(0).getLongitude()));
					startActivity(ieventgeomap);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs before onResume when a child returns, so clearing EASSync.flgOnPause here normally
	 * skips the inactivity PIN check in onResume. A pending policy update closes the viewer
	 * whatever the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//allow sync operation now
		try {

			EASSync.flgOnPause = false;
			if (PolicyHandler.policyUpdateRequired) {
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception e) {
				}
				finish();
			}
			else {

				// Code 1 is the edit screen. The viewer finishes and starts a fresh copy with the
				// same ID and SEARCH flag, so the rows are rebuilt from the edited record; CLASS
				// and UNIVERSAL are not passed on.
				switch(requestCode){
				case 1:
					//refresh record if edited
					try {
						unregisterReceiver(screenReceiver);
					} catch (Exception e2) {
					}
					finish();

					if(searchMode)
					{
						Intent intent = new Intent(appContext, ViewContact.class);
						Bundle bundle = new Bundle();  
						bundle.putInt("ID", contactId);
						bundle.putBoolean("SEARCH", true);
						intent.putExtras(bundle);
						startActivityForResult(intent,modeOne);
					}
					else{
						Intent intent = new Intent(appContext, ViewContact.class);
						Bundle bundle = new Bundle();  
						bundle.putInt("ID", contactId);
						intent.putExtras(bundle);
						startActivityForResult(intent,modeOne);
					}
					break;
				case 5:
					finish();
					break;

				// 25 is the PausePinEntry request started from onResume.
				case 25:
					if (PolicyHandler.policyUpdateRequired) {
						try {
							unregisterReceiver(screenReceiver);
						} catch (Exception e) {
						}
						finish();
					}
				}//end switch
			}
		}
		catch (Exception e) {

		}

	}

	/**
	 * Builds the screen only when ContactList holds a selected contact or a cached array;
	 * otherwise no content view is set. Any exception is printed and leaves the screen as far as
	 * it got.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is attached, so this precedes
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		super.onCreate(savedInstanceState);
		try {
			if (ContactList.selectedContact != null || ContactList.cachedContacts != null) {
				EASSync.flgOnPause = false;
				setContentView(R.layout.contact_view);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar();
				getSupportActionBar().setTitle("Contacts");
				appContext = getApplication();

				if(getIntent() != null && getIntent().getStringExtra("CLASS") != null && getIntent().getStringExtra("CLASS").length() > 0)
				{
					className = getIntent().getStringExtra("CLASS").toString();
				}
				contactId = getIntent().getIntExtra("ID", -1);
				//First Check value from GAl or not
				if (className.equals("OWA"))
					contact = GALContactList.galResults[contactId];
				else{
					// Outside the directory case, SEARCH picks cachedContacts[contactId]; without
					// it the single selectedContact is used and contactId plays no part in
					// choosing.
					searchMode = getIntent().getBooleanExtra("SEARCH", false);
					universalSearch = getIntent().getBooleanExtra("UNIVERSAL", false);

					if(getIntent().getStringExtra("SEARCHQUERY") != null){
						searchQuery = getIntent().getStringExtra("SEARCHQUERY");
					}
					contact=null;
					if(!searchMode)
						contact = ContactList.selectedContact;
					else
						contact = ContactList.cachedContacts[contactId];
				}

				listView = (ListView) findViewById(R.id.listcontact);
				// Phones are read by index in a fixed order: 2 Mobile, 4 Work, 1 Home, 3 Other, 0
				// Fax. Each non-blank number makes a call row now and a text row below, so all
				// call rows come before all text rows.
				String[] phones = contact.getPhones();
				String[] addresslines = contact.getAddressLines();

				// An exception in this block, such as a phones array shorter than five, stops
				// further rows but keeps those already added.
				try {
					if(phones[2].trim().length() > 0){
						labels.add("Call Mobile");
						values.add(phones[2].trim());
						valueKinds.add(android.R.drawable.sym_action_call);
					}
					if(phones[4].trim().length() > 0){
						labels.add("Call Work");
						values.add(phones[4].trim());
						valueKinds.add(android.R.drawable.sym_action_call);
					}
					if(phones[1].trim().length() > 0){
						labels.add("Call Home");
						values.add(phones[1].trim());
						valueKinds.add(android.R.drawable.sym_action_call);
					}
					if(phones[3].trim().length() > 0){
						labels.add("Call Other");
						values.add(phones[3].trim());
						valueKinds.add(android.R.drawable.sym_action_call);
					}
					if(phones[0].trim().length() > 0){
						labels.add("Call Fax");
						values.add(phones[0].trim());
						valueKinds.add(android.R.drawable.sym_action_call);
					}	

					if(phones[2].trim().length() > 0){
						labels.add("Text Mobile");
						values.add(phones[2].trim());
						valueKinds.add(R.drawable.sym_action_sms);
					}
					if(phones[4].trim().length() > 0){
						labels.add("Text Work");
						values.add(phones[4].trim());
						valueKinds.add(R.drawable.sym_action_sms);
					}
					if(phones[1].trim().length() > 0){
						labels.add("Text Home");
						values.add(phones[1].trim());
						valueKinds.add(R.drawable.sym_action_sms);
					}
					if(phones[3].trim().length() > 0){
						labels.add("Text Other");
						values.add(phones[3].trim());
						valueKinds.add(R.drawable.sym_action_sms);
					}
					if(phones[0].trim().length() > 0){
						labels.add("Text Fax");
						values.add(phones[0].trim());
						valueKinds.add(R.drawable.sym_action_sms);
					}	


					if(contact.getEmail1().trim().length() > 0){
						labels.add("Email1");
						values.add(contact.getEmail1().trim());
						valueKinds.add(android.R.drawable.sym_action_email);
					}



					// The account type is read from the first row of the table named
					// "DB_EAS_ACCOUNT" plus HashUtil.keyHash(). If reading fails, accountInfo
					// stays a freshly constructed Account.
					AccountDatabase accountdb = new AccountDatabase(getApplicationContext());
					try {
						accountInfo = new Account();

						String databaseTable = "DB_EAS_ACCOUNT" + HashUtil
								.keyHash();
						Cursor cursor = accountdb.queryAccountTable(databaseTable);
						cursor.moveToFirst();

						accountInfo.setAccountType(cursor.getShort(cursor
								.getColumnIndexOrThrow("ACCOUNT_TYPE")));
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally{
						accountdb.close();
					}

					// Email2 and Email3 are shown only when the stored account type is not 14;
					// Email1 appears whenever it is non-blank.
					if(accountInfo.getAccountType() != 14){

						if(contact.getEmail2().trim().length() > 0){
							labels.add("Email2");
							values.add(contact.getEmail2().trim());
							valueKinds.add(android.R.drawable.sym_action_email);
						}
						if(contact.getEmail3().trim().length() > 0){
							labels.add("Email3");
							values.add(contact.getEmail3().trim());
							valueKinds.add(android.R.drawable.sym_action_email);
						}


					}

					if(contact.getImAddress().trim().length() > 0){
						labels.add("IM Chat"); 
						values.add(contact.getImAddress().trim());
						valueKinds.add(android.R.drawable.sym_action_chat);
					}

					// The job row uses the title as its label and company plus office location, on
					// two lines, as its value.
					if(contact.getJobTitle().trim().length() > 0){
						labels.add(contact.getJobTitle().trim());
						values.add(contact.getCompany().trim() + "\n" + contact.getOfficeLocation().trim());
						valueKinds.add(R.drawable.sym_action_organization);
					}

					String homeaddress = "";
					if(addresslines[0].trim().length() > 0){
						homeaddress = addresslines[0] + "\n";
					}
					if(addresslines[1].trim().length() > 0){
						homeaddress += addresslines[1] + "\n";
					}
					if(addresslines[2].trim().length() > 0){
						homeaddress += addresslines[2] + "\n";;
					}
					if(addresslines[3].trim().length() > 0){
						homeaddress += addresslines[3] + "\n";;
					}
					if(addresslines[4].trim().length() > 0){
						homeaddress += addresslines[4] + "\n";;
					}

					String workaddress = "";
					if(addresslines[5].trim().length() > 0){
						workaddress = addresslines[5] + "\n";
					}
					if(addresslines[6].trim().length() > 0){
						workaddress += addresslines[6] + "\n";
					}
					if(addresslines[7].trim().length() > 0){
						workaddress += addresslines[7] + "\n";;
					}
					if(addresslines[8].trim().length() > 0){
						workaddress += addresslines[8] + "\n";;
					}
					if(addresslines[9].trim().length() > 0){
						workaddress += addresslines[9] + "\n";;
					}

					String otheraddress = "";
					if(addresslines[10].trim().length() > 0){
						otheraddress = addresslines[10] + "\n";
					}
					if(addresslines[11].trim().length() > 0){
						otheraddress += addresslines[11] + "\n";
					}
					if(addresslines[12].trim().length() > 0){
						otheraddress += addresslines[12] + "\n";;
					}
					if(addresslines[13].trim().length() > 0){
						otheraddress += addresslines[13] + "\n";;
					}
					if(addresslines[14].trim().length() > 0){
						otheraddress += addresslines[14] + "\n";;
					}

					// Address rows get the map kind, so tapping one geocodes its text in
					// performAction.
					if(homeaddress.trim().length() > 0){
						labels.add("Home Address");
						values.add(homeaddress.trim());
						valueKinds.add(R.drawable.sym_action_map);
					}

					if(workaddress.trim().length() > 0){
						labels.add("Work Address");
						values.add(workaddress);
						valueKinds.add(R.drawable.sym_action_map);
					}

					if(otheraddress.trim().length() > 0){
						labels.add("Other Address");
						values.add(otheraddress.trim());
						valueKinds.add(R.drawable.sym_action_map);
					}

					if(contact.getNotes().trim().length() > 0){
						labels.add("Notes");
						values.add(contact.getNotes().trim());
						valueKinds.add(R.drawable.sym_note);
					}

					if(contact.getWebsite().trim().length() > 0){
						labels.add("Website");
						values.add(contact.getWebsite().trim());
						// Website reuses the notes icon; performAction tells the two apart by the
						// "Website" label.
						valueKinds.add(R.drawable.sym_note);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				listView.removeAllViewsInLayout();
				listView.setAdapter(null);
				listView.requestLayout();
				adapter = null;

				// Created only after all three lists are filled, and given this activity.
				adapter = new ViewContactListAdapter(this);
				listView.setAdapter(adapter);
				listView.requestLayout();
				listView.getParent().requestLayout();
				this.registerForContextMenu(listView);
				listView.setCacheColorHint(0);

				//Show the contact's name as the title

				if(contact!= null){
					// The title joins first, middle and last name, each cut to 50 characters and
					// followed by a space: "Ann", "", "Lee" gives "Ann Lee ".
					String mailId = "";
					// Append first name
					if (contact.getFirstName().trim().length() > 0)
					{
						if(contact.getFirstName().trim().length() > 50)
							mailId =  contact.getFirstName().substring(0,50) + " ";
						else
							mailId = contact.getFirstName() + " ";
					}
					if(contact.getMiddleName().trim().length() > 0)
					{
						if(contact.getMiddleName().trim().length() > 50)
							mailId += contact.getMiddleName().substring(0, 50) + " ";
						else
							mailId += contact.getMiddleName() + " ";
					}
					if(contact.getLastName().trim().length() > 0)
					{
						if(contact.getLastName().trim().length() > 50)
							mailId +=contact.getLastName().substring(0, 50) + " ";
						else
							mailId +=contact.getLastName() + " ";
					}

					getSupportActionBar().setTitle(mailId);

					listView.setOnItemClickListener(new ViewContactItemClickListener(this));
					listView.setOnItemLongClickListener(new ViewContactItemLongClickListener(this));
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contact_view_menu, menu);
		return true;
	}


	@Override
	protected void onDestroy() {
		// ScheduleManager.monthSet is reset only when the last onPause saw the activity not
		// finishing.
		if (!wasFinishing)ScheduleManager.monthSet = false;
		try {
			// The catch absorbs the error raised when the receiver is not currently registered.
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
		adapter = null;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode){

		case KeyEvent.KEYCODE_BACK: //back button
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {
			}
			break;

		// Key code 5 is KeyEvent.KEYCODE_CALL. The selected item id is cast to int and used as a
		// row index, and only a call row is dialled; any failure is ignored.
		case 5://call key
			try {
				ListView listView = (ListView) findViewById(R.id.listcontact);
				int id = (int) listView.getSelectedItemId();

				int kind = (Integer) valueKinds.get(id);
				if(kind == android.R.drawable.sym_action_call){
					performAction(id);
				}
			} catch (Exception e) {
			}						
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The delete key offers the same confirmation as the menu's delete item.
		case KeyEvent.KEYCODE_DEL:

			confirmDelete();

			break;
		}


		return super.onKeyUp(keyCode, event);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		// Editing uses request code 1, which onActivityResult answers by reopening the viewer.
		case R.id.editContact:
			Intent intent = new Intent(this, AddEditContact.class);
			Bundle bundle = new Bundle();  
			bundle.putInt("ID", this.contactId);
			bundle.putBoolean("SEARCH", searchMode);
			intent.putExtras(bundle);

			startActivityForResult(intent, 1);
			break;
		case R.id.deleteContact:
			confirmDelete();

			break;
			
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onContextItemSelected(item);
	}




	@Override
	protected void onPause() {
		super.onPause();
		// Saved here for onDestroy to read.
		wasFinishing = isFinishing();
		// Arms the PIN check for the next onResume; lastPauseTime marks the start of the idle time
		// measured there.
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		lastPauseTime = cal.getTimeInMillis();
	}


	@Override
	protected void onResume() {
		super.onResume();

		//register wipe receiver
		registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));

		// Removing the screen receiver first keeps repeated resumes from registering it twice.
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		//screen off intent
		IntentFilter screenStateFilter = new IntentFilter(
				Intent.ACTION_SCREEN_ON);
		// The same receiver is registered under two filters, so it receives both screen-on and
		// screen-off broadcasts.
		registerReceiver(screenReceiver, screenStateFilter);

		IntentFilter screenStateFilter1 = new IntentFilter(
				Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, screenStateFilter1);

		//Check for PIN authentication
		if (EASSync.flgOnPause == true) {

			// Cleared at once so the check runs once per pause.
			EASSync.flgOnPause = false;
			//fetch the inactive duration
			AccountDatabase accountdb = new AccountDatabase(ViewContact.this);
			try {
				String databaseTable = "DB_EAS_ACCOUNT" + HashUtil
						.keyHash();
				Cursor cursor = accountdb.queryAccountTable(databaseTable);
				cursor.moveToFirst();
				String lastLogin = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
				int remenderPIN = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTime = cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));

				long limit = 0;

				// The limit is in milliseconds. A positive INACTIVE_TIME counts as minutes when
				// SERVER_TYPE is "2.5" and as seconds otherwise: 5 gives 300000 or 5000. Otherwise
				// REMEMBER_PIN 1, 3 or 5 counts as minutes, so 3 gives 180000. Any other case
				// leaves the limit at 0.
				if (inactiveTime > 0){
					if ("2.5".equals(serverType))
						limit = (long)(inactiveTime*60*1000);
					else
						limit = (long)(inactiveTime*1000);
				}
				else if ((remenderPIN == 1) || (remenderPIN == 3) || (remenderPIN == 5))
					limit = (long)(remenderPIN*60*1000);

				cursor.close();
				Calendar cal = Calendar.getInstance();
				long inactivityDuration = cal.getTimeInMillis() - lastPauseTime;
				// With pinCheckPending set, the PIN is demanded when the idle time reaches the
				// limit and either INACTIVE_TIME is positive, or it is -1 and REMEMBER_PIN is 1, 3
				// or 5.
				if ((pinCheckPending)) {
					pinCheckPending = false;
					if (((inactiveTime > 0) && (inactivityDuration >= limit) )
							|| ((inactiveTime == -1)&&(inactivityDuration >= limit)&&
									((remenderPIN == 1) || (remenderPIN == 3) || (remenderPIN == 5) ))) {
						// Both branches set the same state before opening PausePinEntry.
						// deviceWipe becomes 3 only if it was -1, and the result returns as
						// request code 25.
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1)
							EASSync.deviceWipe = 3;
						EASSync.passwordExpiration = 1;
						//start pinentry activity
						Intent pinIntent = new Intent(ViewContact.this, PausePinEntry.class);
						startActivityForResult(pinIntent, 25);
					}
				}
				else {
					//check for expired
					if((remenderPIN == 0) || ((remenderPIN == 24)&&(!lastLogin.equals(
							String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))))
							|| ((inactivityDuration >= limit) && ((remenderPIN == 1) || (remenderPIN == 3) || (remenderPIN == 5)))){
						// Reached when REMEMBER_PIN is 0 (every return), when it is 24 and
						// LAST_LOGIN differs from today's day of month, or when it is 1, 3 or 5
						// and the idle time has reached the limit.
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1)EASSync.deviceWipe = 3;
						EASSync.passwordExpiration = 1;
						//start pinentry activity
						Intent pinIntent = new Intent(ViewContact.this, PausePinEntry.class);
						startActivityForResult(pinIntent, 25);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closed even when a column lookup throws and the check is abandoned.
				accountdb.close();
			}

		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		//unregister wipe receiver
		try {
			// Pairs with the registration in onResume; the catch absorbs the error when the
			// receiver is not registered.
			unregisterReceiver(wipeReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * Field initializers run at construction, so both receivers exist before onCreate.
	 * screenReceiver is registered in onResume for screen on/off and removed on back, on some
	 * results and on destroy; wipeReceiver listens for the remote-wipe action.
	 */
	BroadcastReceiver screenReceiver = new WipeReceiver(this);	
	BroadcastReceiver wipeReceiver = new ViewContactReceiver(this);

}
