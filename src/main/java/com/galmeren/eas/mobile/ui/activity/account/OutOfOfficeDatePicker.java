package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * OOF Date/Time picker class. 
 *
 */
public class OutOfOfficeDatePicker extends Activity 
{	
	/**
	 * The date fields show the device's locale date format, and the time fields are filled with
	 * timeFormat12.
	 */
	EditText startDateEdit = null;
	EditText startTimeEdit = null;
	EditText endDateEdit = null;
	EditText endTimeEdit = null;
	/**
	 * Both calendars begin at the current time and only the fields found in the input are
	 * overwritten, so seconds and milliseconds stay those of the moment onCreate ran.
	 */
	Calendar startCalendar = null;
	Calendar endCalendar = null;
	SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
	SimpleDateFormat timeFormat24 = new SimpleDateFormat("HH:mm");
	/**
	 * This 12-hour clock with an AM/PM marker is used for every time field this class fills,
	 * although the input times are 24-hour values.
	 */
	SimpleDateFormat timeFormat12 = new SimpleDateFormat("hh:mm aa");	
	/**
	 * These hold the strings from TimeZoneHelper.formatTime and stay empty when the start or end
	 * comes from intent extras.
	 */
	String startDateValue = "";
	String endDateValue = "";
	int pendingAction = 0;
	/**
	 * This holds the epoch milliseconds parsed from the stored start value, and is then
	 * overwritten with those of the stored end value.
	 */
	long recordId = -1;
	/**
	 * This is the wall-clock time of the last onPause, subtracted from the current time in
	 * onResume to measure how long the screen was away.
	 */
	long pauseTimeMillis = 0;
	/**
	 * When true, onResume's next PIN check tests only the elapsed-time rule and then resets this
	 * to false.
	 */
	boolean resumeCheck = false;
	/**
	 * This records isFinishing() as seen in onPause; onDestroy resets ScheduleManager.monthSet
	 * only when it is false.
	 */
	private boolean finishingOnPause;
	
	DatePickerDialog.OnDateSetListener startDateListener = new OutOfOfficeStartDateSetListener(this);	
	DatePickerDialog.OnDateSetListener endDateListener = new OutOfOfficeEndDateSetListener (this);		
	TimePickerDialog.OnTimeSetListener startTimeListener = new OutOfOfficeStartTimeSetListener(this);
	TimePickerDialog.OnTimeSetListener endTimeListener = new EndTimeSetListener(this);
	
	 /**
	  * wipeReceiver is registered in onResume and removed in onStop. screenReceiver is registered
	  * in onResume and removed on the back key, on a policy-driven finish and in onDestroy.
	  */
	 BroadcastReceiver wipeReceiver = new WipeReceiver(this);
     BroadcastReceiver screenReceiver = new ScreenStateReceiver5(this);

    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {        
        super.onActivityResult(requestCode, resultCode, data);       
        try 
        {
        	// Returning from PausePinEntry passed through onPause and set the flag. Clearing it
        	// here, before onResume runs, stops a second PIN prompt right after the user entered
        	// the PIN.
        	EASSync.flgOnPause = false;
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
		        // Only request code 25, the PausePinEntry launched from onResume, is handled;
		        // other results do nothing.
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
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The shared flag may still be true from the screen that opened this one, and clearing it
        // keeps the first onResume from asking for the PIN.
        EASSync.flgOnPause = false;
        // requestFeature must be called before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.oof_customduration);
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
		
        startDateEdit = (EditText) findViewById(R.id.etStartDate);
        startTimeEdit = (EditText) findViewById(R.id.etStartTime);
        endDateEdit = (EditText) findViewById(R.id.etEndDate);
        endTimeEdit = (EditText) findViewById(R.id.etEndTime);
        
        // update calendar based on record selection.                
       	if (((getIntent().getExtras().getString("START_DATE")) != null ) &&(getIntent().getExtras().getString("START_DATE").trim().length() > 0))
       	{
       		String sStartDate = getIntent().getExtras().getString("START_DATE");
       		// START_DATE is MM-dd-yyyy, so after splitting on '-' index 2 is the year, 0 the month
       		// and 1 the day. A month of 7 is stored as Calendar.MONTH 6 because Calendar months
       		// start at 0.
       		String [] sDateA = sStartDate.split("-");
       		int year = Integer.parseInt(sDateA[2]);
       		int monthOfYear = Integer.parseInt(sDateA[0]);
       		int dayOfMonth = Integer.parseInt(sDateA[1]);
    	    startCalendar.set(Calendar.YEAR, year);
    	    startCalendar.set(Calendar.MONTH, monthOfYear-1);
    	    startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    	    // The date field uses the device's short date format, not the dateFormat field.
    	    startDateEdit.setText(DateFormat.getDateFormat(this).format(startCalendar.getTime()));
    	    // START_TIME must come with START_DATE and be HH:mm in 24-hour form; for example
    	    // "14:05" sets HOUR_OF_DAY to 14 and shows as 02:05 PM.
    	    String startTime = getIntent().getExtras().getString("START_TIME");
    	    String [] sTimeA = startTime.split(":");
    	    int hour = Integer.parseInt(sTimeA[0]);
    	    startCalendar.set(Calendar.HOUR_OF_DAY, hour);
    	    int min = Integer.parseInt(sTimeA[1]);
    	    startCalendar.set(Calendar.MINUTE, min);
    	    startTimeEdit.setText(timeFormat12.format(startCalendar.getTime()));     	
       	}
       	else
       	{
	      // Fallback: a non-blank string at position 15 is parsed to epoch milliseconds and
	      // reformatted. If it is blank, the start calendar keeps the current time and both start
	      // fields stay empty.
	      if (((String)SettingsExpList.syncItems.elementAt(15)).trim().length() > 0)
	      {
	    	recordId = TimeZoneHelper.getInstance(this).parseIsoMillis(((String)SettingsExpList.syncItems.elementAt(15)).trim());  
	    	startDateValue = TimeZoneHelper.getInstance(this).formatTime(recordId, false);
       		// The formatted string is read at fixed offsets: year at 0-3, month at 4-5, day at
       		// 6-7, hour at 9-10 and minute at 11-12, with position 8 skipped, as in a
       		// yyyyMMdd?HHmm layout.
       		int year = Integer.parseInt(startDateValue.substring(0, 4));
       		int monthOfYear = Integer.parseInt(startDateValue.substring(4, 6));
       		int dayOfMonth = Integer.parseInt(startDateValue.substring(6, 8));
    	    startCalendar.set(Calendar.YEAR, year);
    	    startCalendar.set(Calendar.MONTH, monthOfYear-1);
    	    startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    	    startDateEdit.setText(DateFormat.getDateFormat(this).format(startCalendar.getTime()));
    	   
    	    int hour = Integer.parseInt(startDateValue.substring(9, 11));
    	    startCalendar.set(Calendar.HOUR_OF_DAY, hour);
    	    int min = Integer.parseInt(startDateValue.substring(11, 13));
    	    startCalendar.set(Calendar.MINUTE, min);
    	    startTimeEdit.setText(timeFormat12.format(startCalendar.getTime()));	
	      }	 
       	}
       	
       // end date
       if (((getIntent().getExtras().getString("END_DATE")) != null ) &&(getIntent().getExtras().getString("END_DATE").trim().length() > 0))
       {       		
      		String endDate = getIntent().getExtras().getString("END_DATE");
       		String [] eDateA = endDate.split("-");
       		int year = Integer.parseInt(eDateA[2]);
       		int monthOfYear = Integer.parseInt(eDateA[0]);
       		int dayOfMonth = Integer.parseInt(eDateA[1]);
    	    endCalendar.set(Calendar.YEAR, year);
    	    endCalendar.set(Calendar.MONTH, monthOfYear-1);
    	    endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    	    endDateEdit.setText(DateFormat.getDateFormat(this).format(endCalendar.getTime()));
    	    String endTime = getIntent().getExtras().getString("END_TIME");
    	    String [] eTimeA = endTime.split(":");
    	    int hour = Integer.parseInt(eTimeA[0]);
    	    endCalendar.set(Calendar.HOUR_OF_DAY, hour);
    	    int min = Integer.parseInt(eTimeA[1]);    	    
    	    endCalendar.set(Calendar.MINUTE, min); 
    	    endTimeEdit.setText(timeFormat12.format(endCalendar.getTime()));     	   
       }
       else
       {
	      if (((String)SettingsExpList.syncItems.elementAt(17)).trim().length() > 0)
	      {
	    	recordId = TimeZoneHelper.getInstance(this).parseIsoMillis(((String)SettingsExpList.syncItems.elementAt(17)).trim());  
	    	endDateValue = TimeZoneHelper.getInstance(this).formatTime(recordId, false);
       		int year = Integer.parseInt(endDateValue.substring(0, 4));
       		int monthOfYear = Integer.parseInt(endDateValue.substring(4, 6));
       		int dayOfMonth = Integer.parseInt(endDateValue.substring(6, 8));
    	    endCalendar.set(Calendar.YEAR, year);
    	    endCalendar.set(Calendar.MONTH, monthOfYear-1);
    	    endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    	    endDateEdit.setText(DateFormat.getDateFormat(this).format(endCalendar.getTime()));
    	    int hour = Integer.parseInt(endDateValue.substring(9, 11));
    	    endCalendar.set(Calendar.HOUR_OF_DAY, hour);
    	    int min = Integer.parseInt(endDateValue.substring(11, 13));
    	    endCalendar.set(Calendar.MINUTE, min);
    	    endTimeEdit.setText(timeFormat12.format(endCalendar.getTime()));    	   
	      }
       }
        
        // Each field's click listener and each button listener is given this activity.
        startDateEdit.setOnClickListener(new StartDateClickListener (this));
        endDateEdit.setOnClickListener(new EndDateClickListener (this));
        startTimeEdit.setOnClickListener(new StartTimeClickListener(this));
        endTimeEdit.setOnClickListener(new EndTimeClickListener(this));
 
        Button btnDone = (Button) findViewById(R.id.btnOofDurationOk);
        Button btnCancel = (Button) findViewById(R.id.btnOofDurationCancel);
 
        btnCancel.setOnClickListener(new OofCancelClickListener(this));
        btnDone.setOnClickListener(new OutOfOfficeDoneClickListener(this));
    } 
    
    protected void onDestroy() 
    {           
		if (!finishingOnPause) 
		{
			ScheduleManager.monthSet = false;
        }
		try 
		{
			// Back or onActivityResult may already have removed this receiver; the resulting
			// exception is swallowed.
			unregisterReceiver(screenReceiver);
			} catch (Exception e) 
        {
        }
		super.onDestroy();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	switch(keyCode)
        {
	    	// Back drops the screen receiver, then the default handling closes the activity.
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
    
	protected void onPause() 
	{	
		super.onPause();
		finishingOnPause = this.isFinishing();
		// This marks that the screen left the foreground, so the next onResume runs the PIN check.
		EASSync.flgOnPause = true;
		// The getTime/setTime pair leaves the instant unchanged, so pauseTimeMillis is simply the
		// current epoch time.
		Calendar cal = Calendar.getInstance();
		Date curDate = cal.getTime();
    	cal.setTime(curDate);
		pauseTimeMillis =  cal.getTimeInMillis();
	}
	
    protected void onResume() 
    {
        super.onResume();        
        registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));		
		
		// Unregistering first keeps repeated resumes from stacking registrations, and the
		// exception when nothing was registered is ignored. The same receiver is then registered
		// once for screen-on and once for screen-off.
		try { unregisterReceiver(screenReceiver); } catch (Exception e) { }
		IntentFilter screenIntent = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, screenIntent);		
		screenIntent = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, screenIntent);
		
		// Only a resume that follows a pause, and was not cleared by onCreate or onActivityResult,
		// reads the account row and decides whether to ask for the PIN.
		if (EASSync.flgOnPause) 
		{
			EASSync.flgOnPause = false;
			AccountDatabase db = new AccountDatabase(this);
			try
			{
				// The account table name carries the HashUtil.keyHash() suffix, and only its first
				// row is read.
				Cursor ssCursor = db.queryTable("DB_EAS_ACCOUNT"+ HashUtil.keyHash());
		    	ssCursor.moveToFirst();	    	
				String lastLogin = ssCursor.getString(ssCursor.getColumnIndexOrThrow("LAST_LOGIN"));
				int rememberPin = ssCursor.getInt(ssCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTime = ssCursor.getInt(ssCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = ssCursor.getString(ssCursor.getColumnIndexOrThrow("SERVER_TYPE"));
				// limit is in ms. A positive INACTIVE_TIME wins, counted in minutes when
				// SERVER_TYPE is "2.5" and in seconds otherwise (5 gives 300000 or 5000).
				// Otherwise REMEMBER_PIN 1, 3 or 5 counts as minutes (3 gives 180000), and any
				// other case leaves 0.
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
				
				// With resumeCheck set, the PIN is asked when a positive INACTIVE_TIME has
				// elapsed, or when INACTIVE_TIME is -1 and the REMEMBER_PIN minutes have elapsed;
				// REMEMBER_PIN 0 and 24 play no part here.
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
		    			Intent wizintent = new Intent(OutOfOfficeDatePicker.this, PausePinEntry.class);
						startActivityForResult(wizintent, 25);
		    		}
		    		
				}	
				else
				{
					// REMEMBER_PIN 0 asks on every such resume. 24 asks when LAST_LOGIN differs
					// from today's day of month as text, such as "14". 1, 3 or 5 asks once
					// timeDiff reaches limit, which still comes from INACTIVE_TIME when that is
					// positive.
					if (rememberPin == 0)
			   		{// always check pin
						// Every prompt path sets the same shared EASSync state: PIN entry is
						// pending, deviceWipe moves from -1 to 3 but is otherwise kept, and
						// passwordExpiration becomes 1. It then starts PausePinEntry for request
						// 25.
						EASSync.flgPinEntry = true;
			   			if (EASSync.deviceWipe == -1) 
			   			{
				    		EASSync.deviceWipe = 3; // wipe remaining
			   			}
			   			EASSync.passwordExpiration = 1;
			   			Intent wizintent = new Intent(OutOfOfficeDatePicker.this, PausePinEntry.class);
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
			   			Intent wizintent = new Intent(OutOfOfficeDatePicker.this, PausePinEntry.class);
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
			   			Intent wizintent = new Intent(OutOfOfficeDatePicker.this, PausePinEntry.class);
						startActivityForResult(wizintent, 25);
			   		}
				}
			}
			catch(Exception e)
			{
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
			// This pairs with the registration in onResume, and the exception when the receiver is
			// not registered is ignored.
			unregisterReceiver(wipeReceiver);
        } catch (Exception e) 
        {
        }   	
    }

}
