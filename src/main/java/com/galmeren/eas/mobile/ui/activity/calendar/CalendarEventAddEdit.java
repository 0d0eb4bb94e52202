/*
 * Lets the user create a calendar event or edit a stored one, then keep it on the phone, push it
 * with a sync, or send it as a meeting invitation. onCreate loads the account row and builds
 * attendee autocomplete suggestions from two contact sources. It then either fills the form from
 * the CalendarStore row named by the SERVERID extra, kept as originalEvent, or seeds a new event
 * from NEW_EVENT_DATE. The save, sync and invite paths validate the form, then call saveEvent,
 * which builds eventToSave from the widgets and many shared string fields and writes it through
 * CalendarStore; the sync and invite paths then open ProgressView and start a worker thread. Start
 * and end are strings whose characters 0-7 are yyyyMMdd, 9-10 the hour and 11-12 the minute, and
 * every date helper slices them at those offsets. Store and contact access is bracketed by
 * ScheduleManager.initCipher and clearCipher, and static flags in EASSync and ScheduleManager are
 * shared with other screens.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Contacts;
import android.text.Selection;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.calendar.CalendarEvent;
import com.galmeren.eas.calendar.CalendarReminderManager;
import com.galmeren.eas.calendar.EventLoader;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.exception.EasException;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.AutoCompleteCommaSeparatedView;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.mobile.ui.activity.contact.SearchGAL;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.util.Base64Coder;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.NoSuchPaddingException;

/**
 * Members that are not private are reachable from the listener, handler and thread classes of this
 * package, each of which is constructed with this activity. Much of the editor's state lives in
 * the package-private fields below and is shared across those calls rather than passed as
 * arguments.
 */
public class CalendarEventAddEdit extends Activity {

	/**
	 * Form widgets, looked up by findViewById in onCreate after setContentView; every method that
	 * reads them assumes onCreate has already run. The reminder and recurrence fields hold display
	 * labels, not codes: saveEvent and onCreate translate between the two.
	 */
	EditText subjectField;
	EditText locationField;
	EditText notesField;
	EditText startDateField;
	EditText endDateField;
	EditText startTimeField;
	EditText endTimeField;
	EditText reminderField;
	EditText recurrenceField;
	/**
	 * onCreate gives the three attendee fields the tags "0", "1" and "2". That is the same order
	 * (required, resource, optional) that attendeeTarget uses when a directory search result is
	 * appended.
	 */
	AutoCompleteCommaSeparatedView requiredAttendeesField;
	AutoCompleteCommaSeparatedView resourceAttendeesField;	
	AutoCompleteCommaSeparatedView optionalAttendeesField;
	CheckBox allDayCheck;
	CheckBox inviteCheck;
	TextView requiredLabel;
	TextView resourceLabel;
	TextView optionalLabel;
	TextView tonesButton;
	TextView startTimeLabel;
	TextView endTimeLabel;
	TextView inviteLabel;
	Button inviteByMailButton;
	Button saveOnPhoneButton;
	Button saveOnServerButton;
	Button resetButton;
	ToggleButton vibrateToggle;
	
	/**
	 * Shared by onCreate's event query and ensureServerId; each of them closes it after use, so it
	 * is not left open between calls.
	 */
	Cursor cursor;
	
	Context context;
	
	/**
	 * Working copies of the event's properties. An empty string means not known yet: saveEvent
	 * fills empty organizer, user id and status fields with defaults and keeps those values in the
	 * fields, so a second save in the same session reuses them.
	 */
	String subject = "";
	String location = "";
	String notesText = "";
	String startDate = "";
	String endDate = "";
	/**
	 * Empty for a new event, and ensureServerId assigns it on the first server-path save. For an
	 * edit it comes from the SERVERID extra and names the CalendarStore row.
	 */
	String serverId = "";
	/**
	 * Copied from the stored event on edit; otherwise generateId creates a 64-character value the
	 * first time saveEvent runs.
	 */
	String userId = "";
	/**
	 * Holds the value read by getSensitivity in onCreate and written back through setSensitivity;
	 * saveEvent uses "0" when it is empty.
	 */
	String reminderValue = "";
	String busyStatus = "";
	/**
	 * Set by setEventStatusForValue in onCreate ("1" when the stored status is "1", else "2") and
	 * defaulted to "1" by saveEvent for new events. saveEvent's choice between the temp-record
	 * paths depends on it.
	 */
	String eventStatus = "";
	String organizerName = "";
	String organizerEmail = "";
	String timeZone = "";
	/**
	 * Copied from the stored event. saveEvent turns "T" into "N" on an edit whose notes are not
	 * flagged too long, and uses "N" when it is empty.
	 */
	String editable = "";
	String reminderMinutes = "";
	String attendeeList = "";
	String attendeeBlock = "";
	/**
	 * Scratch buffers shared by the three attendee string builders; each builder resets them on
	 * entry and clears tempTokens before returning.
	 */
	String tempText = "";
	String[] tempTokens = null;
	/**
	 * Per-type attendee lists. splitAttendeesByType fills them comma-separated for display;
	 * sendInvitation refills them with '~' between addresses for validation.
	 */
	String resourceList = "";
	String optionalList = "";
	String requiredList = "";
	/**
	 * Notes passed in the FETCH_NOTES extra; when not null they replace the stored notes of the
	 * edited event before the length check.
	 */
	String fetchNotes = "";
	String allDayFlag;
	
	/**
	 * Rebuilt from scratch by every saveEvent call, including the trial build in
	 * checkRecurrenceConflicts; sendMeetingRequests and sendInvitation's update-choice test read
	 * the last built copy.
	 */
	CalendarEvent eventToSave = null;
	/**
	 * Null for a new event. When set it decides the store path in saveEvent, which of delete or
	 * cancel the menu offers, and how notes and attendee changes are merged.
	 */
	CalendarEvent originalEvent = null;
	Account account = null;
	
	/**
	 * isFinishing() as seen in onPause; onDestroy resets ScheduleManager.monthSet only when it was
	 * false.
	 */
	private boolean wasFinishing;
	/**
	 * True only when the stored notes are 2048 to 5119 characters long and the policy is not
	 * "2.5". saveEvent then appends the new text to the stored notes once and clears the flag.
	 */
	boolean notesTooLong = false;
	
	/**
	 * State for address validation. hasInvalidAddress uses emailError, emailParts, atIndex,
	 * dotIndex and emailPartCount as scratch, and leaves in badAddress the quoted token that
	 * failed, which sendInvitation puts into its error text.
	 */
	int emailErrorCode = 0;
	String badAddress = "";
	boolean emailError = false;
	String[] emailParts = null;
	int atIndex = -1;
	int dotIndex = -1;
	int emailPartCount = 0;
	/**
	 * 0 makes showDeleteConfirm use the delete text and 3 the cancel text; the CANCEL menu item
	 * sets 3.
	 */
	int deleteAction = 0;
	
	Context appContext;
	Application application;
	String progressLabel = "";
	boolean restartSync = false;
	/**
	 * URI string of the chosen alarm tone, from the ringtone picker result or the stored event.
	 * saveEvent only sets the tone when it is not null, so a new event without a pick keeps
	 * CalendarEvent's own value.
	 */
	String ringtonePath = null;
	/**
	 * Which field receives directory search results: 0 required, 1 resource, 2 optional. It is
	 * chosen from the focused field before SearchGAL starts.
	 */
	int attendeeTarget = 0;
	
	/**
	 * Picker values read from startDate and endDate in onCreateDialog and pushed again in
	 * onPrepareDialog. Months are 0-based as DatePickerDialog expects, so a month substring "03"
	 * is stored as 2.
	 */
	int startYear;
	int startMonth;
	int startDay;
	int startHour;
	int startMinute;
	
	int endYear;
	int endMonth;
	int endDay;
	int endHour;
	int endMinute;
	
	/**
	 * Scratch objects used only inside adjustEndTime and nulled at its end.
	 */
	Calendar calendar;
	SimpleDateFormat dateFormat;
	SimpleDateFormat timeFormat;
	String newEventDate;
	String formattedTime = ""; 
	/**
	 * "name email" strings for the attendee autocomplete, built once in onCreate without
	 * duplicates and shared by the three fields through one adapter.
	 */
	ArrayList suggestions;
	/**
	 * Recurrence data in ten slots: 0 type, 1 interval, 2 day of week, 3 day in month, 4 instance,
	 * 5 month, 6 until, 7 occurrence, 8 start and 9 end. onCreate fills it for a recurring event,
	 * leaving empty values null, and a RECURRENCE_REQUEST result replaces the whole array.
	 */
	String[] recurrenceDetails = new String[10];
	/**
	 * Key passed to saveOnServer, kept so the nested checks and saveEvent use the same value.
	 */
	String pendingKey = null;
	
	/**
	 * Partial wake lock taken in runSync; runSync releases it on its error paths.
	 */
	PowerManager.WakeLock wakeLock;
	
	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult. PROGRESS_REQUEST
	 * also lets runSync close the progress screen through finishActivity.
	 */
	private static final int START_DATE_REQUEST = 0;
	private static final int END_DATE_REQUEST = 1;
	private static final int PROGRESS_REQUEST = 2;
	private static final int REMINDER_REQUEST = 3;
	private static final int PICK_TONE_REQUEST = 4;
	private static final int GAL_SEARCH_REQUEST = 5;
	private static final int CORP_GAL = 11;
	private static final int OWA_GAL = 13;
	private static final int RECURRENCE_REQUEST = 12;
	private static final int PIN_REQUEST = 25;
	
	/**
	 * Dialog ids handled by onCreateDialog and onPrepareDialog.
	 */
	private static final int DATE_START = 7;
	private static final int TIME_START = 8;
	private static final int DATE_END = 9;
	private static final int TIME_END = 10;
	
	/**
	 * Options menu item ids. They share numbers with request codes and reminder ids, but those
	 * live in separate id spaces.
	 */
	private static final int DELETE = 5;
	private static final int CANCEL = 6;
	
	/**
	 * Attendee type codes, written as the fourth part of each stored attendee group and read back
	 * by splitAttendeesByType; any other type is shown as required.
	 */
	private static final int RESOURCE = 3;
	private static final int OPTIONAL = 2;
	private static final int REQUIRED = 1;
	
	/**
	 * Context menu ids for the reminder field. onContextItemSelected only copies the item title,
	 * so the labels added in onCreateContextMenu are what saveEvent later maps to minutes.
	 */
	private static final int ID_NONE = 0;
	private static final int ID_ONTIME = 1;
	private static final int ID_5MIN = 2;
	private static final int ID_10MIN = 3;
	private static final int ID_15MIN = 4;
	private static final int ID_30MIN = 5;
	private static final int ID_1HOUR = 6;
	private static final int ID_2HOUR = 7;
	private static final int ID_3HOUR = 8;
	private static final int ID_4HOUR = 9;
	private static final int ID_8HOUR = 10;
	private static final int ID_1HALFDAY = 11;
	private static final int ID_1DAY = 12;
	private static final int ID_2DAY = 13;
	private static final int ID_3DAY = 14;
	private static final int ID_1WEEK = 15;
	private static final int ID_2WEEK = 16;
	
	/**
	 * Time of the last onPause, compared in onResume with the PIN timeout.
	 */
	long pausedAtMillis = 0L;
	boolean pendingPinCheck = false;
	
	/**
	 * Hour requested through SEL_HOUR when SEL_POS is set; -1 means the default hour is used.
	 */
	int selectedHour = -1;
	/**
	 * Invitation update mode read by sendMeetingRequests: 0 sends only to added and removed
	 * attendees, and any other value, the initial -1 included, sends the update to the full list.
	 */
	int modeFlag = -1;
	/**
	 * Recurrence labels from R.array.recurrence_array and the index of the current label, used to
	 * preselect the recurrence dialog.
	 */
	int recurrenceIndex = 0;
	String[] recurrenceOptions = null;
	/**
	 * Millisecond scratch written by isStartBeforeEnd and adjustEndTime.
	 */
	long startMillis;
	long endMillis;
	
	String recurrenceText;

	/**
	 * messageHandler receives error messages (what 0, text under "errMsg") from runSync and
	 * sendMeetingRequests. syncHandler goes to SyncRunner.syncSettings and is the callback of the
	 * queued SyncCommand.
	 */
	Handler messageHandler = new CalendarEventAddEditSyncHandler(this);
	Handler syncHandler = new CalendarEventAddEditProgressHandler(this);

	
	/**
	 * Builds a display date from the first eight characters (yyyyMMdd). The month is decremented
	 * because Calendar months start at 0, so "03" becomes 2. The new calendar keeps the current
	 * time of day, which the date-only format from the device settings does not show.
	 */
	private String formatDateString(String dtStamp) {
		// Format the date for display purposes
		
		int dateYear = Integer.parseInt(dtStamp.substring(0, 4));
		int dateMonth = Integer.parseInt(dtStamp.substring(4, 6));
		dateMonth--;
		int dateDay = Integer.parseInt(dtStamp.substring(6, 8));
		
		Calendar dateCal = new GregorianCalendar();
		dateCal.set(Calendar.YEAR, dateYear);
		dateCal.set(Calendar.MONTH, dateMonth);
		dateCal.set(Calendar.DAY_OF_MONTH, dateDay);
		
		return DateFormat.getDateFormat(context).format(dateCal.getTime());
	}
	
	/**
	 * Turns a form date string into the server form through TimeZoneHelper.parseMillis and
	 * formatTime(..., true). For all-day events the start keeps its first nine characters (date
	 * and 'T') and gets a zero time. The end moves to midnight of the next day, which onCreate
	 * undoes when it shows an edited all-day event. Timed events are only reformatted.
	 */
	private String toServerDate(String val, boolean start) {
		if (allDayCheck.isChecked()) { 
			if (start) { 
				val = val.substring(0, 9) + "000000"; 
			} else {
				//last date has to be a 000000 time of the next day.
				long time = TimeZoneHelper.getInstance(appContext).parseDateMillis(val);
			
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day added to the parsed date.
				time += (60 * 60 * 24 * 1000); //add 1 day
				
				val = TimeZoneHelper.getInstance(appContext).formatDate(time) + "T000000";
			}
		}
		
		return TimeZoneHelper.getInstance(appContext).formatTime(
				TimeZoneHelper.getInstance(appContext).parseMillis(val),true);
		
		
	}

	/**
	 * Checks run in a fixed order, and the first failure shows its message and stops. The calendar
	 * collection must be enabled and some text entered, with subject, location and notes free of
	 * non-ASCII characters. The start may not precede the synced range or follow the end, and a
	 * daily or weekly all-day series may not have overlapping reminders. Only then is the event
	 * stored, the progress screen opened and ClearSyncStatusThread started.
	 */
	final void saveOnServer(String serverKey) throws IOException, NoSuchAlgorithmException,
			NoSuchPaddingException {
		pendingKey = serverKey;
		
		if (isCalendarEnabled()) {
			if (hasContent()) {
				boolean invalidText = false;
				
				// The three fields are checked in turn; the first one with a non-ASCII character
				// is enough to reject the save.
				if (ScheduleManager.containsNonAscii(subjectField.getText().toString().trim())) {
					invalidText = true;
				} else if (ScheduleManager.containsNonAscii(locationField.getText().toString().trim())) {
					invalidText = true;
				} else if (ScheduleManager.containsNonAscii(notesField.getText().toString().trim())) {
					invalidText = true;
				}
				
				if (!invalidText) {
					if (isAfterSyncWindow()) {
						if (isStartBeforeEnd()) {
							// checkRecurrenceConflicts may already have called saveEvent(false,
							// ...) to build eventToSave; the saveEvent call below rebuilds it from
							// the form and writes it.
							if (checkRecurrenceConflicts(pendingKey)) {
								saveEvent(true, pendingKey);
								
								Intent intent = new Intent(this, ProgressView.class);
								intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.syncing_calendar));
								startActivityForResult(intent, PROGRESS_REQUEST);
								
								new ClearSyncStatusThread(this).start();
							} else {
								showMessage(getString(R.string.reminder_alert));
							}
						} else if (allDayCheck.isChecked()) {
							showMessage("End Date must be greater than the Start Date");
						} else {
							showMessage("End Time must be greater than the Start Time");
						}
					} else {
						showMessage(context.getResources().getString(R.string.event_cache_alert));
					}
				} else {
					showMessage(getString(R.string.search_alert));
				}
			} else {
				showMessage(getString(R.string.event_miss_info));
			}
		} else {
			showMessage("Collection not enabled. Check the required collection from the 'What to Sync' option.");
		}
	}
	
	/**
	 * Builds eventToSave from the widgets and fields. With saveToServerFlag false it only builds
	 * the object, which checkRecurrenceConflicts relies on; with true it also writes the event,
	 * its temp record and its reminder. The cipher is set up first and cleared in the finally
	 * block together with closing the store, so an exception from any step still leaves both
	 * released before it propagates.
	 */
	private void saveEvent(boolean saveToServerFlag, String serverKey) 
			throws IOException, NoSuchAlgorithmException, 
					NoSuchPaddingException {
		CalendarStore calStore = new CalendarStore(context);
		
		try {
			ScheduleManager.initCipher();
			
			eventToSave = new CalendarEvent();
			eventToSave.setTitle(readSubject());
					
			eventToSave.setServerId(serverId);
			
			
			// The time zone comes from the edited event, then from ScheduleManager.syncType, then
			// from CalendarCache.lookupTimeZone for the account email. The result stays in
			// timeZone, so later saves skip the lookups.
			if (timeZone!=null && !timeZone.equals("")) {
				//do nothing
			} else {
				//try getting from global holder
				timeZone = ScheduleManager.syncType;
				
			}
			
			if (timeZone ==null || timeZone.equals("") || timeZone.trim().length() == 0) {
				timeZone = CalendarCache.lookupTimeZone(appContext, account.getEmail());	
			}

			eventToSave.setTimeZone(timeZone);

			// The start is converted before the end; for all-day events toServerDate pushes the
			// end to the next midnight.
			eventToSave.setStartTime(toServerDate(startDate, true));

			if (userId.equals(""))
				userId = generateId();

			eventToSave.setUserId(userId);

			if (organizerEmail.equals(""))
				organizerEmail = account.getEmail();

			eventToSave.setOrganizerEmail(organizerEmail);

			if (organizerName.equals(""))
				organizerName = account.getUserName();

			eventToSave.setOrganizerName(organizerName);

			eventToSave.setEndTime(toServerDate(endDate, false));

			// Maps the reminder label to minutes; the labels are the ones set by the context menu
			// and by onCreate. For example "0.5 day" gives 720 (12 * 60) and "1 week" 10080 (7 *
			// 1440). "None" and any unknown label give "", which means no reminder and skips alarm
			// scheduling below.
			reminderMinutes = reminderField.getText().toString();
			
			String k = reminderMinutes.trim();
			
			if (k.equals("On Time")) {
				k =  "0";
			} else if (k.equals("5 mins")) {
				k = "5";
			} else if (k.equals("10 mins")) {
				k = "10";
			} else if (k.equals("15 mins")) {
				k = "15";
			} else if (k.equals("30 mins")) {
				k = "30";
			} else if (k.equals("1 hour")) {
				k = "60";
			} else if (k.equals("2 hours")) {
				k = "120";
			} else if (k.equals("3 hours")) {
				k = "180";
			} else if (k.equals("4 hours")) {
				k = "240";
			} else if (k.equals("8 hours")) {
				k = "480";
			} else if (k.equals("0.5 day")) {
				k = "720";
			} else if (k.equals("1 day")) {
				k = "1440";
			} else if (k.equals("2 days")) {
				k = "2880";
			} else if (k.equals("3 days")) {
				k = "4320";
			} else if (k.equals("1 week")) {
				k = "10080";
			} else if (k.equals("2 weeks")) {
				k = "20160";
			} else {
				k = "";
			}
			
			reminderMinutes = k;

			eventToSave.setReminder(reminderMinutes);
			
			allDayFlag = "0";
			
			if (allDayCheck.isChecked()) {
				allDayFlag = "1";
			} 
				
			eventToSave.setAllDay(allDayFlag);
			

            // Trimmed notes field. For an edited event onCreate empties this field, so it holds
            // only the text the user adds now.
            String tempNotesText = readNotes();
            
			//check if recurrence exists and once is not selected
			if (!recurrenceField.getText().toString().equals("Once")) {
				//a daily recurrence with days of the week becomes weekly
				if (recurrenceDetails[0].equals("0")) {
					if (recurrenceDetails[2] != null) { 
						recurrenceDetails[0] = "1";
					}
				}
				// Recurrence is written only when the label is not "Once". The daily-to-type-"1"
				// change above is made in recurrenceDetails itself, so it persists for the next
				// save. Null slots become "", and the until value is reformatted to server form
				// like the start and end.
				eventToSave.setRecurType(recurrenceDetails[0]);
				eventToSave.setRecurInterval(recurrenceDetails[1] != null ? recurrenceDetails[1] : "");
				eventToSave.setRecurDayOfWeek(recurrenceDetails[2] != null ? recurrenceDetails[2] : "");
				eventToSave.setRecurDayInMonth(recurrenceDetails[3] != null ? recurrenceDetails[3] : "");
				eventToSave.setRecurInstance(recurrenceDetails[4] != null ? recurrenceDetails[4] : "");
				eventToSave.setRecurMonth(recurrenceDetails[5] != null ? recurrenceDetails[5] : "");
				eventToSave.setRecurUntil(recurrenceDetails[6] != null ? TimeZoneHelper.getInstance(appContext).formatTime(
						TimeZoneHelper.getInstance(appContext).parseMillis(recurrenceDetails[6]), true) : "");
				eventToSave.setRecurOccurrence(recurrenceDetails[7] != null ? recurrenceDetails[7] : "");
			}
				
			// Notes rules. A new event stores the field with CR turned to spaces. With
			// notesTooLong the stored notes, flattened to one line, are followed by a newline and
			// the flattened new text. Otherwise stored notes that are empty or 2048 characters or
			// longer are replaced by the field, and shorter ones get the new text appended the
			// same way. Example: stored "A\r\nB" and new "C" give "A  B\nC".
			if (originalEvent==null) {
				eventToSave.setNotes(tempNotesText.replaceAll("\r", " "));
			} else if (notesTooLong) {
				if  (account.getPolicy().equals("2.5")) {
					eventToSave.setNotes(originalEvent.getNotes().replaceAll("\r", " ").replaceAll("\n"," ")+"\n"+tempNotesText.replaceAll("\r", " ").replaceAll("\n", " "));
				} else {
					eventToSave.setNotes(originalEvent.getNotes().replaceAll("\r", " ").replaceAll("\n"," ")+"\n"+tempNotesText.replaceAll("\r", " ").replaceAll("\n", " "));
				}
				
				notesTooLong = false;
			} else {
				
				if (editable.equals("T")) {
					editable = "N";
				}
				
				if (originalEvent.getNotes().length() <= 0 || originalEvent.getNotes().length() >= 2048) {
					if (account.getPolicy().equals("2.5")) {
						eventToSave.setNotes(readNotes().replaceAll("\r", " ").replaceAll("\n"," "));	
					} else {
						eventToSave.setNotes(readNotes().replaceAll("\r", " "));
					}
				} else {
					if  (account.getPolicy().equals("2.5")) {
						eventToSave.setNotes(originalEvent.getNotes().replaceAll("\r", " ").replaceAll("\n"," ")+"\n"+tempNotesText.replaceAll("\r", " ").replaceAll("\n", " "));
					} else {
						eventToSave.setNotes(originalEvent.getNotes().replaceAll("\r", " ").replaceAll("\n"," ")+"\n"+tempNotesText.replaceAll("\r", " ").replaceAll("\n", " "));
					}
				}
			}
			tempNotesText = null;
			
			location = locationField.getText().toString().trim();

			eventToSave.setLocation(location);
			
			// Attendees are stored only when invitations are on and one of the three fields has
			// text. Groups are joined with '~' in the order required, optional, resource. A
			// non-empty list marks the event as a meeting (status "1"); otherwise the list is
			// empty and the status "0".
			if (inviteCheck.isChecked() && (!requiredAttendeesField.getText().toString().trim().equals("") || !resourceAttendeesField.getText().toString().trim().equals("") || !optionalAttendeesField.getText().toString().trim().equals(""))) {

				attendeeList = "";
				
				attendeeList += requiredAttendeeString();
					
				attendeeBlock = optionalAttendeeString();
					
				if (!attendeeBlock.equals("")) {
					if (!attendeeList.equals("")) {
						attendeeList += "~";
					}
						
					attendeeList += attendeeBlock;
				}
					
				attendeeBlock = resourceAttendeeString();
				if (!attendeeBlock.equals("")) {
					if (!attendeeList.equals("")) {
						attendeeList += "~";
					}
						
					attendeeList += attendeeBlock;
				}
				
				attendeeBlock = null;
								
				if (attendeeList.equals("")) {
					eventToSave.setAttendees("");
				} else {
					eventToSave.setAttendees(attendeeList);
				}
				
				eventToSave.setMeetingStatus("1");
				
				attendeeList = null;
			} else {
				eventToSave.setAttendees("");
				eventToSave.setMeetingStatus("0");
			} 
				
			// Modification stamp in server form, taken at save time.
			eventToSave.setTimestamp(TimeZoneHelper.getInstance(getApplicationContext()).formatTime(System.currentTimeMillis(), true));
			
			// Defaults for values that were never loaded: sensitivity "0", busy status "2",
			// editable "N" and event status "1". They are written back to the fields, so they
			// stick for later saves.
			if (reminderValue.equals("")) 
				reminderValue = "0";
	
			eventToSave.setSensitivity(reminderValue);
			
			if (busyStatus.equals("")) 
				busyStatus = "2";
	
			eventToSave.setBusyStatus(busyStatus);
				
			if (editable.equals("")) 
				editable = "N";
	
			eventToSave.setEditable(editable);
				
			if (eventStatus.equals("")) 
				eventStatus = "1";
	
			eventToSave.setEventStatus(eventStatus);
				
			if (ringtonePath!= null) {
				eventToSave.setTone(ringtonePath);
			}
			// Vibration is stored as the strings "Yes" and "No", the same ones onCreate compares
			// when it restores the toggle.
			if (vibrateToggle.isChecked()) {
				eventToSave.setVibrate("Yes");
			} else {
				eventToSave.setVibrate("No");
			}
			
			// Store paths. A new event gets an "Add" temp record, then a server id from
			// ensureServerId, which storeTempId saves before the event row is inserted. An edit
			// picks by status: "1" saves an "Add" temp record with false; "2" coming from a stored
			// "0" saves an "Update" record with true; any other case saves it with false. Both
			// update paths first drop stored exception records when either version recurs.
			if (saveToServerFlag) {
				if (originalEvent==null) {
					calStore.saveTempEvent(eventToSave, "Add", true, account.getEmail());
					
					eventToSave.setServerId(ensureServerId());
					// Local copy that shadows the serverId field; the field itself was set inside
					// ensureServerId.
					String serverId = eventToSave.getServerId();
					
					calStore.storeTempId("DB_EAS_CALENDAR_TEMP" + HashUtil.hashOf(account.getEmail()), serverId);
					calStore.insertEvent(eventToSave, account.getEmail());
				} else {
					//event added locally (status 1)
					if (eventToSave.getEventStatus().equals("1")) {
						calStore.saveTempEvent(eventToSave, "Add", false, account.getEmail());
						calStore.updateEvent(eventToSave, account.getEmail());
					} else if (eventToSave.getEventStatus().equals("2") 
						&& originalEvent.getEventStatus().equals("0")) {
						
						//delete earlier exception record for the event, if any, as the new one has the new data 
						if (!eventToSave.getRecurType().equals("") || !originalEvent.getRecurType().equals(""))
							calStore.deleteException(eventToSave.getServerId(), serverKey);
						
						calStore.saveTempEvent(eventToSave, "Update", true, account.getEmail());
						calStore.updateEvent(eventToSave, account.getEmail());
						
					} else {
						//delete earlier exception record for the event, if any, as the new one has the new data 
						if (!eventToSave.getRecurType().equals("") || !originalEvent.getRecurType().equals(""))
							calStore.deleteException(eventToSave.getServerId(), serverKey);
						
						calStore.saveTempEvent(eventToSave, "Update", false, account.getEmail());
						calStore.updateEvent(eventToSave, account.getEmail());
					}
				}
	
				// Alarms are scheduled only when a reminder is set: new events pass true to
				// scheduleReminder and edits pass false. For a new recurring event on account type
				// 14 the tone URI is also kept as CAL_TONE in the account's ACCOUNTSETS
				// preferences.
				if (!eventToSave.getReminder().equals("")) {
					if (originalEvent==null) {
						CalendarReminderManager.getInstance(appContext).scheduleReminder(eventToSave, true, serverKey);
						
						//keep the tone of a new recurring event in the account settings
						if (!eventToSave.getRecurType().equals("") && 
								account!=null && account.getAccountType() == 14) { 	
							SharedPreferences.Editor acctEditor = appContext.getSharedPreferences("ACCOUNTSETS" + HashUtil.hashOf(account.getEmail()), 0).edit();
		
							acctEditor.putString("CAL_TONE", eventToSave.getToneUri());
							acctEditor.commit();
						}
						
					} else {
						//update alarm tone and vibration
						CalendarReminderManager.getInstance(appContext).scheduleReminder(eventToSave, false, serverKey);
					}
				}
	
				if (!eventToSave.getReminder().equals("")) {
				} 
	
				// When either version recurs, ScheduleManager's start and end labels are reset;
				// CalendarCache.cachedValue is reset after every stored write.
				if (!eventToSave.getRecurType().equals("") || 
					(originalEvent != null && !originalEvent.getRecurType().equals(""))) {
					
					ScheduleManager.startLabel = "";
					ScheduleManager.endLabel = "";
				}
	
				CalendarCache.cachedValue = "";
			}
		} finally {
			calStore.close();
			
			ScheduleManager.clearCipher();
		}
	}

	/**
	 * Linear search of recurrenceOptions for the trimmed label. When nothing matches, the result
	 * is recurrenceOptions.length, one past the last index.
	 */
	final int findRecurrenceIndex() {
		recurrenceText = recurrenceField.getText().toString().trim();
		recurrenceIndex = 0;
		
		while (recurrenceIndex < recurrenceOptions.length && !recurrenceOptions[recurrenceIndex].equals(recurrenceText)) {
			recurrenceIndex++;
		}
		
		recurrenceText = null;
		return recurrenceIndex;
	}

	/**
	 * Counterpart of showAttendeeFields. It swaps the invite button for the save-on-server button,
	 * hides the attendee rows and redirects focus from notes and from the invite checkbox so focus
	 * does not land on hidden views.
	 */
	final void hideAttendeeFields() {
		inviteByMailButton.setVisibility(View.GONE);
		saveOnServerButton.setVisibility(View.VISIBLE);
		notesField.setNextFocusDownId(R.id.btnCalEditSaveonServer);
		
		((LinearLayout) findViewById(R.id.lnrLayoutRequired)).setVisibility(View.GONE);
		findViewById(R.id.requiredDivider).setVisibility(View.GONE);
		requiredLabel.setVisibility(View.GONE);
		requiredAttendeesField.setVisibility(View.GONE);

		((LinearLayout) findViewById(R.id.lnrLayoutOptional)).setVisibility(View.GONE);
		findViewById(R.id.optionalDivider).setVisibility(View.GONE);
		resourceLabel.setVisibility(View.GONE);
		resourceAttendeesField.setVisibility(View.GONE);

		((LinearLayout) findViewById(R.id.lnrLayoutResource)).setVisibility(View.GONE);
		findViewById(R.id.resourceDivider).setVisibility(View.GONE);
		optionalLabel.setVisibility(View.GONE);
		optionalAttendeesField.setVisibility(View.GONE);
		
		inviteCheck.setNextFocusDownId(tonesButton.getId());
	}

	/**
	 * Invitation path. The checks mirror saveOnServer, without the non-ASCII check, and add more:
	 * at least one attendee, at most one '@' per address, the account's own email absent from
	 * every list, and every address passing hasInvalidAddress. The first failure shows a message.
	 * On success the event is stored, followed by either the update-choice dialog or the progress
	 * screen with FinishSyncThread.
	 */
	final void sendInvitation(String serverKey) throws IOException, NoSuchAlgorithmException,
			NoSuchPaddingException {
		if (isCalendarEnabled()) {
			if (hasContent()) {
				if (isAfterSyncWindow()) {
					if (isStartBeforeEnd()) {
						if (!requiredAttendeesField.getText().toString().trim().equals("")
								|| !optionalAttendeesField.getText().toString().trim().equals("")
								|| !resourceAttendeesField.getText().toString().trim().equals("")) {
							String required = requiredAttendeesField.getText().toString().trim();
							String optional = optionalAttendeesField.getText().toString().trim();
							String resource = resourceAttendeesField.getText().toString().trim();
							
							if (!required.equals("")) {
								// Semicolons, commas and spaces all become '~', so "A, B" turns
								// into "A~~B"; the empty token between them is skipped by the
								// checks.
								requiredList = required.replace(';', '~').replace(',', '~').replace(' ', '~');
							} else {
								requiredList = "";
							}
							
							if (!optional.equals("")) {
								optionalList = optional.replace(';', '~').replace(',', '~').replace(' ', '~');
							} else {
								optionalList = "";
							}
							
							if (!resource.equals("")) {
								resourceList = resource.replace(';', '~').replace(',', '~').replace(' ', '~');
							} else {
								resourceList = "";
							}
							
							// Each later list is checked only while no earlier list failed.
							boolean multipleAt = false;
							
							if (!requiredList.equals("")) {
								multipleAt = hasMultipleAtSigns(requiredList);
							}
							
							if (!multipleAt && !optionalList.equals("")) {
								multipleAt = hasMultipleAtSigns(optionalList);
							}
							
							if (!multipleAt && !resourceList.equals("")) {
								multipleAt = hasMultipleAtSigns(resourceList);
							}
							
							if (multipleAt) {
								showMessage("Email address must be seperated with a comma, a semicolon or a space");
							} else {
								// The account email is searched as a substring of each list in
								// turn; any hit rejects the invitation.
								int organizerIndex = requiredList.indexOf(account.getEmail());
								
								if (organizerIndex == -1) {
									organizerIndex = optionalList.indexOf(account.getEmail());
								}
								
								if (organizerIndex == -1) {
									organizerIndex = resourceList.indexOf(account.getEmail());
								}
								
								// Each list sets emailErrorCode to its number (1, 2, 3) before its
								// check, and later lists run only if earlier ones passed. The code
								// therefore ends as the failing list's number times ten plus the
								// rule number.
								if (organizerIndex == -1) {
									emailErrorCode = 0;
									boolean invalid = false;
									
									if (!requiredList.equals("")) {
										emailErrorCode = 1;
										invalid = hasInvalidAddress(requiredList);
									}
									
									if (!invalid && !optionalList.equals("")) {
										emailErrorCode = 2;
										invalid = hasInvalidAddress(optionalList);
									}
									
									if (!invalid && !resourceList.equals("")) {
										emailErrorCode = 3;
										invalid = hasInvalidAddress(resourceList);
									}
									
									if (invalid) {
										String errorText = "";
										
										// The tens digit picks the list prefix and the units digit
										// the text: 1, 3 and 4 mean a malformed address, 2 a
										// missing '@', 5 more than one '@'. Example: 22 gives the
										// Optional prefix with the missing-'@' text.
										switch (emailErrorCode) {
										case 11:
										case 12:
										case 13:
										case 14:
										case 15:
											errorText = "Required: Your email message can not be sent because the address "
													+ badAddress;
											
											switch (emailErrorCode) {
											case 11:
											case 13:
											case 14:
												errorText += " is incorrect/invalid";
												break;
											case 12:
												errorText += " does not contain the \"@\" sign.";
												break;
											case 15:
												errorText += " contains more than one \"@\" sign.";
												break;
											default:
												break;
											}
											break;
										case 21:
										case 22:
										case 23:
										case 24:
										case 25:
											errorText = "Optional: Your email message can not be sent because the address "
													+ badAddress;
											
											switch (emailErrorCode) {
											case 21:
											case 23:
											case 24:
												errorText += " is incorrect/invalid";
												break;
											case 22:
												errorText += " does not contain the \"@\" sign.";
												break;
											case 25:
												errorText += " contains more than one \"@\" sign.";
												break;
											default:
												break;
											}
											break;
										case 31:
										case 32:
										case 33:
										case 34:
										case 35:
											errorText = "Resource: Your email message can not be sent because the address "
													+ badAddress;
											
											switch (emailErrorCode) {
											case 31:
											case 33:
											case 34:
												errorText += " is incorrect/invalid";
												break;
											case 32:
												errorText += " does not contain the \"@\" sign.";
												break;
											case 35:
												errorText += " contains more than one \"@\" sign.";
												break;
											default:
												break;
											}
											break;
										default:
											break;
										}
										
										showMessage(errorText);
									} else if (checkRecurrenceConflicts(serverKey)) {
										saveEvent(true, serverKey);
										
										// Label for the progress screen: send for a new event,
										// update for an edit.
										String label = originalEvent == null
												? getString(R.string.send_invitation)
												: getString(R.string.update_invitation);
										
										// The choice dialog appears only for an edited meeting
										// whose attendee set changed. Otherwise the progress
										// screen and FinishSyncThread start at once.
										if (originalEvent != null && !originalEvent.getAttendees().equals("")
												&& !eventToSave.getAttendees().equals("")
												&& (missingAttendees(eventToSave.getAttendees()).length() > 0
														|| removedAttendees(eventToSave.getAttendees()).length() > 0)) {
											// The two choices go to ChoiceSelectListener with
											// nothing preselected (-1).
											CharSequence[] choices = {"Send updates only to added or deleted attendees",
													"Send updates to all attendees"};
											
											AlertDialog.Builder choiceDialog = new AlertDialog.Builder(this)
													.setIcon(android.R.drawable.ic_dialog_alert);
											choiceDialog.setTitle("Choose one of the following:");
											choiceDialog.setSingleChoiceItems(choices, -1, new ChoiceSelectListener(this));
											choiceDialog.create().show();
										} else {
											Intent intent = new Intent(getApplicationContext(), ProgressView.class);
											intent.putExtra("PROGRESSBAR_LABEL", label);
											startActivityForResult(intent, PROGRESS_REQUEST);
											
											new FinishSyncThread(this).start();
										}
									} else {
										showMessage(getString(R.string.reminder_alert));
									}
								} else {
									showMessage("The Organizer cannot be included in the Invitee list");
								}
							}
						} else {
							showMessage(context.getResources().getString(R.string.invitee_miss_info));
						}
					} else if (allDayCheck.isChecked()) {
						showMessage("End Date must be greater than the Start Date");
					} else {
						showMessage("End Time must be greater than the Start Time");
					}
				} else {
					showMessage(context.getResources().getString(R.string.event_cache_alert));
				}
			} else {
				showMessage(getString(R.string.event_miss_info));
			}
		} else {
			showMessage("Collection not enabled. Check the required collection from the 'What to Sync' option.");
		}
	}

	/**
	 * Stores the event on the phone; it goes to the server with the next calendar sync. The editor
	 * closes with RESULT_OK.
	 */
	final void saveOnPhone(String serverKey) throws IOException, NoSuchAlgorithmException,
			NoSuchPaddingException {
		// Unlike saveOnServer and sendInvitation, no validation runs before the event is stored.
		saveEvent(true, serverKey);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The update choice (modeFlag) was made: the invitations go out behind the progress screen.
	 */
	final void applySelectedChoice() {
		Intent intent = new Intent(getApplicationContext(), ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.update_invitation));
		startActivityForResult(intent, PROGRESS_REQUEST);
		new FinishSyncThread(this).start();
	}

	/**
	 * Items come from R.array.reminder_array, and the same array is handed to ChoiceClickListener2
	 * together with this activity.
	 */
	final void showReminderDialog() {
		String[] reminders = getResources().getStringArray(R.array.reminder_array);
		
		AlertDialog.Builder reminderDialog = new AlertDialog.Builder(this);
		reminderDialog.setItems(reminders, new ChoiceClickListener2(this, reminders));
		reminderDialog.create().show();
	}

	/**
	 * The current label is preselected through findRecurrenceIndex; RecurrenceChoiceListener
	 * receives the pick.
	 */
	final void showRecurrenceDialog() {
		AlertDialog.Builder recurrenceDialog = new AlertDialog.Builder(this);
		recurrenceDialog.setSingleChoiceItems(recurrenceOptions, findRecurrenceIndex(), new RecurrenceChoiceListener(this));
		recurrenceDialog.create().show();
	}

	/**
	 * Start and end go back to the server form that toServerDate produces (formatTime with true),
	 * because onCreate converted them with formatTimeWithBase for display. The event is then removed
	 * locally before CancelThread starts.
	 */
	final void cancelEvent(String serverKey) {
		originalEvent.setStartTime(TimeZoneHelper.getInstance(appContext).formatTime(originalEvent.getStartMillis(), true));
		originalEvent.setEndTime(TimeZoneHelper.getInstance(appContext).formatTime(originalEvent.getEndMillis(), true));
		
		// The reformatting above has to come first: for a status other than "1" and "2",
		// deleteFromStore saves originalEvent itself as a "Delete" temp record.
		deleteFromStore(serverKey);
		
		Intent intent = new Intent(getApplicationContext(), ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.dialog_cancel));
		startActivityForResult(intent, PROGRESS_REQUEST);
		
		new CancelThread(this).start();
	}

	/**
	 * For example, when a start of 14:45 lies after the end, the end becomes 15:15 (start +
	 * 1,800,000 ms). Both end widgets are rewritten and endDate is re-derived with formatLocal.
	 * endHour and endMinute come from its characters 9-10 and 11-12, the offsets onCreateDialog
	 * also uses. Nothing changes when start and end are equal or in order.
	 */
	final void adjustEndTime() {
		// move the end half an hour after the start when it lies before the start
		startMillis = TimeZoneHelper.getInstance(context).parseMillis(startDate);
		endMillis = TimeZoneHelper.getInstance(context).parseMillis(endDate);
		
		if (startMillis > endMillis) {
			endMillis = startMillis + 1800000L;
			
			dateFormat = new SimpleDateFormat("MM-dd-yyyy");
			timeFormat = new SimpleDateFormat("hh:mm aaa");
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(endMillis);
			
			formattedTime = dateFormat.format(calendar.getTime());
			endDateField.setText(DateFormat.getDateFormat(context).format(calendar.getTime()));
			formattedTime = null;
			
			formattedTime = timeFormat.format(calendar.getTime());
			endTimeField.setText(formattedTime);
			
			endDate = TimeZoneHelper.getInstance(context).formatLocal(endMillis);
			endHour = Integer.parseInt(endDate.substring(9, 11));
			endMinute = Integer.parseInt(endDate.substring(11, 13));
			
			formattedTime = null;
			dateFormat = null;
			timeFormat = null;
			calendar = null;
		}
	}
	
	/**
	 * Compares the first eight characters of startDate and ScheduleManager.daySelection as
	 * strings; with fixed-width yyyyMMdd digits, string order equals date order. The same day
	 * passes. Both strings need at least eight characters or substring throws.
	 */
	final boolean isAfterSyncWindow() {
		// start date must not precede the synced date range

		String startCompare = startDate.substring(0, 8);
		String syncCompare = ScheduleManager.daySelection.substring(0, 8);
		return (startCompare.compareTo(syncCompare) >= 0);
	}

	/**
	 * Equal values pass, so an event whose start equals its end is accepted. For all-day events
	 * parseDateMillis ignores the time, so only the dates count.
	 */
	final boolean isStartBeforeEnd() {
		// all-day events compare the dates only

		if (allDayCheck.isChecked()) {		
			startMillis = TimeZoneHelper.getInstance(appContext).parseDateMillis(startDate);
			endMillis = TimeZoneHelper.getInstance(appContext).parseDateMillis(endDate);
		} else {
			startMillis = TimeZoneHelper.getInstance(appContext).parseMillis(startDate);
			endMillis = TimeZoneHelper.getInstance(appContext).parseMillis(endDate);
		}
		
		return startMillis <= endMillis;
	}

	/**
	 * Maps a status to the one saveEvent stores: "0" and "2" give "2", anything else "1". onCreate
	 * only passes "1" or "2".
	 */
	private void setEventStatusForValue(String val) {

		if (val.equals("0")) {
			eventStatus = "2";
		} else if (val.equals("2")) {
			eventStatus = "2";
		} else {
			eventStatus = "1";
		}

	}

	
	/**
	 * Applies only to all-day events labelled Daily or Weekly that have a reminder. It builds
	 * eventToSave without storing it, loads the occurrences in the 30 days from the start through
	 * EventLoader, and takes the first occurrence's reminder in minutes. The check fails when any
	 * occurrence starts less than that many minutes after the previous one ends. Example: reminder
	 * 60 and a 30-minute gap give 1,800,000 < 3,600,000, so it fails. Every other event passes.
	 */
	final boolean checkRecurrenceConflicts(String serverKey) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException {
		boolean passed = true;
		
		if (allDayCheck.isChecked() && 
			(recurrenceField.getText().toString().equals("Daily") || recurrenceField.getText().toString().equals("Weekly")) ) {
			
			if (!reminderField.getText().toString().equals("None")) {
				saveEvent(false, serverKey);
				
				int diff = 0;
				
				EventLoader eveLoader = new EventLoader(context);
				
				if (eventToSave.getRecurType().equals("0") || eventToSave.getRecurType().equals("1")) {
					String startDate = eventToSave.getStartTime();
					String endDate = TimeZoneHelper.getInstance(context).addDays(startDate, 30, true);
					
					CalendarEvent[] eventsList = eveLoader.queryEvents(eventToSave, startDate, endDate);
					eveLoader.reset();
					
					if (eventsList != null) {
						int size = eventsList.length;
						
						if (size > 0) {
							diff = Integer.parseInt(eventsList[0].getReminder());
							
							if (size > 1) {
								for (int r = 1; r < size; r++) {
									if ((eventsList[r].getStartMillis() - eventsList[r - 1].getEndMillis()) < diff * 60000L) {
										passed = false;
										break;
									}
								} //end of for
							}
						}
					}
				}
			}
		}
		return passed;
	}

	/**
	 * Builds a non-cancelable confirmation whose text depends on deleteAction (0 delete, 3 cancel;
	 * any other value leaves it empty). DeleteOkListener and DeleteCancelListener receive this
	 * activity to act on the answer.
	 */
	private void showDeleteConfirm() {
		String v = "";
		
		if (deleteAction == 0) {
			v = getString(R.string.delete_event_confirm);
		} else if (deleteAction == 3) {
			v = getString(R.string.cancel_event_confirm);
		}

		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
		confirmDialog.setTitle("Warning");
		confirmDialog.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(v)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.ok_button),
						new DeleteOkListener(this)).setNegativeButton(
						getString(R.string.cancel_button),
						new DeleteCancelListener(this));

		AlertDialog alert = confirmDialog.create();
		alert.show();
	}

	/**
	 * Local removal depends on status. "1" (added locally) drops the temp record and the event.
	 * "2" sets its temp record's OFF_TYPE to "Delete" through markTempRecord. Anything else queues
	 * a "Delete" temp record. Exceptions are printed and swallowed, and the store and cipher are
	 * always released.
	 */
	final void deleteFromStore(String serverKey) {
		CalendarStore calStore = new CalendarStore(context);
		
		try {
			ScheduleManager.initCipher();
			
			if (originalEvent.getEventStatus().equals("1")) {
				calStore.deleteByField("DB_EAS_CALENDAR_TEMP"+ HashUtil.hashOf(serverKey), "SERVERID", originalEvent.getServerId());
				calStore.deleteEvent(originalEvent.getServerId(), serverKey);
			} else if (originalEvent.getEventStatus().equals("2")) {	
				calStore.markTempRecord(originalEvent.getServerId(), "Delete", account.getEmail());
				calStore.deleteEvent(originalEvent.getServerId(), serverKey);
			} else {
				calStore.saveTempEvent(originalEvent, "Delete", true, serverKey);
				calStore.deleteEvent(originalEvent.getServerId(), serverKey);
			}
			
			//cancel alarm
			if (!originalEvent.getReminder().equals("")) {
				CalendarReminderManager.getInstance(appContext).deleteReminder(originalEvent.getServerId(), serverKey);
			}
			
			CalendarCache.cachedValue = "";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			calStore.close();
			
			ScheduleManager.clearCipher();
		}
	}

	/**
	 * Also keeps the trimmed subject in the subject field; generateId reads the subject through
	 * this method.
	 */
	private String readSubject() {
		// Get subject string and return

		subject = subjectField.getText().toString().trim();
		return subject;
	}

	private void setNotesText(String these) {
		notesField.setText(these);
	}

	private String readNotes() {
		// Get notes string and return

		notesText = notesField.getText().toString().trim();
		return notesText;
	}

	/**
	 * Assigns an id only when serverId is empty. It uses the first integer column of the first
	 * temp-table row, or "0" when the table is empty or the cursor null. The value stays in
	 * serverId, so later calls return it unchanged. An exception is printed and swallowed, leaving
	 * serverId as it was.
	 */
	private String ensureServerId() {
		// Create a new server ID if we do not
		// already have one

		int next = 0;
		CalendarStore calStore = new CalendarStore(context);
		
		try {
			
			if (serverId.equals("")) {
				cursor = calStore.queryTempTable("DB_EAS_CALENDAR_TEMP"
						+ HashUtil.keyHash());
	
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						next = cursor.getInt(0);
					}
	
					cursor.close();
				}
	
				serverId = Integer.toString(next);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			calStore.close();
		}
		
		return serverId;
	}

	/**
	 * Concatenates subject, start, end and the current time in milliseconds, Base64-encodes the
	 * bytes and forces the result to exactly 64 characters. Longer encodings are cut and shorter
	 * ones padded with '0': a 40-character encoding gets 24 zeros.
	 */
	private String generateId() {
		String srcStr = "";
		srcStr += readSubject();
		srcStr += startDate;
		srcStr += endDate;
		srcStr += System.currentTimeMillis();

		byte[] bytesArr = srcStr.getBytes();
		String ret = Base64Coder.encode(bytesArr, bytesArr.length);

		int len = ret.length();

		if (len > 64) {
			ret = ret.substring(0, 64);
		} else if (len != 64) {
			len = 64 - len;
			
			for (int zx = 0; zx < len;) {
				String nextChar = "0";
				ret += nextChar;
				zx++;
			}
		}
		
		srcStr = null;
		return ret;
	}

	/**
	 * Compares only the emails at positions 0, 4, 8 and so on of the '~'-separated groups. Each
	 * old email missing from the new list is returned as "email~email~0~1". Example: old
	 * "A~A~0~1~B~B~0~2" and new "A~A~0~1" give "B~B~0~1". With no originalEvent the result is
	 * empty.
	 */
	final String removedAttendees(String eventNew) {
		// attendees of the original event that are not in the new list
		String t = "";
		String[] theOldStrings;
		String[] theNewStrings;
		int theOldSize;
		int theNewSize;

		if (originalEvent != null) {
			if (!originalEvent.getAttendees().equals("")) {
				theOldStrings = originalEvent.getAttendees().split("~");
				theOldSize = theOldStrings.length;
			} else {
				theOldStrings = null;
				theOldSize = 0;
			}

			if (eventNew != null) {
				theNewStrings = eventNew.split("~");
				theNewSize = theNewStrings.length;
			} else {
				theNewStrings = null;
				theNewSize = 0;
			}

			if (theNewStrings.equals("")) {
				for (int x = 0; x < theNewSize; x += 4) {
					t += theOldStrings[x];
					t += ",";
				}
			} else {
				for (int x = 0; x < theOldSize; x += 4) {
					boolean b = false;
					
					for (int y = 0; y < theNewSize; y += 4) {
						if (theOldStrings[x].equals(theNewStrings[y])) {
							b = true;
							break;
						}
					}

					if (b == false) {
						t += theOldStrings[x];
						t += "~";
						t += theOldStrings[x];
						t += "~0";
						t += "~1";
						t += "~";
					}
				}
			}

			// Drops the trailing '~' left after the last group.
			if (t.length() != 0)
				t = t.substring(0, t.length() - 1);
		}

		return t;
	}

	/**
	 * The reverse of removedAttendees: each new email absent from the original list is returned as
	 * "email~email~0~type", keeping its own type. Example: old "A~A~0~1" and new "A~A~0~1~C~C~0~2"
	 * give "C~C~0~2". Empty original attendees split into one empty token, so every new attendee
	 * counts as added.
	 */
	final String missingAttendees(String eventNew) {
		// attendees of the new list that are not in the original event
		String t = "";
		String[] theOldStrings;
		String[] theNewStrings;
		int theOldSize;
		int theNewSize;

		if (originalEvent != null) {
			theOldStrings = originalEvent.getAttendees().split("~");
			theOldSize = theOldStrings.length;

			if (eventNew != null) {
				theNewStrings = eventNew.split("~");
				theNewSize = theNewStrings.length;
			} else {
				theNewStrings = null;
				theNewSize = 0;
			}

			for (int x = 0; x < theNewSize; x += 4) {
				boolean b = false;
				
				for (int y = 0; y < theOldSize; y += 4) {
					if (theNewStrings[x].equals(theOldStrings[y])) {
						b = true;
						break;
					}
				}
				
				if (b == false) {
					t += theNewStrings[x];
					t += "~";
					t += theNewStrings[x];
					t += "~0";
					t += "~" + theNewStrings[x + 3];
					t += "~";
				}
			}
			
			if (t.length() != 0)
				t = t.substring(0, t.length() - 1);
		}
		
		return t;
	}

	
	/**
	 * For each group it reads the email, skips the name and status, then reads the type. Type "3"
	 * goes to resourceList, "2" to optionalList and anything else to requiredList, each joined
	 * with commas and with the trailing comma dropped. Example: "A~A~0~1~B~B~0~3" gives required
	 * "A" and resource "B". The input has to consist of whole groups of four.
	 */
	private void splitAttendeesByType(String allAttendees) {
		// attendees are stored in groups of four: email~name~status~type
		String[] atArray;
		String newMail = "";
		int y = 0;
		int atCount = 0;

		resourceList = "";
		optionalList = "";
		requiredList = "";
		atArray = allAttendees.split("~");
		atCount = atArray.length;

		while (y < atCount) {
			newMail = atArray[y++];
			y++;
			y++;
			if (atArray[y].equals(Integer.toString(RESOURCE))) {
				resourceList += newMail;
				resourceList += ",";
			} else if (atArray[y].equals(Integer.toString(OPTIONAL))) {
				optionalList += newMail;
				optionalList += ",";
			} else {
				requiredList += newMail;
				requiredList += ",";
			}
			y++;
		}

		if (resourceList.length() > 0) {
			resourceList = resourceList.substring(0, resourceList.length() - 1);
		}
		if (optionalList.length() > 0) {
			optionalList = optionalList.substring(0, optionalList.length() - 1);
		}
		if (requiredList.length() > 0) {
			requiredList = requiredList.substring(0, requiredList.length() - 1);
		}
		atArray = null;
	}

	/**
	 * Turns the required field into stored groups. The separators ';', ',' and ' ' become '~',
	 * empty tokens are skipped, and each address becomes "addr~addr~0~1", with groups joined by
	 * '~'. Example: "A, B" gives "A~A~0~1~B~B~0~1". An empty field gives "".
	 */
	private String requiredAttendeeString() {
		tempText = "";
		tempTokens = null;
		tempText = requiredAttendeesField.getText().toString().trim();

		if (!tempText.equals("")) {
			tempText = tempText.replace(';', '~');
			tempText = tempText.replace(',', '~');
			tempText = tempText.replace(' ', '~');
			tempTokens = tempText.split("~");
		}

		tempText = "";

		if (tempTokens != null) {
			for (int i = 0; i < tempTokens.length; i++) {
				if (tempTokens[i].length() == 0) {
					continue;
				}
				if (tempText.length() != 0) {
					tempText += "~";
				}
				tempText += tempTokens[i];
				tempText += "~";

				tempText += tempTokens[i];
				tempText += "~0";
				tempText += "~";
				tempText += REQUIRED;
			}
		}

		tempTokens = null;

		return tempText;
	}

	/**
	 * Same as requiredAttendeeString, for the resource field and with type 3: "A" gives "A~A~0~3".
	 */
	private String resourceAttendeeString() {
		tempText = "";
		tempTokens = null;

		tempText = resourceAttendeesField.getText().toString().trim();

		if (!tempText.equals("")) {
			tempText = tempText.replace(';', '~');
			tempText = tempText.replace(',', '~');
			tempText = tempText.replace(' ', '~');
			tempTokens = tempText.split("~");
		}

		tempText = "";

		if (tempTokens != null) {
			for (int i = 0; i < tempTokens.length; i++) {
				if (tempTokens[i].length() == 0) {
					continue;
				}
				if (tempText.length() != 0) {
					tempText += "~";
				}
				tempText += tempTokens[i];
				tempText += "~";

				tempText += tempTokens[i];
				tempText += "~0";
				tempText += "~";
				tempText += RESOURCE;
			}
		}

		tempTokens = null;

		return tempText;
	}

	/**
	 * Same as requiredAttendeeString, for the optional field and with type 2: "A" gives "A~A~0~2".
	 */
	private String optionalAttendeeString() {
		tempText = "";
		tempTokens = null;

		tempText = optionalAttendeesField.getText().toString().trim();

		if (!tempText.equals("")) {
			tempText = tempText.replace(';', '~');
			tempText = tempText.replace(',', '~');
			tempText = tempText.replace(' ', '~');
			tempTokens = tempText.split("~");
		}

		tempText = "";

		if (tempTokens != null) {
			for (int i = 0; i < tempTokens.length; i++) {
				if (tempTokens[i].length() == 0) {
					continue;
				}
				if (tempText.length() != 0) {
					tempText += "~";
				}
				tempText += tempTokens[i];
				tempText += "~";

				tempText += tempTokens[i];
				tempText += "~0";
				tempText += "~";
				tempText += OPTIONAL;
			}
		}

		tempTokens = null;

		return tempText;
	}

	/**
	 * Checks each non-empty '~' token and stops at the first bad one, keeping it quoted in
	 * badAddress. Rules apply in order and the first match wins: '@' first (1), no '@' (2), no '.'
	 * (3), first '.' as the last character (4), first '.' right after the '@' (4). Examples: "ab"
	 * breaks rule 2 and "ab@.c" rule 4. If emailErrorCode is not 1, 2 or 3, no rule is recorded
	 * and the result is false.
	 */
	final boolean hasInvalidAddress(String addresses) {
		// emailErrorCode holds the list (1 required, 2 optional, 3 resource) and becomes list * 10 + error
		int i = 0;
		emailError = false;
		emailParts = addresses.split("~");
		emailPartCount = emailParts.length;
		badAddress = "";
		
		for (; i < emailPartCount; i++) {
			if (emailParts[i].trim().length() > 0) {
				atIndex = -1;
				dotIndex = -1;
				atIndex = emailParts[i].trim().indexOf("@");
				dotIndex = emailParts[i].trim().indexOf(".");
				
				if (atIndex == 0) {
					switch (emailErrorCode) {
					case 1:
						emailErrorCode = 11;
						emailError = true;
						break;
					case 2:
						emailErrorCode = 21;
						emailError = true;
						break;
					case 3:
						emailErrorCode = 31;
						emailError = true;
						break;
					default:
						break;
					}
				}
				
				if (!emailError && atIndex < 0) {
					switch (emailErrorCode) {
					case 1:
						emailErrorCode = 12;
						emailError = true;
						break;
					case 2:
						emailErrorCode = 22;
						emailError = true;
						break;
					case 3:
						emailErrorCode = 32;
						emailError = true;
						break;
					default:
						break;
					}
				}
				
				if (!emailError && dotIndex < 0) {
					switch (emailErrorCode) {
					case 1:
						emailErrorCode = 13;
						emailError = true;
						break;
					case 2:
						emailErrorCode = 23;
						emailError = true;
						break;
					case 3:
						emailErrorCode = 33;
						emailError = true;
						break;
					default:
						break;
					}
				}
				
				if (!emailError && emailParts[i].trim().length() == dotIndex + 1) {
					switch (emailErrorCode) {
					case 1:
						emailErrorCode = 14;
						emailError = true;
						break;
					case 2:
						emailErrorCode = 24;
						emailError = true;
						break;
					case 3:
						emailErrorCode = 34;
						emailError = true;
						break;
					default:
						break;
					}
				}
				
				if (!emailError && atIndex + 1 == dotIndex) {
					switch (emailErrorCode) {
					case 1:
						emailErrorCode = 14;
						emailError = true;
						break;
					case 2:
						emailErrorCode = 24;
						emailError = true;
						break;
					case 3:
						emailErrorCode = 34;
						emailError = true;
						break;
					default:
						break;
					}
				}
				
				if (emailError) {
					badAddress = "\"" + emailParts[i] + "\"";
					break;
				}
			}
		}
		
		emailParts = null;
		return emailError;
	}

	/**
	 * Records whether the activity is finishing, raises the shared EASSync.flgOnPause flag that
	 * onResume checks, and notes the pause time for the PIN timeout.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		wasFinishing = isFinishing();
		EASSync.flgOnPause = true;
		
		Calendar c1 = Calendar.getInstance();
		c1.setTime(c1.getTime());
		pausedAtMillis = c1.getTimeInMillis();
	}

	/**
	 * Registers the receivers; the screen receiver is unregistered first so it is not registered
	 * twice, and the error when it was not registered is ignored. If the shared pause flag is
	 * still set, the account row decides whether PausePinEntry must run. onCreate and
	 * onActivityResult clear the flag, and a child screen's result arrives before onResume, so
	 * returning from one does not trigger the PIN.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		registerReceiver(remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		try {
			unregisterReceiver(screenStateReceiver);
		} catch (Exception ex) {
		}
		registerReceiver(screenStateReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));
		registerReceiver(screenStateReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
		
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			
			AccountDatabase db = new AccountDatabase(this);
			Cursor cursor = null;
			
			try {
				cursor = db.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
			    cursor.moveToFirst();
			    
			    String lastLogin = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
				
				int rememberPIN = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTime = cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				String syncType = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));
				
				// Timeout: INACTIVE_TIME counts minutes when SERVER_TYPE is "2.5" and seconds
				// otherwise, so 5 gives 300,000 or 5,000 ms. Without it, REMEMBER_PIN 1, 3 or 5
				// counts as minutes. Other values leave the timeout at 0.
				long millRemember = 0;
				if (inactiveTime > 0) {
					if (syncType.equals("2.5")) {
						millRemember = (inactiveTime * 60 * 1000);
					} else {
						millRemember = (inactiveTime * 1000);
					}
				} else if (rememberPIN == 1 || rememberPIN == 3
						|| rememberPIN == 5) {
					millRemember = (rememberPIN * 60 * 1000);
				}
				
				cursor.close();

				Calendar c2 = Calendar.getInstance();
				long millTimeDiff = (c2.getTimeInMillis() - pausedAtMillis);
				if (pendingPinCheck) {
					pendingPinCheck = false;
					if ((inactiveTime > 0 && millTimeDiff >= millRemember)
							|| (inactiveTime == -1
									&& millTimeDiff >= millRemember
									&& (rememberPIN == 1 || rememberPIN == 3 || rememberPIN == 5))) {
						EASSync.flgPinEntry = true;

						if (EASSync.deviceWipe == -1) {
							EASSync.deviceWipe = 3;
						}

						EASSync.passwordExpiration = 1;
						Intent i = new Intent(this, PausePinEntry.class);
						startActivityForResult(i, PIN_REQUEST);
					}

				} else if ((rememberPIN == 0)
						|| (rememberPIN == 24 && !lastLogin.equals(String
								.valueOf(c2.get(Calendar.DATE))))
						|| (millTimeDiff >= millRemember && (inactiveTime > 0 || rememberPIN == 1
								|| rememberPIN == 3 || rememberPIN == 5))) {
					
					EASSync.flgPinEntry = true;

					if (EASSync.deviceWipe == -1) {
						EASSync.deviceWipe = 3;
					}

					EASSync.passwordExpiration = 1;
					Intent i = new Intent(this, PausePinEntry.class);
					startActivityForResult(i, PIN_REQUEST);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}

		}
	}
	
	/**
	 * Unregisters the remote wipe receiver registered in onResume; the error for a receiver that
	 * is not registered is ignored.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		try {
			this.unregisterReceiver(remoteWipeReceiver);	
		} catch (Exception e) {}
		
	}

	/**
	 * ScheduleManager.monthSet is reset only when the activity was not finishing at pause time.
	 * The invite checkbox state is written into the intent as INVITEE_CHECKED, which onCreate
	 * reads to show the attendee fields again. The cipher is cleared last.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (!wasFinishing) {
			ScheduleManager.monthSet = false;
		}
		
		try {
			this.unregisterReceiver(screenStateReceiver);
		} catch (Exception e) {
		}
		
		if (inviteCheck.isChecked()) {
			getIntent().putExtra("INVITEE_CHECKED", true);
		} else {
			getIntent().putExtra("INVITEE_CHECKED", false);
		}
		
		try {
			ScheduleManager.clearCipher();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a partial wake lock. It then either reports a pending policy update through
	 * messageHandler, or queues SyncCommand 109 for this account on CommandWorker and marks the
	 * account in HashUtil.map. The policy and EasException paths close the progress screen and
	 * release the lock; the EasException path also starts PingService with START_SYNC.
	 */
	final void runSync() {
		EASSync.flgRestoring = false;
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wakeLock.acquire();
		
		try {
			// Settings are pushed through syncSettings only while restartSync is set, and the flag
			// is cleared first so this happens once.
			if (restartSync) {
				restartSync = false;
				SyncRunner.getInstanceForKey(application, account.getEmail());
				SyncRunner.syncSettings(account, syncHandler);
			}
			
			Message message = new Message();
			Bundle bundle = new Bundle();
			
			if (PolicyHandler.policyUpdateRequired) {
				finishActivity(PROGRESS_REQUEST);
				wakeLock.release();
				
				bundle.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				message.setData(bundle);
				message.what = 0;
				messageHandler.sendMessage(message);
			} else {
				SyncCommand request = new SyncCommand();
				request.account = account;
				request.replyHandler = messageHandler;
				request.context = context;
				request.appContext = getApplication();
				request.command = 109;
				request.callback = syncHandler;
				
				if (!EASSync.flgRestoring) {
					CommandWorker.getWorker(account.getEmail()).enqueue(request);
					HashUtil.map.put(account.getEmail(), Boolean.TRUE);
				} else {
					finishActivity(PROGRESS_REQUEST);
				}
			}
		} catch (EasException e) {
			finishActivity(PROGRESS_REQUEST);
			wakeLock.release();
			
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", e.getMessage());
			message.setData(bundle);
			message.what = 0;
			messageHandler.sendMessage(message);
			
			Intent intent = new Intent(context, PingService.class);
			intent.setAction("START_SYNC");
			context.startService(intent);
		}
	}

	/**
	 * For new events, every attendee gets a request of kind 1. For edits, modeFlag 0 sends kind 1
	 * to the added attendees and kind 3 to the removed ones. Any other modeFlag sends kind 2 to
	 * the full list and kind 3 to the removed ones. An EasException is reported through messageHandler.
	 */
	final void sendMeetingRequests() {
		try {
			if (originalEvent == null) {
				if (!eventToSave.getAttendees().equals("")) {
					SyncRunner.getInstance(application);
					SyncRunner.sendMeetingRequest(account, eventToSave, 1, eventToSave.getAttendees());
				}
			} else {
				if (!eventToSave.getAttendees().equals("")) {
					if (modeFlag == 0) {
						// only the added and the removed attendees get a request
						String attendees = eventToSave.getAttendees();
						
						// The full list is kept in attendees and restored below, so this branch
						// ends with eventToSave holding the whole list again after the added and
						// removed groups were sent.
						eventToSave.setAttendees(missingAttendees(attendees));
						if (!eventToSave.getAttendees().equals("")) {
							SyncRunner.getInstance(application);
							SyncRunner.sendMeetingRequest(account, eventToSave, 1, eventToSave.getAttendees());
						}
						
						eventToSave.setAttendees(removedAttendees(attendees));
						if (!eventToSave.getAttendees().equals("")) {
							SyncRunner.getInstance(application);
							SyncRunner.sendMeetingRequest(account, eventToSave, 3, eventToSave.getAttendees());
						}
						
						eventToSave.setAttendees(attendees);
					} else {
						SyncRunner.getInstance(application);
						SyncRunner.sendMeetingRequest(account, eventToSave, 2, eventToSave.getAttendees());
					}
				}
				
				// For modeFlag other than 0 the removed attendees also get kind 3.
				// removedAttendees compares against originalEvent, so the full list just sent is
				// its input.
				if (modeFlag != 0) {
					eventToSave.setAttendees(removedAttendees(eventToSave.getAttendees()));
					if (!eventToSave.getAttendees().equals("")) {
						SyncRunner.getInstance(application);
						SyncRunner.sendMeetingRequest(account, eventToSave, 3, eventToSave.getAttendees());
					}
				}
			}
		} catch (EasException e) {
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", e.getMessage());
			message.setData(bundle);
			message.what = 0;
			messageHandler.sendMessage(message);
		}
	}
	
	/**
	 * Delete appears for a stored event with meeting status "0" and Cancel for any other stored
	 * event. The directory search is added unless the account type is 14 or 17, and the OWA search
	 * unless the policy is "2.5".
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (originalEvent != null) {
			
			if (originalEvent.getMeetingStatus().equals("0")) {
				menu.add(0, DELETE, 0, R.string.menu_delete).setIcon(
						android.R.drawable.ic_menu_delete);
			} else {
				menu.add(0, CANCEL, 0, R.string.calevent_cancel)
						.setIcon(
								android.R.drawable.ic_menu_close_clear_cancel);
			}
		}
		
		if (!(account.getAccountType() == 14 || account.getAccountType() == 17)) {
			menu.add(0, CORP_GAL, 0, R.string.search_corp_dir).setIcon(
					android.R.drawable.ic_menu_search);
		}
		
		if (!account.getPolicy().equals("2.5"))
			menu.add(0, OWA_GAL, 0, "Search OWA Contacts").setIcon(
					android.R.drawable.ic_menu_search);
		

		return true;
	}

	// Handle button clicks from menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {

		case DELETE:
			showDeleteConfirm();
			break;

		case CANCEL:
			deleteAction = 3;
			showDeleteConfirm();
			break;
			
		// Both search items turn invitations on, show the attendee rows and choose the target
		// field by focus, defaulting to the required field and focusing it. The result comes back
		// under GAL_SEARCH_REQUEST and onActivityResult appends it; the OWA item also adds CLASS
		// "OWA".
		case CORP_GAL:
			inviteCheck.setChecked(true);
			showAttendeeFields();
			
			Intent calAdd = new Intent(context,SearchGAL.class);
			
			attendeeTarget = 0;
			
			if (resourceAttendeesField.isFocused()) {
				attendeeTarget = 1;
			} else if (optionalAttendeesField.isFocused()) {
				attendeeTarget = 2;
			} else {
				requiredAttendeesField.requestFocus();
			}

			calAdd.putExtra("ACTION", "email_filters");
			startActivityForResult(calAdd, GAL_SEARCH_REQUEST);
			break;
		case OWA_GAL:				
			inviteCheck.setChecked(true);
			showAttendeeFields();
			
			Intent calAddOWA = new Intent(context,SearchGAL.class);
			
			attendeeTarget = 0;
			
			if (resourceAttendeesField.isFocused()) {
				attendeeTarget = 1;
			} else if (optionalAttendeesField.isFocused()) {
				attendeeTarget = 2;
			} else {
				requiredAttendeesField.requestFocus();
			}
			
			calAddOWA.putExtra("CLASS","OWA");
			calAddOWA.putExtra("ACTION", "email_filters");
			startActivityForResult(calAddOWA, GAL_SEARCH_REQUEST);
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	/**
	 * Registered in onResume; removed in onStop, onDestroy, on the back key and on the
	 * policy-update paths of onActivityResult.
	 */
	BroadcastReceiver remoteWipeReceiver = new FinishReceiver(this);
	BroadcastReceiver screenStateReceiver = new ScreenReceiver(this);
	
	/**
	 * Every reminder id copies its menu title into the reminder field; any other id finishes the
	 * activity.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case ID_NONE:
			reminderField.setText(item.getTitle().toString());
			break;
		case ID_ONTIME:
			reminderField.setText(item.getTitle().toString());
			break;
		case ID_5MIN:
			reminderField.setText(item.getTitle().toString());
			break;
		case ID_10MIN:
			reminderField.setText(item.getTitle().toString());
			break;
		case ID_15MIN:
			reminderField.setText(item.getTitle().toString());
			break;
		case ID_30MIN:
			reminderField.setText(item.getTitle().toString());
			break;
		case ID_1HOUR:
			reminderField.setText(item.getTitle().toString());
			break;
		case ID_2HOUR:
			reminderField.setText(item.getTitle().toString());
			break;
		case ID_3HOUR:
			reminderField.setText(item.getTitle().toString());
			break;
		case ID_4HOUR:
			reminderField.setText(item.getTitle().toString());
			break;
		case ID_8HOUR:
			reminderField.setText(item.getTitle().toString());
			break;
		case ID_1HALFDAY:
			reminderField.setText(item.getTitle().toString());
			break;
		case ID_1DAY:
			reminderField.setText(item.getTitle().toString());
			break;
		case ID_2DAY:
			reminderField.setText(item.getTitle().toString());
			break;
		case ID_3DAY:
			reminderField.setText(item.getTitle().toString());
			break;
		case ID_1WEEK:
			reminderField.setText(item.getTitle().toString());
			break;
		case ID_2WEEK:
			reminderField.setText(item.getTitle().toString());
			break;
		default:
			finish();
			break;
		}

		return true;
	}

	/**
	 * True when subject, location or notes has non-blank text. It is the save precondition and
	 * also decides whether back asks before discarding.
	 */
	final boolean hasContent() {
		return (!subjectField.getText().toString().trim().equals("")
				|| !locationField.getText().toString().trim().equals("") || !notesField
				.getText().toString().trim().equals(""));
	}

	/**
	 * Back unregisters the screen receiver first. With content it shows the discard dialog and
	 * consumes the key, and UnregisterDismissListener and IgnoreDialogListener handle Yes and No.
	 * Without content, or for other keys, the default handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				CalendarEventAddEdit.this.unregisterReceiver(screenStateReceiver);
			} catch (Exception e) {
			}

			if (hasContent()) {
				AlertDialog alertSave = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("Warning")
						.setMessage(R.string.discard)
						.setPositiveButton("Yes", new UnregisterDismissListener(this))
						.setNegativeButton("No", new IgnoreDialogListener(this))
						.create();

				alertSave.show();
				handled = true;
			}

			break;
		}

		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * A token holds more than one '@' exactly when its first and last '@' indexes differ: "a@b@c"
	 * gives 1 and 3. Empty tokens from doubled separators are skipped, and the method uses no
	 * instance state.
	 */
	static boolean hasMultipleAtSigns(String checkString) {
		boolean multiple = false;
		String[] checkArray = checkString.split("~");
		int checkCount = checkArray.length;

		for (int x = 0; x < checkCount; x++) {
			if (checkArray[x].trim().length() > 0) {
				if (checkArray[x].trim().indexOf("@") != checkArray[x].trim()
						.lastIndexOf("@")) {
					multiple = true;
					break;
				}
			}
		}
		checkArray = null;
		return multiple;
	}

	/**
	 * Opens the progress screen with progressLabel and starts ClearSyncStatusThread, as
	 * saveOnServer does after a successful save.
	 */
	final void startSyncProgress() {
		EASSync.flgRestoring = false;
		Intent intent = new Intent(appContext, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", progressLabel);
		startActivityForResult(intent, PROGRESS_REQUEST);
		
		new ClearSyncStatusThread(this).start();
	}
		
	/**
	 * Clears the pause flag so the following onResume skips the PIN check. A pending policy update
	 * finishes the screen. Otherwise the request code selects the handling, an unknown code
	 * finishes the activity, and any exception is swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		try {
			EASSync.flgOnPause = false;
			
			if (PolicyHandler.policyUpdateRequired) {
				try {
					CalendarEventAddEdit.this.unregisterReceiver(screenStateReceiver);
				} catch (Exception e) {}

				finish();
			} else {
				Bundle data = null;
				
				switch (requestCode) {
				case RECURRENCE_REQUEST:
					// The recurrence screen returns all ten slots; slots 8 and 9 replace startDate
					// and endDate.
					if (resultCode == RESULT_OK && intent!=null) {
						recurrenceDetails = intent.getStringArrayExtra("REC_DETAILS");
						startDate = recurrenceDetails[8];
						endDate = recurrenceDetails[9];
					} 
					
					recurrenceField.requestFocusFromTouch();
					break;
				case PROGRESS_REQUEST:	
					break;
				// DATE_DISPLAY is the text for the field and DATE_STORE the internal form kept in
				// startDate, which the pickers and converters slice.
				case START_DATE_REQUEST:// Returning from start date
					if (intent != null) {
						data = intent.getExtras();
						startDateField.setText(data.getString("DATE_DISPLAY"));
						startDate = data.getString("DATE_STORE");
					}
		
					break;
				case END_DATE_REQUEST:// Returning from end date
					if (intent != null) {
						data = intent.getExtras();
						endDateField.setText(data.getString("DATE_DISPLAY"));
						endDate = data.getString("DATE_STORE");
						
					}
					break;
					
				case REMINDER_REQUEST:// Returning from reminder
					if (intent != null) {
						data = intent.getExtras();
						reminderField.setText(data.getString("REMINDER"));
					}
		
					break;
		
				case PICK_TONE_REQUEST:
					if (intent != null && resultCode == RESULT_OK) {

						// A null URI leaves the previous tone in place.
						Uri uri = (Uri) intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
						
						if (uri != null) {
							ringtonePath = uri.toString();
						}
					}
					break;
					
				case PIN_REQUEST:
					if (PolicyHandler.policyUpdateRequired) {
						try {
							CalendarEventAddEdit.this
									.unregisterReceiver(screenStateReceiver);
						} catch (Exception e) {}

						finish();
					}
					break;
				
				// Appends the picked addresses to the target field, inserting a comma unless the
				// text is empty or already ends in ';' or ','. Example: "A" plus "B" gives "A,B".
				// The cursor is then moved to the end.
				case GAL_SEARCH_REQUEST:
					if (intent != null) {
	            		String addrs = intent.getStringExtra("ADD_FILTER");
	            		
	            		if (addrs != null && addrs.length() > 0) {
	            			String s = "";
	            			
	            			switch (attendeeTarget) {
	            			
	            			case 0: // Required
	            				
	            				s = requiredAttendeesField.getText().toString();
	            				
	            				if (!(s.endsWith(";") || s.endsWith(",")) && s.length() != 0)
									s += ",";
	            				
	            				requiredAttendeesField.setText(s + addrs);
	            				Spannable prResText = requiredAttendeesField.getText();
	            				Selection.setSelection(prResText, prResText.length());
	            				break;
	            			
	            			case 1: // Resource
	            				
	            				s = resourceAttendeesField.getText().toString();
	            				
	            				if (!(s.endsWith(";") || s.endsWith(",")) && s.length() != 0)
									s += ",";
	            				
	            				resourceAttendeesField.setText(s + addrs);
	            				Spannable rqResText = resourceAttendeesField.getText();
	            				Selection.setSelection(rqResText, rqResText.length());
	            				break;
								
	            			case 2: // Optional
	            				
	            				s = optionalAttendeesField.getText().toString();
	            				
	            				if (!(s.endsWith(";") || s.endsWith(",")) && s.length() != 0)
									s += ",";
	            				
	            				optionalAttendeesField.setText(s + addrs);
	            				Spannable optResText = optionalAttendeesField.getText();
	            				Selection.setSelection(optResText, optResText.length());
	            				break;
	            			}
	            		}
					}

					break;
					
				default:
					finish();
					break;
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Shows the invite button instead of save-on-server and shows all three attendee rows. Focus
	 * is chained from notes to the invite button and from the checkbox to the required field.
	 */
	final void showAttendeeFields() {
		inviteByMailButton.setVisibility(View.VISIBLE);
		saveOnServerButton.setVisibility(View.GONE);
		notesField.setNextFocusDownId(R.id.btnCalEditInvitebyMail);
		
		((LinearLayout) findViewById(R.id.lnrLayoutRequired)).setVisibility(View.VISIBLE);
		((View) findViewById(R.id.requiredDivider)).setVisibility(View.VISIBLE);
		requiredLabel.setVisibility(View.VISIBLE);
		requiredAttendeesField.setVisibility(View.VISIBLE);

		((LinearLayout) findViewById(R.id.lnrLayoutOptional)).setVisibility(View.VISIBLE);
		((View) findViewById(R.id.optionalDivider)).setVisibility(View.VISIBLE);
		resourceLabel.setVisibility(View.VISIBLE);
		resourceAttendeesField.setVisibility(View.VISIBLE);

		((LinearLayout) findViewById(R.id.lnrLayoutResource)).setVisibility(View.VISIBLE);
		((View) findViewById(R.id.resourceDivider)).setVisibility(View.VISIBLE);
		optionalLabel.setVisibility(View.VISIBLE);
		optionalAttendeesField.setVisibility(View.VISIBLE);
		
		inviteCheck.setNextFocusDownId(requiredAttendeesField.getId());
		
	}
	
	/**
	 * The layout is set before any findViewById, and the cipher is set up before contact and event
	 * columns are decrypted. Suggestions are built before the shared adapter is created, and the
	 * account is loaded before its type and policy are used. The cipher is cleared at the end.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this.getApplication();
		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		EASSync.flgOnPause = false;
				
		setContentView(R.layout.calendar_event_edit);
		recurrenceOptions = getResources().getStringArray(R.array.recurrence_array);
		
		context = this;
		application = this.getApplication();
		
		try {
			ScheduleManager.initCipher();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ContactReferenceDatabase contactRef = new ContactReferenceDatabase(this);
		Cursor cur2 = null;
		
		try {
			// Phone contacts filtered by kind=1 give one "name data" suggestion per row, with
			// duplicates skipped. The cursor is released from activity management before it is
			// closed.
			cur2 = managedQuery(Contacts.ContactMethods.CONTENT_URI, new String[]{"person","name","kind","data"}, "kind=1", null, "person ASC");
			suggestions = new ArrayList();
			
			if (cur2.moveToFirst()) {
				
				int emailCol = cur2.getColumnIndex("data");
				
				do {
					String email = "";
					
					email = cur2.getString(cur2.getColumnIndex("name")) + " " + cur2.getString(emailCol);
					
					if (!suggestions.contains(email)) {
						suggestions.add(email);
					}
					
				} while (cur2.moveToNext());
				
			}
			
			if (cur2 != null) {
				stopManagingCursor(cur2);
				cur2.close();
				cur2 = null;
			}
			
			// Each contact reference row can add three suggestions, one per non-empty decrypted
			// EMAIL1-3 column, each prefixed with first, middle and last name. An empty middle
			// name leaves a double space: "A", "" and "C" give "A  C" before the address.
			Cursor cursor = contactRef.queryContacts("DB_EAS_CONTACT_REFERENCE" 
					+ HashUtil.keyHash());
			
			if (cursor.moveToFirst()) {
				
				String workEmail = "";
				String homeEmail = "";
				String otherEmail = "";
				String emails = "";
				String fName = "";
				String mName = "";
				String lName = "";
				
				do {
					workEmail = ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("EMAIL1"))).trim();
					
					fName = cursor.getString(cursor.getColumnIndex("FNAME")).trim();
					mName = cursor.getString(cursor.getColumnIndex("MNAME")).trim();
					lName = cursor.getString(cursor.getColumnIndex("LNAME")).trim();
							
					
					emails = fName + " " + mName + " " + lName;
					emails = emails.trim() + " " + workEmail;
					
					if (workEmail.length() > 0 && !suggestions.contains(emails)) {
						suggestions.add(emails);
					}
					
					
					homeEmail = ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("EMAIL2"))).trim();
					
					emails = fName + " " + mName + " " + lName;
					emails = emails.trim() + " " + homeEmail;
					
					if (homeEmail.length() > 0 && !suggestions.contains(emails)) {
						suggestions.add(emails);
					}
					
					otherEmail = ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndex("EMAIL3"))).trim();
					
					emails = fName + " " + mName + " " + lName;
					emails = emails.trim() + " " + otherEmail;
					
					if (otherEmail.length() > 0 && !suggestions.contains(emails)) {
						suggestions.add(emails);
					}
				} while(cursor.moveToNext());
			}
			
			
			if (cursor != null) {
				cursor.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			contactRef.close();
		}
		
		registerForContextMenu(findViewById(R.id.txtCalEditReminder));

		TextView title = (TextView) findViewById(R.id.lblCalendarEdit);
		inviteLabel = (TextView) findViewById(R.id.lblCalEditInvite);
		
		subjectField = (EditText) findViewById(R.id.txtCalEditSubject);
		subjectField.requestFocus();
		subjectField.setFocusable(true);
		locationField = (EditText) findViewById(R.id.txtCalEditLocation);
		notesField = (EditText) findViewById(R.id.txtCalEditNotes);
		notesField.setNextFocusDownId(R.id.btnCalEditSaveonServer);
		startDateField = (EditText) findViewById(R.id.txtCalEditStartTime);
		endDateField = (EditText) findViewById(R.id.txtCalEditEndTime);
		
		startTimeField = (EditText) findViewById(R.id.txtCalEditStartHour);
		endTimeField = (EditText) findViewById(R.id.txtCalEditEndHour);
		
		reminderField = (EditText) findViewById(R.id.txtCalEditReminder);
		recurrenceField = (EditText) findViewById(R.id.txtCalEditRecurrence);
		allDayCheck = (CheckBox) findViewById(R.id.chckCalEditAllDayEvent);
		inviteCheck = (CheckBox) findViewById(R.id.chckCalEditInvite);
		
		AccountDatabase adb1 = new AccountDatabase(this);
		
		// The account comes from the first row of the account table. If reading fails, the error
		// is printed and account keeps whatever values were set before the failure.
		try {
			account = new Account();
			Cursor accountCursor = adb1.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
            accountCursor.moveToFirst();
            account.setServerName(accountCursor.getString(accountCursor.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSsl(accountCursor.getInt(accountCursor.getColumnIndexOrThrow("SSL")));
			account.setUserName(accountCursor.getString(accountCursor.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(accountCursor.getString(accountCursor.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(accountCursor.getString(accountCursor.getColumnIndexOrThrow("DOMAIN")));
			
			account.setServerType(accountCursor.getString(accountCursor.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setEmail(accountCursor.getString(accountCursor.getColumnIndexOrThrow("EMAIL")));
			account.setPolicy(accountCursor.getString(accountCursor.getColumnIndexOrThrow("POLICY")));
			account.setIgnoreSsl(accountCursor.getInt(accountCursor.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setPin(accountCursor.getString(accountCursor.getColumnIndexOrThrow("PIN")));
			account.setConfirmPin(accountCursor.getString(accountCursor.getColumnIndexOrThrow("CONFIRM_PIN")));
			
			account.setAccountType(accountCursor.getShort(accountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
           	accountCursor.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			adb1.close();
		}
		
		requiredAttendeesField = (AutoCompleteCommaSeparatedView) findViewById(R.id.txtCalEditRequired);
		requiredAttendeesField.setTag("0");
		
		// One adapter over the suggestions is shared by all three attendee fields.
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_dropdown_item_1line, suggestions.toArray());
		requiredAttendeesField.setAdapter(adapter);
		requiredAttendeesField.setSingleLine();
		
		resourceAttendeesField = (AutoCompleteCommaSeparatedView) findViewById(R.id.txtCalEditResource);
		resourceAttendeesField.setTag("1");
		resourceAttendeesField.setAdapter(adapter);
		resourceAttendeesField.setSingleLine();
		
		optionalAttendeesField = (AutoCompleteCommaSeparatedView) findViewById(R.id.txtCalEditOptional);		
		optionalAttendeesField.setTag("2");
		optionalAttendeesField.setAdapter(adapter);
		optionalAttendeesField.setSingleLine();
		
		startTimeLabel = (TextView) findViewById(R.id.lblCalEditStartTime);
		endTimeLabel = (TextView) findViewById(R.id.lblCalEditEndTime);
		
		requiredLabel = (TextView) findViewById(R.id.lblCalEditRequired);
		resourceLabel = (TextView) findViewById(R.id.lblCalEditResource);
		optionalLabel = (TextView) findViewById(R.id.lblCalEditOptional);
		inviteByMailButton = (Button) findViewById(R.id.btnCalEditInvitebyMail);
		
		saveOnPhoneButton = (Button) findViewById(R.id.btnCalEditSaveonPhone);
		saveOnServerButton = (Button) findViewById(R.id.btnCalEditSaveonServer);
		resetButton = (Button) findViewById(R.id.btnCalEditReset);
		tonesButton = (Button) findViewById(R.id.txtCalEditTones);
		vibrateToggle = (ToggleButton) findViewById(R.id.tglBtnCalEditVibrate);
				
		inviteCheck.setOnClickListener(new InviteCheckListener(this));

		// A non-empty SERVERID selects edit mode; otherwise a new event starts from
		// NEW_EVENT_DATE.
		Bundle extras = this.getIntent().getExtras();

		if (extras != null) {
			serverId = extras.getString("SERVERID");
			
			try {
				fetchNotes = extras.getString("FETCH_NOTES");
			} catch (Exception exc) {
			}
			
			if (serverId != null && !serverId.equals("")) {
				title.setText("Edit Event");
				CalendarStore calStore = new CalendarStore(context);
				
				try {
					// Loads the stored row. Organizer name and email, attendees, location and
					// notes are decrypted, and the other columns are copied as stored.
					cursor = calStore.queryMainByField("DB_EAS_CALENDAR_MAIN" + HashUtil.keyHash(), 
										"SERVERID", serverId);
					
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							originalEvent = new CalendarEvent(); 
							originalEvent.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("TITLE")));
							originalEvent.setServerId(cursor.getString(cursor.getColumnIndexOrThrow("SERVERID")));
							originalEvent.setTimeZone(cursor.getString(cursor.getColumnIndexOrThrow("TIMEZONE")));
							originalEvent.setStartTime(cursor.getString(cursor.getColumnIndexOrThrow("STARTTIME")));
							originalEvent.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("USERID")));
							originalEvent.setOrganizerName(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("ORGANIZER_NAME"))));
							originalEvent.setOrganizerEmail(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("ORGANIZER_EMAIL"))));
							originalEvent.setEndTime(cursor.getString(cursor.getColumnIndexOrThrow("ENDTIME")));
							originalEvent.setRecurType(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_TYPE")));
							originalEvent.setRecurInterval(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_INTERVAL")));
							originalEvent.setRecurOccurrence(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
							originalEvent.setRecurDayOfWeek(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
							originalEvent.setRecurDayInMonth(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
							originalEvent.setRecurInstance(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_INSTANCE")));
							originalEvent.setRecurMonth(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_MONTH")));
							originalEvent.setRecurUntil(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_UNTIL")));
							originalEvent.setAllDay(Integer.toString(cursor.getInt(cursor.getColumnIndexOrThrow("ALL_DAY"))));
							originalEvent.setReminder(cursor.getString(cursor.getColumnIndexOrThrow("REMINDER")));
							originalEvent.setMeetingStatus(Integer.toString(cursor.getInt(cursor.getColumnIndexOrThrow("MEETING_STATUS"))));
							originalEvent.setAttendees(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("ATTENDEES"))));
							
							originalEvent.setLocation(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("LOCATION"))));
							originalEvent.setTimestamp(cursor.getString(cursor.getColumnIndexOrThrow("TIMESTAMP")));
							originalEvent.setNotes(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("NOTES"))));
							originalEvent.setSensitivity(cursor.getString(cursor.getColumnIndexOrThrow("SENSITIVITY")));
							originalEvent.setBusyStatus(cursor.getString(cursor.getColumnIndexOrThrow("BUSY_STATUS")));
							originalEvent.setEventStatus(cursor.getString(cursor.getColumnIndexOrThrow("EVENT_STATUS")));
							originalEvent.setEditable(cursor.getString(cursor.getColumnIndexOrThrow("EDITABLE")));
							originalEvent.setTone(cursor.getString(cursor.getColumnIndexOrThrow("EVENT_TONE")));
							originalEvent.setVibrate(cursor.getString(cursor.getColumnIndexOrThrow("EVENT_VIB")));
							
							// Start and end are converted for display with formatTimeWithBase(...,
							// false, ...); cancelEvent converts them back to server form before
							// deleting.
							originalEvent.setStartTime(TimeZoneHelper.getInstance(appContext).formatTimeWithBase(originalEvent.getStartMillis(), false, originalEvent.getStartTime()));
							originalEvent.setEndTime(TimeZoneHelper.getInstance(appContext).formatTimeWithBase(originalEvent.getEndMillis(), false, originalEvent.getEndTime()));
							
						}
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					calStore.close();
				}

				if (originalEvent != null) {
					userId = originalEvent.getUserId();

					String tv = originalEvent.getTitle();
					
					subjectField.setText(tv);
					tv = null;
					
					tv = originalEvent.getLocation();
					locationField.setText(tv);
					tv = null;
					
					String date = originalEvent.getStartTime();
					String endDate = originalEvent.getEndTime();
					
					// The stored all-day end is midnight after the last day (see toServerDate), so
					// one day (86,400,000 ms) is subtracted to show the last day itself.
					if (originalEvent.getAllDay().equals("1")) {
						//set the displayed end date one day earlier
						long millis = TimeZoneHelper.getInstance(appContext).parseMillis(endDate);
					
						millis -= (60 * 60 * 24 * 1000); //subtract 1 day
						
						endDate = TimeZoneHelper.getInstance(appContext).formatLocal(millis);
						
					}

					formattedTime = TimeZoneHelper.getInstance(appContext).formatDateAmPm(date);	

					startDateField.setText(formatDateString(date));
					// The time part starts at index 11 of formatDateAmPm's result.
					startTimeField.setText(formattedTime.substring(11));
					formattedTime = null;
					
					formattedTime = TimeZoneHelper.getInstance(appContext).formatDateAmPm(endDate);
					
					endDateField.setText(formatDateString(endDate));
					endTimeField.setText(formattedTime.substring(11));
					
					startDate = date;
					this.endDate = endDate;
					
					formattedTime = null;
					date = null;
					endDate = null;

					// Inverse of saveEvent's minutes mapping: "" shows "None" and "720" shows "0.5
					// day". Other values leave the field's text unchanged.
					tv = originalEvent.getReminder().trim();
					if (tv.equals("")) {
						reminderField.setText("None");
					} else if (tv.equals("0")) {
						reminderField.setText("On Time");
					} else if (tv.equals("5")) {
						reminderField.setText("5 mins");
					} else if (tv.equals("10")) {
						reminderField.setText("10 mins");
					} else if (tv.equals("15")) {
						reminderField.setText("15 mins");
					} else if (tv.equals("30")) {
						reminderField.setText("30 mins");
					} else if (tv.equals("60")) {
						reminderField.setText("1 hour");
					} else if (tv.equals("120")) {
						reminderField.setText("2 hours");
					} else if (tv.equals("180")) {
						reminderField.setText("3 hours");
					} else if (tv.equals("240")) {
						reminderField.setText("4 hours");
					} else if (tv.equals("480")) {
						reminderField.setText("8 hours");
					} else if (tv.equals("720")) {
						reminderField.setText("0.5 day");
					} else if (tv.equals("1440")) {
						reminderField.setText("1 day");
					} else if (tv.equals("2880")) {
						reminderField.setText("2 days");
					} else if (tv.equals("4320")) {
						reminderField.setText("3 days");
					} else if (tv.equals("10080")) {
						reminderField.setText("1 week");
					} else if (tv.equals("20160")) {
						reminderField.setText("2 weeks");
					}

					tv = originalEvent.getAllDay();
					if (tv.equals("1")) {
						allDayCheck.setChecked(true);
						
						startTimeField.setVisibility(View.GONE);
						endTimeField.setVisibility(View.GONE);
					}

					// Type "0" shows Daily, "1" Weekly, "2" or "3" Monthly and "5" or "6" Yearly.
					// The details go into recurrenceDetails with empty values left null, so
					// saveEvent writes "" for them, and slots 8 and 9 hold the current start and
					// end. The date and time fields are hidden, so changes arrive through those
					// two slots of a RECURRENCE_REQUEST result.
					tv = originalEvent.getRecurType();
					if (tv != null && !tv.equals("")) 
					{
						if (tv.equals("0")) {
							recurrenceField.setText("Daily");
						} else if (tv.equals("1")) {
							recurrenceField.setText("Weekly");
						} else if (tv.equals("2") || tv.equals("3")) {
							recurrenceField.setText("Monthly");
						} else if (tv.equals("5") || tv.equals("6")) {
							recurrenceField.setText("Yearly");
						}
						
						recurrenceDetails[0] = tv;
						tv = null;

						tv = originalEvent.getRecurInterval();
						recurrenceDetails[1] = tv;

						tv = originalEvent.getRecurDayOfWeek();
						if (!tv.equals(""))
							recurrenceDetails[2] = tv;
						
						tv = originalEvent.getRecurDayInMonth();
						if (!tv.equals(""))
							recurrenceDetails[3] = tv;

						tv = originalEvent.getRecurInstance();
						if (!tv.equals(""))
							recurrenceDetails[4] = tv;
						
						tv = originalEvent.getRecurMonth();
						if (!tv.equals(""))
							recurrenceDetails[5] = tv;
						
						tv = originalEvent.getRecurUntil();
						if (!tv.equals(""))
							recurrenceDetails[6] = tv;

						tv = originalEvent.getRecurOccurrence();
						if (!tv.equals(""))
							recurrenceDetails[7] = tv;
						
						recurrenceDetails[8] = startDate;
						recurrenceDetails[9] = this.endDate;

						startTimeField.setVisibility(View.GONE);
						endTimeField.setVisibility(View.GONE);
						startDateField.setVisibility(View.GONE);
						endDateField.setVisibility(View.GONE);

						startTimeLabel.setVisibility(View.GONE);
						endTimeLabel.setVisibility(View.GONE);
						
					} else {
						recurrenceField.setText("Once");
					}

					// Stored attendees turn invitations on and are split by type into the three
					// fields as comma-separated lists.
					tv = originalEvent.getAttendees();
					if (!tv.equals("")) {
						inviteCheck.setChecked(true);
						showAttendeeFields();

						splitAttendeesByType(tv);
						requiredAttendeesField.setText(requiredList);
						resourceAttendeesField.setText(resourceList);
						optionalAttendeesField.setText(optionalList);
					}
					
					tv = originalEvent.getSensitivity();
					reminderValue = tv;
					
					tv = originalEvent.getOrganizerName();
					organizerName = tv;
					
					tv = originalEvent.getOrganizerEmail();
					organizerEmail = tv;
					
					tv = null;
					
					if (fetchNotes != null)
						originalEvent.setNotes(fetchNotes);
					
					// The notes field is emptied in every case, so the user types only additions
					// and saveEvent merges them. Under policy "2.5" long notes never set
					// notesTooLong; otherwise it is set for 2048 to 5119 characters. Example: 3000
					// characters set it, 6000 do not, and saveEvent then replaces such notes with
					// the new text.
					int notesLen = originalEvent.getNotes().length();
					
					if (notesLen >= 2048) {
						if  (account.getPolicy().equals("2.5")) {
							notesTooLong = false;
							
							setNotesText("");
						} else {
							notesTooLong = false;
							
							if (notesLen < 5120)
								notesTooLong = true;
							
							setNotesText("");
						}
					} else {
						notesTooLong = false;
						
						setNotesText("");
					}

					editable = originalEvent.getEditable();
					
					// Stored status "1" stays "1"; any other becomes "2", which steers saveEvent's
					// store path.
					if (originalEvent.getEventStatus().equals("1")) {
						setEventStatusForValue("1");
					} else {
						setEventStatusForValue("2");
					}
					
					timeZone = originalEvent.getTimeZone();
					
					ringtonePath = originalEvent.getToneUri();
					
					// Vibration is switched on only for "Yes"; anything else leaves the toggle at
					// its layout default.
					tv = originalEvent.getVibrateSetting();
					if (tv.equals("Yes")) {
						vibrateToggle.setChecked(true);
					}

					tv = null;
				}
			} else {
				serverId = "";

				title.setText("New Event");
				reminderField.setText("None");				
				recurrenceField.setText("Once");
				
				newEventDate = extras.getString("NEW_EVENT_DATE");

				if (extras.getBoolean("SEL_POS")) {
					selectedHour = extras.getInt("SEL_HOUR");
				}

				startDate = newEventDate;
				// The default start is the hour after the current one (at most 23), or SEL_HOUR when
				// SEL_POS is set. Hours below 10 get a leading zero.
				int sh = Math.min(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1, 23);

				if (selectedHour != -1) {
					sh = selectedHour;
				}

				startDate+= "T";
				
				if (sh < 10) {
					startDate+= "0";
				}
				
				startDate += sh;
				startDate += "0000";
				
				// The end reuses the first eleven characters (date, 'T', hour) and sets the
				// minutes to 30. A start hour of 9 therefore gives start "T090000" and end
				// "T093000".
				endDate = startDate.substring(0, 11);
				endDate += "3000";
				
				formattedTime = TimeZoneHelper.getInstance(appContext).formatDateAmPm(startDate);
				
				startDateField.setText(formatDateString(startDate));
				startTimeField.setText(formattedTime.substring(11));
				formattedTime = null;
				
				formattedTime = TimeZoneHelper.getInstance(appContext).formatDateAmPm(endDate);
				
				endDateField.setText(formatDateString(endDate));
				endTimeField.setText(formattedTime.substring(11));
				formattedTime = null;
			}
		}

		title.setVisibility(View.VISIBLE);
		
		// Restores the attendee rows when the intent carries INVITEE_CHECKED, which onDestroy
		// writes.
		if (this.getIntent() != null && this.getIntent().getBooleanExtra("INVITEE_CHECKED", false)) {
			showAttendeeFields();	
		}
			
		// For a stored event on account type 14 the all-day, reminder, recurrence, tone and
		// vibrate controls are hidden and the all-day listener is not attached.
		if (account.getAccountType() == 14 && (serverId != null && !serverId.equals(""))) {
			allDayCheck.setVisibility(View.GONE);
			findViewById(R.id.lblCalEditAllDayEvent).setVisibility(View.GONE);
			findViewById(R.id.lblCalEditReminder).setVisibility(View.GONE);
			findViewById(R.id.txtCalEditReminder).setVisibility(View.GONE);
			recurrenceField.setVisibility(View.GONE);
			findViewById(R.id.lnrLayoutRecurrence).setVisibility(View.GONE);
			findViewById(R.id.lblCalEditTones).setVisibility(View.GONE);
			findViewById(R.id.txtCalEditTones).setVisibility(View.GONE);
			findViewById(R.id.lblCalEditVibrate).setVisibility(View.GONE);
			findViewById(R.id.tglBtnCalEditVibrate).setVisibility(View.GONE);
			
			
		} else {
			allDayCheck.setOnClickListener(new AllDayToggleListener(this));
		}
		
		
		saveOnPhoneButton.setOnClickListener(new SaveOnPhoneListener(this));
		saveOnServerButton.setOnClickListener(new CalendarEventAddEditSyncClickListener(this));
		inviteByMailButton.setOnClickListener(new InviteByMailListener(this));
		resetButton.setOnClickListener(new CalendarEventAddEditDiscardListener(this));

		startDateField.setOnClickListener(new CalendarEventAddEditFirstFieldListener(this));
		startTimeField.setOnClickListener(new CalendarEventAddEditSecondFieldListener(this));
		endDateField.setOnClickListener(new CalendarEventAddEditThirdFieldListener(this));
		endTimeField.setOnClickListener(new CalendarEventDialogClickListener(this));
		
		vibrateToggle.setOnClickListener(new VibrateListener(this));
		reminderField.setOnTouchListener(new EventFieldTouchListener(this));
		reminderField.setOnClickListener(new EventFieldClickListener(this));
		recurrenceField.setOnTouchListener(new EventGroupTouchListener(this));
		recurrenceField.setOnClickListener(new EventGroupClickListener(this));
		
		tonesButton.setOnClickListener(new TonesClickListener(this));
		tonesButton.setOnLongClickListener(new TonesLongClickListener(this));
		
		// Clears the cipher set up at the start of onCreate, after the last decrypt.
		ScheduleManager.clearCipher();
	}
	
	
	
	
	
	/**
	 * The titles added here are the exact labels saveEvent maps to minutes and onCreate maps back,
	 * so a changed text needs the same change in both places.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		if (v.getId() == R.id.txtCalEditReminder) {
			menu.clear();
			menu.clearHeader();

			menu.add(0, ID_NONE, 0, "None");
			menu.add(0, ID_ONTIME, 0, "On Time");
			menu.add(0, ID_5MIN, 0, "5 mins");
			menu.add(0, ID_10MIN, 0, "10 mins");
			menu.add(0, ID_15MIN, 0, "15 mins");
			menu.add(0, ID_30MIN, 0, "30 mins");
			menu.add(0, ID_1HOUR, 0, "1 hour");
			menu.add(0, ID_2HOUR, 0, "2 hours");
			menu.add(0, ID_3HOUR, 0, "3 hours");
			menu.add(0, ID_4HOUR, 0, "4 hours");
			menu.add(0, ID_8HOUR, 0, "8 hours");
			menu.add(0, ID_1HALFDAY, 0, "0.5 day");
			menu.add(0, ID_1DAY, 0, "1 day");
			menu.add(0, ID_2DAY, 0, "2 days");
			menu.add(0, ID_3DAY, 0, "3 days");
			menu.add(0, ID_1WEEK, 0, "1 week");
			menu.add(0, ID_2WEEK, 0, "2 weeks");
		}
	}
	
	
	/**
	 * Reads year, month and day from offsets 0-3, 4-5 and 6-7 of startDate or endDate, and hour
	 * and minute from 9-10 and 11-12, making the month 0-based. Managed dialogs are created once
	 * per id, and onPrepareDialog reapplies the stored values before each display. The time
	 * pickers use 12-hour mode (false).
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch(id) {

			case DATE_START:
				startYear = Integer.parseInt(startDate.substring(0,4));
				startMonth = Integer.parseInt(startDate.substring(4,6));
				startMonth--;
				startDay = Integer.parseInt(startDate.substring(6,8));
				
				dialog = new DatePickerDialog(this, startDateListener, startYear, startMonth, startDay);
				break;
				
			case TIME_START:
				startHour = Integer.parseInt(startDate.substring(9,11));
				startMinute = Integer.parseInt(startDate.substring(11,13));

				dialog = new TimePickerDialog(this, startTimeListener, startHour, startMinute, false);
				break;
	
			case DATE_END:
				endYear = Integer.parseInt(endDate.substring(0,4));
				endMonth = Integer.parseInt(endDate.substring(4,6));
				endMonth--;
				endDay = Integer.parseInt(endDate.substring(6,8));
				
				
				dialog = new DatePickerDialog(this, endDateListener, endYear, endMonth, endDay);
				
				break;
				
			case TIME_END:
				endHour = Integer.parseInt(endDate.substring(9,11));
				endMinute = Integer.parseInt(endDate.substring(11,13));
				
				Log.d("calendar event","............onCreateDialog........mEndHour............"+endHour);
				Log.d("calendar event","............onCreateDialog..........mEndMin.........."+endMinute);
				dialog = new TimePickerDialog(this, endTimeListener, endHour, endMinute, false);
				break;
		}
		
		return dialog;
	}
	
	
	/**
	 * Picker callbacks passed to the dialogs above; each is a separate class constructed with this
	 * activity.
	 */
	private DatePickerDialog.OnDateSetListener startDateListener = new StartDateSetListener(this);

	private DatePickerDialog.OnDateSetListener endDateListener = new EndDateSetListener(this);
	
	private TimePickerDialog.OnTimeSetListener startTimeListener = new StartTimeSetListener(this);

	private TimePickerDialog.OnTimeSetListener endTimeListener = new EndTimeSetListener(this);

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch(id) {

			case DATE_START:
				dialog.setTitle(R.string.label_date);
				((DatePickerDialog)dialog).updateDate(startYear, startMonth, startDay);
				break;
				
			case TIME_START:
				dialog.setTitle(R.string.label_date);
				((TimePickerDialog)dialog).updateTime(startHour, startMinute);
				break;
	
			case DATE_END:
				dialog.setTitle(R.string.label_date);
				((DatePickerDialog)dialog).updateDate(endYear, endMonth, endDay);
				break;
				
			case TIME_END:
				dialog.setTitle(R.string.label_date);
				((TimePickerDialog)dialog).updateTime(endHour, endMinute);
				break;
		}
	}
		
		View.OnClickListener actionClickListener = new ContactPickListener(this);

		/**
		 * Every validation failure passes through here: a titled alert with one OK button, whose
		 * InviteeFocusListener is given the message text along with this activity.
		 */
		final void showMessage(final String text) {
		
			
				AlertDialog alert = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert).create();
				alert.setTitle("Calendar");
				alert.setMessage(text);
				
				alert.setButton("OK", new InviteeFocusListener(this, text));
				alert.show();
			
		}
		
		/**
		 * Enables the directory search item under the same account-type condition used when it was
		 * added, so findItem does not return null.
		 */
		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			
			if (!(account.getAccountType() == 14 || account.getAccountType() == 17))
				menu.findItem(CORP_GAL).setEnabled(true);
			return true;
		}
		
		/**
		 * Reads the COLLECTION column of the first settings row, and the calendar counts as
		 * enabled when it contains "CALENDAR". A null value or any exception, including one from
		 * an empty table, gives false. The database is closed in every case.
		 */
		final boolean isCalendarEnabled() {
			AccountDatabase adb1 = new AccountDatabase(this);
			
			try {
				Cursor accountSettings = adb1.queryTable("DB_EAS_SETTINGS"
						+ HashUtil.keyHash());

				accountSettings.moveToFirst();
				String colSelected = accountSettings.getString(accountSettings
						.getColumnIndexOrThrow("COLLECTION"));

				accountSettings.close();

				if (colSelected != null && colSelected.indexOf("CALENDAR") != -1) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				adb1.close();
			}
			
			return false;
		}
}
