/*
 * Edits the out-of-office reply messages and the two external-sender options. onCreate fills the
 * internal and external message fields and the known- and unknown-sender checkboxes, either from
 * intent extras when ALREADY_SET is true or from positions 3 to 13 of SettingsExpList.syncItems,
 * then hands the views to the save, cancel and checkbox listeners. The lifecycle methods follow
 * the same flow as OutOfOfficeDatePicker. onPause stamps the time and sets EASSync.flgOnPause,
 * onResume re-registers the receivers and may start PausePinEntry with request code 25, and
 * onActivityResult clears the flag and finishes on a pending policy update.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;
import java.util.Date;

public class OutOfOfficeSettings extends Activity 
{

	private boolean finishingOnPause;
	boolean externalKnownEnabled =false;
	boolean externalUnknownEnabled =false;
	boolean oofEnabled = false;
	String internalMessage = null;
	String externalMessage = null;
	/**
	 * This is the epoch time of the last onPause, which onResume uses to measure the time away.
	 */
	long pauseTimeMillis = 0;
	/**
	 * When set, the next checked resume uses only the elapsed-time rule and then clears it.
	 */
	boolean resumeCheck = false;
	/**
	 * wipeReceiver is tied to onResume and onStop; screenReceiver is tied to onResume and removed
	 * on the back key, a policy finish and onDestroy.
	 */
	BroadcastReceiver wipeReceiver = new OofSettingsSyncReceiver(this);
	BroadcastReceiver screenReceiver = new SettingsScreenReceiver(this);
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {        
        super.onActivityResult(requestCode, resultCode, data);       
        try 
        {
        	// Returning from PausePinEntry went through onPause. Clearing the flag here, before
        	// onResume, stops an immediate second PIN prompt.
        	EASSync.flgOnPause = false;    
        	// A pending policy update finishes this screen for any request code, after dropping
        	// the screen receiver.
        	if (PolicyHandler.policyUpdateRequired)
        	{
        		try {
					unregisterReceiver(screenReceiver);
				} catch (Exception e) {
				}				
        		finish();
        	}
        	else
        	{
		        switch (requestCode) 
		        {
		            case 25:
		            	if (PolicyHandler.policyUpdateRequired)
		            	{
		            		try {
								unregisterReceiver(screenReceiver);
							} catch (Exception e) {
							}				
		            		finish();
		            	}
		            	break;
		        }
        	}
        }
        catch (Exception ex) {}
    }	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// This clears a flag left by the launching screen, so the first onResume does not ask for
		// the PIN.
		EASSync.flgOnPause = false;    
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.oof_settings);
		
		EditText internalEdit = (EditText) findViewById(R.id.editTextInternal);
		EditText externalEdit = (EditText) findViewById(R.id.editTextExternal);
		internalEdit.setHint(R.string.editTextInternal);
		externalEdit.setHint(R.string.editTextExternal);
		final CheckBox cbExternalKnownSender = (CheckBox) findViewById(R.id.chckofsetExterK);
		final CheckBox cbExternalUnknownSender = (CheckBox) findViewById(R.id.chckofsetExterUk);
		// OOF_ENABLED only decides whether the checkboxes are enabled, and only when ALREADY_SET
		// is false.
		boolean enabled = getIntent().getBooleanExtra("OOF_ENABLED", false);
		// ALREADY_SET means the caller passes the last edited values, which take priority over the
		// stored sync settings.
		if(getIntent().getBooleanExtra("ALREADY_SET", false) == true)
		{						
			cbExternalKnownSender.setChecked(getIntent().getBooleanExtra("EXTERNAL_KNOWN_SENDER", false));
			cbExternalUnknownSender.setChecked(getIntent().getBooleanExtra("EXTERNAL_UNKNOWN_SENDER", false));
			// getStringExtra returns null for a missing extra, and setText(null) leaves the field
			// empty.
			internalEdit.setText(getIntent().getStringExtra("INTERNAL_MSG"));
			externalEdit.setText(getIntent().getStringExtra("EXTERNAL_MSG"));
		}
		else
		{
			if (enabled)
			{
				cbExternalKnownSender.setEnabled(true);
				cbExternalUnknownSender.setEnabled(true);
			}
			else
			{
				cbExternalKnownSender.setEnabled(false);
				cbExternalUnknownSender.setEnabled(false);
			}		
			//check if enabled
			if (((String)SettingsExpList.syncItems.elementAt(3)).trim().equals("1")  )
			{
				//set edit text to internal message if there is one	
				if (((String)SettingsExpList.syncItems.elementAt(5)).trim().length() > 0 )
					internalEdit.setText(((String)SettingsExpList.syncItems.elementAt(5)).toString());		
			}
			

	      	// Positions 7 and 11 check the known- and unknown-sender boxes when they hold "1"; any
	      	// other value leaves the layout default.
	      	if (((String)SettingsExpList.syncItems.elementAt(7)).trim().equals("1")  )
	      	{
	      		cbExternalKnownSender.setChecked(true);
	      	}
	      			
			// Positions 9 and 13 both write the external field, so a non-blank 13 replaces the
			// text from 9; for example, 9 = "A" and 13 = "B" shows "B".
			if (((String)SettingsExpList.syncItems.elementAt(9)).trim().length() > 0 )
				externalEdit.setText(((String)SettingsExpList.syncItems.elementAt(9)).toString());				

	      	if (((String)SettingsExpList.syncItems.elementAt(11)).trim().equals("1")  )
	      	{
	      		cbExternalUnknownSender.setChecked(true);
	      	}	      			
	      	
			if (((String)SettingsExpList.syncItems.elementAt(13)).trim().length() > 0 )
				externalEdit.setText(((String)SettingsExpList.syncItems.elementAt(13)).toString());				
		}
		// Each checkbox listener receives its own checkbox, and the save listener receives both
		// text fields and both boxes.
		cbExternalKnownSender.setOnClickListener(new OofExternalReplyToggleListener (this, cbExternalKnownSender));
		cbExternalUnknownSender.setOnClickListener(new OofUnknownSenderToggleListener (this, cbExternalUnknownSender));
		Button btnSet = (Button) findViewById(R.id.btnoffStSet);
		btnSet.setOnClickListener(new OofSettingsSaveClickListener (this, internalEdit, externalEdit,cbExternalKnownSender,cbExternalUnknownSender));										
		Button btnCancel = (Button) findViewById(R.id.btnoffStCancel);
		btnCancel.setOnClickListener(new OofSettingsCancelClickListener (this));
	}

    protected void onDestroy() 
    {           
		// monthSet is reset only if the activity was not finishing when last paused.
		if (!finishingOnPause) 
		{
			ScheduleManager.monthSet = false;
        }
		try 
		{
			// The ignored exception covers the case where back or a policy finish already removed
			// the receiver.
			unregisterReceiver(screenReceiver);
			} catch (Exception e) {
        }
		super.onDestroy();
    }
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {	
    	switch(keyCode)
        {
	    	// Back removes the screen receiver and then lets the default handling close the
	    	// screen.
	    	case KeyEvent.KEYCODE_BACK:
			{					
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception e) {
				}
				break;
			}
        }
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	protected void onPause() 
	{	
		super.onPause();
		finishingOnPause = this.isFinishing();
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		// The Calendar round trip keeps the same instant, so this is the current epoch time.
		Date curDate = cal.getTime();
    	cal.setTime(curDate);
		pauseTimeMillis =  cal.getTimeInMillis();
	}
	
	@Override
    protected void onResume() 
    {
        super.onResume();        
        registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));		
		
		// Unregister-then-register keeps a single registration, and the receiver then listens for
		// both screen-on and screen-off.
		try { unregisterReceiver(screenReceiver); } catch (Exception e) { }
		IntentFilter screenIntent = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, screenIntent);		
		screenIntent = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, screenIntent);
		
		if (EASSync.flgOnPause) 
		{
			EASSync.flgOnPause = false;
			AccountDatabase db = new AccountDatabase(this);
			try
			{
				Cursor ssCursor = db.queryTable("DB_EAS_ACCOUNT"+ HashUtil.keyHash());
		    	ssCursor.moveToFirst();	    	
				String lastLogin = ssCursor.getString(ssCursor.getColumnIndexOrThrow("LAST_LOGIN"));
				int rememberPin = ssCursor.getInt(ssCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTime = ssCursor.getInt(ssCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = ssCursor.getString(ssCursor.getColumnIndexOrThrow("SERVER_TYPE"));
				// limit is in ms: a positive INACTIVE_TIME is counted in minutes when SERVER_TYPE
				// is "2.5" and in seconds otherwise; failing that, REMEMBER_PIN 1, 3 or 5 counts
				// as minutes; otherwise it is 0.
				long limit = 0;				
				if (inactiveTime > 0)
				{
					if ("2.5".equals(serverType))
						limit = inactiveTime * 60 * 1000;
					else
						limit = inactiveTime * 1000;
				}
				else if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)
		    	{
		    		limit = rememberPin * 60 * 1000;
		    	}
				ssCursor.close();	 
				Calendar cal = Calendar.getInstance();
				long curTimeMillis = cal.getTimeInMillis();
				long timeDiff = curTimeMillis - pauseTimeMillis;
				
				// On the resumeCheck path only the inactivity limit is checked, and the flag is
				// then cleared.
				if (resumeCheck) 
				{
					resumeCheck =false;
		    		if ((inactiveTime > 0 && timeDiff >= limit) || (inactiveTime == -1 && timeDiff >= limit && (rememberPin == 1 ||rememberPin == 3 || rememberPin == 5)))
		    		{
		    			EASSync.flgPinEntry = true;
		 			   	if (EASSync.deviceWipe == -1) 
					   	{
						   		EASSync.deviceWipe = 3;
					   	}
		    			EASSync.passwordExpiration = 1;
		    			Intent wizintent = new Intent(this, PausePinEntry.class);
						startActivityForResult(wizintent, 25);
		    		}
		    		
				}	
				else
				{
					// Otherwise 0 always asks, 24 asks when LAST_LOGIN is not today's day of
					// month, and 1, 3 or 5 asks after limit ms.
					if (rememberPin == 0)
			   		{// always check pin
						EASSync.flgPinEntry = true;
			   			if (EASSync.deviceWipe == -1) 
			   			{
				    		EASSync.deviceWipe = 3; // wipe remaining
			   			}
			   			EASSync.passwordExpiration = 1;
			   			Intent wizintent = new Intent(this, PausePinEntry.class);
						startActivityForResult(wizintent, 25);
			   		}
					else if (rememberPin == 24 && !lastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))) )
					{
						EASSync.flgPinEntry = true;
			   			if (EASSync.deviceWipe == -1) 
			   			{
				    		EASSync.deviceWipe = 3; // wipe remaining
			   			}
			   			EASSync.passwordExpiration = 1;
			   			Intent wizintent = new Intent(this, PausePinEntry.class);
						startActivityForResult(wizintent, 25);
					}
			   		else if ((timeDiff >= limit) && (rememberPin == 1 ||rememberPin == 3 || rememberPin == 5)) 
			   		{
			   			EASSync.flgPinEntry = true;
			   			if (EASSync.deviceWipe == -1) 
			   			{
				    		EASSync.deviceWipe = 3; // wipe remaining
			   			}
			   			EASSync.passwordExpiration = 1;
			   			Intent wizintent = new Intent(this, PausePinEntry.class);
						startActivityForResult(wizintent, 25);
			   		}
				}
			}
			catch(Exception e)
			{
				// A failed read, such as a missing account row, skips the PIN check, and the
				// database is closed in finally.
				e.printStackTrace();
			}
			finally 
			{
				db.close();
	        }
		}
    }
	
    protected void onStop()
    {
    	super.onStop();    	
    	try 
		{
			// This matches the registration in onResume, and an exception when the receiver is not
			// registered is swallowed.
			unregisterReceiver(wipeReceiver);
        } catch (Exception e) 
        {
        }   	
    }
	

	
}
