/*
 * Lets the user edit a task's recurrence (daily, weekly, monthly or yearly) and hands the result
 * back to the calling activity as an 11-slot string array under the REC_DETAILS extra. onCreate
 * reads the type, the start date and any saved details from the intent, shows the widgets for that
 * type and restores the saved choices; the show...Dialog methods open pickers whose listener
 * objects receive this activity and fill text fields with plain names such as "Monday" or "Jan".
 * saveRecurrence validates those fields, encodes them back into slots, moves recurCalendar to the
 * first occurrence, and then calls setResult and finish. Many helpers share the scratch fields
 * fieldText, selectedIndex, dayValue and scratchText, so a call can overwrite a value its caller
 * has just set. onPause and onResume keep a pause timestamp and may send the user to PIN entry
 * once the account's lock time has passed.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import java.util.Date;
import java.util.Vector;

/**
 * Most fields are package-visible so that the separate listener classes, which are built with this
 * activity, can read and change the widgets and state directly.
 */
public class TaskRecurrenceTypes extends Activity {

	/**
	 * Comes from the REC_TYPE extra and is compared with "Daily", "Weekly", "Monthly" and
	 * "Yearly"; any other value leaves every type-specific widget hidden, and saveRecurrence then
	 * treats the input as valid and writes no type code.
	 */
	String recurType;
	/**
	 * Parsed by substring positions 0-4, 5-7 and 8-10, so it must begin in yyyy-MM-dd form.
	 */
	String startDate;
	String endDate;
	/**
	 * Listener for picker id 0, which edits the recurrence start held in recurCalendar; the
	 * end-date listener serves picker id 1, which edits startCalendar.
	 */
	private DatePickerDialog.OnDateSetListener startDateListener = new RecurrenceStartDatePickerListener(this);
	private DatePickerDialog.OnDateSetListener endDateListener = new RecurrenceEndDatePickerListener(this);
	/**
	 * Both times are set to the same formatted first-occurrence instant and stored in slots 8 and
	 * 9.
	 */
	String eventStartTime;
	String eventEndTime;
	/**
	 * Built from the end date's yyyy-MM-dd part followed by the time part of eventStartTime.
	 */
	String recurEndDate;
	
	EditText recStartTimeField;
	EditText occCountField;
	EditText endDateField;
	EditText regenerateIntField;
	
	TextView regenTextLabel;
	
	RadioButton regenerateRadio;
	RadioButton noEndRadio;
	RadioButton endAfterRadio;
	RadioButton endByRadio;
	
	Button doneButton;
	/**
	 * Holds the task start date only until the end of onCreate; after that it holds the recurrence
	 * end date, which is the default of start plus three months or the restored slot 6 date. The
	 * end-date picker and the range check in saveRecurrence read it in that second role.
	 */
	Calendar startCalendar;
	/**
	 * Starts as a separate copy of the start date and is moved forward by saveRecurrence to the
	 * first real occurrence; computeMonthlyDay also resets its day to the 1st as a side effect.
	 */
	Calendar recurCalendar;
	
	SimpleDateFormat dateFormat;
	
	Context context;
		
	/**
	 * Slot meanings as this class uses them: 0 type code, 1 interval, 2 day-of-week mask, 3 day of
	 * month, 4 instance ordinal, 5 month 1-12, 6 end-by date, 7 occurrence count, 8 start time, 9
	 * end time, 10 "1" for regenerate. A null slot means that option is not set.
	 */
	String[] recurDetails = new String[11];
	/**
	 * Scratch values shared by many helpers; none keeps a meaning between calls, and
	 * validateInterval, dayNameToBits and totalDayBits overwrite them while saveRecurrence is
	 * running.
	 */
	String fieldText = "";
	String scratchText;
	int selectedIndex;
	int dayValue;
	String dayName;
	
	/**
	 * Check states for the multi-choice week-day dialog, with indexes matching weekdayNames;
	 * showWeekDaysDialog rebuilds the array from the field text, and hasCheckedDay and
	 * applyCheckedDays read it back.
	 */
	final boolean[] dayChecked = {true, false, false, false, false, false, false};
	final String[] weekdayNames = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	/**
	 * Index plus one is the ordinal stored in slot 4, so "last" is stored as 5.
	 */
	final String[] instanceNames = {"first", "second", "third", "fourth", "last"};
	/**
	 * The first three entries are encoded as masks 127, 62 and 65; each of the remaining day names
	 * becomes its single bit through dayNameToBits.
	 */
	final String[] dayTypeNames = {"day", "weekday", "weekend day", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
	final String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

	AlertDialog.Builder dialogBuilder; 
	AlertDialog choiceDialog;
	
	/**
	 * Wall-clock millis of the last onPause; onResume subtracts it from the current time to get
	 * the length of the pause.
	 */
	long lastPauseMillis = 0;
    boolean firstResume = false;
    /**
     * Copied from isFinishing() in onPause so that onDestroy can tell a user exit from other kinds
     * of teardown.
     */
    private boolean wasFinishing;
	
	/**
	 * Set whenever validation fails because of a zero or empty value, so the warning can tell that
	 * case apart from an invalid yearly date; it is cleared after each warning.
	 */
	boolean zeroCountEntered = false;
	/**
	 * Registered for screen on and off in onResume and unregistered on back, destroy or policy
	 * update.
	 */
	BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
	
	TextView everyDayLabel;
	TextView daysLabel;
	TextView everyWeekDayLabel;
	TextView weekIntStartLabel;
	TextView weekIntEndLabel;
	TextView dayOfMonthLabel;
	TextView dayOfMonthEveryLabel;
	TextView dayOfMonthOfMonthsLabel;
	TextView monthInstanceLabel;
	TextView monthlyInstanceEveryLabel;
	TextView monthlyInstanceOfMonthsLabel;
	TextView monthOfYearLabel;
	TextView yearlyInstanceLabel;
	TextView yearlyOfLabel;
	TextView recurTitleLabel;
	
	RadioButton everyDayRadio;
	RadioButton everyWeekdayRadio;
	RadioButton weekRadio;
	RadioButton dayOfMonthRadio;
	RadioButton monthInstanceRadio;
	RadioButton monthOfYearRadio;
	RadioButton yearlyInstanceRadio;
	
	EditText dailyIntervalField;
	EditText weekIntervalField;
	EditText weekDaysField;
	EditText dayOfMonthField;
	EditText dayOfMonthIntField;
	EditText monthlyInstanceField;
	EditText monthlyWeekDayField;
	EditText monthlyInstanceIntField;
	EditText monthsOfYearField;
	EditText yearlyDayOfMonthField;
	EditText yearlyInstanceField;
	EditText yearlyWeekDayField;
	EditText yearlyInstanceMonthsField;

    // Maps a day-of-week bit mask to the name shown in the picker fields
    private String weekdayNameFromCode(String dayCode) {
        // Reset first so that an unmatched code returns an empty string instead of an earlier
        // value.
        fieldText = "";
        // Codes are bit sums as produced by dayNameToBits: 62 = 2+4+8+16+32 (Monday to Friday), 65
        // = 1+64 (Sunday and Saturday), 127 = all seven bits. A non-numeric code throws
        // NumberFormatException.
        switch (Integer.parseInt(dayCode)) {
            case 1:
                fieldText = "Sunday";
                break;
            case 2:
                fieldText = "Monday";
                break;
            case 4:
                fieldText = "Tuesday";
                break;
            case 8:
                fieldText = "Wednesday";
                break;
            case 16:
                fieldText = "Thursday";
                break;
            case 32:
                fieldText = "Friday";
                break;
            case 64:
                fieldText = "Saturday";
                break;
            case 62:
                fieldText = "weekday";
                break;
            case 65:
                fieldText = "weekend day";
                break;
            case 127:
                fieldText = "day";
                break;
        }
        return fieldText;
    }

	/**
	 * Sets up the weekly widgets: a saved weekly pattern (type "1") is restored either as
	 * regenerate or as a day list with an interval, and otherwise the start date's day is
	 * preselected.
	 */
	private void restoreWeeklyState() {
        if (recurDetails[0] != null && recurDetails[0].equals("1")) {
            if (recurDetails[10] != null) {
                regenerateRadio.setChecked(true);
                regenerateIntField.setText(recurDetails[1]);
                // Calendar constant 7 is DAY_OF_WEEK, so this shows the start date's day name.
                weekDaysField.setText(weekdayNames[startCalendar.get(7) - 1]);
            } else {
                // The mask in slot 2 is turned into day abbreviations, which are mapped below to
                // the full names that the week-day dialog and totalDayBits expect.
                Vector tzDays = TimeZoneHelper.getInstance(context).weekdayNamesFromMask(
                        Integer.parseInt(recurDetails[2]));
                String daysList = "";
                for (int i = 0; i < tzDays.size(); i++) {
                    String dayAbbrev = tzDays.get(i).toString();
                    if (dayAbbrev.equals("Sun")) {
                        // An abbreviation that matches none of these keeps the previous value of
                        // dayName.
                        dayName = "Sunday";
                    } else if (dayAbbrev.equals("Mon")) {
                        dayName = "Monday";
                    } else if (dayAbbrev.equals("Tue")) {
                        dayName = "Tuesday";
                    } else if (dayAbbrev.equals("Wed")) {
                        dayName = "Wednesday";
                    } else if (dayAbbrev.equals("Thu")) {
                        dayName = "Thursday";
                    } else if (dayAbbrev.equals("Fri")) {
                        dayName = "Friday";
                    } else if (dayAbbrev.equals("Sat")) {
                        dayName = "Saturday";
                    }
                    daysList = daysList + dayName + ",";
                }
                // Drops the trailing comma, for example "Monday,Wednesday," becomes
                // "Monday,Wednesday".
                if (daysList.charAt(daysList.length() - 1) == ',') {
                    daysList = daysList.substring(0, daysList.length() - 1);
                }
                weekDaysField.setText(daysList);
                weekRadio.setChecked(true);
                weekIntervalField.setText(recurDetails[1]);
			}
		} else {
			// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting one gives the index
			// into weekdayNames.
			int day = startCalendar.get(Calendar.DAY_OF_WEEK)- 1;
			weekDaysField.setText(weekdayNames[day]);
			weekRadio.setChecked(true);
		}
    }

	/**
	 * Marks the days already in the field and shows them in a multi-choice dialog; the same
	 * dayChecked array is given to the dialog, and the Set listener then works from it.
	 */
	void showWeekDaysDialog() {
		for (int q = 0; q < dayChecked.length; q++) {
			dayChecked[q] = false;
		}
		// Entries that match no name in weekdayNames are ignored, so free text in the field leaves
		// every box unchecked.
		String[] daysFields = weekDaysField.getText().toString().split(",");
		for (int q = 0; q < daysFields.length; q++) {
			for (int r = 0; r < weekdayNames.length; r++) {
				if (daysFields[q].equals(weekdayNames[r])) {
					dayChecked[r] = true;
					break;
				}
			}
		}
		dialogBuilder = new AlertDialog.Builder(this);
		// Set and Cancel are handled by separate listener classes that receive this activity.
		dialogBuilder.setMultiChoiceItems(weekdayNames, dayChecked, new RecurrenceMultiChoiceListener(this))
				.setPositiveButton("Set", new RecurrenceDaySelectListener(this))
				.setNegativeButton(getString(R.string.cancel_button), new RecurrenceCancelDialogListener(this));
		choiceDialog = dialogBuilder.create();
		choiceDialog.show();
	}

	// Returns the list position of the text, or the list length if it is not found
	final int monthlyInstanceIndex() {
		scratchText = monthlyInstanceField.getText().toString().trim();
		// selectedIndex is shared state; an unmatched field yields 5, one past the last item.
		selectedIndex = 0;
		while ((selectedIndex < instanceNames.length) && !instanceNames[selectedIndex].equals(scratchText)) {
			selectedIndex++;
		}
		scratchText = null;
		return selectedIndex;
	}

	// Returns the Calendar day-of-week number (Sunday = 1) for a day name
	private int weekdayIndex(String dayName){
		selectedIndex = 0;
		while ((selectedIndex < weekdayNames.length) && !weekdayNames[selectedIndex].equals(dayName)) {
			selectedIndex++;
		}
		// Converts the zero-based position to Calendar numbering; an unknown name yields 8.
		selectedIndex++;
		return selectedIndex;
	}

	/**
	 * Opens a single-choice list of instance names preselected from the current field text.
	 */
	void showMonthlyInstanceDialog() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setSingleChoiceItems(instanceNames, monthlyInstanceIndex(), new RecurrenceTextSelectAListener(this));
		choiceDialog = dialogBuilder.create();
		choiceDialog.show();
	}
	
	/**
	 * Position of the field text in dayTypeNames, or 10 when nothing matches.
	 */
	final int monthlyWeekDayIndex() {
		scratchText = monthlyWeekDayField.getText().toString().trim();
		selectedIndex = 0;
		while ((selectedIndex < dayTypeNames.length) && !dayTypeNames[selectedIndex].equals(scratchText)) {
			selectedIndex++;
		}
		scratchText = null;
		return selectedIndex;
	}
	
	/**
	 * Each day maps to one bit, with Sunday as bit 0 (1) up to Saturday as bit 6 (64); any other
	 * string, including "day" or "weekday", gives 0, which is why saveRecurrence encodes those
	 * names itself.
	 */
	final int dayNameToBits(String day){
		dayValue = 0;
		if (day.equals("Sunday")){	
			dayValue = 1;
		}else if (day.equals("Monday")){
			dayValue = 2;
		}else if (day.equals("Tuesday")){
			dayValue = 4;
		}else if (day.equals("Wednesday")){
			dayValue = 8;
		}else if (day.equals("Thursday")){
			dayValue = 16;
		}else if (day.equals("Friday")){
			dayValue = 32;
		}else if (day.equals("Saturday")){
			dayValue = 64;
		}
		
		return dayValue;
	}

	void showMonthlyWeekDayDialog() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setSingleChoiceItems(dayTypeNames, monthlyWeekDayIndex(), new RecurrenceTextSelectBListener(this));
		choiceDialog = dialogBuilder.create();
		choiceDialog.show();
	}
	
	/**
	 * Zero-based month position of the field text, or 12 when nothing matches.
	 */
	final int monthsOfYearIndex() {
		scratchText = monthsOfYearField.getText().toString().trim();
		selectedIndex = 0;
		while ((selectedIndex < monthNames.length) && !monthNames[selectedIndex].equals(scratchText)) {
			selectedIndex++;
		}
		scratchText = null;
		return selectedIndex;
	}

	void showMonthsOfYearDialog() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setSingleChoiceItems(monthNames, monthsOfYearIndex(), new RecurrenceTextSelectCListener(this));
		choiceDialog = dialogBuilder.create();
		choiceDialog.show();
	}

	/**
	 * Reuses choiceDialog, so it replaces whatever picker that field last referred to.
	 */
	final void showWarning(String msg) {
		choiceDialog = new AlertDialog.Builder(this).create();
		choiceDialog.setTitle("Warning");
		choiceDialog.setMessage(msg);
		choiceDialog.setButton("OK", new RecurrenceDismissListener(this));
		choiceDialog.show();
	}

	final int yearlyInstanceIndex() {
		scratchText = yearlyInstanceField.getText().toString().trim();
		selectedIndex = 0;
		while ((selectedIndex < instanceNames.length) && !instanceNames[selectedIndex].equals(scratchText)) {
			selectedIndex++;
		}
		scratchText = null;
		return selectedIndex;
	}

	// Returns the one-based ordinal of an instance name ("first" = 1)
	final int instanceOrdinal(String aText) {
		selectedIndex = 0;
		while ((selectedIndex < instanceNames.length) && !instanceNames[selectedIndex].equals(aText)) {
			selectedIndex++;
		}
		// Makes the position one-based: "first" gives 1, "last" gives 5 and an unknown name gives
		// 6.
		selectedIndex++;
		return selectedIndex;
	}

	void showYearlyInstanceDialog() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setSingleChoiceItems(instanceNames, yearlyInstanceIndex(), new RecurrenceTextSelectDListener(this));
		choiceDialog = dialogBuilder.create();
		choiceDialog.show();
	}

	final int yearlyWeekDayIndex() {
		scratchText = yearlyWeekDayField.getText().toString().trim();
		selectedIndex = 0;
		while ((selectedIndex < dayTypeNames.length) && !dayTypeNames[selectedIndex].equals(scratchText)) {
			selectedIndex++;
		}
		scratchText = null;
		return selectedIndex;
	}

	// Returns the one-based month number of a month abbreviation ("Jan" = 1)
	final int monthIndexOf(String aMonth) {
		selectedIndex = 0;
		while ((selectedIndex < monthNames.length) && !monthNames[selectedIndex].equals(aMonth)) {
			selectedIndex++;
		}
		// "Jan" gives 1 and "Dec" gives 12; an unknown abbreviation gives 13.
		selectedIndex++;
		return selectedIndex;
	}

	void showYearlyWeekDayDialog() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setSingleChoiceItems(dayTypeNames, yearlyWeekDayIndex(), new RecurrenceTextSelectEListener(this));
		choiceDialog = dialogBuilder.create();
		choiceDialog.show();
	}

	final int yearlyInstanceMonthIndex() {
		scratchText = yearlyInstanceMonthsField.getText().toString().trim();
		selectedIndex = 0;
		while ((selectedIndex < monthNames.length) && !monthNames[selectedIndex].equals(scratchText)) {
			selectedIndex++;
		}
		scratchText = null;
		return selectedIndex;
	}

	void showYearlyInstanceMonthDialog() {
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setSingleChoiceItems(monthNames, yearlyInstanceMonthIndex(), new RecurrenceTextSelectFListener(this));
		choiceDialog = dialogBuilder.create();
		choiceDialog.show();
	}
	
	// Moves the recurrence date forward to the next selected week day
	final void advanceToNextWeekday(){
		// Relies on the field listing days in week order, as applyCheckedDays writes them, so the
		// last entry is the latest selected day.
		String[] daysFields = weekDaysField.getText().toString().split(",");
		int maxDay = weekdayIndex(daysFields[(daysFields.length)-1]);
		int calDOW = recurCalendar.get(Calendar.DAY_OF_WEEK);
		int daysFromNow = 0;
		// When today is later than every selected day, it wraps to the first selected day of the
		// next week. Example: Friday (6) with "Monday,Wednesday" gives maxDay 4, firstDay 2 and
		// (7-6)+2 = 3 days, which lands on Monday.
		if (calDOW > maxDay){
			int firstDay = weekdayIndex(daysFields[0]);
			daysFromNow = (7-calDOW)+firstDay;
			recurCalendar.add(Calendar.DAY_OF_MONTH, daysFromNow);
		} else {
			// Otherwise it moves to the first selected day on or after today, for example Tuesday
			// (3) with "Monday,Wednesday" skips Monday and adds 1; setting q to the length stops
			// the loop after the first match.
			for (int q=0; q<daysFields.length; q++){
				int newDay = weekdayIndex(daysFields[q]);
				if (calDOW <= newDay){
					daysFromNow = newDay-calDOW;
					recurCalendar.add(Calendar.DAY_OF_MONTH, daysFromNow);
					q = daysFields.length;
				}
			}
		}
	}

	/**
	 * Applies only when "end after" is selected; exactly "0" or an empty string counts as missing,
	 * so text such as "00" passes.
	 */
	private boolean isOccurrenceCountMissing(String occCount) {
		return endAfterRadio.isChecked() && (occCount.equals("0") || occCount.equals(""));
	}

	// Checks an interval field; an empty field defaults to 1, a zero interval or
	// a missing occurrence count is rejected
	private boolean validateInterval(EditText intervalField, boolean zeroCheck, String occCount) {
		// Overwrites the shared fieldText, so callers must not depend on its earlier value.
		fieldText = intervalField.getText().toString().trim();
		if (fieldText.equals("")) {
			if (isOccurrenceCountMissing(occCount)) {
				zeroCountEntered = true;
				return false;
			}
			// An empty interval is written back as "1" so that saveRecurrence later reads "1" from
			// the field.
			intervalField.setText("1");
			return true;
		}
		// zeroCheck comes from the caller's radio state, and only the exact text "0" is rejected.
		if ((zeroCheck && fieldText.equals("0")) || isOccurrenceCountMissing(occCount)) {
			zeroCountEntered = true;
			return false;
		}
		return true;
	}

	/**
	 * Runs in two phases: a labeled block that decides validity without changing the result, then
	 * encoding into a fresh recurDetails, moving recurCalendar to the first occurrence, an
	 * end-date range check and finally setResult and finish.
	 */
	void saveRecurrence() {
		String occCount = occCountField.getText().toString().trim();
		boolean valid;
		// The label lets the monthly and yearly branches leave early with valid set to false
		// through break validation.
		validation: {
			if (recurType.equals("Daily")) {
				if (regenerateRadio.isChecked()) {
					// The flag passed here is the condition just tested, so a zero regenerate
					// interval is always rejected.
					valid = validateInterval(regenerateIntField, regenerateRadio.isChecked(), occCount);
				} else {
					// A zero interval is rejected only when "every N days" is chosen; with
					// every-weekday the field is still checked, and an empty one is still filled
					// with "1".
					valid = validateInterval(dailyIntervalField, everyDayRadio.isChecked(), occCount);
				}
			} else if (recurType.equals("Weekly")) {
				if (regenerateRadio.isChecked()) {
					valid = validateInterval(regenerateIntField, regenerateRadio.isChecked(), occCount);
				} else {
					valid = validateInterval(weekIntervalField, weekRadio.isChecked(), occCount);
				}
			} else if (recurType.equals("Monthly")) {
				if (dayOfMonthRadio.isChecked()) {
					fieldText = dayOfMonthField.getText().toString().trim();
					if (fieldText.equals("")) {
						if (isOccurrenceCountMissing(occCount)) {
							zeroCountEntered = true;
							valid = false;
							break validation;
						}
						// An empty day of month takes the day of the current recurrence date.
						dayOfMonthField.setText("" + recurCalendar.get(Calendar.DAY_OF_MONTH));
					} else {
						if (fieldText.equals("0")) {
							zeroCountEntered = true;
							valid = false;
							break validation;
						}
						// Days above 31 are clamped to 31 in the field before encoding.
						if (Integer.parseInt(fieldText) > 31) {
							dayOfMonthField.setText("31");
						}
					}
					valid = validateInterval(dayOfMonthIntField, true, occCount);
				} else if (regenerateRadio.isChecked()) {
					valid = validateInterval(regenerateIntField, true, occCount);
				} else {
					valid = validateInterval(monthlyInstanceIntField, true, occCount);
				}
			} else if (recurType.equals("Yearly")) {
				if (monthOfYearRadio.isChecked()) {
					fieldText = yearlyDayOfMonthField.getText().toString().trim();
					if (fieldText.equals("")) {
						if (isOccurrenceCountMissing(occCount)) {
							zeroCountEntered = true;
							valid = false;
							break validation;
						}
						// An empty yearly day defaults to the 1st.
						yearlyDayOfMonthField.setText("1");
					} else {
						if (fieldText.equals("0")) {
							zeroCountEntered = true;
							valid = false;
							break validation;
						}
						// With "end after" selected a missing count is rejected here; the clamp to
						// 31 is applied only in the other case.
						if (endAfterRadio.isChecked()) {
							if (occCount.equals("0") || occCount.equals("")) {
								zeroCountEntered = true;
								valid = false;
								break validation;
							}
						} else if (Integer.parseInt(fieldText) > 31) {
							yearlyDayOfMonthField.setText("31");
						}
					}
					fieldText = monthsOfYearField.getText().toString();
					// The day is read back from the field after the defaulting and clamping above,
					// so the value checked is the value that will be saved.
					selectedIndex = Integer.parseInt(yearlyDayOfMonthField.getText().toString().trim());
					int dayOfMonth = selectedIndex;
					String month = fieldText;
					// Days in the chosen month, February counted as 28
					if (!month.equals("Jan") && !month.equals("Mar") && !month.equals("May") && !month.equals("Jul")
							&& !month.equals("Aug") && !month.equals("Oct") && !month.equals("Dec")) {
						if (!month.equals("Apr") && !month.equals("Jun") && !month.equals("Sep") && !month.equals("Nov")) {
							dayValue = 28;
						} else {
							dayValue = 30;
						}
					} else {
						dayValue = 31;
					}
					// Example: "Apr" with day 31 gives a limit of 30 and fails; because this
					// failure does not set zeroCountEntered, the yearly alert is shown instead of
					// the zero warning.
					valid = dayOfMonth <= dayValue;
				} else if (yearlyInstanceRadio.isChecked()) {
					// The instance form has no numeric day, so only the occurrence count is
					// checked.
					if (isOccurrenceCountMissing(occCount)) {
						zeroCountEntered = true;
						valid = false;
					} else {
						valid = true;
					}
				} else if (regenerateRadio.isChecked()) {
					valid = validateInterval(regenerateIntField, true, occCount);
				} else {
					valid = true;
				}
			} else {
				valid = true;
			}
		}
		if (valid) {
			// A fresh array makes sure slots from the earlier pattern, such as an old end date or
			// mask, are not carried into the new result.
			recurDetails = null;
			recurDetails = new String[11];
			if (recurType.equals("Daily")) {
				recurDetails[0] = "0";
				if (everyDayRadio.isChecked()) {
					recurDetails[1] = dailyIntervalField.getText().toString().trim();
				} else if (regenerateRadio.isChecked()) {
					recurDetails[10] = "1";
					recurDetails[1] = regenerateIntField.getText().toString().trim();
				} else {
					// Every weekday is stored as interval 1 with the Monday-to-Friday mask 62.
					recurDetails[1] = "1";
					recurDetails[2] = "62";
					// every weekday: move a weekend start to the following Monday
					if (recurCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
						recurCalendar.add(Calendar.DAY_OF_MONTH, 1);
					} else if (recurCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
						recurCalendar.add(Calendar.DAY_OF_MONTH, 2);
					}
				}
			} else if (recurType.equals("Weekly")) {
				recurDetails[0] = "1";
				if (regenerateRadio.isChecked()) {
					recurDetails[10] = "1";
					recurDetails[1] = regenerateIntField.getText().toString().trim();
				} else {
					recurDetails[1] = weekIntervalField.getText().toString().trim();
					// The date is advanced before the mask is computed, and both read the same
					// field text.
					advanceToNextWeekday();
					recurDetails[2] = "" + totalDayBits();
				}
			} else if (recurType.equals("Monthly")) {
				if (dayOfMonthRadio.isChecked()) {
					// Type "2" stores the day in slot 3; that slot is what selects the date-based
					// adjustment below.
					recurDetails[0] = "2";
					recurDetails[1] = dayOfMonthIntField.getText().toString().trim();
					recurDetails[3] = dayOfMonthField.getText().toString().trim();
				} else if (regenerateRadio.isChecked()) {
					recurDetails[0] = "2";
					recurDetails[10] = "1";
					recurDetails[1] = regenerateIntField.getText().toString().trim();
				} else {
					// Type "3" stores a day mask in slot 2 and an ordinal in slot 4, and
					// computeMonthlyDay reads both back below.
					recurDetails[0] = "3";
					recurDetails[1] = monthlyInstanceIntField.getText().toString().trim();
					String weekDayText = monthlyWeekDayField.getText().toString().trim();
					if (weekDayText.equals("day")) {
						recurDetails[2] = "127";
					} else if (weekDayText.equals("weekday")) {
						recurDetails[2] = "62";
					} else if (weekDayText.equals("weekend day")) {
						recurDetails[2] = "65";
					} else {
						recurDetails[2] = "" + dayNameToBits(weekDayText);
					}
					String instanceText = monthlyInstanceField.getText().toString().trim();
					recurDetails[4] = "" + instanceOrdinal(instanceText);
				}
				// Moves to the first date on or after the current one that has the chosen day.
				// Example: current day 20 and day 15 go to the 15th of the next month; the lenient
				// Calendar rolls a day such as 31 past a short month's end into the following
				// month.
				if (recurDetails[3] != null) {
					int dayOfMonth = Integer.parseInt(recurDetails[3]);
					if (recurCalendar.get(Calendar.DAY_OF_MONTH) <= dayOfMonth) {
						recurCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					} else {
						recurCalendar.add(Calendar.MONTH, 1);
						recurCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					}
				} else if (!regenerateRadio.isChecked()) {
					// The current day must be read before computeMonthlyDay, because that call
					// resets recurCalendar to the 1st of its month.
					int currentDay = recurCalendar.get(Calendar.DAY_OF_MONTH);
					int targetDay = computeMonthlyDay();
					if (currentDay <= targetDay) {
						recurCalendar.set(Calendar.DAY_OF_MONTH, targetDay);
					} else {
						// Because recurCalendar is already on the 1st, adding a month cannot be
						// shortened by month-end clipping, and the target is then recomputed for
						// the new month.
						recurCalendar.add(Calendar.MONTH, 1);
						int nextTargetDay = computeMonthlyDay();
						recurCalendar.set(Calendar.DAY_OF_MONTH, nextTargetDay);
					}
				}
			} else if (recurType.equals("Yearly")) {
				// Yearly patterns use interval 1 except for regenerate, which overwrites it below.
				recurDetails[1] = "1";
				if (monthOfYearRadio.isChecked()) {
					// Type "5" stores the day in slot 3 and the one-based month in slot 5.
					recurDetails[0] = "5";
					recurDetails[3] = yearlyDayOfMonthField.getText().toString().trim();
					recurDetails[5] = "" + monthIndexOf(monthsOfYearField.getText().toString());
				} else if (regenerateRadio.isChecked()) {
					recurDetails[0] = "5";
					recurDetails[10] = "1";
					recurDetails[1] = regenerateIntField.getText().toString().trim();
				} else {
					// Type "6" stores the mask, the ordinal and the month, just as the monthly
					// instance form stores the first two.
					recurDetails[0] = "6";
					String weekDayText = yearlyWeekDayField.getText().toString().trim();
					if (weekDayText.equals("day")) {
						recurDetails[2] = "127";
					} else if (weekDayText.equals("weekday")) {
						recurDetails[2] = "62";
					} else if (weekDayText.equals("weekend day")) {
						recurDetails[2] = "65";
					} else {
						recurDetails[2] = "" + dayNameToBits(weekDayText);
					}
					String instanceText = yearlyInstanceField.getText().toString().trim();
					recurDetails[4] = "" + instanceOrdinal(instanceText);
					recurDetails[5] = "" + monthIndexOf(yearlyInstanceMonthsField.getText().toString());
				}
				// Slot 5 is unset only for regenerate, which gives 0; in that case both adjustment
				// branches below are skipped.
				int targetMonth;
				if (recurDetails[5] != null) {
					targetMonth = Integer.parseInt(recurDetails[5]);
				} else {
					targetMonth = 0;
				}
				int currentDay = recurCalendar.get(Calendar.DAY_OF_MONTH);
				// Calendar.MONTH is zero-based, so one is added to compare it with the stored
				// month.
				int currentMonth = recurCalendar.get(Calendar.MONTH) + 1;
				// Date form: a later month this year is used directly, the same month is used
				// unless its day has passed, and an earlier month moves to next year. Example:
				// current March 10 with target February 5 moves to February 5 of the next year.
				if (recurDetails[3] != null) {
					int dayOfMonth = Integer.parseInt(recurDetails[3]);
					if (currentMonth < targetMonth) {
						recurCalendar.set(Calendar.MONTH, targetMonth - 1);
						recurCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					} else if (currentMonth == targetMonth) {
						if (currentDay <= dayOfMonth) {
							recurCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						} else {
							recurCalendar.add(Calendar.YEAR, 1);
							recurCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						}
					} else if (currentMonth > targetMonth) {
						recurCalendar.add(Calendar.YEAR, 1);
						recurCalendar.set(Calendar.MONTH, targetMonth - 1);
						recurCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					}
				} else if (!regenerateRadio.isChecked()) {
					// The month is set first so that computeMonthlyDay lays out the target month's
					// grid.
					if (currentMonth < targetMonth) {
						recurCalendar.set(Calendar.MONTH, targetMonth - 1);
						int targetDay = computeMonthlyDay();
						recurCalendar.set(Calendar.DAY_OF_MONTH, targetDay);
					} else if (currentMonth == targetMonth) {
						// currentDay was read earlier because computeMonthlyDay moves
						// recurCalendar to the 1st.
						int targetDay = computeMonthlyDay();
						if (currentDay <= targetDay) {
							recurCalendar.set(Calendar.DAY_OF_MONTH, targetDay);
						} else {
							recurCalendar.add(Calendar.YEAR, 1);
							int nextTargetDay = computeMonthlyDay();
							recurCalendar.set(Calendar.DAY_OF_MONTH, nextTargetDay);
						}
					} else if (currentMonth > targetMonth) {
						recurCalendar.add(Calendar.YEAR, 1);
						recurCalendar.set(Calendar.MONTH, targetMonth - 1);
						int targetDay = computeMonthlyDay();
						recurCalendar.set(Calendar.DAY_OF_MONTH, targetDay);
					}
				}
			}
			// startCalendar now holds the end date, so the result is saved unless "end by" is
			// chosen and the first occurrence falls after that date.
			if (!(endByRadio.isChecked() && recurCalendar.getTimeInMillis() > startCalendar.getTimeInMillis())) {
				// The quoted '.000Z' is literal text added after the calendar's own fields by the
				// formatter.
				dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
				eventStartTime = dateFormat.format(recurCalendar.getTime());
				eventEndTime = eventStartTime;
				dateFormat = null;
				dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				recurEndDate = dateFormat.format(startCalendar.getTime());
				// Takes everything from index 10 of the start string, the "T...Z" time part, so
				// that the end date carries the same time of day.
				recurEndDate = recurEndDate + eventStartTime.substring(10);
				dateFormat = null;
				recurDetails[8] = eventStartTime;
				recurDetails[9] = eventEndTime;
				// Only the chosen end mode is written: slot 7 for "end after", slot 6 for "end by"
				// and neither for "no end".
				if (endAfterRadio.isChecked()) {
					recurDetails[7] = occCountField.getText().toString().trim();
				} else if (endByRadio.isChecked()) {
					// the end date is sent as the day after the chosen one
					Calendar endCalendar = (Calendar) startCalendar.clone();
					endCalendar.add(Calendar.DAY_OF_MONTH, 1);
					dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					// The day after the chosen end date, joined to the same time suffix.
					recurEndDate = dateFormat.format(endCalendar.getTime()) + recurEndDate.substring(10);
					dateFormat = null;
					recurDetails[6] = recurEndDate;
				}
				Intent intent = new Intent();
				// The caller gets the whole array; null slots mark options that are not set.
				intent.putExtra("REC_DETAILS", recurDetails);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// Reached only when the first occurrence is later than the chosen end date.
				showWarning(getString(R.string.recur_range_alert));
			}
		} else {
			// Every failure except the yearly month-length check sets zeroCountEntered, so that
			// check is the only path to the yearly alert.
			if (zeroCountEntered) {
				showWarning("Enter NonZero value");
			} else {
				showWarning(getString(R.string.yearly_recur_alert));
			}
			// Cleared so that the next save attempt starts without the flag.
			zeroCountEntered = false;
		}
	}
	
	/**
	 * Adds up each listed day's bit into selectedIndex; "Monday,Friday" gives 2 + 32 = 34.
	 */
	final int totalDayBits(){
		selectedIndex = 0;
		String[] daysFields = weekDaysField.getText().toString().split(",");
		for (int q=0; q<daysFields.length; q++){
			selectedIndex = selectedIndex + dayNameToBits(daysFields[q]);
		}
		return selectedIndex;
	}

	/**
	 * Reports whether any box in the shared dayChecked array is set.
	 */
	boolean hasCheckedDay() {
		boolean anyChecked = false;
		for (int q = 0; q < dayChecked.length; q++) {
			if (dayChecked[q]) {
				anyChecked = true;
				break;
			}
		}
		return anyChecked;
	}
	
	// Finds the day of the month matching the instance and day mask stored in the
	// recurrence details, using a 6x7 grid of the month (0 marks an empty cell)
	final int computeMonthlyDay(){
		// Stays -1 when no grid cell matches.
		int computedDay = -1;
		// Slots 2 and 4 must already be set, and saveRecurrence fills them just before it calls
		// this method.
		Vector dayList = TimeZoneHelper.getInstance(context).weekdayNamesFromMask(Integer.parseInt(recurDetails[2]));
		// Zero-based instance from 0 ("first") to 4 ("last").
		int targetInstance = Integer.parseInt(recurDetails[4])- 1;
		// Side effect: recurCalendar moves to day 1 of its month, and callers count on that.
		recurCalendar.set(Calendar.DAY_OF_MONTH, 1);
		// Column of the 1st, with Sunday as 0.
		int recurDayOfWeek = recurCalendar.get(Calendar.DAY_OF_WEEK)- 1;
		int monthDayCount = TimeZoneHelper.getInstance(context).daysInMonth(recurCalendar.get(Calendar.MONTH));
		selectedIndex = recurCalendar.get(Calendar.YEAR);
		// Gregorian leap year: divisible by 4 but not by 100, or divisible by 400. In such a year
		// February gets one day added to the count from daysInMonth.
		if ((recurCalendar.get(Calendar.MONTH) == Calendar.FEBRUARY) && (((selectedIndex%4 == 0) && (selectedIndex%100 != 0)) || (selectedIndex%400 == 0 ))){
			monthDayCount++;
		}
		// Fills 42 cells in order, starting numbering at the 1st's column and writing 0 outside
		// the month. Example: a 30-day month starting on Wednesday has row 0 = 0,0,0,1,2,3,4 and
		// row 1 = 5 to 11.
		int[][] monthDays = new int[6][7];
		int recurDayCount = 1;
		int dayCount = 0;
		for (int w=0; w<6; w++){
			for (int x=0; x<7; x++){
				if ((dayCount >= recurDayOfWeek) && (recurDayCount <= monthDayCount) ){
					monthDays[w][x] = recurDayCount;
					recurDayCount++;
				}else {
					monthDays[w][x] = 0;
				}
				dayCount++;
			}
		}
		if (dayList.size() == 1){
			// Converted to a zero-based column by subtracting one on the next line.
			int targetDay = TimeZoneHelper.getInstance(context).weekdayIndex(dayList.elementAt(0).toString());
			targetDay -= 1;
			// The first occurrence is in row 0 unless that cell is before the 1st, in which case
			// it is in row 1. In the Wednesday-start example a first Monday gives row 0 column 1 =
			// 0, so row 1 gives 6.
			if (targetInstance == 0){
				if (monthDays[targetInstance][targetDay] == 0){
					computedDay = monthDays[(targetInstance+1)][targetDay];
				}else{
					computedDay = monthDays[targetInstance][targetDay];
				}
			} else if ((targetInstance == 4) && (monthDays[(targetInstance+1)][targetDay] != 0)){
				computedDay = monthDays[(targetInstance+1)][targetDay];
			} else {
				// When row 0 lacks the day, each instance moves down a row. For a second Monday in
				// the Wednesday-start month, row 2 column 1 gives 13.
				if ((targetInstance < 4) && (monthDays[0][targetDay] == 0)){
					targetInstance++;
				}
				// If the chosen row is empty in that column, the row above is used, which covers
				// "last" in months that reach only row 3 for that day.
				if (monthDays[targetInstance][targetDay] == 0){
					targetInstance--;
					computedDay = monthDays[targetInstance][targetDay];
				}else {
					computedDay = monthDays[targetInstance][targetDay];
				}
			}
		} else if ((dayList.size() == 5) || (dayList.size() == 7)){
			int counter = 0;
			// weekday masks cover the Monday to Friday columns, full-week masks all columns
			int weekdayColumn = 0;
			int lastColumn = 6;
			if (dayList.size() == 5){
				weekdayColumn = 1;
				lastColumn = 5;
			}
			// Instances 1 to 4 count the non-empty cells of the allowed columns in row order.
			// Example: a second weekday in a Wednesday-start month skips the 1st (counter becomes
			// 1) and returns the 2nd.
			if (targetInstance < 4){
				for (int q=0; q<4; q++){
					for (int r=weekdayColumn; r<=lastColumn; r++){
						if (monthDays[q][r] != 0){
							if (counter == targetInstance){
								computedDay = monthDays[q][r];
							}else{
								counter++;
							}
						}
						if (computedDay > 0) {
							return computedDay;
						}
					}
				}
			} else {
				// For "last", the row is chosen from the first allowed column, and the scan then
				// runs backwards from the last allowed column to find the final day in that row.
				if (monthDays[targetInstance+1][weekdayColumn] != 0){
					targetInstance++;
				}
				if (monthDays[targetInstance][weekdayColumn] == 0){
					targetInstance--;
				}
				for (int s=lastColumn; s>=weekdayColumn; s--){
					if (monthDays[targetInstance][s] != 0){
						computedDay = monthDays[targetInstance][s];
						return computedDay;
					}
				}
			}
		} else {
			// Weekend masks count only columns 0 and 6 by stepping b by 6.
			int counterA = 0;
			if (targetInstance < 4){
				for (int a=0; a<4; a++){
					// only the Sunday and Saturday columns are weekend days
					for (int b=0; b<7; b+=6){
						if (monthDays[a][b] != 0){
							if (counterA == targetInstance){
								computedDay = monthDays[a][b];
							}else {
								counterA++;
							}
						}
						if (computedDay > 0) {
							return computedDay;
						}
					}
				}
			} else {
				// For the last weekend day, the row choice is based on the Sunday column, and the
				// row is then scanned from Saturday back to Sunday.
				int weekdayColumnA = 0;
				if (monthDays[targetInstance+1][weekdayColumnA] != 0){
					targetInstance++;
				}
				if (monthDays[targetInstance][weekdayColumnA] == 0){
					targetInstance--;
				}
				for (int s=6; s>=0; s-=6){
					if (monthDays[targetInstance][s] != 0){
						computedDay = monthDays[targetInstance][s];
						return computedDay;
					}
				}
			}
		}
		return computedDay;
	}

	/**
	 * Writes the checked days back in Sunday-first order, the order that advanceToNextWeekday
	 * depends on.
	 */
	void applyCheckedDays() {
		fieldText = "";
		for (int q = 0; q < dayChecked.length; q++) {
			if (dayChecked[q]) {
				fieldText = fieldText + weekdayNames[q] + ",";
			}
		}
		if (fieldText.charAt(fieldText.length() - 1) == ',') {
			fieldText = fieldText.substring(0, fieldText.length() - 1);
		}
		weekDaysField.setText(fieldText);
	}

	/**
	 * Called before onResume when a started activity returns; clearing the pause flag here makes
	 * onResume skip the PIN check after the PIN screen itself.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		super.onActivityResult(requestCode, resultCode, data);
		
		try{
			EASSync.flgOnPause = false;
			
			if(PolicyHandler.policyUpdateRequired){
				unregisterReceiver(this.screenReceiver);
				this.finish();
			}
			
		}catch(Exception ex){}
	}

	/**
	 * Builds the screen for the requested type, restores saved details or sets defaults, switches
	 * startCalendar to its end-date role and attaches the click listeners.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		EASSync.flgOnPause = false;
		// Window features must be requested before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.task_recurrence);
		context = this;
		
		
		everyDayLabel = (TextView)findViewById(R.id.lblTaskEveryDay);
		daysLabel = (TextView)findViewById(R.id.lblTaskDays);
		everyWeekDayLabel = (TextView)findViewById(R.id.lblTaskEveryWeekDay);
		weekIntStartLabel = (TextView)findViewById(R.id.lblTaskWeekIntStart);
		weekIntEndLabel = (TextView)findViewById(R.id.lblTaskWeekIntEnd);
		dayOfMonthLabel = (TextView)findViewById(R.id.lblTaskDayOfMonth);
		dayOfMonthEveryLabel = (TextView)findViewById(R.id.lblTaskDayOfMonthEvery);
		dayOfMonthOfMonthsLabel = (TextView)findViewById(R.id.lblTaskDayOfMonthOfMonths);
		monthInstanceLabel = (TextView)findViewById(R.id.lblTaskMonthInstance);
		monthlyInstanceEveryLabel = (TextView)findViewById(R.id.lblTaskMonthlyInstanceEvery);
		monthlyInstanceOfMonthsLabel = (TextView)findViewById(R.id.lblTaskMonthlyInstanceOfMonths);
		monthOfYearLabel = (TextView)findViewById(R.id.lblTaskMonthOfYear);
		yearlyInstanceLabel = (TextView)findViewById(R.id.lblTaskYearlyInstance);
		yearlyOfLabel = (TextView)findViewById(R.id.lblTaskYearlyOf);
		
		
		dailyIntervalField = (EditText)findViewById(R.id.txtDailyInt);
		weekIntervalField = (EditText)findViewById(R.id.txtTaskWeekInt);
		weekDaysField = (EditText)findViewById(R.id.txtTaskWeekDays);
		dayOfMonthField = (EditText)findViewById(R.id.txtTaskDayOfMonth);
		dayOfMonthIntField = (EditText)findViewById(R.id.txtTaskDayOfMonthInt);
		monthlyInstanceField = (EditText)findViewById(R.id.txtTaskMonthlyInstance);
		monthlyWeekDayField = (EditText)findViewById(R.id.txtTaskMonthlyWeekDay);
		monthlyInstanceIntField = (EditText)findViewById(R.id.txtTaskMonthlyInstanceInt);
		monthsOfYearField = (EditText)findViewById(R.id.txtTaskMonthsOfYear);
		yearlyDayOfMonthField = (EditText)findViewById(R.id.txtTaskYearlyDayOfMonth);
		yearlyInstanceField = (EditText)findViewById(R.id.txtTaskYearlyInstance);
		yearlyWeekDayField = (EditText)findViewById(R.id.txtTaskYearlyWeekDay);
		yearlyInstanceMonthsField = (EditText)findViewById(R.id.txtTaskYearlyInstanceMonths);
		
		
		recStartTimeField = (EditText)findViewById(R.id.txtTaskRecStartTime);
		regenerateIntField = (EditText)findViewById(R.id.txtRegenerateInt);
		regenTextLabel = (TextView)findViewById(R.id.lblTaskRegenText);
		occCountField = (EditText)findViewById(R.id.txtOccCount);
		endDateField = (EditText)findViewById(R.id.txtEndDate);
		
		
		everyDayRadio = (RadioButton)findViewById(R.id.radio_every_day);
		everyWeekdayRadio = (RadioButton)findViewById(R.id.radio_every_weekday);
		weekRadio = (RadioButton)findViewById(R.id.radio_week);
		dayOfMonthRadio = (RadioButton)findViewById(R.id.radio_dayofmonth);
		monthInstanceRadio = (RadioButton)findViewById(R.id.radio_month_instance);
		monthOfYearRadio = (RadioButton)findViewById(R.id.radio_monthofyear);
		yearlyInstanceRadio = (RadioButton)findViewById(R.id.radio_yearly_instance);
		regenerateRadio = (RadioButton)findViewById(R.id.radio_regenerate);
		noEndRadio = (RadioButton)findViewById(R.id.radio_noend_day);
		endAfterRadio = (RadioButton)findViewById(R.id.radio_end_after);
		endByRadio = (RadioButton)findViewById(R.id.radio_end_by);
		doneButton = (Button)findViewById(R.id.btnRecDone);
		recurTitleLabel = (TextView)findViewById(R.id.lblTaskRecurTitle);
		Bundle extras = getIntent().getExtras();
		if (extras !=null) {
			recurType = extras.getString("REC_TYPE");
			startDate = extras.getString("REC_SDATE");
			endDate = extras.getString("REC_EDATE");
			// With no saved details the empty 11-slot array is kept, so every slot check below
			// sees null.
			if (extras.getStringArray("REC_DETAILS")!=null){
				recurDetails = extras.getStringArray("REC_DETAILS");
			}
			startCalendar = Calendar.getInstance();
			startCalendar.set(Calendar.YEAR, Integer.parseInt(startDate.substring(0, 4)));
			startCalendar.set(Calendar.MONTH, Integer.parseInt(startDate.substring(5, 7))-1);
			startCalendar.set(Calendar.DATE, Integer.parseInt(startDate.substring(8, 10)));
			// Only the date part of the start is kept; hours, minutes and seconds are set to zero.
			startCalendar.set(Calendar.HOUR_OF_DAY, 0);
			startCalendar.set(Calendar.MINUTE, 0);
			startCalendar.set(Calendar.SECOND, 0);
			dateFormat = new SimpleDateFormat("EEE M/d/yyyy");
			recStartTimeField.setText(dateFormat.format(startCalendar.getTime()));
			
			recurCalendar = Calendar.getInstance();
			// Copied through millis so that moving recurCalendar leaves startCalendar unchanged.
			recurCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
			
			
			
			dateFormat = null;
			if (recurType.equals("Daily")){
				recurTitleLabel.setText("Recurrence:Daily");
				everyDayLabel.setVisibility(View.VISIBLE);
				daysLabel.setVisibility(View.VISIBLE);
				everyWeekDayLabel.setVisibility(View.VISIBLE);
				dailyIntervalField.setVisibility(View.VISIBLE);
				everyDayRadio.setVisibility(View.VISIBLE);
				everyWeekdayRadio.setVisibility(View.VISIBLE);
				regenTextLabel.setText("day(s) after each task is completed");
				
				// Restores a daily pattern: a mask in slot 2 means every weekday, slot 10 means
				// regenerate, and otherwise the plain interval is restored.
				if ((recurDetails[0] != null) && (recurDetails[0].equals("0"))){
					if (recurDetails[2] != null){
						everyWeekdayRadio.setChecked(true);
					}else{
						if (recurDetails[10] != null){
							regenerateRadio.setChecked(true);
							regenerateIntField.setText(recurDetails[1]);
						} else {
							everyDayRadio.setChecked(true);
							dailyIntervalField.setText(recurDetails[1]);
						}
					}
				}else {
					everyDayRadio.setChecked(true);
				}
			} else if (recurType.equals("Weekly")){
				recurTitleLabel.setText("Recurrence:Weekly");
				weekIntStartLabel.setVisibility(View.VISIBLE);
				weekIntEndLabel.setVisibility(View.VISIBLE);
				weekIntervalField.setVisibility(View.VISIBLE);
				weekDaysField.setVisibility(View.VISIBLE);
				weekRadio.setVisibility(View.VISIBLE);
				regenTextLabel.setText("week(s) after each task is completed");
				
				restoreWeeklyState();
			} else if (recurType.equals("Monthly")){
				recurTitleLabel.setText("Recurrence:Monthly");
				dayOfMonthLabel.setVisibility(View.VISIBLE);
				dayOfMonthEveryLabel.setVisibility(View.VISIBLE);
				dayOfMonthOfMonthsLabel.setVisibility(View.VISIBLE);
				monthInstanceLabel.setVisibility(View.VISIBLE); 
				monthlyInstanceEveryLabel.setVisibility(View.VISIBLE);
				monthlyInstanceOfMonthsLabel.setVisibility(View.VISIBLE);
				dayOfMonthField.setVisibility(View.VISIBLE);
				dayOfMonthIntField.setVisibility(View.VISIBLE);
				monthlyInstanceField.setVisibility(View.VISIBLE);
				monthlyWeekDayField.setVisibility(View.VISIBLE);
				monthlyInstanceIntField.setVisibility(View.VISIBLE);
				dayOfMonthRadio.setVisibility(View.VISIBLE);
				monthInstanceRadio.setVisibility(View.VISIBLE);
				regenTextLabel.setText("month(s) after each task is completed");
				// Types "2" and "3" are the monthly forms; the day-of-month field itself is always
				// taken from the start date below.
				if ((recurDetails[0] != null) && ((recurDetails[0].equals("2")) || (recurDetails[0].equals("3")))){
					if (recurDetails[0].equals("2")){
						if (recurDetails[10] != null){
							regenerateRadio.setChecked(true);
							regenerateIntField.setText(recurDetails[1]);
							regenerateRadio.requestFocus();
						} else {
							dayOfMonthRadio.setChecked(true);
							dayOfMonthIntField.setText(recurDetails[1]);
						}
					}else {
						monthInstanceRadio.setChecked(true);
						// Slot 4 is one-based, so "first" (1) maps to index 0.
						monthlyInstanceField.setText(instanceNames[Integer.parseInt(recurDetails[4])-1]);
						monthlyWeekDayField.setText(weekdayNameFromCode(recurDetails[2]));
					}
				}else {
					dayOfMonthRadio.setChecked(true);
					monthlyWeekDayField.setText(weekdayNames[startCalendar.get(Calendar.DAY_OF_WEEK)-1]);
				}
				dayOfMonthField.setText(""+startCalendar.get(Calendar.DAY_OF_MONTH));
			} else if (recurType.equals("Yearly")){
				recurTitleLabel.setText("Recurrence:Yearly");
				monthOfYearLabel.setVisibility(View.VISIBLE); 
				yearlyInstanceLabel.setVisibility(View.VISIBLE);
				yearlyOfLabel.setVisibility(View.VISIBLE);
				monthsOfYearField.setVisibility(View.VISIBLE);
				yearlyDayOfMonthField.setVisibility(View.VISIBLE);
				yearlyInstanceField.setVisibility(View.VISIBLE);
				yearlyWeekDayField.setVisibility(View.VISIBLE);
				yearlyInstanceMonthsField.setVisibility(View.VISIBLE);
				monthOfYearRadio.setVisibility(View.VISIBLE);
				yearlyInstanceRadio.setVisibility(View.VISIBLE);
				regenTextLabel.setText("year(s) after each task is completed");
				// Types "5" and "6" are the yearly forms, and the month fields are always taken
				// from the start date.
				if ((recurDetails[0] != null) && ((recurDetails[0].equals("5")) || (recurDetails[0].equals("6")))){
					if (recurDetails[0].equals("5")){
						if (recurDetails[10] != null){
							regenerateRadio.setChecked(true);
							regenerateIntField.setText(recurDetails[1]);
							regenerateRadio.requestFocus();
						} else {
							monthOfYearRadio.setChecked(true);
						}
					}else {
						yearlyInstanceRadio.setChecked(true);
						yearlyInstanceField.setText(instanceNames[Integer.parseInt(recurDetails[4])-1]);
						yearlyWeekDayField.setText(weekdayNameFromCode(recurDetails[2]));
					}
				} else {
					monthOfYearRadio.setChecked(true);
					yearlyWeekDayField.setText(weekdayNames[startCalendar.get(Calendar.DAY_OF_WEEK)-1]);
				}
				// The zero-based Calendar month indexes monthNames directly.
				monthsOfYearField.setText(monthNames[startCalendar.get(Calendar.MONTH)]);
				yearlyDayOfMonthField.setText(""+startCalendar.get(Calendar.DAY_OF_MONTH));
				yearlyInstanceMonthsField.setText(monthNames[startCalendar.get(Calendar.MONTH)]);
			}
		}
		
		// From here on startCalendar holds the recurrence end date, three months ahead by default
		dateFormat = new SimpleDateFormat("EEE M/d/yyyy");
		// The default end date is three months after the start; a saved end-by date replaces it.
		startCalendar.add(Calendar.MONTH, 3);
		if (recurDetails[0] != null){
			if (recurDetails[6] != null){
				endByRadio.setChecked(true);
				// Reads the first ten characters of slot 6 as yyyy-MM-dd.
				startCalendar.set(Calendar.YEAR, Integer.parseInt(recurDetails[6].substring(0, 4)));
				startCalendar.set(Calendar.MONTH, Integer.parseInt(recurDetails[6].substring(5, 7))-1);
				startCalendar.set(Calendar.DATE, Integer.parseInt(recurDetails[6].substring(8, 10)));
				
			} else {
				if (recurDetails[7] != null){
					//end after
					endAfterRadio.setChecked(true);
					occCountField.setText(recurDetails[7]);
				}else {
					//no end
					noEndRadio.setChecked(true);
				}
			}
		}else {
			noEndRadio.setChecked(true);
		}
		endDateField.setText(dateFormat.format(startCalendar.getTime()));
		dateFormat = null;
		
		// Click handling is delegated to listener objects that are given this activity, so they
		// can use its package-visible fields and methods.
		everyDayRadio.setOnClickListener(new ClearRecurrenceOneListener(this));
		everyWeekdayRadio.setOnClickListener(new RecurrenceClearChecksListener(this));
		
		weekRadio.setOnClickListener(new RecurrenceClearOneCheckListener(this));
		noEndRadio.setOnClickListener(new RecurrenceGroupAListener(this));
		endAfterRadio.setOnClickListener(new RecurrenceGroupBListener(this));
		endByRadio.setOnClickListener(new RecurrenceGroupCListener(this));
	
	
		weekDaysField.setOnClickListener(new RecurrenceRefreshAltListener(this));
		dayOfMonthRadio.setOnClickListener(new RecurrenceCheckSwapAListener(this));
		monthInstanceRadio.setOnClickListener(new RecurrenceCheckSwapBListener(this));
		monthlyInstanceField.setOnClickListener(new RecurrenceToggleListener (this));
		monthlyWeekDayField.setOnClickListener(new RecurrenceToggleTwoListener (this));
		monthOfYearRadio.setOnClickListener(new ClearRecurrenceTwoListener (this));
		yearlyInstanceRadio.setOnClickListener(new ClearRecurrenceThreeListener (this));
		monthsOfYearField.setOnClickListener(new RecurrenceToggleThreeListener (this));
		yearlyInstanceField.setOnClickListener(new RecurrenceResetListener (this));
		yearlyWeekDayField.setOnClickListener(new RecurrenceRefreshListener (this));
		yearlyInstanceMonthsField.setOnClickListener(new RecurrenceUpdateListener (this));
		endDateField.setOnClickListener(new RecurrenceDialogOneListener(this));
	
		doneButton.setOnClickListener(new RecurrenceUnregisterListener(this));
		
		recStartTimeField.setOnClickListener(new RecurrenceDialogZeroListener (this));
		regenerateRadio.setOnClickListener(new RecurrenceTypeSelectListener (this));
		
	}
	
	
	/**
	 * Id 0 builds the start picker from recurCalendar and id 1 builds the end picker from
	 * startCalendar, which holds the end date by now; any other id gives no dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog;
		
		switch (id){
		case 0:
			dialog = new DatePickerDialog(this, startDateListener, recurCalendar.get(Calendar.YEAR), recurCalendar.get(Calendar.MONTH), recurCalendar.get(Calendar.DATE));
			break;
		case 1:
			dialog = new DatePickerDialog(this, endDateListener, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE));
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * The screen receiver may already be gone after back or a policy update, so the unregister
	 * error is ignored.
	 */
	@Override
	protected void onDestroy(){
    	// directPushEnabled is cleared only when the last pause was not part of finishing.
    	if(!wasFinishing){
         	ScheduleManager.directPushEnabled = false;
     	}
    	
    	try{
     		unregisterReceiver(this.screenReceiver);
     	}catch(Exception ex){
     		
     	}
    	
    	super.onDestroy();
    }
    
    /**
     * Back unregisters the screen receiver before the default handling closes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg){
    	switch(keyCode){
    	 	case KeyEvent.KEYCODE_BACK:{
    	 		try{
    	     		  unregisterReceiver(this.screenReceiver);
    	     		}catch(Exception ex){
    	     		}	
    	 		
    	 		break;
    	 	}
    	 	
    	}
    	
    	return super.onKeyDown(keyCode, msg);
    }
	
    /**
     * Records whether the activity is finishing, raises the shared pause flag and stores the pause
     * time that onResume measures from.
     */
    @Override
    protected void onPause() {
        super.onPause();
        wasFinishing = isFinishing();
        EASSync.flgOnPause = true;
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        cal.setTime(date);
        lastPauseMillis = cal.getTimeInMillis();
    }
    
    /**
     * Managed dialogs are created once and reused, so the date is refreshed here each time a
     * picker is shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog){
		super.onPrepareDialog(id, dialog);
		switch (id){
		case 0:
			dialog.setTitle(R.string.label_date);
			((DatePickerDialog)dialog).updateDate(recurCalendar.get(Calendar.YEAR), recurCalendar.get(Calendar.MONTH), recurCalendar.get(Calendar.DATE));
			break;
		case 1: 
			dialog.setTitle(R.string.label_date);
			((DatePickerDialog)dialog).updateDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE));
			break;
		}
	}
    
    /**
     * Re-registers the screen receiver, then decides from the account's lock settings whether the
     * pause lasted long enough to require the PIN.
     */
    @Override
    protected void onResume() {
        super.onResume();
       
        
    	try {
    		// Removes any earlier registration first so that the receiver is not registered twice.
    		unregisterReceiver(screenReceiver);
    	} catch (Exception e) {
    	}
    	IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
   	    registerReceiver(screenReceiver, filter);

   	    filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
        
        
        // Coming back from a pause may require the PIN to be entered again
            if(EASSync.flgOnPause){
    		// Cleared so that a single pause triggers at most one check.
    		EASSync.flgOnPause = false;
    		
    		
    		AccountDatabase accountDB = new AccountDatabase(this);
    		
    		try{
    			long pauseTime = 0;
    			long lockMillis = 0;
         		int lockTime = 0;
         		String lastLogin = "";
         		int rememberPin = 0;
         		

    			String tableAccounts = "DB_EAS_ACCOUNT"+HashUtil.keyHash();
    			
    			Cursor accountsCursor = accountDB.queryTable(tableAccounts);
    			
    			// Only the first account row is read.
    			accountsCursor.moveToFirst();
    			
    			lastLogin = accountsCursor.getString(accountsCursor.getColumnIndexOrThrow("LAST_LOGIN"));
				rememberPin = accountsCursor.getInt(accountsCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				        				  
				lockTime	   = accountsCursor.getInt(accountsCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				
				String server_type = accountsCursor.getString(accountsCursor.getColumnIndexOrThrow("SERVER_TYPE"));
				// A positive INACTIVE_TIME counts as minutes when SERVER_TYPE is "2.5" and as
				// seconds otherwise, so 5 gives 300000 ms or 5000 ms.
				if(lockTime > 0){
					if("2.5".equals(server_type)){
						lockMillis = lockTime*60*1000;
					}else{
						lockMillis = lockTime*1000;
					}
				}else{
					// Otherwise REMEMBER_PIN values 1, 3 and 5 are read as minutes, so 3 gives
					// 180000 ms.
					if((rememberPin == 1) || (rememberPin == 3) || (rememberPin == 5)){
						lockMillis = rememberPin * 60 * 1000;
					}else{
						lockMillis = 0;
					}
				}
				accountsCursor.close();
    			
    			Calendar cal = Calendar.getInstance();
                Date date = cal.getTime();
                cal.setTime(date);
                
                long currentMillis = cal.getTimeInMillis();
                pauseTime = currentMillis - lastPauseMillis;
                
                // On the first-resume path the PIN is required only once the pause reaches the
                // lock time, either with a positive INACTIVE_TIME or with -1 and a minutes
                // REMEMBER_PIN.
                if(firstResume){
             		firstResume = false;
                 	
                 	if(((lockTime > 0) && (pauseTime >= lockMillis)) || ((lockTime == -1) && (pauseTime >= lockMillis) && ((rememberPin == 1) || (rememberPin == 3) || (rememberPin == 5)))){
                 		
                     	// Sets the shared flags before PausePinEntry starts; its result, under
                     	// request code 25, returns through onActivityResult.
                     	EASSync.flgPinEntry = true;
                    	
                    	// A deviceWipe of -1 is replaced with 3 before the PIN screen starts.
                    	if(EASSync.deviceWipe == -1){
                    		EASSync.deviceWipe = 3;
                    	}
         									     
                    	EASSync.passwordExpiration = 1;
                    	
                		startActivityForResult(new Intent(this, PausePinEntry.class), 25);
                 	}
                }else{
                	// In other cases REMEMBER_PIN 0 always asks, 24 asks when LAST_LOGIN differs
                	// from today's day of month, and 1, 3 or 5 ask after that many minutes.
                	if(((rememberPin == 0) || ((rememberPin == 24) && (! lastLogin.equals(String.valueOf(cal.get(Calendar.DATE)))))) || ( (pauseTime >= lockMillis) && ( (rememberPin == 1) || (rememberPin == 3) || (rememberPin == 5)))){
                		
                    	EASSync.flgPinEntry = true;
                    	
                    	if(EASSync.deviceWipe == -1){
                    		EASSync.deviceWipe = 3;
                    	}
         									     
                    	EASSync.passwordExpiration = 1;
                    	
                		startActivityForResult(new Intent(this, PausePinEntry.class), 25);
                	}
                }
    		}catch(Exception ex){
    			// Database or cursor errors are only printed, and the activity stays on screen
    			// without a PIN prompt.
    			ex.printStackTrace();
    		}finally{
    			// The database is closed whether or not the check succeeded.
    			accountDB.close2();
    		}
    		
    	}
    }

}
