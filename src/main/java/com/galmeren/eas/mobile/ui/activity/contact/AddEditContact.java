/*
 * An Android screen for creating or editing a contact, which fills the form from an existing
 * ContactRecord when the launching Intent carries an "ID" extra and hides the secondary fields for
 * account type 14. Clicks on the two buttons and on the discard dialog are passed to separate
 * listener classes, each given this activity. Pause and resume work as a pair: onPause stores the
 * time and sets the static EASSync.flgOnPause, and the next onResume reads the account's PIN rules
 * from AccountDatabase and may start PausePinEntry with request code 25. onActivityResult then
 * closes the screen when PolicyHandler reports that a policy update is required.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.contacts.ContactRecord;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;

public class AddEditContact extends Activity {
	/**
	 * Index of the contact being edited, or -1 when the Intent has no "ID" extra and a new contact
	 * is being created.
	 */
	int contactId;
	/**
	 * When true, the contact is taken from ContactList.cachedContacts at contactId instead of
	 * ContactList.selectedContact.
	 */
	boolean searchMode;
	Context context;
	boolean editing = false;
	ContactRecord contact = null;
	private Account accountInfo;
	/**
	 * Wall-clock time of the last onPause, which onResume subtracts from the current time to get
	 * the time spent away.
	 */
	long pauseTimeMillis = 0;
	/**
	 * Value of isFinishing() taken at the last onPause and read in onDestroy.
	 */
	private boolean finishing;
	/**
	 * Chooses which of the two PIN rule sets onResume applies, and is reset to false whenever
	 * onResume reads it.
	 */
	boolean checkPin = false;
	String message = "";
	/**
	 * Registered in onResume for screen-on and screen-off broadcasts. Each unregister call on it
	 * is wrapped in a try because Android throws when the receiver is not currently registered.
	 */
	BroadcastReceiver screenReceiver = new ScreenReceiver2(this);
	/**
	 * Registered in onResume for the "com.galmeren.eas.remotewipe" action and unregistered in
	 * onStop.
	 */
	BroadcastReceiver remoteWipeReceiver = new AddEditContactReceiver(this);
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// onResume runs the PIN check only when this flag is set, so clearing it here means the
		// first resume after creation never prompts.
		EASSync.flgOnPause = false;
		context = this;
		ContactReferenceDatabase contrefdb = new ContactReferenceDatabase(context);
		
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE); 

			setContentView(R.layout.add_edit_contact);
							
			// Get the views we need to reference in code
            final TextView lblOPhone = (TextView) findViewById(R.id.lblOPhone);
            final EditText txtOPhone = (EditText) findViewById(R.id.txtOPhone);
            final TextView lblEmail2 = (TextView) findViewById(R.id.lblEmail2);
            final EditText txtEmail2 = (EditText) findViewById(R.id.txtEmail2);
            final TextView lblEmail3 = (TextView) findViewById(R.id.lblEmail3);
            final EditText txtEmail3 = (EditText) findViewById(R.id.txtEmail3);
            final TextView lblIM = (TextView) findViewById(R.id.lblIM);
            final EditText txtIM = (EditText) findViewById(R.id.txtIM);
            final TextView lblWeb = (TextView) findViewById(R.id.lblweb);
            final EditText txtWeb = (EditText) findViewById(R.id.txtweb);         
            final TextView lblOAddress = (TextView) findViewById(R.id.lblOAddress);
            final TextView lblOStreet = (TextView) findViewById(R.id.lblOStreet);
            final EditText txtOStreet = (EditText) findViewById(R.id.txtOStreet);
            final TextView lblOCity = (TextView) findViewById(R.id.lblOCity);
            final EditText txtOCity = (EditText) findViewById(R.id.txtOCity);
            final TextView lblOState = (TextView) findViewById(R.id.lblOState);
            final EditText txtOState = (EditText) findViewById(R.id.txtOState);
            final TextView lblOPostal = (TextView) findViewById(R.id.lblOPostal_code);
            final EditText txtOPostal = (EditText) findViewById(R.id.txtOPostal_code);
            final TextView lblOCountry = (TextView) findViewById(R.id.lblOCountry);
            final EditText txtOCountry = (EditText) findViewById(R.id.txtOCountry);  
           
			// Get whether they are editing an existing contact or
			// creating a new one
			
			contactId = getIntent().getIntExtra("ID",-1);
			searchMode = getIntent().getBooleanExtra("SEARCH",false);

			// If they are editing, retrieve a reference to the existing
			// contact
			if (contactId != -1) {
				editing = true;
				
				// For example, ID 3 with SEARCH true loads cachedContacts[3]. An index outside the
				// array throws, and the outer catch reports it.
				if (!searchMode)
					contact = ContactList.selectedContact;
				else
					contact = ContactList.cachedContacts[contactId];		

				// The phone array is indexed 0 business fax, 1 home, 2 mobile, 3 other, 4 business
				// phone. The address array holds three blocks of five (home 0-4, business 5-9,
				// other 10-14), each ordered street, city, state, country, postal code, so country
				// comes before postal code.
				String[] phones = contact.getPhoneNumbers();
				String[] addresses = contact.getAddresses();
				
				((EditText)findViewById(R.id.txtFName)).setText(contact.getFirstName());	
				((EditText)findViewById(R.id.txtMName)).setText(contact.getMiddleName());	
				((EditText)findViewById(R.id.txtLName)).setText(contact.getLastName());
				((EditText)findViewById(R.id.txtJob)).setText(contact.getJobTitle());
				((EditText)findViewById(R.id.txtOffice)).setText(contact.getOffice());	
				((EditText)findViewById(R.id.txtCompany)).setText(contact.getCompany());	

				((EditText)findViewById(R.id.txtBPhone)).setText(phones[4]);	
				((EditText)findViewById(R.id.txtHPhone)).setText(phones[1]);					
				((EditText)findViewById(R.id.txtMPhone)).setText(phones[2]);
				((EditText)findViewById(R.id.txtOPhone)).setText(phones[3]);
				((EditText)findViewById(R.id.txtBFax)).setText(phones[0]);

				((EditText)findViewById(R.id.txtEmail1)).setText(contact.getEmail1());	
				((EditText)findViewById(R.id.txtEmail2)).setText(contact.getEmail2());	
				((EditText)findViewById(R.id.txtEmail3)).setText(contact.getEmail3());
				((EditText)findViewById(R.id.txtIM)).setText(contact.getImAddress());	

				((EditText)findViewById(R.id.txtBStreet)).setText(addresses[5]);	
				((EditText)findViewById(R.id.txtBCity)).setText(addresses[6]);	
				((EditText)findViewById(R.id.txtBState)).setText(addresses[7]);	
				((EditText)findViewById(R.id.txtBPostal_code)).setText(addresses[9]);	
				((EditText)findViewById(R.id.txtBCountry)).setText(addresses[8]);
				
				((EditText)findViewById(R.id.txtHStreet)).setText(addresses[0]);	
				((EditText)findViewById(R.id.txtHCity)).setText(addresses[1]);	
				((EditText)findViewById(R.id.txtHState)).setText(addresses[2]);	
				((EditText)findViewById(R.id.txtHPostal_code)).setText(addresses[4]);	
				((EditText)findViewById(R.id.txtHCountry)).setText(addresses[3]);
				
				((EditText)findViewById(R.id.txtOStreet)).setText(addresses[10]);	
				((EditText)findViewById(R.id.txtOCity)).setText(addresses[11]);	
				((EditText)findViewById(R.id.txtOState)).setText(addresses[12]);	
				((EditText)findViewById(R.id.txtOPostal_code)).setText(addresses[14]);	
				((EditText)findViewById(R.id.txtOCountry)).setText(addresses[13]);
				
				((EditText)findViewById(R.id.txtNotes)).setText(contact.getNotes());
				
				((EditText)findViewById(R.id.txtweb)).setText(contact.getWebPage());
				
			} else contact = new ContactRecord();
			
			// Widget refs
			Button btnSave = (Button) findViewById(R.id.btnCalEditSaveonPhone);
			btnSave.setFocusable(true);
			// Both button listeners receive this activity so that they can read the form and the
			// contact.
			btnSave.setOnClickListener(new AddEditContactClickListener(this));
	        Button btnDismiss = (Button) findViewById(R.id.btnCalEditReset);
	        btnDismiss.setOnClickListener(new SaveContactListener(this));

	        // The account row is named "DB_EAS_ACCOUNT" followed by the key hash. If this lookup
	        // fails, the error is printed and the type of the newly built Account is used as it
	        // stands.
	        AccountDatabase eassync = new AccountDatabase(getApplicationContext());
	        try {
    			accountInfo = new Account();
    			String keyhash = String.valueOf(HashUtil.keyHash());
    			String accountName = "DB_EAS_ACCOUNT" + keyhash;
    			Cursor cursor = eassync.queryAccount(accountName);
    			try {
    				// The result of moveToFirst is not checked, so an empty cursor makes getShort
    				// throw into the catch below.
    				cursor.moveToFirst();
    				accountInfo.setAccountType((short) cursor.getShort(cursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
    			} finally {
    				cursor.close();
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			eassync.close();
    		}
    		
			// Account type 14 hides the extra phone, e-mail, IM, web and other address fields
			if (accountInfo.getAccountType() == 14)  {
				 lblOPhone.setVisibility(View.GONE);
				 txtOPhone.setVisibility(View.GONE);
		         lblEmail2.setVisibility(View.GONE);
		         txtEmail2.setVisibility(View.GONE);
		         lblEmail3.setVisibility(View.GONE);
		         txtEmail3.setVisibility(View.GONE);
		         lblIM.setVisibility(View.GONE);
		         txtIM.setVisibility(View.GONE);
		         lblWeb.setVisibility(View.GONE);
		         txtWeb.setVisibility(View.GONE);         
		         lblOAddress.setVisibility(View.GONE);
		         lblOStreet.setVisibility(View.GONE);
		         txtOStreet.setVisibility(View.GONE);
		         lblOCity.setVisibility(View.GONE);
		         txtOCity.setVisibility(View.GONE);
		         lblOState.setVisibility(View.GONE);
		         txtOState.setVisibility(View.GONE);
		         lblOPostal.setVisibility(View.GONE);
		         txtOPostal.setVisibility(View.GONE);
		         lblOCountry.setVisibility(View.GONE);
		         txtOCountry.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			// Any failure during setup is printed and leaves the form as far as it got. The
			// finally block still closes the contact reference database.
			e.printStackTrace();
		} finally {
			contrefdb.close();
		}
	}
	
	@Override
	protected void onDestroy() {
		// ScheduleManager.monthSet is reset only when the last pause did not see the activity
		// finishing.
		if (!finishing)
			ScheduleManager.monthSet = false;
		
		super.onDestroy();
		
		try {
			// The back key or a policy-driven finish may already have unregistered this receiver,
			// so the exception is ignored.
			unregisterReceiver(this.screenReceiver);
		} catch (Exception e) {
			
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed by returning true, so the activity does not close here. The screen
            // receiver is dropped and the Yes/No discard dialog decides what happens next.
            case KeyEvent.KEYCODE_BACK:
            	try {
        			unregisterReceiver(this.screenReceiver);
        		} catch (Exception e) {
        			
        		}
            	showDiscardDialog();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }
	
    final void showDiscardDialog() {
    	new AlertDialog.Builder(this)
    	.setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.contact_title)
    	.setMessage(R.string.discard)
    	.setPositiveButton("Yes", new AddEditContactExitListener(this))
    	.setNegativeButton("No", new AddEditContactDismissListener(this))
    	.create()
    	.show();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			EASSync.flgOnPause = false;
			// This check runs before the request code is looked at, so any returning activity can
			// trigger the close.
			if (PolicyHandler.policyUpdateRequired) {
				try {
        			unregisterReceiver(this.screenReceiver);
        		} catch (Exception e) {
        			
        		}
    			finish();
    		} else {
				// Request code 25 is the PausePinEntry launch made from onResume.
				switch(requestCode) {
				case 25:
					if (PolicyHandler.policyUpdateRequired) {
						try {
		        			unregisterReceiver(this.screenReceiver);
		        		} catch (Exception e) {
		        			
		        		}
		    			finish();
		    		}
					
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			
		}
	}

	@Override
    protected void onPause() {
    	super.onPause();
    	// Saved here because onDestroy needs to know whether this pause was part of finishing.
    	finishing = this.isFinishing();
    	// Tells the next onResume that the screen was really paused and that the PIN rules must be
    	// checked.
    	EASSync.flgOnPause = true;
    	Calendar currentCal = Calendar.getInstance();
    	currentCal.setTime(currentCal.getTime());
    	// Stored in milliseconds so that onResume can subtract it directly from
    	// Calendar.getTimeInMillis().
    	pauseTimeMillis = currentCal.getTimeInMillis();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	registerReceiver(this.remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
    	try {
    		// Unregistering first keeps repeated resumes from stacking registrations of the same
    		// screen receiver.
    		unregisterReceiver(this.screenReceiver);
    	} catch (Exception e) {
    	}
    	IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(this.screenReceiver, screenOnFilter);

		IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(this.screenReceiver, screenOffFilter);
    	// The flag is cleared before the check, so one pause leads to at most one evaluation.
    	if (EASSync.flgOnPause) {
    		EASSync.flgOnPause = false;
    		AccountDatabase eassync = new AccountDatabase(this);
    		Cursor cursor = null;
    		try {
    			cursor = eassync.queryAccount("DB_EAS_ACCOUNT" + HashUtil.keyHash());
    			cursor.moveToFirst();
    			String lastLogin = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
    			int rememberPinRule = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
    			int inactiveTime = cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
    			long inactiveTimeMillis = 0;
    			String server = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));
    			// A positive inactive time takes priority over the remember-PIN rule. For example,
    			// 5 gives 300000 ms on a "2.5" server and 5000 ms on any other server.
    			if (inactiveTime > 0) {
    				// EAS 2.5 stores the inactive time in minutes, others in seconds
    				if ("2.5".equals(server))
    					inactiveTimeMillis = inactiveTime * 60 * 1000;
    				else
    					inactiveTimeMillis = inactiveTime * 1000;
    			} else if (rememberPinRule == 1 || rememberPinRule == 3 || rememberPinRule == 5) {
    				// Rules 1, 3 and 5 are read as minutes, so rule 3 gives 180000 ms. Any other
    				// rule leaves the window at 0.
    				inactiveTimeMillis = rememberPinRule * 60 * 1000;
    			}

    			// Closed early once all columns are read. The finally block checks isClosed so
    			// that it never closes the cursor twice.
    			cursor.close();

    			Calendar currentCal = Calendar.getInstance();
    			// Today's day of the month as text, for example "7", which rule 24 compares with
    			// LAST_LOGIN.
    			String currentDay = String.valueOf(currentCal.get(Calendar.DAY_OF_MONTH));
    			long timeDiff = currentCal.getTimeInMillis() - pauseTimeMillis;
    			
    			// This branch prompts only when a positive inactive time has run out, or when
    			// inactiveTime is -1 under rule 1, 3 or 5 and that window has passed.
    			if (checkPin) {
    				checkPin = false;
					if ((inactiveTime > 0 && timeDiff >= inactiveTimeMillis) 
							|| (inactiveTime == -1 && timeDiff >= inactiveTimeMillis && (rememberPinRule == 1 || rememberPinRule == 3 || rememberPinRule == 5))) {
						EASSync.flgPinEntry = true;

						// A device-wipe value of -1 is replaced by 3 before the PIN screen opens.
						// Any other value is kept.
						if(EASSync.deviceWipe == -1)
							EASSync.deviceWipe = 3;

						EASSync.passwordExpiration = 1;
						// The result comes back through onActivityResult with code 25.
						startActivityForResult(new Intent(this, PausePinEntry.class), 25);
					}

    			} else {
    				// Prompts for rule 0 on every resume, for rule 24 when the stored login day
    				// differs from today, and for rules 1, 3 or 5 once the window has passed. For
    				// example, rule 5 with inactiveTime 0 and six minutes away gives 360000 ≥
    				// 300000, so the PIN screen opens.
    				if (rememberPinRule == 0 || (rememberPinRule == 24 && !lastLogin.equals(currentDay)) 
    						|| (timeDiff >= inactiveTimeMillis && (rememberPinRule == 1 || rememberPinRule == 3 || rememberPinRule == 5))) {
    					EASSync.flgPinEntry = true;

    					if (EASSync.deviceWipe == -1)
    						EASSync.deviceWipe = 3;

    					EASSync.passwordExpiration = 1;
    					startActivityForResult(new Intent(this, PausePinEntry.class), 25);
    				}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			// This still closes the cursor when a column lookup threw before the early close.
    			if (cursor != null && !cursor.isClosed())
    				cursor.close();
    			eassync.close();
    		}
    	}

    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	try {
    		// Paired with the registration in onResume. The exception is ignored for the case
    		// where the receiver was never registered.
    		unregisterReceiver(this.remoteWipeReceiver);
    	} catch (Exception e) {
    	}
    }
}
