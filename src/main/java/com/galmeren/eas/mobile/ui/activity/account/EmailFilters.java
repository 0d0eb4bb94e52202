/*
 * Lets the user edit a comma-separated list of email addresses kept in the EMAIL_ALERT_FILTERS
 * column of a settings table whose name ends with HashUtil.keyHash(). onCreate reads the account
 * type and the stored filters, then fills an auto-complete field whose suggestions come from
 * contact email addresses. saveEmailFilters reduces the field to bare addresses, writes them back
 * and finishes. onActivityResult appends an address returned with request code 0. onPause records
 * the pause time, and onResume compares it with the account PIN settings to decide whether to
 * launch PausePinEntry. Screen and remote-wipe receivers are registered on resume and unregistered
 * on back, stop and destroy.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Contacts;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Screen for editing the email alert filters.
 * 
 * The filter field offers auto-completion from the email addresses of the contacts.
 */
public class EmailFilters extends Activity 
{
	// static variables
	private static short accountType = -1;

	/**
	 * Starts empty, so a null stored value leaves the field blank; saveEmailFilters overwrites it
	 * with the normalised list.
	 */
	String emailFilters = "";
	/**
	 * Filled by loadEmailAddresses, which must run before onCreate builds the drop-down adapter
	 * from it.
	 */
	ArrayList emailAddresses = null;
    Context context;

	/**
	 * Copied from isFinishing in onPause so that onDestroy can tell a finish from a system
	 * teardown.
	 */
	private boolean finishing;	
	/**
	 * Wall-clock millis at the last onPause; onResume subtracts it from the current time to get
	 * the inactivity span.
	 */
	long pausedAtMillis = 0;
	/**
	 * When true, the next PIN check in onResume looks only at the elapsed span, and the flag is
	 * cleared there.
	 */
	boolean pendingPinCheck = false;

	public EmailFilters() 
	{
	}
	
	// Loads all email contacts in a string array 
	private void loadEmailAddresses()
	{    	
		// Only rows of the email kind are read, ordered by person; managedQuery ties the cursor to
		// the activity, which is why stopManagingCursor is called before the manual close.
		Cursor c = managedQuery(Contacts.ContactMethods.CONTENT_URI, new String[] {"person", Contacts.ContactMethods.KIND, Contacts.ContactMethods.DATA}, 
	    		Contacts.ContactMethods.KIND + "=" + Contacts.KIND_EMAIL, null, "person ASC");

		emailAddresses = new ArrayList();
		    
	    // An empty result skips the loop and leaves an empty list, so the drop-down offers
	    // nothing.
	    if (c.moveToFirst()) 
	    {	      
	        int emailIdx = c.getColumnIndex(Contacts.ContactMethods.DATA);
	        
	        do 
	        {	        	
	          String email = c.getString(emailIdx);
	          emailAddresses.add(email);	        	
    	    } while (c.moveToNext());
		}
	    if (c != null)
	    {
	    	// The cursor is released from activity management first, so the activity does not
	    	// requery or close it again later.
	    	stopManagingCursor(c);
	        c.close();
	    }
    }
	
	// Extracts the bare addresses from the filter field, stores them in the settings and closes the screen
	static void saveEmailFilters(EmailFilters filters)
	{
		int i = 0;
		// The helper is created before the try so the finally block closes it on both the success
		// path and the exception path.
		AccountDatabase accountDb = new AccountDatabase(filters.context);
		try
		{
			// The live field text takes precedence over the value loaded in onCreate.
			EditText etEmailFilter = (EditText)filters.findViewById(R.id.txtEmFilterMid);
			if (etEmailFilter.getText() != null)
				filters.emailFilters = etEmailFilter.getText().toString();
			
			String input = filters.emailFilters;
			String addresses = "";
			// drop quoted display names, then split into single entries
			String[] entries = input.replaceAll("\".*?\"", "").split("[,;]");
			
			for (; i < entries.length; i++)
			{
				// The prefix is built from the kept addresses, so commas appear only between kept
				// items and never at the start.
				String prefix = addresses.length() > 0 ? addresses + "," : "";
				String address = "";
				
				// The text after '<' and before '>' is the bracketed address; an entry with '>'
				// but no '<' yields nothing.
				if (entries[i].indexOf("<") >= 0)
					address = entries[i].substring(entries[i].indexOf("<") + 1);
				
				if (address.indexOf(">") >= 0)
					address = address.substring(0, address.indexOf(">"));
				
				// An entry without brackets counts only if it contains '@', so plain names are
				// dropped.
				if (entries[i].indexOf("<") == -1 && entries[i].indexOf(">") == -1 && entries[i].indexOf("@") >= 0)
					address = entries[i];
				
				address = address.trim();
				// Blank results leave the list unchanged, so stray separators such as ",," add no
				// empty items.
				if (address.length() > 0)
					addresses = prefix + address;
			}
			filters.emailFilters = addresses;
			
			String[] values = new String[1];
			String[] columns = {"EMAIL_ALERT_FILTERS"};
			values[0] = filters.emailFilters;
			
			// Writes the same table and column that onCreate reads.
			accountDb.updateTable("DB_EAS_SETTINGS" + com.galmeren.eas.util.HashUtil.keyHash(), columns, values);
			
			// Result and finish are reached only after the write; if an exception is thrown, the
			// screen stays open.
			filters.setResult(Activity.RESULT_OK, null);
			filters.finish();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}
		finally
		{
			accountDb.close();
		}
	}
    
    /** Called when search screen returns back after user selection. 
     ** @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);		
		try
		{
			// onActivityResult runs before onResume, so clearing the flag here skips the PIN check
			// when returning from a child screen.
			EASSync.flgOnPause = false;
			
			// A required policy update closes the screen whatever the request code; a failing
			// unregister, such as one for a receiver that is not registered, is ignored.
			if (com.galmeren.eas.account.PolicyHandler.policyUpdateRequired)
			{
				try
				{
					unregisterReceiver(screenReceiver);
				}
				catch(Exception ex)
				{}
				finish();
			}
			else
			{
				switch(requestCode)
				{
					// Request code 0 may carry an ADD_FILTER extra to append to the field.
					case 0: 
						EditText etEmailFilter = (EditText)findViewById(R.id.txtEmFilterMid);
		    		    
						if (data != null)
		    		    {
							String newFilter = data.getStringExtra("ADD_FILTER");
		    		    	if (newFilter != null && newFilter.length() > 0)
		    		    	{		    		    		
		    		    		String existingEmailIds = "";
		    		    		
		    		    		if (etEmailFilter.getText().toString().length() == 0)
		    		    			existingEmailIds = "";
		    		    		else
		    		    			existingEmailIds = etEmailFilter.getText().toString().trim();
		    		    		
		    		    		if (existingEmailIds.length() > 0 && !existingEmailIds.endsWith(","))
		    		    			existingEmailIds += ",";
		    		    		
		    		    		etEmailFilter.setText(existingEmailIds + newFilter);
		    		    	}
		    		    	// Moves the caret to the end so typing continues after the appended
		    		    	// text.
		    		    	Spannable spanText = etEmailFilter.getText(); 
		    		    	Selection.setSelection(spanText, spanText.length());
		    		    }
						break;
					
					// Code 25 is the PausePinEntry launch from onResume.
					case 25: if (com.galmeren.eas.account.PolicyHandler.policyUpdateRequired)
					{
						try
						{
							unregisterReceiver(screenReceiver);
						}
						catch(Exception ex)
						{}
						finish();
					}
						break;
				}
			}
		}
		catch (Exception ex)
		{
			
		}
	}
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Clearing the flag keeps the first onResume after creation from running the PIN check.
        EASSync.flgOnPause = false;
                 
        // request for window to be displayed without title bar
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.email_filters);
        
        context = this;
        
      	// Initialize the DB
		AccountDatabase accountDatabase = new AccountDatabase(context);            		
		try
		{			    			
			getApplicationContext();
			String keyHash = String.valueOf(com.galmeren.eas.util.HashUtil.keyHash());
					
			// Only the first row is read; if the table is empty, the read throws and is caught,
			// and the static accountType keeps its earlier value, initially -1.
			Cursor cAccount = accountDatabase.queryTable("DB_EAS_ACCOUNT" + keyHash);
			cAccount.moveToFirst();
			
			accountType = cAccount.getShort(cAccount.getColumnIndexOrThrow("ACCOUNT_TYPE"));
			
			cAccount.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			accountDatabase.close();
		}
		
		Button btnSearch = (Button)findViewById(R.id.btnEmfilterSearch);  
		// For account type 17 the search button is hidden, though it still gets its listener
		// below.
		if (accountType == 17)
			btnSearch.setVisibility(View.GONE);
		
		loadEmailAddresses();
		
        // Initialize the DB
		AccountDatabase accountDb = new AccountDatabase(context);            		
		try
		{            			
			// Retrieve the stored email alert filters from the settings table
			Cursor c = accountDb.queryTable("DB_EAS_SETTINGS" + com.galmeren.eas.util.HashUtil.keyHash());
			c.moveToFirst();
						
			String filter = c.getString(c.getColumnIndexOrThrow("EMAIL_ALERT_FILTERS"));
			
			c.close();

			// CommaTokenizer completes each comma-separated item, which matches the comma-joined
			// format that saveEmailFilters stores.
			MultiAutoCompleteTextView etEmailFilter = (MultiAutoCompleteTextView)findViewById(R.id.txtEmFilterMid);
			etEmailFilter.setHint(getString(R.string.hint_email_ids));
			etEmailFilter.setSingleLine();
			etEmailFilter.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
			
			if (filter != null)
			    emailFilters = filter;
			
			etEmailFilter.setText(emailFilters);
			
			etEmailFilter.setAdapter(new ArrayAdapter(this,
		            android.R.layout.simple_dropdown_item_1line, emailAddresses.toArray()));
			
			Button btnEmailFilterOk = (Button)findViewById(R.id.btnEmfilterSet);  
			btnEmailFilterOk.setOnClickListener(new EmailFiltersCancelListener(this));
			
			btnSearch.setOnClickListener(new EmailFiltersSearchGalListener(this));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}
		finally
		{
			accountDb.close();
		}
    }
    
    /**
     * Each instance creates its own receivers, each given this activity.
     */
    BroadcastReceiver screenReceiver = new EmailFiltersScreenReceiver(this);
    BroadcastReceiver remoteWipeReceiver = new EmailFiltersFinishReceiver(this);
    
    /** Called when activity is destroyed; resets the schedule flag unless the activity was finishing.
     */
    @Override
    protected void onDestroy() 
    {
    	// monthSet is reset only when the activity is destroyed without finishing, as sampled in
    	// onPause.
    	if (!finishing)
    		com.galmeren.eas.util.ScheduleManager.monthSet = false;
    	
    	try
    	{
    		// Unregistering a receiver that is not registered throws; that exception is swallowed
    		// here and in the other unregister calls.
    		unregisterReceiver(screenReceiver);
    	}
		catch(Exception ex)
		{}
    	
    	super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	switch(keyCode)
    	{
    		// Back drops the screen receiver before the default handling runs.
    		case KeyEvent.KEYCODE_BACK:
    			try
    	    	{
    				unregisterReceiver(screenReceiver);
    	    	}
    			catch(Exception ex)
    			{}
    			break;
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	finishing = this.isFinishing();
    	
    	// Tells onResume that the activity was paused rather than returning from a child screen.
    	EASSync.flgOnPause = true;
    	
    	Calendar currentTime = Calendar.getInstance();
		currentTime.setTime(currentTime.getTime());
		pausedAtMillis = currentTime.getTimeInMillis();
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();

    	// Registered on every resume and paired with the unregister in onStop.
    	registerReceiver(remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		
		// Any earlier registration is removed first; the same receiver is then registered for
		// screen-on and for screen-off.
		try { unregisterReceiver(screenReceiver); } catch (Exception e) { }
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		this.registerReceiver(screenReceiver, intentFilter);

		// register BroadcastReceiver to track the change of screen.
		IntentFilter intentFilterOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		this.registerReceiver(screenReceiver, intentFilterOff);
    	
		long timeDifference = 0, inactivityTimeMillis = 0;
		
    	if (EASSync.flgOnPause)
    	{
    		EASSync.flgOnPause = false;

    		// check if pin still valid...
    		// Initialize the DB
    		AccountDatabase accountDb = new AccountDatabase(context);            		
    		try
    		{            			
    			// Retrieve the account settings
    			Cursor cUser = accountDb.queryTable("DB_EAS_ACCOUNT" + com.galmeren.eas.util.HashUtil.keyHash());
    			cUser.moveToFirst();
    			
    			String lastLogin = cUser.getString(cUser.getColumnIndexOrThrow("LAST_LOGIN"));
    			int pinTime = cUser.getInt(cUser.getColumnIndexOrThrow("REMEMBER_PIN"));
    			int inactiveTime = cUser.getInt(cUser.getColumnIndexOrThrow("INACTIVE_TIME"));
    			
    			String serverType = cUser.getString(cUser.getColumnIndexOrThrow("SERVER_TYPE"));
    			
    			// Example: INACTIVE_TIME 5 gives 300000 ms when SERVER_TYPE is "2.5" and 5000 ms
    			// otherwise; with no inactive time and REMEMBER_PIN 3 it gives 180000 ms, and
    			// other PIN values leave 0.
    			if (inactiveTime > 0)
    			{
    				if ("2.5".equals(serverType))
    					inactivityTimeMillis = inactiveTime * 60 * 1000;
    				else
    					inactivityTimeMillis = inactiveTime * 1000;
    			}
    			else if (pinTime == 1 || pinTime == 3 || pinTime == 5)
    				inactivityTimeMillis = pinTime * 60 * 1000;
    			
    			cUser.close();
    			
    			Calendar currentTime = Calendar.getInstance();
    			
    			timeDifference = currentTime.getTimeInMillis() - pausedAtMillis;
    			
    			// Without a pending check, the PIN is required when pinTime is 0, when pinTime is
    			// 24 and LAST_LOGIN differs from today's day of month, or when a 1, 3 or 5 minute
    			// window has passed; e.g. pinTime 3 after 200 s gives 200000 >= 180000.
    			if (pendingPinCheck)
    			{
    				pendingPinCheck = false;
    				
    				if ((inactiveTime > 0 && timeDifference >= inactivityTimeMillis) || 
    						((inactiveTime == -1 && timeDifference >= inactivityTimeMillis) &&
    								(pinTime == 1 || pinTime == 3 || pinTime == 5)))
    				{
    					// Before launch, sets the shared flags, replaces a deviceWipe of -1 with
    					// 3, and uses request code 25, which onActivityResult handles.
    					EASSync.flgPinEntry = true;
    					
    					if (EASSync.deviceWipe ==  -1)
    						EASSync.deviceWipe = 3;
    					
    					EASSync.passwordExpiration = 1;
    			
    					startActivityForResult(new Intent(EmailFilters.this, PausePinEntry.class), 25);
    				}
    			}
    			else if (pinTime == 0 || (pinTime == 24 && !lastLogin.equals(String.valueOf(currentTime.get(Calendar.DAY_OF_MONTH)))) || (timeDifference >= inactivityTimeMillis && (pinTime == 1 || pinTime == 3 || pinTime == 5)))
    			{
    				EASSync.flgPinEntry = true;
    				
    				if (EASSync.deviceWipe ==  -1)
    					EASSync.deviceWipe = 3;
    				
    				EASSync.passwordExpiration = 1;
    			
    				startActivityForResult(new Intent(EmailFilters.this, PausePinEntry.class), 25);
    			}
    		}
    		catch (Exception ex)
    		{
    			// Any failure, such as an empty account table, skips the PIN check for this
    			// resume.
    			ex.printStackTrace();
    		}
    		finally
    		{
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
    		// onStop drops only the remote-wipe receiver; the screen receiver stays registered
    		// until back, a policy finish or destroy.
    		unregisterReceiver(remoteWipeReceiver);
    	}
		catch(Exception ex)
		{}
    }
}
