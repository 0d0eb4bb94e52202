/*
 * Lets the user edit two sync schedules, a direct-push window and a periodic window with a
 * frequency, and saves them to the account database. onCreate reads the DB_EAS_PERIODIC_SYNC rows
 * into syncBeans and the on/off flags from DB_EAS_SETTINGS, fills the hour, frequency and day-mode
 * widgets, and wires listener objects that each receive this activity. The day-mode and custom-day
 * dialogs are created once per id and refreshed in onPrepareDialog from the mode and mask fields.
 * Menu item 10 builds PolicyValues from the widgets, rejects two enabled schedules that share
 * hours on a shared day, writes rows and flags, then opens ScheduledList and restarts syncing.
 * onPause and onResume time the absence and may demand a PIN through PausePinEntry.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.PolicyValues;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class Customschedule extends Activity  {
	/**
	 * Hour indexes 0 to 23 into hourLabels for the direct-push window; the values that get saved
	 * are parsed from the TextView tags, not read from these fields.
	 */
	int dpStartHour;
	int dpEndHour;
	int periodicStartHour;
	int periodicEndHour;
	/**
	 * Position n is the label shown for hour n, so an hour index outside 0 to 23 throws when it is
	 * used to set the text.
	 */
	final String[] hourLabels = { "12 AM", "1 AM", "2 AM", "3 AM", "4 AM", "5 AM", "6 AM", "7 AM", "8 AM", "9 AM", "10 AM",
									"11 AM", "12 PM", "1 PM", "2 PM", "3 PM", "4 PM", "5 PM", "6 PM", "7 PM", "8 PM", "9 PM", "10 PM", "11 PM" };
	/**
	 * Positions 0 to 4 line up with the minute values 15, 30, 60, 120 and 240 matched in onCreate
	 * and buildPeriodicSchedule.
	 */
	final String[] frequencyLabels = new String[] { "15 Min", "30 Min", "1 Hr", "2 Hrs", "4 Hrs" };
	/**
	 * Day mode 0, 1 or 2 stands for Every, Week and Custom; it is also the checked position in the
	 * single-choice dialogs 1 and 2.
	 */
	int periodicDayMode=0;;
	int dpDayMode=0;;
	CheckBox directPushCheck;
	CheckBox periodicCheck;
	boolean enabled = true;
	/**
	 * Loaded in onCreate and rebuilt from the widgets when the user saves.
	 */
	PolicyValues dpSchedule = null;
	PolicyValues periodicSchedule = null;
	int beanCount = 0;
	/**
	 * 1 when the feature is switched on in DB_EAS_SETTINGS; saveSettings rewrites both from the
	 * checkboxes.
	 */
	public int directPushEnabled=0;
	public int periodicEnabled=0;
	Context appContext;
	String dpDayLabel = "";
	Vector dpSelectedDays = null; 
	Vector periodicSelectedDays = null;
	String periodicDayLabel = "";
	int periodicFrequencyMinutes = 0;
	int frequencyIndex = 0;
	public int dpStoredCount = 0;
	/**
	 * dpDayCount is the day mask read from the stored row; dpOkDayCount, when nonzero, takes
	 * precedence over it both in dialog 3 and in buildDirectPushSchedule. The periodic pair works
	 * the same way.
	 */
	public int dpDayCount = 0;
	public int dpOkDayCount = 0;
	public int periodicDayCount = 0;
	public int periodicOkDayCount = 0;
	public String dpDayType ="";
	public String periodicDayType  ="";
	ScheduleManager dayUtils = new ScheduleManager();
	/**
	 * Every DB_EAS_PERIODIC_SYNC row, loaded in onCreate; static, so it is shared across instances
	 * of this activity.
	 */
	public static PolicyValues[] syncBeans = null;
	public int dpUnusedCount = 0;
	public int periodicDays = 0;
	String dpStartText = null;
	String dpEndText = null;
	String periodicFrequencyText = null;
	public static int[] dayCheckedFlags = new int[7];
	public static int[] dayLimitFlags = new int[7];
	int dpCounter = 0;
	int periodicCounter = 0;
	/**
	 * Set in onPause and subtracted in onResume to find how long the activity was away.
	 */
	long lastPauseMillis= 0;
	/**
	 * When true, onResume applies its alternate PIN rule once and clears the flag.
	 */
	boolean pinCheckPending = false;
	/**
	 * Copy of isFinishing() taken in onPause and read by onDestroy.
	 */
	private boolean finishing;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Cleared so the PIN check in onResume does not run on the resume that follows creation;
		// onPause sets it again.
		EASSync.flgOnPause=false;
		appContext = this;
		// requestFeature has to run before setContentView, otherwise the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.customschedule);
				
		// Has to run before findDirectPushBean and findScheduleSyncBean, which search syncBeans.
		syncBeans = loadSchedules();
		Log.d("E", ".....eBean....."+syncBeans);
		AccountDatabase db = new AccountDatabase(appContext);
		Cursor cr = null;
		try{
			// Table names carry a suffix from HashUtil.keyHash(). Only the first row is read; if
			// the table is empty, moveToFirst fails and the getInt call throws into the catch,
			// leaving both flags at 0.
			cr = db.queryTable("DB_EAS_SETTINGS"+HashUtil.keyHash());
			cr.moveToFirst();
			directPushEnabled = cr.getInt(cr.getColumnIndexOrThrow("DIRECT_PUSH"));
			periodicEnabled = cr.getInt(cr.getColumnIndexOrThrow("PERIODIC_SYNC"));
			cr.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cr != null) cr.close();
			db.close();
		}
		
		dpSchedule = new PolicyValues();
		// If no row is labelled DirectPush, a fresh PolicyValues comes back instead of null, so
		// the getter calls below still have an object.
		dpSchedule = findDirectPushBean();
		Log.d("E", "beandp..."+dpSchedule.getLabel());
		// policyType and policyValue carry the start and end hours, matching the START_TIME and
		// END_TIME columns read in loadSchedules.
		dpStartHour = dpSchedule.getPolicyType();
		dpEndHour = dpSchedule.getPolicyValue();
		Log.d("E", "dpstime..."+dpStartHour);
		Log.d("E", "dpetime..."+dpEndHour);
		Log.d("E", "days..."+dpSchedule.getWipeThreshold());
	
		// A full-day range falls back to the default 7 AM - 7 PM window
		if( dpStartHour == 0 && dpEndHour == 23){
			dpStartHour =7;
			dpEndHour=19;
		}
		// signature holds the DAY_SELECTION text; any value other than Every or Week is treated as
		// Custom, and only then is the stored mask kept in dpDayCount.
		if(dpSchedule.signature.equals("Every")){
			dpDayLabel = "Every Day";
			dpDayMode = 0;
		}
		else if(dpSchedule.signature.equals("Week")){
			dpDayLabel = "Week Days";
			dpDayMode = 1;
		}
		else{
			dpDayLabel = "Custom";
			dpDayMode = 2;
			dpDayCount = dpSchedule.getWipeThreshold();
			Log.d("E", "dpdaycount..."+dpDayCount);
		}
		Log.d("E", "idpSelected..."+dpDayMode);
		final Button directPushDaysButton = (Button) findViewById(R.id.dpsyncdaysbutton);
		directPushDaysButton.setText(dpDayLabel);
		
		
		final TextView dpStartTime = (TextView) findViewById(R.id.tvAutosyncStarttime);
		// The tag keeps the numeric hour as a string; buildDirectPushSchedule parses the tag, so
		// the label text is for display only.
		dpStartTime.setTag(String.valueOf(dpStartHour)); 
        dpStartTime.setText(hourLabels[dpStartHour]);	
        
        final TextView dpEndTime = (TextView) findViewById(R.id.tvAutosyncEndtime);
        dpEndTime.setTag(String.valueOf(dpEndHour));
        dpEndTime.setText(hourLabels[dpEndHour]);	
      
        // These views go to DirectPushCheckListener; dpStartTimeField and dpEndTimeField are the
        // same views as dpStartTime and dpEndTime, found again by id.
        final Button dpStartTimeUp = (Button) findViewById(R.id.btnIncAutosyncStarttime);	
        final Button dpStartTimeDown = (Button) findViewById(R.id.btnDecAutosyncStarttime);
        final Button dpEndTimeUp = (Button) findViewById(R.id.btnIncdpEndtime);
        final Button dpEndTimeDown = (Button) findViewById(R.id.btnDecdpEndtime);
        final TextView dpTimeHeading = (TextView) findViewById(R.id.TextView01);
        final TextView dpStartTimeHeading = (TextView) findViewById(R.id.dpstimeHeading);
        final TextView dpEndTimeHeading = (TextView) findViewById(R.id.dpEndtimeheading);
        final TextView dpStartTimeField = (TextView) findViewById(R.id.tvAutosyncStarttime);
        final TextView dpEndTimeField = (TextView) findViewById(R.id.tvAutosyncEndtime);
      
        
        directPushCheck = (CheckBox) findViewById(R.id.Directpushcheck);
        // The checkbox starts unchecked, so only the enabled case needs setting.
        if(directPushEnabled==1)
        	directPushCheck.setChecked(true);
        directPushCheck.setOnClickListener(new DirectPushCheckListener(this,directPushDaysButton, dpStartTimeUp,
        		dpStartTimeDown, dpEndTimeUp,dpEndTimeDown, dpTimeHeading, dpStartTimeHeading, dpEndTimeHeading, dpStartTimeField,
        		dpEndTimeField)); 
       
		periodicSchedule = new PolicyValues();
		periodicSchedule = findScheduleSyncBean();
		Log.d("E", "beansh..."+periodicSchedule.getLabel());
		periodicStartHour = periodicSchedule.getPolicyType();
		periodicEndHour = periodicSchedule.getPolicyValue();
		// An ISACTIVE value of 0 marks this as a fresh periodic schedule: it is made active in
		// memory and given the default 7 PM to 7 AM window, which wraps past midnight.
		if(periodicSchedule.frequencyType==0){
			periodicSchedule.frequencyType = 1;
			periodicStartHour = 19;
			periodicEndHour= 7;
		}
		periodicFrequencyMinutes = periodicSchedule.getMinPassLength();
		
		// Unlisted values leave frequencyIndex at 0; for example a stored 45 shows as 15 Min and
		// is saved as 15 if the user leaves it.
		if (periodicFrequencyMinutes == 15)
			frequencyIndex = 0;
		else if (periodicFrequencyMinutes == 30)
			frequencyIndex = 1;
		else if (periodicFrequencyMinutes == 60)
			frequencyIndex = 2;
		else if (periodicFrequencyMinutes == 120)
			frequencyIndex = 3;	
		else if (periodicFrequencyMinutes == 240)
			frequencyIndex = 4;
		periodicDays = periodicSchedule.getWipeThreshold();
		// Kept so case 4 of onPrepareDialog can tell whether the stored selection is Custom.
		periodicDayType = periodicSchedule.signature;
		if(periodicSchedule.signature.equals("Every")){
			periodicDayLabel = "Every Day";
			periodicDayMode = 0;
		}
		else if(periodicSchedule.signature.equals("Week")){
			periodicDayLabel = "Week Days";
			periodicDayMode = 1;
		}
		else{
			periodicDayLabel = "Custom";
			periodicDayMode = 2;
			periodicDayCount = periodicSchedule.getWipeThreshold();
		}
		final Button periodicDaysButton = (Button) findViewById(R.id.periodicsyncdays);
		periodicDaysButton.setText(periodicDayLabel);
		
		final TextView periodicStartTime = (TextView) findViewById(R.id.tvperiodicStarttime);
		periodicStartTime.setTag(String.valueOf(periodicStartHour)); 
		periodicStartTime.setText(hourLabels[periodicStartHour]);
		
		final TextView periodicEndTime = (TextView) findViewById(R.id.tvperiodicEndtime);
		periodicEndTime.setTag(String.valueOf(periodicEndHour)); 
		periodicEndTime.setText(hourLabels[periodicEndHour]);
		
		final TextView frequency = (TextView) findViewById(R.id.tvfrequency);
		// As with the hours, the tag holds the index into frequencyLabels while the text shows its
		// label.
		frequency.setTag(String.valueOf(frequencyIndex)); 
		frequency.setText(frequencyLabels[frequencyIndex]);
		
		final Button periodicStartTimeUp = (Button) findViewById(R.id.btnIncPeriodicStarttime);	
        final Button periodicStartTimeDown = (Button) findViewById(R.id.btnDecPeriodicStarttime);
        final Button periodicEndTimeUp = (Button) findViewById(R.id.btnIncshEndtime);
        final Button periodicEndTimeDown = (Button) findViewById(R.id.btnDecPeriodicEndtime);
        final Button frequencyUp = (Button) findViewById(R.id.btnIncfrequency);
        final Button frequencyDown = (Button) findViewById(R.id.btnDecfrequency);
        final TextView periodicStartTimeHeading = (TextView) findViewById(R.id.shstimeheading);
        final TextView periodicEndTimeHeading = (TextView) findViewById(R.id.shendtimeheading);
        final TextView frequeycyHeading = (TextView) findViewById(R.id.frequencyheading);
        final TextView periodicStartTimeField = (TextView) findViewById(R.id.tvperiodicStarttime);
        final TextView periodicEndTimeField = (TextView) findViewById(R.id.tvperiodicEndtime);
        final TextView frequencyField = (TextView) findViewById(R.id.tvfrequency);

		periodicCheck = (CheckBox) findViewById(R.id.Periodiccheck);
		if(periodicEnabled==1)
        	periodicCheck.setChecked(true);
        periodicCheck.setOnClickListener(new PeriodicCheckListener(this,periodicDaysButton, periodicStartTimeUp,
        		periodicStartTimeDown, periodicEndTimeUp,periodicEndTimeDown, frequencyUp, frequencyDown, periodicStartTimeHeading, periodicEndTimeHeading,
        		frequeycyHeading, periodicStartTimeField, periodicEndTimeField, frequencyField)); 	
        // Each listener is handed this activity so it can reach the mode, mask and hour fields
        // declared above.
        directPushDaysButton.setOnClickListener(new ShowDialogOneListener(this));	
        periodicDaysButton.setOnClickListener(new ShowDialogTwoListener(this));
        dpStartTimeUp.setOnClickListener(new HourUpListener(this,dpStartTime));
        dpStartTimeDown.setOnClickListener(new HourDownListener(this,dpStartTime));
        dpEndTimeUp.setOnClickListener(new MinuteUpListener(this,dpEndTime));
        dpEndTimeDown.setOnClickListener(new MinuteDownListener(this,dpEndTime));
        
        periodicStartTimeUp.setOnClickListener(new PeriodicHourUpListener(this,periodicStartTime));
        periodicStartTimeDown.setOnClickListener(new CustomHourDownListener(this,periodicStartTime));
        periodicEndTimeUp.setOnClickListener(new CustomHourUpListener(this,periodicEndTime));
        periodicEndTimeDown.setOnClickListener(new CustomHourDownAltListener(this,periodicEndTime));
        frequencyUp.setOnClickListener(new CustomStepUpListener(this,frequency));
        frequencyDown.setOnClickListener(new CustomStepDownListener(this,frequency));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) { 
		case 1:
			Log.d("E", "onCreateDialog DIRECTPUSHPSYNCDAYS..........."+dpDayMode);
			dialog = new AlertDialog.Builder(Customschedule.this)
					.setTitle(R.string.syncdays)
					.setSingleChoiceItems(R.array.syncdays, dpDayMode, new ListSelectionListener(this))
				    .setPositiveButton(R.string.ok_button, new DaysDialogOkListener(this))
					.setNegativeButton(R.string.cancel_button, new DaysDialogPositiveListener(this)).create();
			break;	
		case 2:
			dialog = new AlertDialog.Builder(Customschedule.this)
					.setTitle(R.string.syncdays)
					.setSingleChoiceItems(R.array.syncdays, periodicDayMode, new SyncIntervalChoiceListener(this))
				    .setPositiveButton(R.string.ok_button, new PeriodicDaysDialogOkListener(this))
					.setNegativeButton(R.string.cancel_button, new PeriodicDaysDialogPositiveListener(this)).create();
			break;
		case 3:
			
			dialog = new AlertDialog.Builder(Customschedule.this)
				    .setTitle(R.string.choose_days)
				    .setMultiChoiceItems(R.array.Days, null, new DaysMultiChoiceListener(this))
				    .setPositiveButton(R.string.ok_button, new CustomDaysConfirmListener(this))
					.setNegativeButton(R.string.cancel_button, new ResetDaysListener(this))
					.create();	
			break;
		case 4:
			
			dialog = new AlertDialog.Builder(Customschedule.this)
				    .setTitle(R.string.choose_days)
				    .setMultiChoiceItems(R.array.Days, null, new PeriodicDaysMultiChoiceListener(this))
				    .setPositiveButton(R.string.ok_button, new PeriodicCustomDaysConfirmListener(this))
					.setNegativeButton(R.string.cancel_button, new PeriodicResetDaysListener(this))
					.create();	
			break;
		
		} 
		return dialog;
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {

		case 1:
			Log.d("E", "preparedailog..........::"+dpDayMode);
			final AlertDialog directpushdayalert = (AlertDialog) dialog;
			final ListView directpushdaylist = directpushdayalert.getListView();
			Log.d("E", "count..........::"+directpushdaylist.getCount());
			// Exactly the row matching dpDayMode ends up checked; a mode outside 0 to 2 skips
			// these branches and only the call after them applies.
			if(dpDayMode == 0){
				directpushdaylist.setItemChecked(0, true);
				directpushdaylist.setItemChecked(1, false);
				directpushdaylist.setItemChecked(2, false);
			}
			else if(dpDayMode == 1){
				directpushdaylist.setItemChecked(0, false);
				directpushdaylist.setItemChecked(1, true);
				directpushdaylist.setItemChecked(2, false);
			}
			else if(dpDayMode == 2){
				directpushdaylist.setItemChecked(0, false);
				directpushdaylist.setItemChecked(1, false);
				directpushdaylist.setItemChecked(2, true);
			}
			directpushdaylist.setItemChecked(dpDayMode, true);
			break;
		case 2:
			Log.d("E", "preparedailog..........::"+periodicDayMode);
			final AlertDialog pinexpdayalert = (AlertDialog) dialog;
			final ListView pinexpdaylist = pinexpdayalert.getListView();
			if(periodicDayMode == 0){
				pinexpdaylist.setItemChecked(0, true);
				pinexpdaylist.setItemChecked(1, false);
				pinexpdaylist.setItemChecked(2, false);
			}
			else if(periodicDayMode == 1){
				pinexpdaylist.setItemChecked(0, false);
				pinexpdaylist.setItemChecked(1, true);
				pinexpdaylist.setItemChecked(2, false);
			}
			else if(periodicDayMode == 2){
				pinexpdaylist.setItemChecked(0, false);
				pinexpdaylist.setItemChecked(1, false);
				pinexpdaylist.setItemChecked(2, true);
			}
			pinexpdaylist.setItemChecked(periodicDayMode, true);
			break;
		case 3:
			AlertDialog directPushDaysDialog = (AlertDialog) dialog;			
			ListView dpDaysList = directPushDaysDialog.getListView();
			Log.d("E", "dpdaycount@@@@@@@@::"+dpDayCount );
			Log.d("E", "dpokdaycount@@@@@@@@::"+dpOkDayCount );
			// The day list is rebuilt from a mask only for a Custom selection; otherwise
			// dpSelectedDays keeps whatever it last held. A confirmed mask in dpOkDayCount wins
			// when it is nonzero and differs from the stored one, so a confirmed 0 falls back to
			// the stored days.
			if(dpDayType.equals("Custom")){
				if(dpOkDayCount!=0 && dpOkDayCount != dpDayCount){
					dpSelectedDays= dayUtils.daysFromMask(dpOkDayCount);
				}else{
					dpSelectedDays= dayUtils.daysFromMask(dpDayCount);
					
				}
			}
			Log.d("E", "dpSelectedDay::"+dpSelectedDays );
			// Each day name maps to its row, Sun at row 0 through Sat at row 6; a name matching
			// none of them is ignored.
			if(dpSelectedDays!=null)
			for(int index=0;index<dpSelectedDays.size();index++){
					if(dpSelectedDays.elementAt(index).toString().equals("Sun")){
						dpDaysList.setItemChecked(0, true);
					}
					else if(dpSelectedDays.elementAt(index).toString().equals("Mon")){
						dpDaysList.setItemChecked(1, true);
					}
					else if(dpSelectedDays.elementAt(index).toString().equals("Tue")){
						dpDaysList.setItemChecked(2, true);
					}
					else if(dpSelectedDays.elementAt(index).toString().equals("Wed")){
						dpDaysList.setItemChecked(3, true);
					}
					else if(dpSelectedDays.elementAt(index).toString().equals("Thu")){
						dpDaysList.setItemChecked(4, true);
					}
					else if(dpSelectedDays.elementAt(index).toString().equals("Fri")){
						dpDaysList.setItemChecked(5, true);
					}
					else if(dpSelectedDays.elementAt(index).toString().equals("Sat")){
						dpDaysList.setItemChecked(6, true);
					}		
			}
			break;
		case 4:
			AlertDialog periodicsyncDaysDialog = (AlertDialog) dialog;			
			ListView periodicsyncDaysList = periodicsyncDaysDialog.getListView();
			Log.d("E", "shdaycount@@@@@@@@::"+periodicDayCount );
			Log.d("E", "shokdaycount@@@@@@@@::"+periodicOkDayCount );
			Log.d("E", "shday@@@@@@@@::"+periodicDayType);
			if(periodicDayType.equals("Custom")){
				// Same rule as case 3, using the periodic stored and confirmed masks.
				if(periodicOkDayCount!=0 && periodicOkDayCount!= periodicDayCount){
					periodicSelectedDays= dayUtils.daysFromMask(periodicOkDayCount);
				}else{
					periodicSelectedDays= dayUtils.daysFromMask(periodicDayCount);
					
				}
			}
			Log.d("E", "shSelectedDay::"+periodicSelectedDays );
			if(periodicSelectedDays!=null)
			for(int index=0;index<periodicSelectedDays.size();index++){
					if(periodicSelectedDays.elementAt(index).toString().equals("Sun")){
						periodicsyncDaysList.setItemChecked(0, true);
					}
					else if(periodicSelectedDays.elementAt(index).toString().equals("Mon")){
						periodicsyncDaysList.setItemChecked(1, true);
					}
					else if(periodicSelectedDays.elementAt(index).toString().equals("Tue")){
						periodicsyncDaysList.setItemChecked(2, true);
					}
					else if(periodicSelectedDays.elementAt(index).toString().equals("Wed")){
						periodicsyncDaysList.setItemChecked(3, true);
					}
					else if(periodicSelectedDays.elementAt(index).toString().equals("Thu")){
						periodicsyncDaysList.setItemChecked(4, true);
					}
					else if(periodicSelectedDays.elementAt(index).toString().equals("Fri")){
						periodicsyncDaysList.setItemChecked(5, true);
					}
					else if(periodicSelectedDays.elementAt(index).toString().equals("Sat")){
						periodicsyncDaysList.setItemChecked(6, true);
					}		
			}
				
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		try{
		EASSync.flgOnPause=false;
		// A pending policy update ends this screen whatever the request code; the try absorbs the
		// exception thrown when screenReceiver is not registered.
		if(PolicyHandler.policyUpdateRequired){
				try{
					unregisterReceiver(screenReceiver);
				}catch(Exception e){
					
				}
				finish();
			}
		else{
		// Request 25 is the PausePinEntry screen launched from onResume.
		switch (requestCode){
			
			case 25:
				if(PolicyHandler.policyUpdateRequired){
					try{
						unregisterReceiver(screenReceiver);
					}catch(Exception e){
						
					}
					finish();
				}
				break;
			}
		}
		}catch(Exception e){
			
		}
		
	}

	private PolicyValues[] loadSchedules() {
		PolicyValues[] returnObj = null;
		AccountDatabase db = new AccountDatabase(appContext);
		try{
			// Each row becomes one PolicyValues; the array is sized to the row count so that each
			// slot gets one row.
			Cursor cr = db.queryTable("DB_EAS_PERIODIC_SYNC"+HashUtil.keyHash());
        	returnObj = new PolicyValues[cr.getCount()];
        	if(cr.moveToFirst()) { 
	        	int idx = 0;
				do {
					returnObj[idx] = new PolicyValues();
					// START_TIME and END_TIME go to policyType and policyValue, SYNC_DAYS to
					// wipeThreshold, FREQUENCY to minPassLength, ISACTIVE to frequencyType and
					// DAY_SELECTION to signature; SYNC_TYPE becomes the label the find methods
					// search for.
					returnObj[idx].frequencyValue = cr.getInt(cr.getColumnIndexOrThrow("KEY"));
					returnObj[idx].setLabel(cr.getString(cr.getColumnIndexOrThrow("SYNC_TYPE")));
					returnObj[idx].setPolicyType(cr.getInt(cr.getColumnIndexOrThrow("START_TIME")));
					returnObj[idx].setPolicyValue(cr.getInt(cr.getColumnIndexOrThrow("END_TIME")));
					returnObj[idx].setWipeThreshold(cr.getInt(cr.getColumnIndexOrThrow("SYNC_DAYS")));
					returnObj[idx].setMinPassLength(cr.getInt(cr.getColumnIndexOrThrow("FREQUENCY")));
					returnObj[idx].frequencyType = cr.getInt(cr.getColumnIndexOrThrow("ISACTIVE"));
					returnObj[idx].signature = cr.getString(cr.getColumnIndexOrThrow("DAY_SELECTION"));
					idx++;
				} while(cr.moveToNext());
				
			}	
			cr.close();
        }catch(Exception exception){
        	exception.printStackTrace();
        	
        }finally{
        	db.close();
        }
		return returnObj;
	}
	
	/**
	 * Linear search for the first entry labelled DirectPush; it also records the array length in
	 * beanCount.
	 */
	private PolicyValues findDirectPushBean(){
		PolicyValues returnObj = new PolicyValues();
		if(syncBeans != null) {
			beanCount=syncBeans.length;
			Log.d("E", "len....." + beanCount);
			for(int idx=0; idx < beanCount; idx++) {
				if(syncBeans[idx].getLabel().equals("DirectPush")) {
					returnObj =  new PolicyValues();
					returnObj =syncBeans[idx];
					break;
				}
			}
		}
		return returnObj;
	}
	
	/**
	 * Same search as findDirectPushBean, for the first entry labelled ScheduleSync.
	 */
	private PolicyValues findScheduleSyncBean(){
		PolicyValues returnObj = new PolicyValues();
		if(syncBeans != null) {
			beanCount=syncBeans.length;
			Log.d("E", "len....." + beanCount);
			for(int idx=0; idx < beanCount; idx++) {
				
				if(syncBeans[idx].getLabel().equals("ScheduleSync")) {
					returnObj = syncBeans[idx];
					break;
				}
			}
		}
		return returnObj;
		
	}
	
	/**
	 * Builds the direct-push row to save from dpDayMode and the on-screen tags. The preset modes
	 * get fixed masks, 127 for Every and 62 for Week; Custom uses dpOkDayCount when the user
	 * confirmed one, else the stored dpDayCount.
	 */
	private PolicyValues buildDirectPushSchedule() {
		PolicyValues returnObj = null;
		returnObj = new PolicyValues();
		Log.d("E", "idpSelected..."+dpDayMode);
		if(dpDayMode == 0){
			returnObj.signature = "Every";					
			returnObj.setWipeThreshold(127);
		}
		else if(dpDayMode == 1){
			returnObj.signature = "Week";
			returnObj.setWipeThreshold(62);
		}
		else if(dpDayMode == 2){
			returnObj.signature = "Custom";
			Log.d("E", "dpdaycount..."+dpDayCount);
			if(dpOkDayCount == 0)
				returnObj.setWipeThreshold(dpDayCount);
			else
				returnObj.setWipeThreshold(dpOkDayCount);
		}
		final TextView dpStartTime = (TextView) findViewById(R.id.tvAutosyncStarttime);
		final TextView dpEndTime = (TextView) findViewById(R.id.tvAutosyncEndtime);
		dpStartText = dpStartTime.getText().toString();
		dpEndText = dpEndTime.getText().toString();
		// The tags, not the labels, give the hours; a tag of 19 saves END_TIME 19 while the label
		// reads 7 PM.
		int startindex = Integer.parseInt(dpStartTime.getTag().toString());
		int endindex = Integer.parseInt(dpEndTime.getTag().toString());
		returnObj.setPolicyType(startindex);
		returnObj.setPolicyValue(endindex);
		returnObj.setLabel("DirectPush");
		return returnObj;
	}
	
	/**
	 * Same construction as buildDirectPushSchedule for the ScheduleSync row, plus the frequency
	 * taken from the frequency label.
	 */
	private PolicyValues buildPeriodicSchedule() {
		PolicyValues returnObj = null;
		returnObj = new PolicyValues();
		if(periodicDayMode == 0){
			returnObj.signature = "Every";					
			returnObj.setWipeThreshold(127);
		}
		else if(periodicDayMode == 1){
			returnObj.signature = "Week";
			returnObj.setWipeThreshold(62);
		}
		else if(periodicDayMode == 2){
			returnObj.signature = "Custom";
			if(periodicOkDayCount == 0)
			returnObj.setWipeThreshold(periodicDayCount);
			else
			returnObj.setWipeThreshold(periodicOkDayCount);
		}
		
		final TextView periodicStartTime = (TextView) findViewById(R.id.tvperiodicStarttime);
		final TextView periodicEndTime = (TextView) findViewById(R.id.tvperiodicEndtime);
		final TextView frequency = (TextView) findViewById(R.id.tvfrequency);
		dpStartText = periodicStartTime.getText().toString();
		dpEndText = periodicEndTime.getText().toString();
		periodicFrequencyText = frequency.getText().toString();
		int startindex = Integer.parseInt(periodicStartTime.getTag().toString());
		int endindex = Integer.parseInt(periodicEndTime.getTag().toString());
		returnObj.setPolicyType(startindex);
		returnObj.setPolicyValue(endindex);
		returnObj.setLabel("ScheduleSync");
		
		// Turns the label back into minutes, e.g. 2 Hrs becomes 120; a label matching none of them
		// saves 0.
		int frequencyminutes = 0;
		if (periodicFrequencyText.equals("15 Min")) 
			frequencyminutes = 15;
		else if (periodicFrequencyText.equals("30 Min")) 
			frequencyminutes = 30;
		else if (periodicFrequencyText.equals("1 Hr")) 
			frequencyminutes = 1*60;
		else if (periodicFrequencyText.equals("2 Hrs")) 
			frequencyminutes = 2*60;
		else if (periodicFrequencyText.equals("4 Hrs")) 
			frequencyminutes = 4*60;
		returnObj.setMinPassLength(frequencyminutes);
		
		return returnObj;
	}
	

	/**
	 * The checkboxes are looked up again by id, then both on/off flags are written to the settings
	 * table as 1 or 0 in one update call.
	 */
	private void saveSettings() {
		AccountDatabase db = new AccountDatabase(appContext);
		try{		
			directPushCheck = (CheckBox) findViewById(R.id.Directpushcheck);
			periodicCheck = (CheckBox) findViewById(R.id.Periodiccheck);
			if(directPushCheck.isChecked() ) 
				directPushEnabled = 1;
			else
				directPushEnabled = 0;
			if(periodicCheck.isChecked() ) 
				periodicEnabled = 1;
			else
				periodicEnabled = 0;
			String[] updateFields = new String[2];
			String[] updateValues = new String[2];
			updateFields[0] = "DIRECT_PUSH";
			updateValues[0] = String.valueOf(directPushEnabled);
			updateFields[1] = "PERIODIC_SYNC";
			updateValues[1] = String.valueOf(periodicEnabled);
			db.updateRecord("DB_EAS_SETTINGS"+HashUtil.keyHash(), updateFields, updateValues);
		}catch(Exception exception){
			exception.printStackTrace();
		}finally{
			db.close();
		}	
	}
	
	/**
	 * Writes one PolicyValues into the row whose SYNC_TYPE equals its label and marks it active.
	 * setResult(RESULT_OK) is reached only when replaceRecords returns without throwing.
	 */
	private void saveSchedule(PolicyValues pSyncData) {
        AccountDatabase db = new AccountDatabase(appContext);
        try{
        	String[] updateFields = new String[6];
            String[] updateValues = new String[6];
            updateFields[0] = "START_TIME"; updateValues[0] = String.valueOf(pSyncData.getPolicyType());
            updateFields[1] = "END_TIME"; updateValues[1] = String.valueOf(pSyncData.getPolicyValue());
            updateFields[2] = "SYNC_DAYS"; updateValues[2] = String.valueOf(pSyncData.getWipeThreshold());
            updateFields[3] = "FREQUENCY"; updateValues[3] = String.valueOf(pSyncData.getMinPassLength());
            updateFields[4] = "ISACTIVE"; updateValues[4] = String.valueOf(1);
            updateFields[5]= "DAY_SELECTION"; updateValues[5] = pSyncData.signature;
            db.replaceRecords("DB_EAS_PERIODIC_SYNC"+HashUtil.keyHash(), "SYNC_TYPE", pSyncData.getLabel(), updateFields, updateValues);
            setResult(RESULT_OK);
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	db.close();
        }
    }
	
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt each time it is prepared, so item 10 appears once; its
		// id is the one handled in onOptionsItemSelected.
		menu.clear();
		
		MenuItem updateSync = menu.add(Menu.NONE, 10, 0, R.string.updatesync); 
		updateSync.setIcon(android.R.drawable.ic_menu_add);                                           
		return super.onPrepareOptionsMenu(menu); 
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		int frequencyminutes = 0;
		int flag=0;
		switch (item.getItemId()) {
		
		// The screen receiver is dropped before validation; the try absorbs the exception raised
		// when it is already unregistered.
		case 10: 
			try{
				unregisterReceiver(screenReceiver);
			}catch(Exception e){
				
			}
			// With both enabled, the two schedules must not share an hour on a shared day, and the
			// periodic span is then checked against the frequency before anything is saved.
			if( directPushCheck.isChecked() && periodicCheck.isChecked() ){
				dpSchedule = new PolicyValues();
				dpSchedule = buildDirectPushSchedule();
				periodicSchedule = new PolicyValues();
				periodicSchedule = buildPeriodicSchedule();
				PolicyValues beanDpSync = dpSchedule;
				PolicyValues beanSchedule = periodicSchedule;
				// Both masks are expanded to day names, and temp2 counts direct-push days that
				// also appear among the periodic days.
				Vector dpdays=dayUtils.daysFromMask(beanDpSync.getWipeThreshold());
				Vector periodicdays=dayUtils.daysFromMask(beanSchedule.getWipeThreshold());
				
				int temp2=0;
				
				for(int i=0;i<dpdays.size();i++){
					if(periodicdays.contains(dpdays.elementAt(i).toString()))
						temp2++;
				}
				// The schedules share a day: reject them if their hours overlap
				if(temp2>0){
					// Worked case: direct push 7 to 19 gives hours 7 to 18, periodic 19 to 7 gives
					// 19 to 23 and 0 to 6, so nothing is shared and saving continues; a periodic
					// start of 18 would share hour 18 and raise the alert.
					Vector selectedHours = buildHourRange(
							beanDpSync.getPolicyType(),
							beanDpSync.getPolicyValue());
					Vector shSelectedHours = buildHourRange(
							beanSchedule.getPolicyType(),
							beanSchedule.getPolicyValue());

					boolean hasCommon = false;
					for (int i = 0; i < selectedHours.size(); i++) {
						if (shSelectedHours.contains(selectedHours.elementAt(i))) {
							hasCommon = true;
							break;
						}

					}
					if (hasCommon) {
						showAlert(getResources().getString(
								R.string.alert_overlapping_schedules));
						// Leaves the switch without saving, so the user stays on this screen to
						// change the hours.
						break;
					}
				}
				final TextView periodicStartTime = (TextView) findViewById(R.id.tvperiodicStarttime);
				final TextView periodicEndTime = (TextView) findViewById(R.id.tvperiodicEndtime);
				final TextView frequency = (TextView) findViewById(R.id.tvfrequency);
				dpStartText = periodicStartTime.getText().toString();
				dpEndText = periodicEndTime.getText().toString();
				periodicFrequencyText = frequency.getText().toString();
				// Parsed from the tags again, separately from the values inside periodicSchedule.
				int startindex = Integer.parseInt(periodicStartTime.getTag().toString());
				int endindex = Integer.parseInt(periodicEndTime.getTag().toString());
				
				// Here the hour labels map to 1, 2 and 4, counts that can be compared with an hour
				// difference, while the minute labels stay 15 and 30.
				if (periodicFrequencyText.equals("15 Min")) 
					frequencyminutes = 15;
				else if (periodicFrequencyText.equals("30 Min")) 
					frequencyminutes = 30;
				else if (periodicFrequencyText.equals("1 Hr")) 
					frequencyminutes = 1;
				else if (periodicFrequencyText.equals("2 Hrs")) 
					frequencyminutes = 2;
				else if (periodicFrequencyText.equals("4 Hrs")) 
					frequencyminutes = 4;
				// The schedule is accepted unless its positive hour span equals the frequency value
				int diff = endindex - startindex;
				// Worked case: start 9, end 11 with 2 Hrs gives diff 2, equal to 2, so flag stays
				// 0 and the alert is shown; start 19, end 7 gives diff -12, so flag becomes 1 and
				// both schedules are saved.
				if ( diff < 0 ) 
					flag = 1;
				else if ( diff > 0 ) {
					if ( diff != frequencyminutes ) {
						flag = 1;
					}
				} else if ( diff == 0 ) {
					flag = 1;
				}
				if ( flag == 1 ) {
					// Order: both schedule rows, then the on/off flags, then the list screen,
					// which also restarts syncing.
					saveSchedule(dpSchedule);
					saveSchedule(periodicSchedule);
					saveSettings();
					openScheduledList(appContext);
				}else {
					showAlert(getResources().getString(R.string.alert_NotValid_Frequency));
				}
			}else if(directPushCheck.isChecked()){
				dpSchedule = new PolicyValues();
				dpSchedule = buildDirectPushSchedule();
				
				saveSchedule(dpSchedule);
				saveSettings();
				openScheduledList(appContext);
			}else if( periodicCheck.isChecked() ) {
				
				periodicSchedule = new PolicyValues();
				periodicSchedule = buildPeriodicSchedule();
				saveSchedule(periodicSchedule);
				saveSettings();
				openScheduledList(appContext);
			}else if( !directPushCheck.isChecked() && !periodicCheck.isChecked() ) {
				showAlert(getResources().getString(R.string.alert_select));
			}
			break;	
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Shows a one-button alert over this screen; EmptyDialogClickListener handles the OK button.
	 */
	private void showAlert(String message) {
		new AlertDialog.Builder(Customschedule.this)
    		.setTitle(R.string.customschedule)
    		.setIcon(android.R.drawable.ic_dialog_alert)
    		.setMessage(message)
    		.setPositiveButton(android.R.string.ok, new EmptyDialogClickListener(this))
    		.create().show();
    }
	
	/**
	 * finish() only marks this activity for closing, so the rest of the method still runs. The
	 * bundle from getScheduleBundle is tagged CUSTOMSAVE, the scheduler's alarm for HashUtil.key
	 * is cancelled and run again, and PingService gets a START_SYNC intent carrying the same key.
	 */
	private void openScheduledList(Context context) {
		finish();
		Intent i = new Intent(Customschedule.this, ScheduledList.class);
		Bundle b= dayUtils.getScheduleBundle(context);			
		b.putString("CUSTOMSAVE", "true");
		i.putExtras(b);
		startActivityForResult(i, 11);
		SyncScheduler.customClicked = true;
		SyncScheduler.getInstance(getApplication(),HashUtil.key).cancelAlarm(HashUtil.key);	
		SyncScheduler.getInstance(getApplication(),HashUtil.key).runScheduledSync(HashUtil.key);
    	Intent intent = new Intent(context, PingService.class);
		intent.putExtra("EMAIL", HashUtil.key);
		intent.setAction("START_SYNC");
		context.startService(intent);
	}
	
	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
           // Back unregisters the screen receiver, then the key is passed on to the default
           // handling.
           switch (keyCode) {
                 case KeyEvent.KEYCODE_BACK:
                	 try{
                 		unregisterReceiver(screenReceiver );
                	 }catch(Exception e){
                 		
                 	}
                	 
           }
           return super.onKeyDown(keyCode, event);
     }
	 
	 // Hours from start to end, wrapping past midnight; equal ends cover the whole day
	 private static Vector buildHourRange(int start, int end) {
			// Trace for start 22, end 2: 22 is added, then 23; idx reaches 24 and wraps to 0, then
			// 0 and 1 are added, and reaching 2 stops the loop, giving 22, 23, 0, 1. The end hour
			// itself is left out.
			Vector range = new Vector();
			int idx = start;
			range.addElement(start);
			while(++idx != end) {
				if(idx == 24) {
					idx = 0;
				}
				if(idx == end) {
					break;
				}
				range.addElement(idx);
			} 
			// When start equals end the loop runs through the whole day and stops back at start,
			// so this adds start a second time; e.g. 5 to 5 gives 5, 6 to 23, 0 to 4, then 5.
			if(start == end) range.addElement(idx);
			return range;
		}
	 @Override
	 protected void onDestroy() {
		 // monthSet is reset only when the activity was not finishing at the time of the last
		 // onPause.
		 if(!finishing) {
			 ScheduleManager.monthSet = false;
		 }
			try{
					unregisterReceiver(screenReceiver);
			}catch(Exception e){
						
			}
			super.onDestroy();	
		}
	 @Override
	 protected void onPause(){
		 // Sets the flag that makes the next onResume check for a PIN, and notes the pause time.
		 super.onPause();
		 finishing = isFinishing();
		 EASSync.flgOnPause=true;
		 // These steps amount to the current time in milliseconds.
		 Calendar cal=Calendar.getInstance();
		 Date currentDate=cal.getTime();
		 cal.setTime(currentDate);
		 lastPauseMillis = cal.getTimeInMillis();
	 }
		
	 @Override
	 protected void onStop(){
		 super.onStop();
			try{
					// wipeReceiver is registered on each onResume, so it is removed here; the try
					// absorbs the exception when it is not registered.
					unregisterReceiver(wipeReceiver);
			} catch(Exception e){
						
			}
	}
		
	 @Override
	 protected void onResume(){
		 super.onResume();
		 registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		 // Removing first keeps one registration when onResume runs again; screenReceiver is then
		 // registered with a screen-on filter and with a screen-off filter.
		 try{
				 unregisterReceiver(screenReceiver);
		 } catch(Exception e){
		 }
		 IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		 registerReceiver(screenReceiver, screenFilter);
		 IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		 registerReceiver(screenReceiver, screenOffFilter);
		// True only after an onPause with no onCreate or onActivityResult since, so coming back
		// from PausePinEntry itself does not start another check.
		if(EASSync.flgOnPause) {
			EASSync.flgOnPause=false;
			AccountDatabase db = new AccountDatabase(appContext);
				try{
					Cursor cr = db.queryTable("DB_EAS_ACCOUNT"+HashUtil.keyHash());
					cr.moveToFirst();
					String lastLogin = cr.getString(cr.getColumnIndexOrThrow("LAST_LOGIN"));
					int optionSelected = cr.getInt(cr.getColumnIndexOrThrow("REMEMBER_PIN"));
					int autolocktime = cr.getInt(cr.getColumnIndexOrThrow("INACTIVE_TIME"));
					String devicetype = cr.getString(cr.getColumnIndexOrThrow("SERVER_TYPE"));
					long time=0;
					// Timeout in milliseconds: INACTIVE_TIME counts minutes when SERVER_TYPE is
					// 2.5 and seconds otherwise, so 5 gives 300000 or 5000. With no positive
					// INACTIVE_TIME, REMEMBER_PIN values 1, 3 and 5 count minutes, e.g. 3 gives
					// 180000; other values leave time at 0.
					if( autolocktime > 0 ) {
						if( "2.5".equals(devicetype) )
							time = autolocktime * 60 * 1000;
						else
							time = autolocktime * 1000;
					}else{
						if(optionSelected == 1 || optionSelected == 3 || optionSelected == 5)
							time = optionSelected * 60 * 1000;
					}
					cr.close();
					Calendar cal=Calendar.getInstance();
	      			 Date currentDate=cal.getTime();
	      			 cal.setTime(currentDate);
	      			 long currentMillis = cal.getTimeInMillis();
					// currentMillis now holds the time since the last pause.
					currentMillis = currentMillis - lastPauseMillis;
					if(pinCheckPending) {
						pinCheckPending=false;
						// This branch prompts only once the timeout has passed, either for a
						// positive INACTIVE_TIME or for INACTIVE_TIME -1 with REMEMBER_PIN 1, 3 or
						// 5.
						if( (autolocktime > 0 && currentMillis >= time ) ||
								( autolocktime==-1 && currentMillis >= time && (optionSelected == 1 || optionSelected == 3 || optionSelected == 5))) {
							EASSync.flgPinEntry = true;
							// deviceWipe is set to 3 only while it is still -1, so an existing
							// value is kept; request 25 is handled in onActivityResult.
							if(EASSync.deviceWipe == -1)
								EASSync.deviceWipe = 3;
	    						EASSync.passwordExpiration = 1;
	    						Intent intent = new Intent(this, PausePinEntry.class);
	        						startActivityForResult(intent, 25);
	        					}
					} else {
						// REMEMBER_PIN 0 always prompts; 24 prompts when LAST_LOGIN differs from
						// today's day of the month; 1, 3 or 5 prompt once the elapsed time reaches
						// the timeout.
						if(optionSelected == 0 || (optionSelected == 24 && !lastLogin.equals(String.valueOf(cal.get(Calendar.DATE)))) || (currentMillis >= time  
								&& (optionSelected == 1 || optionSelected == 3 || optionSelected == 5))){
		    					EASSync.flgPinEntry = true;
		    					if(EASSync.deviceWipe == -1)
									EASSync.deviceWipe = 3;
		    					EASSync.passwordExpiration =1;
		    					Intent intent=new Intent(this, PausePinEntry.class);
		    					startActivityForResult(intent, 25);
		    				}
					}
				}catch(Exception exception){
					exception.printStackTrace();
				}finally{
					db.close();
				}	
			}
	}
	
	/**
	 * Both receivers are built with this activity; screenReceiver is registered in onResume and
	 * dropped on back, save, destroy or a policy update, while wipeReceiver lives from onResume to
	 * onStop.
	 */
	BroadcastReceiver screenReceiver = new ScreenStateReceiver3(this);
	BroadcastReceiver wipeReceiver = new SyncFinishReceiver(this);
	 
	
}
