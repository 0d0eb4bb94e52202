/*
 * Lets the user edit a calendar event's repeat pattern (daily, weekly, monthly or yearly) and
 * hands it back to the calling screen as a ten-slot string array under the "REC_DETAILS" extra.
 * onCreate parses the event start and end timestamps from the launching Intent, shows only the
 * controls for the requested type and pre-fills them from any array passed in. Picker and list
 * dialogs, opened through listener objects built with this activity, edit the text fields.
 * saveRecurrence, reached from the back key, validates and encodes the fields, moves recurCalendar
 * to the first matching occurrence and shifts the event end onto that day. Lifecycle methods
 * register the screen and remote-wipe receivers and can require PIN re-entry after inactivity.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class CalendarRecurrenceTypes extends Activity {
    
	/**
	 * Set to this activity in onCreate; passed to TimeZoneHelper.getInstance by the weekday-mask
	 * lookups.
	 */
	Context context;
	
	/**
	 * Compared against "Daily", "Weekly", "Monthly" and "Yearly"; any other value shows no type
	 * controls and passes validation without setting a type code.
	 */
	String recurrenceType;
	/**
	 * Parsed by position in onCreate: characters 0-3 year, 4-5 month, 6-7 day, 9-10 hour and 11-12
	 * minute, with character 8 skipped as a separator.
	 */
	String startDateString;
	String endDateString;
	/**
	 * Built in saveRecurrence from startCalendar's date plus the time part of eventStartString,
	 * and stored in recurDetails[6] when "end by" is chosen.
	 */
	String recurEndDateString;
	
	String eventStartString;
	String eventEndString;
	
	/**
	 * Starts as the event start, but onCreate then moves it three months ahead or to the saved end
	 * date, so afterwards it holds the "end by" date that dialog 2, the end-date field and the
	 * range check in saveRecurrence read.
	 */
	Calendar startCalendar;
	/**
	 * Copy of the event start that saveRecurrence moves forward to the first day matching the
	 * pattern; dialogs 0 and 1 show and edit its date and time.
	 */
	Calendar recurCalendar;
	/**
	 * Event end; saveRecurrence moves it onto recurCalendar's date while keeping its own time of
	 * day.
	 */
	Calendar endCalendar;
	
	SimpleDateFormat dateFormat;
	
	/**
	 * Slots: 0 type code ("0" daily, "1" weekly, "2" monthly by date, "3" monthly by instance, "5"
	 * yearly by date, "6" yearly by instance), 1 interval, 2 weekday mask, 3 day of month, 4
	 * instance 1-5, 5 month 1-12, 6 until date-time, 7 occurrence count, 8 and 9 event start and
	 * end.
	 */
	String[] recurDetails = new String[10];
	
	/**
	 * Checked state of the weekday dialog; index i matches weekdayNames[i], and showWeekdaysDialog
	 * rebuilds it from weekDaysField each time before showing.
	 */
	final boolean[] weekdayChecked = {true,false,false,false,false,false,false};
	final String[] weekdayNames = {"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
	final String[] ordinalNames = {"first","second","third","fourth","last"};
	/**
	 * The first three options are saved as masks 127, 62 and 65; the seven day names go through
	 * dayBitmask.
	 */
	final String[] weekdayOptionNames = {"day", "weekday","weekend day","Sunday","Monday","Tuesday", "Wednesday", "Thursday","Friday","Saturday"};
	final String[] monthAbbreviations = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	
	/**
	 * Shared scratch text: dayNameFromBits returns it, saveRecurrence holds each field under test
	 * in it and applyCheckedWeekdays builds the day list in it.
	 */
	String inputText = "";
	String scratchText;
	String scratchDayName;
	/**
	 * Loop counter of every lookup helper and also the running sum in weekdayBitmask; each helper
	 * call overwrites it, so a caller cannot keep a value here across those calls.
	 */
	int scratchIndex;
	/**
	 * Result slot of dayBitmask, also reused by the yearly validation to hold the selected month's
	 * length.
	 */
	int scratchBits;
	
	AlertDialog alertDialog;
	AlertDialog.Builder alertDialogBuilder;
	
	/**
	 * Captured in onPause from isFinishing(); onDestroy clears ScheduleManager.monthSet only when
	 * this was false.
	 */
	private boolean isFinishing;
	
	// Set when validation failed because of a zero or missing value
	boolean zeroValueError = false;
	
	BroadcastReceiver screenStateReceiver = new ScreenReceiver(this);
	BroadcastReceiver remoteWipeReceiver = new RecurrenceTypesFinishReceiver(this);
	
	// Daily Recurrence controls
	TextView everyDayLabel;
	TextView daysLabel;
	TextView weekdayLabel;
	EditText dailyIntervalField;
	RadioButton radioEveryDay;
	RadioButton radioEveryWeekday;
	
	// Weekly Recurrence controls
	TextView weekIntervalStartLabel;
	TextView weekIntervalEndLabel;
	EditText weekIntervalField;
	EditText weekDaysField;
	
	// Monthly Recurrence controls
	TextView dayOfMonthLabel;
	TextView dayOfMonthEveryLabel;
	TextView dayOfMonthMonthsLabel;
	RadioButton radioDayOfMonth;
	EditText dayOfMonthField;
	EditText dayOfMonthIntervalField;
	TextView monthInstanceLabel;
	TextView monthlyInstanceEveryLabel;
	TextView monthlyInstanceMonthsLabel;
	RadioButton radioMonthInstance;
	EditText monthlyInstanceField;
	EditText monthlyWeekDayField;
	EditText monthlyInstanceIntervalField;
	
	// Yearly Recurrence controls
	TextView monthOfYearLabel;
	RadioButton radioYearlyDate;
	EditText monthsOfYearField;
	EditText yearlyDayOfMonthField;
	TextView yearlyInstanceLabel;
	TextView yearlyOfLabel;
	RadioButton radioYearlyInstance;
	EditText yearlyInstanceField;
	EditText yearlyWeekDayField;
	EditText yearlyInstanceMonthsField;
	
	// Start and End Date/Time controls
	EditText startTimeField;
	EditText startHourField;
	EditText endHourField;
	EditText occurrenceCountField;
	EditText endDateField;
	
	// Start/End Date/Time listeners
	private DatePickerDialog.OnDateSetListener startDateListener = new RecurrenceTypesStartDateSetListener(this);
	private TimePickerDialog.OnTimeSetListener startTimeListener = new RecurrenceTypesStartTimeSetListener(this);
	private DatePickerDialog.OnDateSetListener endDateListener = new RecurrenceTypesEndDateSetListener(this);
	private TimePickerDialog.OnTimeSetListener endTimeListener = new RecurrenceTypesEndTimeSetListener(this);  
	
	// Control elements        
	RadioButton radioNoEnd;
	RadioButton radioEndAfter;
	RadioButton radioEndBy;
	TextView titleLabel;
	Button doneButton;
	
	/**
	 * Returns the position of the monthly instance text in ordinalNames, or 5 (the array length)
	 * when nothing matches; showMonthlyInstanceDialog uses it as the preselected row.
	 */
	final int monthlyInstanceIndex () {
		scratchText = monthlyInstanceField.getText().toString().trim();
		for (scratchIndex = 0; scratchIndex < ordinalNames.length; scratchIndex ++) {
			if (ordinalNames[scratchIndex].equals(scratchText))
				break;
		}

		scratchText = null;
		return scratchIndex;
	}
	
	/**
	 * An unmatched name leaves the loop at 7 and returns 8. The 1-7 numbering matches
	 * Calendar.DAY_OF_WEEK, which advanceToNextWeekday compares against.
	 */
	private int weekdayIndex(String dayString) {
		// Given the String of a weekday name, return a
		// number from 1 (Sunday) to 7 (Saturday) that
		// represents the day of the week
		for (scratchIndex=0; scratchIndex<weekdayNames.length; scratchIndex++) {
			if (weekdayNames[scratchIndex].equals(dayString))
				break;
		}
		
		return scratchIndex += 1;
	}
	
	final int weekdayOptionIndex () {
		scratchText = monthlyWeekDayField.getText().toString().trim();
		for (scratchIndex = 0; scratchIndex < weekdayOptionNames.length; scratchIndex ++) {
			if (weekdayOptionNames[scratchIndex].equals(scratchText))
				break;
		}

		scratchText = null;
		return scratchIndex;
	}
	
	/**
	 * Sunday is bit 1 and each later day doubles it up to Saturday at 64, so all seven sum to 127,
	 * Monday to Friday to 2+4+8+16+32 = 62 and Sunday plus Saturday to 65; an unknown name gives
	 * 0.
	 */
	private int dayBitmask(String day) {
		// Given the day name, return the bit
		// that represents that day of the week
		scratchBits = 0;
		if (day.equals("Sunday"))
			scratchBits = 1;
		else if (day.equals("Monday"))
			scratchBits = 2;
		else if (day.equals("Tuesday"))
			scratchBits = 4;
		else if (day.equals("Wednesday"))
			scratchBits = 8;
		else if (day.equals("Thursday"))
			scratchBits = 16;
		else if (day.equals("Friday"))
			scratchBits = 32;
		else if (day.equals("Saturday"))
			scratchBits = 64;
		return scratchBits;
	}
	
	/**
	 * Position of monthsOfYearField's text in monthAbbreviations, 0-11, or 12 when nothing
	 * matches; used as the preselected row of the month list.
	 */
	final int monthIndexFromField() {
		scratchText = monthsOfYearField.getText().toString().trim();
		for (scratchIndex = 0; scratchIndex < monthAbbreviations.length; scratchIndex++) {
			if (monthAbbreviations[scratchIndex].equals(scratchText))
				break;
		}
		
		scratchText = null;
		return scratchIndex;
	}
	
	/**
	 * Turns an ordinal word into the 1-based value stored in recurDetails[4]: "first" gives 1 and
	 * "last" gives 5, and an unmatched word gives 6. onCreate subtracts 1 to index ordinalNames
	 * again.
	 */
	private int instanceNumber(String instance) {
      for(scratchIndex=0; scratchIndex<ordinalNames.length; scratchIndex++) {
              if (ordinalNames[scratchIndex].equals(instance))
                      break;
              }
      scratchIndex++;
      return scratchIndex;
	}
	
	final int yearlyInstanceIndex () {
		scratchText = yearlyInstanceField.getText().toString().trim();
		for (scratchIndex = 0; scratchIndex < ordinalNames.length; scratchIndex ++) {
			if (ordinalNames[scratchIndex].equals(scratchText))
				break;
		}

		scratchText = null;
		return scratchIndex;
	}
	
	/**
	 * Inverse of the encoding in saveRecurrence: a single-day bit gives that day's name, and the
	 * combined masks 127, 65 and 62 give the three group options. Any other number gives an empty
	 * string, and Integer.parseInt throws NumberFormatException on non-numeric text.
	 */
	private String dayNameFromBits(String bits) {
		inputText = "";
		switch(Integer.parseInt(bits)) {
			case 1:
				inputText = "Sunday";
				break;
			case 2:
				inputText = "Monday";
				break;
			case 4:
				inputText = "Tuesday";
				break;
			case 8:
				inputText = "Wednesday";
				break;
			case 16:
				inputText = "Thursday";
				break;
			case 32:
				inputText = "Friday";
				break;
			case 64:
				inputText = "Saturday";
				break;
			case 127:
				inputText = "day";
				break;
			case 65:
				inputText = "weekend day";
				break;
			case 62:
				inputText = "weekday";
				break;
			default:
				break;
		}
		
		return inputText;
	}
	
	/**
	 * Same lookup as weekdayOptionIndex but over yearlyWeekDayField; 10 means no match.
	 */
	final int yearlyWeekdayIndex () {
		scratchText = yearlyWeekDayField.getText().toString().trim();
		for (scratchIndex = 0; scratchIndex < weekdayOptionNames.length; scratchIndex ++) {
			if (weekdayOptionNames[scratchIndex].equals(scratchText))
				break;
		}

		scratchText = null;
		return scratchIndex;
	}
	
	/**
	 * 1-based month number for recurDetails[5], e.g. "Mar" gives 3; an unmatched text gives 13.
	 */
	private int monthNumber(String month) {
	      for(scratchIndex=0; scratchIndex<monthAbbreviations.length; scratchIndex++) {
         if (monthAbbreviations[scratchIndex].equals(month))
            break;
         }
      scratchIndex++;
      return scratchIndex;
	}
	
	final int yearlyMonthIndex () {
		// Index of the yearly instance month text in monthAbbreviations, 12 when unmatched, used
		// as the month dialog's preselected row.
		scratchText = String.valueOf(yearlyInstanceMonthsField.getText().toString().trim());
		for (scratchIndex = 0; scratchIndex < monthAbbreviations.length; scratchIndex ++) {
			if (monthAbbreviations[scratchIndex].equals(scratchText))
				break;
		}

		scratchText = null;
		return scratchIndex;
	}
	
	/**
	 * Replaces alertDialog with a one-button warning; the OK button's handler is a separate
	 * listener object built with this activity.
	 */
	private void showWarning(String message) {
		alertDialog = new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.create();
		alertDialog.setTitle("Warning");
		alertDialog.setMessage(message);
		alertDialog.setButton("OK", new RecurrenceTypesCancelDialog(this));
		alertDialog.show();	
	}
	
	/**
	 * For an existing weekly pattern (type "1") the mask in recurDetails[2] is expanded through
	 * TimeZoneHelper and each three-letter entry is widened to the full name used by weekdayNames.
	 * The names are joined with commas and the trailing comma is dropped. Otherwise the field gets
	 * the start date's weekday.
	 */
	private void loadWeeklyDays() {
		// Load the weekdays specified on an
		// existing weekly recurrence pattern
		String wDays = "";
		
        if (recurDetails[0] != null && recurDetails[0].equals("1")) {
                Vector weekday = TimeZoneHelper.getInstance(context).weekdayNamesFromMask(Integer.parseInt(recurDetails[2]));
                for(int j=0; j< weekday.size();j++) {
	       		 String wd = weekday.get(j).toString();
	    		 if(wd.equals("Sun"))
	    			 scratchDayName = "Sunday";
	    		 else if(wd.equals("Mon"))
	    			 scratchDayName = "Monday";
	    		 else if(wd.equals("Tue"))
	    			 scratchDayName = "Tuesday";
	    		 else if(wd.equals("Wed"))
	    			 scratchDayName = "Wednesday";
	    		 else if(wd.equals("Thu"))
	    			 scratchDayName = "Thursday";
	    		 else if(wd.equals("Fri"))
	    			 scratchDayName = "Friday";
	    		 else if(wd.equals("Sat"))
	    			 scratchDayName = "Saturday";
	    		 wDays += scratchDayName + ",";
	    	 }
	    	 
	    	 if (wDays.charAt(wDays.length()-1) == ',') {
	    		 wDays = wDays.substring(0, wDays.length()-1);
	    	 }

	    	 String tet = wDays;
	    	 weekDaysField.setText(tet);
             weekIntervalField.setText(recurDetails[1]);
        }
        else {
                // Set the text for the days weekdays field to the current weekday
                int startWeekday = startCalendar.get(Calendar.DAY_OF_WEEK) - 1;
                weekDaysField.setText(weekdayNames[startWeekday]);
        }
	}
	
	/**
	 * Rebuilds weekdayChecked from the comma list in weekDaysField, matching exact names only, so
	 * text with spaces around a name leaves that day unchecked. The same array is then passed to
	 * the multi-choice dialog as its checked state.
	 */
	static void showWeekdaysDialog(CalendarRecurrenceTypes types) {
		// Check the days that are listed in the weekdays field
		for (int i = 0; i < types.weekdayChecked.length; i++) {
			types.weekdayChecked[i] = false;
		}
		String[] selectedDays = types.weekDaysField.getText().toString().split(",");
		for (int i = 0; i < selectedDays.length; i++) {
			for (int k = 0; k < types.weekdayNames.length; k++) {
				if (selectedDays[i].equals(types.weekdayNames[k])) {
					types.weekdayChecked[k] = true;
					break;
				}
			}
		}
		types.alertDialogBuilder = new AlertDialog.Builder(types);
		types.alertDialogBuilder.setMultiChoiceItems(types.weekdayNames, types.weekdayChecked, new RecurrenceTypesMultiChoiceListener(types))
			.setPositiveButton("Set", new RecurrenceTypesSelectDayDialog(types))
			.setNegativeButton(types.getString(R.string.cancel_button), new RecurrenceTypesCancelDialog2(types));
		types.alertDialog = types.alertDialogBuilder.create();
		types.alertDialog.show();
	}
	
	/**
	 * Single-choice list of ordinals preselected from the current field text; the chosen row is
	 * applied by the attached listener object. The five methods after this one repeat the pattern
	 * for the other list fields.
	 */
	static void showMonthlyInstanceDialog(CalendarRecurrenceTypes types) {
		types.alertDialogBuilder = new AlertDialog.Builder(types);
		types.alertDialogBuilder.setSingleChoiceItems(types.ordinalNames, types.monthlyInstanceIndex(), new RecurrenceTypesSetMonthlyInstance(types));
		types.alertDialog = types.alertDialogBuilder.create();
		types.alertDialog.show();
	}
	
	static void showMonthlyWeekdayDialog(CalendarRecurrenceTypes types) {
		types.alertDialogBuilder = new AlertDialog.Builder(types);
		types.alertDialogBuilder.setSingleChoiceItems(types.weekdayOptionNames, types.weekdayOptionIndex(), new RecurrenceTypesSetMonthlyWeekDay(types));
		types.alertDialog = types.alertDialogBuilder.create();
		types.alertDialog.show();
	}
	
	static void showMonthOfYearDialog(CalendarRecurrenceTypes types) {
		types.alertDialogBuilder = new AlertDialog.Builder(types);
		types.alertDialogBuilder.setSingleChoiceItems(types.monthAbbreviations, types.monthIndexFromField(), new RecurrenceTypesSetMonthOfYear(types));
		types.alertDialog = types.alertDialogBuilder.create();
		types.alertDialog.show();
	}
	
	static void showYearlyInstanceDialog(CalendarRecurrenceTypes types) {
		types.alertDialogBuilder = new AlertDialog.Builder(types);
		types.alertDialogBuilder.setSingleChoiceItems(types.ordinalNames, types.yearlyInstanceIndex(), new RecurrenceTypesSetYearlyInstance(types));
		types.alertDialog = types.alertDialogBuilder.create();
		types.alertDialog.show();
	}
	
	static void showYearlyWeekdayDialog(CalendarRecurrenceTypes types) {
		types.alertDialogBuilder = new AlertDialog.Builder(types);
		types.alertDialogBuilder.setSingleChoiceItems(types.weekdayOptionNames, types.yearlyWeekdayIndex(), new RecurrenceTypesSetYearlyWeekDay(types));
		types.alertDialog = types.alertDialogBuilder.create();
		types.alertDialog.show();
	}
	
	static void showYearlyMonthDialog(CalendarRecurrenceTypes types) {
		types.alertDialogBuilder = new AlertDialog.Builder(types);
		types.alertDialogBuilder.setSingleChoiceItems(types.monthAbbreviations, types.yearlyMonthIndex(), new RecurrenceTypesSetYearlyInstanceMonth(types));
		types.alertDialog = types.alertDialogBuilder.create();
		types.alertDialog.show();
	}
	
	/**
	 * Reports whether any weekday is checked; applyCheckedWeekdays needs at least one, since with
	 * none its text is empty and charAt(-1) throws.
	 */
	static boolean hasCheckedWeekday(CalendarRecurrenceTypes types) {
		boolean anyChecked = false;
		for (int i = 0; i < types.weekdayChecked.length; i++) {
			if (types.weekdayChecked[i]) {
				anyChecked = true;
				break;
			}
		}
		return anyChecked;
	}
	
	/**
	 * Days are written in Sunday-first array order, e.g. Monday and Friday checked gives
	 * "Monday,Friday", the order advanceToNextWeekday relies on.
	 */
	static void applyCheckedWeekdays(CalendarRecurrenceTypes types) {
		// Write the checked days, comma separated, to the weekdays field
		types.inputText = "";
		for (int i = 0; i < types.weekdayChecked.length; i++) {
			if (types.weekdayChecked[i]) {
				types.inputText = types.inputText + types.weekdayNames[i] + ",";
			}
		}
		if (types.inputText.charAt(types.inputText.length() - 1) == ',') {
			types.inputText = types.inputText.substring(0, types.inputText.length() - 1);
		}
		types.weekDaysField.setText(types.inputText);
	}
	
	/**
	 * Splits on commas without trimming, so names must be exact; for example "Monday,Wednesday"
	 * sums to 2 + 8 = 10.
	 */
	private int weekdayBitmask() {
		// Add up the bits of each day listed
		// in the weekdays field
		scratchIndex = 0;
		String[] daysOfWeek = weekDaysField.getText().toString().split(",");
		for (int k=0; k < daysOfWeek.length; k++) {
			scratchIndex += dayBitmask(daysOfWeek[k]);
		}
		
		return scratchIndex;
	}
	
	/**
	 * Assumes the field lists days Sunday-first. If recurCalendar is a Tuesday (3) and the field
	 * is "Monday,Wednesday" (last 4), 3 <= 4, Monday is skipped and Wednesday adds 1 day. If it is
	 * a Thursday (5), 5 > 4, so it jumps to the first listed day: 2 + (7 - 5) = 4 days later, a
	 * Monday.
	 */
	private void advanceToNextWeekday() {
		// Move forward to the next weekday that matches
		// one or more of the checked days of the week
		String[] rDays = weekDaysField.getText().toString().split(",");
		int lastWeekday = weekdayIndex(rDays[rDays.length - 1]);
		int startWeekday = recurCalendar.get(Calendar.DAY_OF_WEEK);
		int adjWeekday;
		int daysToAdd;
		
		// If the weekday field is for today or a future day,
		// move forward the number of days needed to get the
		// current weekday past starting day.  Otherwise,
		// set the weekday field to the first weekday checked
		if (startWeekday <= lastWeekday) {
			for (int i=0; i < rDays.length; i++) {
				adjWeekday = weekdayIndex(rDays[i]);
				if (startWeekday <= adjWeekday) {
					daysToAdd = adjWeekday - startWeekday;
					recurCalendar.add(Calendar.DAY_OF_MONTH, daysToAdd);
					break;
				}					
			}
		}
		else {
			int firstWeekday = weekdayIndex(rDays[0]);
			daysToAdd = firstWeekday + (7 - startWeekday);
			recurCalendar.add(Calendar.DAY_OF_MONTH, daysToAdd);
		}
	}
	
	/**
	 * Reads the mask from recurDetails[2], the 1-5 instance from recurDetails[4] and the month and
	 * year from recurCalendar. It also sets recurCalendar's day to 1, so callers must read the
	 * current day before calling. Returns -1 when no cell matches.
	 */
	private int computeNthWeekdayOfMonth() {
		// Given a bitmask for the day of the week, which occurrence, 
		// and the month name and year, return the numerical
		// day of the month that correspond to those values        
        Vector weekday = TimeZoneHelper.getInstance(context).weekdayNamesFromMask(Integer.parseInt(recurDetails[2]));
        int instance = Integer.parseInt(recurDetails[4])-1;
        
        recurCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // 0 means the month starts on a Sunday; this is the number of blank leading cells in the
        // grid.
        int dayofweek = recurCalendar.get(Calendar.DAY_OF_WEEK)-1;
        
        TimeZoneHelper.getInstance(context);
        int days_in_month = TimeZoneHelper.daysInMonth(recurCalendar.get(Calendar.MONTH));
        int yr = recurCalendar.get(Calendar.YEAR);
        // Adds a day for February in years divisible by 4 but not by 100, or divisible by 400:
        // 2000 qualifies, 1900 does not.
        if(recurCalendar.get(Calendar.MONTH) == Calendar.FEBRUARY && (((yr%4 == 0) && (yr%100 != 0)) || (yr%400 == 0)))
		days_in_month = days_in_month + 1;
        
        // Lay out the month as six weeks of seven days, Sunday first
        int cal[][] = new int[6][7];        
        int monthIndex = 1;
        int w =0;
        
        // w counts all 42 cells, and a cell gets a day number once w reaches dayofweek. For a
        // 30-day month starting on Wednesday (3), row 0 holds 1-4 in columns 3-6, rows 1-3 hold
        // 5-25, row 4 holds 26-30 in columns 0-4 and row 5 stays zero. Six rows fit the worst
        // case: 6 blank cells plus 31 days is 37.
        for(int i=0;i<6;i++) {
        	for(int inc=0;inc <7;inc++) {
        		if((w >=dayofweek) && (monthIndex <=days_in_month)) {
        			cal[i][inc] = monthIndex;
        			monthIndex++;
        		}
        		else
        			cal[i][inc] = 0;
        		
        		w++;
        	}
        }
        
        int recurday = -1;
        int count = 0;
        
		// A single day of the week is selected
		if(weekday.size() == 1) {
			
			// Get the index on WEEKDAYS of currently selected day of week
			TimeZoneHelper calManagerInstance = TimeZoneHelper.getInstance(context);
			String currWeekDay = weekday.elementAt(0).toString();
			int currWeekDayIndex =  calManagerInstance.weekdayIndex(currWeekDay) - 1;
	
			// Given the nth occurrence, get index to currently selected day of week in calendar
			if(instance == 0) {							
				instance = cal[instance][currWeekDayIndex]==0 ? instance + 1 : instance;				
				recurday = cal[instance][currWeekDayIndex];
			}
			else if(instance == 4) {
				if(cal[instance+1][currWeekDayIndex]!=0) {
					recurday = cal[instance+1][currWeekDayIndex];
				}
				else {
					if(instance < 4)
						if(cal[0][currWeekDayIndex]==0)
							instance += 1;							
					if(cal[instance][currWeekDayIndex]==0)
						instance -= 1;
					recurday = cal[instance][currWeekDayIndex];
				}
			}
			else {
				// Second to fourth: the row shifts down when row 0 lacks the weekday. In the
				// example month the second Monday goes from row 1 to row 2, giving cal[2][1] = 13.
				if(instance < 4)
					if(cal[0][currWeekDayIndex]==0)
						instance += 1;							
				if(cal[instance][currWeekDayIndex]==0)
					instance -= 1;
				recurday = cal[instance][currWeekDayIndex];
			}

		}
	    // Monday to Friday is selected, look only at those columns
        else if(weekday.size() == 5) {
        	// If the instance selected is first to fourth, count the days
        	if(instance < 4) {
        		for(int loop=0;loop<4;loop++) {
        			
        			for(int inc=1;inc < 6;inc++) {
        				if(cal[loop][inc] !=0 ) {
	    					if(count == instance) {
	    						recurday = cal[loop][inc];
	    						break;
	    					}
	    					count++;
	    				}
	    			}
        				
        			if(recurday >0)
        				break;
        		}
        	}
        	else {
        		int forward=0;
        		int backward=0;
        	
        		if(cal[instance+1][1] !=0)
        			forward =1;
				
				if(forward ==1)
					instance = instance + 1;
				else {
					backward =1;
					if(cal[instance][1] ==0) {
						if(backward ==1)
							instance = instance - 1;
					}
				}
		
				// Take the last weekday of that week
				for(int j=5; j>0; j--) {
					if(cal[instance][j]!=0) {
						recurday = cal[instance][j];
						break;
					}
				}
        		
        	}
        }
        // If All the days of the week is selected, check if the current day is available for the instance selected
        else if(weekday.size() == 7) {
        	
        	// If the instance selected is first to fourth, count the days
        	if(instance < 4) {
        		for(int loop=0;loop<4;loop++) {
        			for(int inc=0;inc < 7;inc++) {
        				if(cal[loop][inc] !=0 ) {
	    					if(count == instance) {
	    						recurday = cal[loop][inc];
	    						break;
	    					}
	    					count++;
	    				}
	    			}
        				
        			if(recurday >0)
        				break;
        		}
        	}
        	else {
        		int forward=0;
        		int backward=0;
        	
        		if(cal[instance+1][0] !=0)
        			forward =1;
				
				if(forward ==1)
					instance = instance + 1;
				else {
					backward =1;
					if(cal[instance][0] ==0) {
						if(backward ==1)
							instance = instance - 1;
					}
				}
		
				// Take the last day of that week
				for(int j=6; j>=0; j--) {
					if(cal[instance][j]!=0) {
						recurday = cal[instance][j];
						break;
					}
				}
        		
        	}
        } 
        else {
			// Weekend days are selected, look only at Sunday and Saturday
        	// If the instance selected is first to fourth, count the days
        	if(instance < 4) {
        		for(int loop=0;loop<4;loop++) {
        			for(int inc=0;inc < 7;inc = inc+6) {
	    				if(cal[loop][inc] !=0 ) {
	    					if(count == instance) {
	    						recurday = cal[loop][inc];
	    						break;
	    					}
	    					count++;
	    				}
					}
        				
        			if(recurday >0)
        				break;
        		}
        	}
        	else {
        		int forward=0;
        		int backward=0;
        		
        		if(cal[instance+1][0] !=0)
        			forward =1;
				
				if(forward ==1)
					instance = instance + 1;
				else {
					backward =1;
					if(cal[instance][0] ==0) {
						if(backward ==1)
							instance = instance - 1;
					}
				}
		
				// Take the last weekend day of that week
				for(int j=6; j>=0; j=j-6) {
					if(cal[instance][j]!=0) {
						recurday = cal[instance][j];
						break;
					}
				}
        		
        	}        	        	    					
		}
       return recurday;
	}
	
	/**
	 * Runs in three phases: validation, then encoding into a fresh recurDetails with recurCalendar
	 * moved to the first occurrence, then a range check against the "end by" date. Success sets
	 * RESULT_OK and finishes; any failure only shows a warning and leaves the screen open.
	 */
	final void saveRecurrence() {
		// Validate the repeat pattern and return it
		// to the event screen
		boolean isValid;
		// Read once and reused by every branch; "0" or empty is rejected only when "end after" is
		// selected.
		String occurrenceCount = occurrenceCountField.getText().toString().trim();
		// Labelled so the monthly and yearly branches can leave with isValid already false without
		// testing the next field.
		validation: {
			if (recurrenceType.equals("Daily")) {
				// Accept empty text field in edit box as 1.
				inputText = dailyIntervalField.getText().toString().trim();
				// An empty interval becomes 1 and passes, unless "end after" has an empty or zero
				// count.
				if (inputText.equals("")) {
					// if got recur_end_after occurrences value ,check for it.
					if ((radioEndAfter.isChecked() && occurrenceCount.equals("0")) || (radioEndAfter.isChecked() && occurrenceCount.equals(""))) {
						zeroValueError = true;
						isValid = false;
					} else {
						// EditText empty so replace it with 1.
						dailyIntervalField.setText("1");
						isValid = true;
					}
				} else if (radioEveryDay.isChecked() && inputText.equals("0")) {
					zeroValueError = true;
					isValid = false;
				} else if (radioEndAfter.isChecked() && (occurrenceCount.equals("0") || occurrenceCount.equals(""))) {
					zeroValueError = true;
					isValid = false;
				} else {
					isValid = true;
				}
			} else if (recurrenceType.equals("Weekly")) {
				inputText = weekIntervalField.getText().toString().trim();
				if (inputText.equals("")) {
					// if got recur_end_after occurrences value ,check for it.
					if ((radioEndAfter.isChecked() && occurrenceCount.equals("0")) || (radioEndAfter.isChecked() && occurrenceCount.equals(""))) {
						zeroValueError = true;
						isValid = false;
					} else {
						// EditText empty so replace it with 1.
						weekIntervalField.setText("1");
						isValid = true;
					}
				} else if (inputText.equals("0")) {
					zeroValueError = true;
					isValid = false;
				} else if (radioEndAfter.isChecked() && (occurrenceCount.equals("0") || occurrenceCount.equals(""))) {
					zeroValueError = true;
					isValid = false;
				} else {
					isValid = true;
				}
			} else if (recurrenceType.equals("Monthly")) {
				if (radioDayOfMonth.isChecked()) {
					// An empty day of month is filled with recurCalendar's day and a value over 31
					// is cut to 31; either way control then falls through to the interval check,
					// which sets isValid.
					inputText = dayOfMonthField.getText().toString().trim();
					if (inputText.equals("")) {
						// if got recur_end_after occurrences value ,check for it.
						if ((radioEndAfter.isChecked() && occurrenceCount.equals("0")) || (radioEndAfter.isChecked() && occurrenceCount.equals(""))) {
							zeroValueError = true;
							isValid = false;
							break validation;
						}
						// EditText empty so replace it with Day of EventStart Date.
						dayOfMonthField.setText("" + recurCalendar.get(Calendar.DAY_OF_MONTH));
					} else if (inputText.equals("0")) {
						zeroValueError = true;
						isValid = false;
						break validation;
					} else if (Integer.parseInt(inputText) > 31) {
						dayOfMonthField.setText("31");
					}
					inputText = dayOfMonthIntervalField.getText().toString().trim();
					if (inputText.equals("")) {
						// if got recur_end_after occurrences value ,check for it.
						if ((radioEndAfter.isChecked() && occurrenceCount.equals("0")) || (radioEndAfter.isChecked() && occurrenceCount.equals(""))) {
							zeroValueError = true;
							isValid = false;
						} else {
							dayOfMonthIntervalField.setText("1");
							isValid = true;
						}
					} else if (inputText.equals("0")) {
						zeroValueError = true;
						isValid = false;
					} else if (radioEndAfter.isChecked() && (occurrenceCount.equals("0") || occurrenceCount.equals(""))) {
						zeroValueError = true;
						isValid = false;
					} else {
						isValid = true;
					}
				} else {
					inputText = monthlyInstanceIntervalField.getText().toString().trim();
					if (inputText.equals("")) {
						// if got recur_end_after occurrences value ,check for it.
						if ((radioEndAfter.isChecked() && occurrenceCount.equals("0")) || (radioEndAfter.isChecked() && occurrenceCount.equals(""))) {
							zeroValueError = true;
							isValid = false;
						} else {
							monthlyInstanceIntervalField.setText("1");
							isValid = true;
						}
					} else if (inputText.equals("0")) {
						zeroValueError = true;
						isValid = false;
					} else if (radioEndAfter.isChecked() && (occurrenceCount.equals("0") || occurrenceCount.equals(""))) {
						zeroValueError = true;
						isValid = false;
					} else {
						isValid = true;
					}
				}
			} else if (recurrenceType.equals("Yearly")) {
				if (radioYearlyDate.isChecked()) {
					// An empty yearly day becomes 1. Because this is an else-if chain, when "end
					// after" is selected with a valid count the over-31 clamp is skipped, and such
					// a day then fails the month-length check below.
					inputText = yearlyDayOfMonthField.getText().toString().trim();
					if (inputText.equals("")) {
						// if got recur_end_after occurrences value ,check for it.
						if ((radioEndAfter.isChecked() && occurrenceCount.equals("0")) || (radioEndAfter.isChecked() && occurrenceCount.equals(""))) {
							zeroValueError = true;
							isValid = false;
							break validation;
						}
						yearlyDayOfMonthField.setText("1");
					} else if (inputText.equals("0")) {
						zeroValueError = true;
						isValid = false;
						break validation;
					} else if (radioEndAfter.isChecked()) {
						if (occurrenceCount.equals("0") || occurrenceCount.equals("")) {
							zeroValueError = true;
							isValid = false;
							break validation;
						}
					} else if (Integer.parseInt(inputText) > 31) {
						yearlyDayOfMonthField.setText("31");
					}
					// Check if the day of the month exists in the month selected
					String monthString = monthsOfYearField.getText().toString();
					scratchIndex = Integer.parseInt(yearlyDayOfMonthField.getText().toString().trim());
					if (monthString.equals("Jan") || monthString.equals("Mar") || 
						monthString.equals("May") || monthString.equals("Jul") ||
						monthString.equals("Aug") || monthString.equals("Oct") ||
						monthString.equals("Dec"))
						scratchBits = 31;
					else if (monthString.equals("Apr") || monthString.equals("Jun") ||
						monthString.equals("Sep") || monthString.equals("Nov"))        				
						scratchBits = 30;
					else   
						scratchBits = 28;
					
					isValid = scratchIndex <= scratchBits ? true : false;
				} else {  
					if ((radioEndAfter.isChecked()) && (occurrenceCount.equals("0") || occurrenceCount.equals(""))) {
						zeroValueError = true;
						isValid = false;
					} else {
						isValid = true;
					}
				}
			} else {
				isValid = true;
			}
		}
		
		// Get recurrence values based on type
		if (isValid) {
		
		            // A new array drops slots a previous pattern type left behind; only the slots
		            // of the chosen type, plus 6 to 9 below, get values.
		            recurDetails = null;
		            recurDetails = new String[10];
		            if (recurrenceType.equals("Daily")) {
		                recurDetails[0] = "0";
		                if (radioEveryDay.isChecked()) {
		                    recurDetails[1] = dailyIntervalField.getText().toString().trim();
		                } else {
		                    recurDetails[1] = "1";
		                    // The every-weekday pattern moves the start off a weekend: Sunday (1)
		                    // advances 1 day and Saturday (7) advances 2, both landing on Monday.
		                    recurDetails[2] = "62";      // Equivalent to Mon, Tue, Wed, Thu, and Fri
		                    
		                    if (recurCalendar.get(Calendar.DAY_OF_WEEK) == 1)
		                    	recurCalendar.add(Calendar.DATE, 1);
		                    else if (recurCalendar.get(Calendar.DAY_OF_WEEK) == 7)
		                    	recurCalendar.add(Calendar.DATE, 2);
		                }
		            } else if (recurrenceType.equals("Weekly")) {
		                recurDetails[0] = "1";
		                recurDetails[1] = weekIntervalField.getText().toString().trim();
		                // Moves recurCalendar to the first listed day on or after it before the
		                // mask is taken from the same field.
		                advanceToNextWeekday();
		                recurDetails[2] = ""+weekdayBitmask();
		                new StringBuilder("day Of Week::").append(recurDetails[2]);

		            } else if (recurrenceType.equals("Monthly")) {
		                if (radioDayOfMonth.isChecked()) {
		                    recurDetails[0] = "2";
		                    recurDetails[1] = dayOfMonthIntervalField.getText().toString().trim();
		                    recurDetails[3] = dayOfMonthField.getText().toString().trim();
		                } else {
		                	
		                    recurDetails[0] = "3";
		                    recurDetails[1] = monthlyInstanceIntervalField.getText().toString().trim();
		                    String weekDayOption = monthlyWeekDayField.getText().toString().trim();
		                    if (weekDayOption.equals("day"))
		                    	recurDetails[2] = "127";
		                    else if (weekDayOption.equals("weekday"))
		                    	recurDetails[2] = "62";        // Equivalent to Mon Tue Wed Thu Fri
		                    else if (weekDayOption.equals("weekend day"))
		                    	recurDetails[2] = "65";        // Equivalent to Sun Sat
		                    else
		                    	recurDetails[2] = ""+dayBitmask(weekDayOption);
		                    new StringBuilder("Monthly dayOfWeek::").append(recurDetails[2]);

		                    // The instance word becomes 1-5, and computeNthWeekdayOfMonth later
		                    // subtracts 1 to get the row logic's 0-4.
		                    recurDetails[4] = ""+instanceNumber(monthlyInstanceField.getText().toString().trim());
		                }
		                
		                // Slot 3 is filled only on the by-date path, so its null-ness tells the
		                // two monthly forms apart.
		                if (recurDetails[3]!=null) {
		                	int dayOfMonth = Integer.parseInt(recurDetails[3]);
		                	int startDate = recurCalendar.get(Calendar.DAY_OF_MONTH);
		                	
		                	// If the day of the month is today or a future day, set
		                	// it to this month; otherwise, advance to next month
		                	if (startDate <= dayOfMonth) {
		                		// If recurCalendar is on the 20th and the pattern says 15, 20 >
		                		// 15, so the first occurrence is the 15th of next month. Calendar
		                		// is lenient by default, so a day past the month's length rolls
		                		// into the following month.
		                		recurCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		                	}
		                	else {
		                		recurCalendar.add(Calendar.MONTH, 1);
		                		recurCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		                	}
		                }
		                else {
		                	// Read before computeNthWeekdayOfMonth, which resets the calendar's
		                	// day to 1.
		                	int startDate = recurCalendar.get(Calendar.DAY_OF_MONTH);    
		                	int dayOfMonth = computeNthWeekdayOfMonth();
		                	
		                	// If the day of the month is today or a future day, set
		                	// it to this month; otherwise, advance to next month
		                	if (startDate <= dayOfMonth) {
		                		recurCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		                	}
		                	else {
		                		// The nth weekday is computed again for the new month, because
		                		// weekday positions differ from month to month.
		                		recurCalendar.add(Calendar.MONTH, 1);
		                		dayOfMonth = computeNthWeekdayOfMonth();
		                		recurCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		                	}		                	
		                }
		            } else if (recurrenceType.equals("Yearly")) {
		                // Yearly patterns always store an interval of 1.
		                recurDetails[1] = "1";
		                if (radioYearlyDate.isChecked()) {
		                    recurDetails[0] = "5";
		                    recurDetails[3] = yearlyDayOfMonthField.getText().toString().trim();
		                    recurDetails[5] = ""+monthNumber(monthsOfYearField.getText().toString());
		                } else {
		                	
		                    recurDetails[0] = "6";
		                    String weekDayOption = yearlyWeekDayField.getText().toString().trim();
		                    if (weekDayOption.equals("day"))
		                    	recurDetails[2] = "127";
		                    else if (weekDayOption.equals("weekday"))
		                    	recurDetails[2] = "62";        // Equivalent to Mon Tue Wed Thu Fri
		                    else if (weekDayOption.equals("weekend day"))
		                    	recurDetails[2] = "65";        // Equivalent to Sun Sat
		                    else
		                    	recurDetails[2] = ""+dayBitmask(weekDayOption);
	
		                    new StringBuilder("Yearly dayOfWeek::").append(recurDetails[2]);

		                    recurDetails[4] = ""+instanceNumber(yearlyInstanceField.getText().toString().trim());
		                    recurDetails[5] = ""+monthNumber(yearlyInstanceMonthsField.getText().toString());
		                }
		                // Compute the exact day of the month
		                
		                int month = Integer.parseInt(recurDetails[5]);
		                int startDate = recurCalendar.get(Calendar.DATE);
		                int startMonth = recurCalendar.get(Calendar.MONTH)+1;
		                if (recurDetails[3]!=null) {
		                	int dayOfMonth = Integer.parseInt(recurDetails[3]);
		                	
		                	// If selected month is in the future, advance to that month
		                 	// and set the day of the month to the first occurrence
		                	if (startMonth < month) {
		                		recurCalendar.set(Calendar.MONTH, month - 1);
		                		recurCalendar.set(Calendar.DATE, dayOfMonth);
		                	}
		                	else if (startMonth==month) {
		                		if (startDate<=dayOfMonth) {
		                			recurCalendar.set(Calendar.DATE, dayOfMonth);
		                		}
		                		else {
				                	recurCalendar.add(Calendar.YEAR, 1);                  	
				                	recurCalendar.set(Calendar.DATE, dayOfMonth);
		                		}			                		
		                	}
		                	else if (startMonth > month) {
		                		recurCalendar.add(Calendar.YEAR, 1);
			                	recurCalendar.set(Calendar.MONTH, month - 1);
			                	recurCalendar.set(Calendar.DATE, dayOfMonth);		                		
		                	}
		                }	// end if (recurDetails[3]!=null)
		                else {
		                	// Compute the nth day of week of month based on day range (DOW option) and instance (first, second, etc.)
		                	if (startMonth < month) {
			                	recurCalendar.set(Calendar.MONTH, month - 1);
			                	int nthDay = computeNthWeekdayOfMonth();
			                	recurCalendar.set(Calendar.DATE, nthDay);		                			                		
		                	}
		                	else if (startMonth == month) {
		                		int nthDay = computeNthWeekdayOfMonth();
		                		if (startDate <= nthDay) {
			                		recurCalendar.set(Calendar.DATE, nthDay);			                		
		                		}
		                		else {
		                			recurCalendar.add(Calendar.YEAR, 1);
		                			nthDay = computeNthWeekdayOfMonth();
			                		recurCalendar.set(Calendar.DATE, nthDay);
		                		}		                		
		                	}
		                	else if (startMonth > month) {
		                		recurCalendar.add(Calendar.YEAR, 1);
			                	recurCalendar.set(Calendar.MONTH, month - 1);
			                	int nthDay = computeNthWeekdayOfMonth();
			                	recurCalendar.set(Calendar.DATE, nthDay); 			                		
		                	}		                	
		                }
		            }
	
	            // With an end date, the recurrence cannot start after it
	            if (!radioEndBy.isChecked() || recurCalendar.getTimeInMillis() <= startCalendar.getTimeInMillis()) {
		            // Move the event end to the recurrence start date			
					endCalendar.set(Calendar.YEAR, recurCalendar.get(Calendar.YEAR));
					endCalendar.set(Calendar.MONTH, recurCalendar.get(Calendar.MONTH));
					endCalendar.set(Calendar.DAY_OF_MONTH, recurCalendar.get(Calendar.DATE));  
		            
	                // Keeps an overnight event valid: a start at 22:00 with an end at 01:00 moves
	                // the end to the following day.
	                if (recurCalendar.get(Calendar.HOUR_OF_DAY) > endCalendar.get(Calendar.HOUR_OF_DAY))
                  		endCalendar.add(Calendar.DATE, 1); 
	                
		            // Compute and save new startTimeValue in yyyyMMdd'T'HHmmss format
					dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
		            eventStartString = dateFormat.format(recurCalendar.getTime());
		            eventEndString = dateFormat.format(endCalendar.getTime());
		            
		            // Compute and save new recurEndTime in yyyyMMdd format
		            dateFormat = null;
		            dateFormat = new SimpleDateFormat("yyyyMMdd");
		            recurEndDateString = dateFormat.format(startCalendar.getTime());
		            
		            // Concatenate HHmmss to the end of the yyyyMMdd date string
		            recurEndDateString += eventStartString.substring(8);
		            dateFormat = null;
		            
		            new StringBuilder("eve_start_time::").append(eventStartString);
		            new StringBuilder("eve_end_time::").append(eventEndString);
		            
		            recurDetails[8] = eventStartString;
		            recurDetails[9] = eventEndString;
		            
		            // Add the Recurrence Count/Until value depending on which radio button is selected
		            if (radioEndAfter.isChecked()) {
		                recurDetails[7] = occurrenceCountField.getText().toString().trim();
		            } else if (radioEndBy.isChecked()) {
		                new StringBuilder("recur_end_date::").append(recurEndDateString);
		                recurDetails[6] = recurEndDateString;
		            }
	
		            // Return to the event screen
		            // and pass values in the Intent
		            Intent resultIntent =  new Intent();
		            resultIntent.putExtra("REC_DETAILS", recurDetails);
		            setResult(android.app.Activity.RESULT_OK, resultIntent);
		            finish();
	            } else {
	            	showWarning(getString(R.string.recur_range_alert));
	            }
		}
		else {
			// zeroValueError separates zero or empty input from a yearly day too large for its
			// month, and it is cleared so the next attempt starts fresh.
			if (zeroValueError) {
				showWarning("Enter NonZero value");
			}
			else {
				showWarning(getString(R.string.yearly_recur_alert));	
			}
			zeroValueError = false;
		}
	}
	
	/**
	 * Result of the PIN screen started with request code 25 in onResume. If a policy update is now
	 * required the activity drops its screen receiver and finishes; exceptions here, including
	 * from unregistering, are swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		try
		{
			EASSync.flgOnPause=false;		
				if(PolicyHandler.policyUpdateRequired){
					try {
						unregisterReceiver(screenStateReceiver);
					} catch (Exception e1) {}
					finish();
				}
			else	
		   {
			switch(requestCode){
			
			case 25:
				if(PolicyHandler.policyUpdateRequired) {
					try {
						unregisterReceiver(screenStateReceiver);
					} catch (Exception e) {
					}
					finish();
				}
				break;
			}
		 }
		}
		catch(Exception e)
		{
			
		}
	}

	/**
	 * Parses the timestamps from the Intent extras, shows only the chosen type's controls, fills
	 * them from REC_DETAILS when present, sets up the end-date choice and attaches a listener
	 * object to every interactive control.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   EASSync.flgOnPause=false;
	   requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
	   setContentView(R.layout.calendar_recurrence);
	   context = this;

     // Initialize the interface controls and assign them to global variables
	   everyDayLabel = (TextView) findViewById(R.id.lblCalEveryDay);
	   daysLabel = (TextView) findViewById(R.id.lblCalDays);
	   weekdayLabel = (TextView) findViewById(R.id.lblCalEveryWeekDay);
	   weekIntervalStartLabel = (TextView) findViewById(R.id.lblCalWeekIntStart);
	   weekIntervalEndLabel = (TextView) findViewById(R.id.lblCalWeekIntEnd);
	   dayOfMonthLabel = (TextView) findViewById(R.id.lblCalDayOfMonth);
	   dayOfMonthEveryLabel = (TextView) findViewById(R.id.lblCalDayOfMonthEvery);
	   dayOfMonthMonthsLabel = (TextView) findViewById(R.id.lblCalDayOfMonthOfMonths);
	   monthInstanceLabel = (TextView) findViewById(R.id.lblCalMonthInstance);
	   monthlyInstanceEveryLabel = (TextView) findViewById(R.id.lblCalMonthlyInstanceEvery);
	   monthlyInstanceMonthsLabel = (TextView) findViewById(R.id.lblCalMonthlyInstanceOfMonths);
	   monthOfYearLabel = (TextView) findViewById(R.id.lblCalMonthOfYear);
	   yearlyInstanceLabel = (TextView) findViewById(R.id.lblCalYearlyInstance);
	   yearlyOfLabel = (TextView) findViewById(R.id.lblCalYearlyOf);
	   dailyIntervalField = (EditText) findViewById(R.id.txtDailyInt);
	   weekIntervalField = (EditText) findViewById(R.id.txtCalWeekInt);
	   weekDaysField = (EditText) findViewById(R.id.txtCalWeekDays);
	   dayOfMonthField = (EditText) findViewById(R.id.txtCalDayOfMonth);
	   dayOfMonthIntervalField = (EditText) findViewById(R.id.txtCalDayOfMonthInt);
	   monthlyInstanceField = (EditText) findViewById(R.id.txtCalMonthlyInstance);
	   monthlyWeekDayField = (EditText) findViewById(R.id.txtCalMonthlyWeekDay);
	   monthlyInstanceIntervalField = (EditText) findViewById(R.id.txtCalMonthlyInstanceInt);
	   monthsOfYearField = (EditText) findViewById(R.id.txtCalMonthsOfYear);
	   yearlyDayOfMonthField = (EditText) findViewById(R.id.txtCalYearlyDayOfMonth);
	   yearlyInstanceField = (EditText) findViewById(R.id.txtCalYearlyInstance);
	   yearlyWeekDayField = (EditText) findViewById(R.id.txtCalYearlyWeekDay);
	   yearlyInstanceMonthsField = (EditText) findViewById(R.id.txtCalYearlyInstanceMonths);
	   startHourField = (EditText) findViewById(R.id.txtCalRecStartHour);
	   endHourField = (EditText) findViewById(R.id.txtCalRecEndHour);
	   startTimeField = (EditText) findViewById(R.id.txtCalRecStartTime);
	   occurrenceCountField = (EditText) findViewById(R.id.txtOccCount);
	   endDateField = (EditText) findViewById(R.id.txtEndDate);
	   radioEveryDay = (RadioButton) findViewById(R.id.radio_every_day);
	   radioEveryWeekday = (RadioButton) findViewById(R.id.radio_every_weekday);
	   radioDayOfMonth = (RadioButton) findViewById(R.id.radio_dayofmonth);
	   radioMonthInstance = (RadioButton) findViewById(R.id.radio_month_instance);
	   radioYearlyDate = (RadioButton) findViewById(R.id.radio_monthofyear);
	   radioYearlyInstance = (RadioButton) findViewById(R.id.radio_yearly_instance);
	   radioNoEnd = (RadioButton) findViewById(R.id.radio_noend_day);
	   radioEndAfter = (RadioButton) findViewById(R.id.radio_end_after);
	   radioEndBy = (RadioButton) findViewById(R.id.radio_end_by);
	   doneButton = (Button) findViewById(R.id.btnRecDone);
	   titleLabel = (TextView) findViewById(R.id.lblCalRecurTitle);

	Bundle recurExtras = getIntent().getExtras();
	if (recurExtras != null) {
		recurrenceType = recurExtras.getString("REC_TYPE");
		startDateString = recurExtras.getString("REC_SDATE");
		endDateString = recurExtras.getString("REC_EDATE");
		
		
	// Without this extra, recurDetails keeps its ten nulls and every control takes defaults from
	// the start date. A passed array is read up to index 7 here.
	if (recurExtras.getStringArray("REC_DETAILS")!= null) {
	                recurDetails = recurExtras.getStringArray("REC_DETAILS");
	        }
			
		// Build the start calendar object using the values from get extras
		startCalendar = Calendar.getInstance();
		startCalendar.set(Calendar.YEAR, Integer.parseInt(startDateString.substring(0,4)));
		startCalendar.set(Calendar.MONTH, Integer.parseInt(startDateString.substring(4,6))-1);
		startCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDateString.substring(6,8)));
		startCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startDateString.substring(9,11)));
		startCalendar.set(Calendar.MINUTE, Integer.parseInt(startDateString.substring(11,13)));			
		startCalendar.set(Calendar.SECOND, 0);
		// Copies the instant rather than sharing the object, so the later changes to startCalendar
		// for the end date leave recurCalendar unchanged.
		recurCalendar = Calendar.getInstance();
		recurCalendar.setTimeInMillis(startCalendar.getTimeInMillis());

		endCalendar = Calendar.getInstance();
		endCalendar.set(Calendar.YEAR, Integer.parseInt(endDateString.substring(0,4)));
		endCalendar.set(Calendar.MONTH, Integer.parseInt(endDateString.substring(4,6))-1);
		endCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(endDateString.substring(6,8)));
		endCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endDateString.substring(9,11)));
		endCalendar.set(Calendar.MINUTE, Integer.parseInt(endDateString.substring(11,13)));
		endCalendar.set(Calendar.SECOND, 0);
		
		// Compute the initial text values for the Start date/time and end date objects
		dateFormat = new SimpleDateFormat("EEE M/d/yyyy");
		String startDateDisplay = dateFormat.format(recurCalendar.getTime());
		startTimeField.setText(startDateDisplay);
		dateFormat = null;
		dateFormat = new SimpleDateFormat("hh:mm aaa");
		String startHourTimeDisplay = dateFormat.format(recurCalendar.getTime());
		startHourField.setText(startHourTimeDisplay);
		String endHourTimeDisplay = dateFormat.format(endCalendar.getTime());
		endHourField.setText(endHourTimeDisplay);
		
		if (recurrenceType.equals("Daily")) {
			
			titleLabel.setText("Recurrence:Daily");
			everyDayLabel.setVisibility(View.VISIBLE);
			daysLabel.setVisibility(View.VISIBLE);
			weekdayLabel.setVisibility(View.VISIBLE);
			dailyIntervalField.setVisibility(View.VISIBLE);
			radioEveryDay.setVisibility(View.VISIBLE);
			radioEveryWeekday.setVisibility(View.VISIBLE);
			// For an existing daily pattern, a mask in slot 2 means "every weekday"; otherwise the
			// stored interval is restored under "every day".
			if (recurDetails[0]!=null && recurDetails[0].equals("0")) {
				if (recurDetails[2]!=null) {
					radioEveryWeekday.setChecked(true);		
				}
				else {
					radioEveryDay.setChecked(true);
					dailyIntervalField.setText(recurDetails[1]);
				}
			}
			else {
				radioEveryDay.setChecked(true);
			}		                			                
		}
		else if (recurrenceType.equals("Weekly")) {
			titleLabel.setText("Recurrence:Weekly");
			weekIntervalStartLabel.setVisibility(View.VISIBLE);
			weekIntervalEndLabel.setVisibility(View.VISIBLE);
			weekIntervalField.setVisibility(View.VISIBLE);		
			weekDaysField.setVisibility(View.VISIBLE);
			loadWeeklyDays();		                			                
		}
		else if (recurrenceType.equals("Monthly")) {
			titleLabel.setText("Recurrence:Monthly");
			dayOfMonthLabel.setVisibility(View.VISIBLE);
			dayOfMonthEveryLabel.setVisibility(View.VISIBLE);
			dayOfMonthMonthsLabel.setVisibility(View.VISIBLE);
			monthInstanceLabel.setVisibility(View.VISIBLE);
			monthlyInstanceEveryLabel.setVisibility(View.VISIBLE);
			monthlyInstanceMonthsLabel.setVisibility(View.VISIBLE);
			dayOfMonthField.setVisibility(View.VISIBLE);
			dayOfMonthIntervalField.setVisibility(View.VISIBLE);
			monthlyInstanceField.setVisibility(View.VISIBLE);
			monthlyWeekDayField.setVisibility(View.VISIBLE);
			monthlyInstanceIntervalField.setVisibility(View.VISIBLE);
			radioDayOfMonth.setVisibility(View.VISIBLE);
			radioMonthInstance.setVisibility(View.VISIBLE);
			if (recurDetails[0]!=null && (recurDetails[0].equals("2") || 
							recurDetails[0].equals("3"))) 	{
				if (recurDetails[0].equals("2")) {
					radioDayOfMonth.setChecked(true);
					dayOfMonthIntervalField.setText(recurDetails[1]);
				}
				else {
					radioMonthInstance.setChecked(true);
					// Slot 4 holds 1-5, so subtracting 1 indexes ordinalNames; e.g. 5 shows
					// "last".
					monthlyInstanceField.setText(ordinalNames[Integer.parseInt(recurDetails[4])-1]);
					monthlyWeekDayField.setText(dayNameFromBits(recurDetails[2]));
				}
			}
			else 
			{       radioDayOfMonth.setChecked(true);
					monthlyWeekDayField.setText(weekdayNames[startCalendar.get(Calendar.DAY_OF_WEEK)-1]);
			}
			// The day-of-month field always takes the start date's day, even when the stored
			// pattern used slot 3 with another value.
			dayOfMonthField.setText(""+startCalendar.get(Calendar.DAY_OF_MONTH));		                			                
		}
		else if (recurrenceType.equals("Yearly")) {
			titleLabel.setText("Recurrence:Yearly");
			monthOfYearLabel.setVisibility(View.VISIBLE);
			yearlyInstanceLabel.setVisibility(View.VISIBLE);
			yearlyOfLabel.setVisibility(View.VISIBLE);
			monthsOfYearField.setVisibility(View.VISIBLE);
			yearlyDayOfMonthField.setVisibility(View.VISIBLE);
			yearlyInstanceField.setVisibility(View.VISIBLE);
			yearlyWeekDayField.setVisibility(View.VISIBLE);
			yearlyInstanceMonthsField.setVisibility(View.VISIBLE);
			radioYearlyDate.setVisibility(View.VISIBLE);
			radioYearlyInstance.setVisibility(View.VISIBLE);
			if (recurDetails[0]!=null && (recurDetails[0].equals("5") || 
									recurDetails[0].equals("6"))) 	{
				if (recurDetails[0].equals("5")) {
					radioYearlyDate.setChecked(true);
				}
				else {
					radioYearlyInstance.setChecked(true);
					yearlyInstanceField.setText(ordinalNames[Integer.parseInt(recurDetails[4])-1]);
					yearlyWeekDayField.setText(dayNameFromBits(recurDetails[2]));
				}
			}
			else {
					radioYearlyDate.setChecked(true);
					yearlyWeekDayField.setText(weekdayNames[startCalendar.get(Calendar.DAY_OF_WEEK)-1]);
			}
			// Both month fields start at the event's own month; a stored yearly month in slot 5 is
			// not restored here.
			monthsOfYearField.setText(monthAbbreviations[startCalendar.get(Calendar.MONTH)]);
			yearlyDayOfMonthField.setText(""+startCalendar.get(Calendar.DAY_OF_MONTH));
			yearlyInstanceMonthsField.setText(monthAbbreviations[startCalendar.get(Calendar.MONTH)]);			                
		}

	}

	// The default "end by" date is three months after the event start, moved into startCalendar. A
	// stored until value in slot 6 replaces its year, month and day, keeping the start's time of
	// day.
	dateFormat = new SimpleDateFormat("EEE M/d/yyyy");
	startCalendar.add(Calendar.MONTH, 3);
	if (recurDetails[0]!=null) {
		if (recurDetails[6]!=null) {
			radioEndBy.setChecked(true);
			// Initialize the startCalendar to the recurrence end date
			startCalendar.set(Calendar.YEAR, Integer.parseInt(recurDetails[6].substring(0,4)));
			startCalendar.set(Calendar.MONTH, Integer.parseInt(recurDetails[6].substring(4,6))-1);
			startCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(recurDetails[6].substring(6,8)));							
		}
		else if (recurDetails[7]!=null) {
			radioEndAfter.setChecked(true);
			occurrenceCountField.setText(recurDetails[7]);
		}					
		else radioNoEnd.setChecked(true);
	}				                
	else radioNoEnd.setChecked(true);

	String endDateDisplay = dateFormat.format(startCalendar.getTime());
	endDateField.setText(endDateDisplay);
	dateFormat = null;
	
	// Each control gets its own listener object built with this activity; the list fields and the
	// date and time fields open the dialogs defined in this class.
	radioEveryDay.setOnClickListener(new RecurrenceTypesSelectEveryDay(this));		
	radioEveryWeekday.setOnClickListener(new RecurrenceTypesSelectEveryWeekday(this));
	radioNoEnd.setOnClickListener(new RecurrenceTypesSelectNoEnd(this));
	radioEndAfter.setOnClickListener(new RecurrenceTypesSelectEndAfter(this));
	radioEndBy.setOnClickListener(new RecurrenceTypesSelectEndBy(this));
	weekDaysField.setOnClickListener(new RecurrenceTypesShowDaySelection(this));
	radioDayOfMonth.setOnClickListener(new RecurrenceTypesSelectDayOfMonth(this));
	radioMonthInstance.setOnClickListener(new RecurrenceTypesSelectMonthInstance(this));
	monthlyInstanceField.setOnClickListener(new RecurrenceTypesShowMonthlyInstanceList(this));
	monthlyWeekDayField.setOnClickListener(new RecurrenceTypesShowMonthlyWeekDayList(this));
	radioYearlyDate.setOnClickListener(new RecurrenceTypesSelectYearlyDate(this));		
	radioYearlyInstance.setOnClickListener(new RecurrenceTypesSelectYearlyInstance(this));
	monthsOfYearField.setOnClickListener(new RecurrenceTypesShowMonthOfYearList(this));
	yearlyInstanceField.setOnClickListener(new RecurrenceTypesShowYearlyInstanceList(this));
	yearlyWeekDayField.setOnClickListener(new RecurrenceTypesShowYearlyWeekDayList(this));
	yearlyInstanceMonthsField.setOnClickListener(new RecurrenceTypesShowYearlyMonthList(this));
	endDateField.setOnClickListener(new RecurrenceTypesShowDialog2(this));
    doneButton.setOnClickListener(new RecurrenceTypesUnregisterReceiverReset(this));
    startHourField.setOnClickListener(new RecurrenceTypesShowDialog1(this));
    endHourField.setOnClickListener(new RecurrenceTypesShowDialog3(this));
    startTimeField.setOnClickListener(new RecurrenceTypesShowDialog0(this));
	}	
	
	/**
	 * Ids: 0 start date and 1 start time from recurCalendar, 2 end-by date from startCalendar, 3
	 * end time from endCalendar. Android creates each dialog once, so onPrepareDialog reloads the
	 * values every time one is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dateTimeDialog = null;

		switch (id) {
			case 0:
			// Return a DatePickerDialog for the Recurrence Start Date field
			dateTimeDialog = new DatePickerDialog(this, startDateListener,
				recurCalendar.get(Calendar.YEAR),
				recurCalendar.get(Calendar.MONTH),
				recurCalendar.get(Calendar.DAY_OF_MONTH)
			);
			break;
			
			case 1:
			// return a TimePickerDialog for the Recurrence Start Time field
			dateTimeDialog = new TimePickerDialog(this,
				startTimeListener,
				recurCalendar.get(Calendar.HOUR_OF_DAY),
				recurCalendar.get(Calendar.MINUTE),
				false
			);
			break;
				
			case 2:
			// return a DatePickerDialog for the Recurrence End Date field
			dateTimeDialog = new DatePickerDialog(this, endDateListener,
				startCalendar.get(Calendar.YEAR),
				startCalendar.get(Calendar.MONTH),
				startCalendar.get(Calendar.DAY_OF_MONTH)
			);
			break;
				
			case 3:  				
			// return a TimePickerDialog for the Recurrence End Time field
			dateTimeDialog = new TimePickerDialog(this,
				endTimeListener,
				endCalendar.get(Calendar.HOUR_OF_DAY),
				endCalendar.get(Calendar.MINUTE),
				false
			);
			break;
		}
		
		return dateTimeDialog;		
	}
	
	/**
	 * Resets ScheduleManager.monthSet only when the last onPause saw the activity not finishing.
	 * Unregistering is wrapped because the receiver may already be unregistered, in which case
	 * Android throws.
	 */
	@Override
	protected void onDestroy() {
	    if (!isFinishing) {
	    	ScheduleManager.monthSet = false;
	    }
	    try {
	        unregisterReceiver(screenStateReceiver);
	    } catch (Exception e1) {
	    	
	    }	
	    super.onDestroy();
	}
	
	/**
	 * The back key is routed to saveRecurrence in place of super.onKeyDown, so leaving the screen
	 * this way always tries to save. A failed validation leaves the activity open with the screen
	 * receiver already unregistered.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
		    case KeyEvent.KEYCODE_BACK:
		    		try
		    		{
		    			unregisterReceiver(screenStateReceiver);
		    		} catch (Exception e1) {
		    			
		    		}
			    	
			    	saveRecurrence();
			    	return false;
		    }
			    
		    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Records the pause time that onResume subtracts to measure inactivity, and sets
	 * EASSync.flgOnPause so the next onResume runs the PIN check.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isFinishing = isFinishing();
		EASSync.flgOnPause=true;
		   Calendar pauseCalendar = Calendar.getInstance();
	        pauseCalendar.setTime(pauseCalendar.getTime());
	        pausedAt_Millis =pauseCalendar.getTimeInMillis();
	}
	
	/**
	 * Refreshes the reused dialogs from the calendars, which may have changed since the dialog was
	 * first built.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog preparedDialog) {
		super.onPrepareDialog(id, preparedDialog);  

	 	 switch (id) {
	     	
		     case 0:    // Recurrence Start Date
	        preparedDialog.setTitle(R.string.label_date);
	        ((DatePickerDialog)preparedDialog).updateDate(recurCalendar.get(Calendar.YEAR),
        		recurCalendar.get(Calendar.MONTH),
        		recurCalendar.get(Calendar.DATE));
	     	break;
			
	     	case 1:    // Recurrence Start Time
	     		preparedDialog.setTitle("Time");
	        ((TimePickerDialog)preparedDialog).updateTime(recurCalendar.get(Calendar.HOUR_OF_DAY),
        		recurCalendar.get(Calendar.MINUTE));
	        
	     	break;
			
	     	case 2:    // Recurrence End Date
	        preparedDialog.setTitle(R.string.label_date);
	        ((DatePickerDialog)preparedDialog).updateDate(startCalendar.get(Calendar.YEAR),
        		startCalendar.get(Calendar.MONTH),
        		startCalendar.get(Calendar.DATE));
	     	break;
			
	     	case 3:    // Recurrence End Time
	     		preparedDialog.setTitle("Time");
	        ((TimePickerDialog)preparedDialog).updateTime(endCalendar.get(Calendar.HOUR_OF_DAY),
        		endCalendar.get(Calendar.MINUTE));
	     	break;
	     }
	      
	}
	
     /**
      * Set in onPause; 0 until the first pause.
      */
     long pausedAt_Millis = 0;
     boolean resumed=false;
     /**
      * Registers the remote-wipe receiver, which onStop unregisters, and re-registers the screen
      * receiver. After a pause it reads the account row to decide whether to start PausePinEntry
      * with request code 25.
      */
     @Override
     protected void onResume()
     {   	
    	super.onResume();
    	registerReceiver(remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
    	try {
    		// Unregistering first keeps a second resume from registering the same receiver again
    		// on top of the earlier registration.
    		unregisterReceiver(screenStateReceiver);
    	} catch (Exception ex) {
    	}
    	IntentFilter userPresentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    	registerReceiver(screenStateReceiver, userPresentFilter);
    	IntentFilter screenoff_Filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    	registerReceiver(screenStateReceiver, screenoff_Filter);
    	if(EASSync.flgOnPause)
    	{
    		EASSync.flgOnPause = false;
    		AccountDatabase database = new AccountDatabase(this);
    		try
    		{
    			Cursor cursor1 = database.getTableCursor("DB_EAS_ACCOUNT"+HashUtil.keyHash());
    			cursor1.moveToFirst();
    			String lastLogin = cursor1.getString(cursor1.getColumnIndexOrThrow("LAST_LOGIN"));
    			int rememberPinMns = cursor1.getInt(cursor1.getColumnIndexOrThrow("REMEMBER_PIN"));
    			
    			int inactive_time = cursor1.getInt(cursor1.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = cursor1.getString(cursor1.getColumnIndexOrThrow("SERVER_TYPE"));
				// For server type "2.5" INACTIVE_TIME is taken as minutes, otherwise as seconds: 5
				// gives 300000 ms or 5000 ms. With no inactivity limit, a REMEMBER_PIN of 1, 3 or
				// 5 is used as minutes, e.g. 3 gives 180000 ms.
				long time_interval =0;
				if(inactive_time > 0){
					if("2.5".equals(serverType)){
						time_interval = inactive_time*60*1000;
					}else{						
						time_interval = inactive_time*1000;						
					}
				}else{
					if(rememberPinMns == 1 || rememberPinMns == 3 || rememberPinMns == 5) {
						time_interval = rememberPinMns*60*1000;
					}
				}
    			cursor1.close();
    			
    			Calendar onresume_Calendar =Calendar.getInstance();		            
    		    long onresumeAt_Millis= onresume_Calendar.getTimeInMillis();  
    		    long time_diff = onresumeAt_Millis - pausedAt_Millis;
    		   
    			// This branch is taken only when resumed is true, which it then clears.
    			if(resumed)
    			{
    				resumed=false;
    				if(inactive_time >0 && time_diff >= time_interval || inactive_time==-1 && time_diff >= time_interval && (rememberPinMns ==1 || rememberPinMns == 3 || rememberPinMns == 5))
    				{			        
				    	  EASSync.flgPinEntry = true;
				    	  if(EASSync.deviceWipe == -1)
				    		  EASSync.deviceWipe = 3;
				    	  EASSync.passwordExpiration =1;
	    				  Intent intent = new Intent(this, PausePinEntry.class);
				    	  startActivityForResult(intent, 25);
			        }
    			}
    			else
    			{	
    				// REMEMBER_PIN 0 asks for the PIN on every resume after a pause.
    				if(rememberPinMns==0) {   
    				     EASSync.flgPinEntry = true;
    				     if(EASSync.deviceWipe == -1)
    				    	 EASSync.deviceWipe = 3;
    				     EASSync.passwordExpiration=1;
    				     Intent intent = new Intent(this, PausePinEntry.class);
	    		    	  startActivityForResult(intent, 25);
    				}
    				else if(rememberPinMns == 24)
    				{
    					// For REMEMBER_PIN 24, the PIN is asked when LAST_LOGIN differs from
    					// today's day-of-month number, or when an inactivity limit is set and has
    					// elapsed.
    					if(!lastLogin.equals(String.valueOf(onresume_Calendar.get(Calendar.DATE))) || (inactive_time > 0 && time_diff >= time_interval))
    					{
    					        EASSync.flgPinEntry = true;
    		    				if(EASSync.deviceWipe == -1)
    		    					EASSync.deviceWipe = 3;
    		    				EASSync.passwordExpiration =1;
    		    				Intent intent = new Intent(this, PausePinEntry.class);
    		    				startActivityForResult(intent, 25);		
    					}
    			 	}
    				else if(time_diff >= time_interval && (inactive_time > 0 || rememberPinMns ==1 || rememberPinMns == 3 || rememberPinMns == 5))
     				{			
     				   // Each PIN prompt sets the same EASSync flags, changing deviceWipe to 3
     				   // only from -1, before starting PausePinEntry.
     				   EASSync.flgPinEntry = true;
     				  if(EASSync.deviceWipe == -1)
     					  EASSync.deviceWipe = 3;
     				   EASSync.passwordExpiration =1;
 					   Intent intent= new Intent(this, PausePinEntry.class); 				   
 					  startActivityForResult(intent, 25);
 			        }				   		
    			}
    		}
    		catch(Exception e)
    		{
    			// Any failure reading the account row skips the PIN check; the finally block still
    			// closes the database.
    			e.printStackTrace();
    		}
    		finally 
    		{
    			database.close();
    	    }
    	}
    }
     
     /**
      * Pairs with the registration in onResume; the catch covers a receiver that is not
      * registered.
      */
     @Override
     protected void onStop()
     {
    	 super.onStop();
    	 try {
			unregisterReceiver(remoteWipeReceiver);
		} catch (Exception e) {

		} 
     }
}
