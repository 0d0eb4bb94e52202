/*
 * Rebuilds all reminders for one account on its own thread. It clears the stored window, so the
 * next scheduleEvents call builds a fresh one, then reads every row of the account's main calendar
 * table into the owner's currentEvent. For each event it deletes the old reminder rows, then
 * schedules a one-off event directly or expands a recurring one through scheduleEvents. Each owner
 * call takes the owner's lock separately, so other callers can run between rows.
 */
package com.galmeren.eas.calendar;

import android.database.Cursor;

import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.util.HashUtil;

/**
 * Holds only the manager to call into and the account email used in table names.
 */
public final class CalendarSyncTask implements Runnable {
	
	final String account;
	final CalendarReminderManager owner;

	public CalendarSyncTask(CalendarReminderManager owner, final String account) {
		 this.owner = owner ;	 
		 this.account = account;
	}
	
	@Override
	public void run() {
		
		// Uses the manager's static context, so getInstance must have run first.
		CalendarStore calendarstore = new CalendarStore(CalendarReminderManager.appContext);
		Cursor eventCursor = null;
		
		// The catch is outside the loop, so an exception in any row stops the rest of the rows
		// from being processed.
		try {
			
			calendarstore.clearTable("DB_EAS_CALENDAR_REMINDER_RANGE" + HashUtil.hashOf(this.account));
			
			// Own cursor: the owner's shared cursor is replaced by the calls made inside the loop
			eventCursor = calendarstore.fetchAllEvents("DB_EAS_CALENDAR_MAIN"  +HashUtil.hashOf(this.account));
			
			if(eventCursor.moveToFirst()){
				
				do{
					owner.currentEvent = new CalendarEvent();				
							
					owner.currentEvent.setTitle(eventCursor.getString(eventCursor.getColumnIndexOrThrow("TITLE")));
					owner.currentEvent.setServerId(eventCursor.getString(eventCursor.getColumnIndexOrThrow("SERVERID")));
					owner.currentEvent.setTimezone(eventCursor.getString(eventCursor.getColumnIndexOrThrow("TIMEZONE")));
					owner.currentEvent.setStartTime(eventCursor.getString(eventCursor.getColumnIndexOrThrow("STARTTIME")));
					owner.currentEvent.setUserId(eventCursor.getString(eventCursor.getColumnIndexOrThrow("USERID")));	
					owner.currentEvent.setOrganizerName(eventCursor.getString(eventCursor.getColumnIndexOrThrow("ORGANIZER_NAME")));
					owner.currentEvent.setOrganizerEmail(eventCursor.getString(eventCursor.getColumnIndexOrThrow("ORGANIZER_EMAIL")));
					owner.currentEvent.setEndTime(eventCursor.getString(eventCursor.getColumnIndexOrThrow("ENDTIME")));
				
					owner.currentEvent.setRecurType(eventCursor.getString(eventCursor.getColumnIndexOrThrow("RECUR_TYPE")));
					owner.currentEvent.setRecurInterval(eventCursor.getString(eventCursor.getColumnIndexOrThrow("RECUR_INTERVAL")));				
					owner.currentEvent.setRecurOccurrence(eventCursor.getString(eventCursor.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
					owner.currentEvent.setRecurDayOfWeek(eventCursor.getString(eventCursor.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
					owner.currentEvent.setRecurDayInMonth(eventCursor.getString(eventCursor.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
					owner.currentEvent.setRecurInstance(eventCursor.getString(eventCursor.getColumnIndexOrThrow("RECUR_INSTANCE")));
					owner.currentEvent.setRecurMonth(eventCursor.getString(eventCursor.getColumnIndexOrThrow("RECUR_MONTH")));			
			

					owner.currentEvent.setRecurUntil(eventCursor.getString(eventCursor.getColumnIndexOrThrow("RECUR_UNTIL")));					
				
				
					// ALL_DAY and MEETING_STATUS are read as integers and stored on the event as
					// strings.
					owner.currentEvent.setAllDay(Integer.toString(eventCursor.getInt(eventCursor.getColumnIndexOrThrow("ALL_DAY"))));
					owner.currentEvent.setReminder(eventCursor.getString(eventCursor.getColumnIndexOrThrow("REMINDER")));					
					owner.currentEvent.setMeetingStatus(Integer.toString(eventCursor.getInt(eventCursor.getColumnIndexOrThrow("MEETING_STATUS"))));
					owner.currentEvent.setAttendees(eventCursor.getString(eventCursor.getColumnIndexOrThrow("ATTENDEES")));
					owner.currentEvent.setLocation(eventCursor.getString(eventCursor.getColumnIndexOrThrow("LOCATION")));
					owner.currentEvent.setTimestamp(eventCursor.getString(eventCursor.getColumnIndexOrThrow("TIMESTAMP")));
					owner.currentEvent.setNotes(eventCursor.getString(eventCursor.getColumnIndexOrThrow("NOTES")));
					owner.currentEvent.setSensitivity(eventCursor.getString(eventCursor.getColumnIndexOrThrow("SENSITIVITY")));
					owner.currentEvent.setBusyStatus(eventCursor.getString(eventCursor.getColumnIndexOrThrow("BUSY_STATUS")));
					owner.currentEvent.setEventStatus(eventCursor.getString(eventCursor.getColumnIndexOrThrow("EVENT_STATUS")));
					owner.currentEvent.setEditable(eventCursor.getString(eventCursor.getColumnIndexOrThrow("EDITABLE")));
					
					// Deleting first clears the event's earlier reminder rows before new ones are
					// written, and this call also cancels and re-arms the account's alarm.
					owner.deleteReminder(owner.currentEvent.getServerId(), account);				
										
					// A one-off event has no recurrence to expand: its reminder is scheduled as the sync
					// schedules it.
					if (owner.currentEvent.getRecurrenceType().equals(""))
						owner.scheduleReminder(owner.currentEvent, true, account);
					else
						owner.scheduleEvents(owner.currentEvent, account);
					
					// The event is held in a field on the shared manager, so it is cleared once
					// each row has been handled.
					owner.currentEvent = null;
				}while(eventCursor.moveToNext());
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			
		} finally {
			
			// Only this task's own cursor is closed here; the owner methods close the cursors they
			// open.
			if (eventCursor != null)
				eventCursor.close();
			calendarstore.close() ;
			
		}
		
	}	

}
