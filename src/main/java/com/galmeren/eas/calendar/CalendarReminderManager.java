/*
 * Keeps one account's calendar reminders in its own database tables and sets a single wakeup alarm
 * for the earliest pending one. Each table name is a fixed prefix plus HashUtil.hashOf(email).
 * Recurring events are expanded over a stored window of dates, and per-occurrence exceptions are
 * merged in before each occurrence's reminder row is written. Every write or delete ends by
 * re-arming the alarm through scheduleNextAlarm, and displayNextReminder and showReminders turn
 * due rows into status-bar notifications. Methods pass data through instance fields rather than
 * parameters, and the public entry points are synchronized on the one shared instance, so those
 * fields are not mixed between callers.
 */
package com.galmeren.eas.calendar;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.mobile.service.ReminderAlertReceiver;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarReminderView;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * One instance per process, reached through getInstance. Its fields are working state that one
 * method sets and the next reads, so a call made in the middle of another can overwrite values the
 * caller still needs.
 */
public final class CalendarReminderManager {
	
	
	/**
	 * Set only on the first getInstance call; contexts passed later are ignored. CalendarSyncTask
	 * reads it directly.
	 */
	static Context appContext = null;
	static CalendarReminderManager instance = null;	
	
	/**
	 * Stays -1 until scheduleReminder or scheduleReminderChecked reads ACCOUNT_TYPE. It is then
	 * passed as an extra to the activity the notification opens.
	 */
	private short accountType=-1;
	
	/**
	 * reminderTime is an instant in milliseconds: the event start minus the reminder minutes, or a
	 * value read back from the REM_MINS column. triggerTime is the same instant after a round trip
	 * through formatTime and parseMillis, and is used only to test whether that instant is still
	 * in the future.
	 */
	long triggerTime, reminderTime;
	/**
	 * rangeStart and rangeEnd are eight-character date prefixes bounding the expansion window;
	 * applyExceptions appends T000000Z to each.
	 */
	String title, serverId, startTime, endTime, rangeStart, rangeEnd;
	
	int eventCount = 0;
	String vibrateSetting, tempValue, tone;
	/**
	 * Shared by every method that queries; each one assigns it afresh, so a nested call replaces
	 * the caller's cursor.
	 */
	Cursor cursor = null;
	
	CalendarEvent currentEvent = null;
	CalendarEvent[] events = null;
	
	/**
	 * Filled by loadExceptions; it is null when the exception table has no rows or the read
	 * failed.
	 */
	CalendarEvent[] exceptionEvents = null;
	EventLoader expander = null;
	ArrayList exceptionList = null;
	CalendarEvent exceptionEvent = null;
	
	/**
	 * The null check is not synchronized, and only the context from the first call is kept.
	 */
	public static CalendarReminderManager getInstance(Context context) {
	      if (instance == null)
	      {
	    	  appContext = context;
	         instance = new CalendarReminderManager();
	      }
	      return instance;
	}
	
	/**
	 * Reads every row of the account's exception table into exceptionEvents. Time columns are
	 * parsed to milliseconds and re-formatted with formatTime(..., false), so they compare as
	 * strings with the occurrence times that applyExceptions formats the same way. Any failure is
	 * printed, and the cursor and store are still closed.
	 */
	private void loadExceptions(Context context, String email) {
		
		CalendarStore calendarstore= new CalendarStore(appContext);		
		
		try {
			
			// Cleared first, so a failure before the array is built leaves exceptionEvents null
			// rather than holding the previous account's rows.
			tempValue = null;
			exceptionEvents = null;
			exceptionList = new ArrayList();		
			cursor = calendarstore.fetchAll("DB_EAS_CALENDAR_EXCEPTION" +HashUtil.hashOf(email));				
			
			if(cursor.moveToFirst()){		    	
				do {
					exceptionEvent = new CalendarEvent();
					exceptionEvent.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("UID")));
					exceptionEvent.setServerId(cursor.getString(cursor.getColumnIndexOrThrow("SERVERID")));
					exceptionEvent.setExceptionDeleted(cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_DELETED")));
					tempValue = cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_DEL_SD"));					
					if (tempValue!= null ) {
						// A stored literal "null" is treated like an empty column, so that time is
						// left unset on the exception.
						if(!tempValue.equals("") && !tempValue.equals("null")) {							
							exceptionEvent.setExceptionDeletedStart(TimeZoneHelper.getInstance(context).formatTime(TimeZoneHelper.getInstance(context).parseMillis(tempValue), false));
						}
					}
					tempValue = null;
					exceptionEvent.setExceptionTimestamp(cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_DTSTAMP")));
					
					
					tempValue = cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_STIME"));
					
					if (tempValue!= null ){
						if(!tempValue.equals("") && !tempValue.equals("null")) {							
							exceptionEvent.setExceptionStartTime(TimeZoneHelper.getInstance(context).formatTime(TimeZoneHelper.getInstance(context).parseMillis(tempValue), false));
						}
					}
					
					tempValue = null;
					exceptionEvent.setExceptionSubject(cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_SUB")));
					exceptionEvent.setExceptionLocation(cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_LOC")));
					
					tempValue = cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_ETIME"));
					
					if (tempValue!= null ) {
						if(!tempValue.equals("") && !tempValue.equals("null")) {							
							exceptionEvent.setExceptionEndTime(TimeZoneHelper.getInstance(context).formatTime(TimeZoneHelper.getInstance(context).parseMillis(tempValue), false));
						}
					}
					exceptionEvent.setExceptionBody(cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_BODY")));					
					exceptionEvent.setExceptionAllDay(cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_ALLDAY")));
					exceptionEvent.setExceptionBusyStatus(cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_BUSY")));					
					exceptionEvent.setExceptionReminder(cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_REMINDER")));					
					exceptionEvent.setExceptionSensitivity(cursor.getString(cursor.getColumnIndexOrThrow("EXCEP_SENSITIVITY")));					
					exceptionList.add(exceptionEvent);
				} while(cursor.moveToNext());
			}
			
			cursor.close();
			
			// With zero rows no array is created, and applyExceptions counts null as zero
			// exceptions.
			if (exceptionList.size() > 0) {
				exceptionEvents = new CalendarEvent[exceptionList.size()];
				exceptionList.toArray(exceptionEvents);
			}
			
			exceptionList = null;
			exceptionEvent = null;
			
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			calendarstore.close();
		}
		
	}
	
	/**
	 * Expands a recurring event into its occurrences between rangeStart and rangeEnd and leaves
	 * them in events. An exception row is matched to an occurrence when it has the same serverId
	 * and its original start (EXCEP_DEL_SD) equals the occurrence's start. A match flagged "1"
	 * drops the occurrence; any other match overwrites the occurrence's fields. With no exceptions
	 * or no occurrences, events is left exactly as queried.
	 */
	private void applyExceptions(CalendarEvent rootEvent, String email) {
		events = null;
		
		expander = new EventLoader(appContext);
		// The start and end are put into the same string form that loadExceptions uses, so the
		// start comparisons below can match.
		rootEvent.setStartTime(TimeZoneHelper.getInstance(appContext).formatTime(rootEvent.getStartMillis(), false));
		rootEvent.setEndTime(TimeZoneHelper.getInstance(appContext).formatTime(rootEvent.getEndMillis(), false));
		events = expander.queryEvents(rootEvent, rangeStart + "T000000Z", rangeEnd + "T000000Z");
				
		new StringBuilder("eventbean2: ").append(events.length);		
		
		expander = null;
		this.loadExceptions(appContext, email);
	
		
		int excCount = (exceptionEvents != null ? exceptionEvents.length : 0);
		int eventCount = (events != null ? events.length : 0 );
		int copyCount = 0;
		
		CalendarEvent [] eventBean2 = new CalendarEvent[eventCount];
		
		if (excCount > 0 && eventCount > 0) {
			
			// Deleted occurrences are dropped, changed ones take the exception's values
			for (int j = 0; j < eventCount; j++, copyCount++) {
				eventBean2[copyCount] = events[j];
				
				for (int k =0; k < excCount; k++) {
					
					if(eventBean2[copyCount].getServerId().equals(exceptionEvents[k].getServerId())) {

						if (exceptionEvents[k].getExceptionDeleted().equals("1")) {
							if(eventBean2[copyCount].getStartTime().equals(exceptionEvents[k].getExceptionDeletedStart())) {
								if(copyCount > 0 ) {
									copyCount--;
								} else {
									// When slot 0 is deleted, the index goes to -1 and the loop's
									// increment brings it back to 0. The break stops the inner
									// loop from indexing slot -1.
									copyCount = -1;
									break;
								}
							}
						} else {
							// Changed occurrences are also found by their original start
							// (EXCEP_DEL_SD), not by the new start time.
							if(eventBean2[copyCount].getStartTime().equals(exceptionEvents[k].getExceptionDeletedStart())) {
								// Start, end and subject override only when the exception has a
								// non-empty value; location, body, all-day, busy status, reminder
								// and sensitivity are always copied, even when empty.
								if(exceptionEvents[k].getExceptionStartTime() != null && !exceptionEvents[k].getExceptionStartTime().equals("")) {
							    			eventBean2[copyCount].setStartTime(exceptionEvents[k].getExceptionStartTime());
								}
								if(!exceptionEvents[k].getExceptionSubject().equals("")) {
									eventBean2[copyCount].setTitle(exceptionEvents[k].getExceptionSubject());									
								}
							    		eventBean2[copyCount].setLocation(exceptionEvents[k].getExceptionLocation());
							    	
							    		if(exceptionEvents[k].getExceptionEndTime() != null && !exceptionEvents[k].getExceptionEndTime().equals("")) {
								    		eventBean2[copyCount].setEndTime(exceptionEvents[k].getExceptionEndTime());
								    }
							    		eventBean2[copyCount].setNotes(exceptionEvents[k].getExceptionBody());
							    		eventBean2[copyCount].setAllDay(exceptionEvents[k].getExceptionAllDay());
							    		eventBean2[copyCount].setBusyStatus(exceptionEvents[k].getExceptionBusyStatus());
							    		eventBean2[copyCount].setReminder(exceptionEvents[k].getExceptionReminder());
							    		eventBean2[copyCount].setSensitivity(exceptionEvents[k].getExceptionSensitivity());
							    	}
						    }
				    }
			    }
			
			}

			events = null;
			// Only the first copyCount slots hold kept occurrences, so they are copied into an
			// exactly sized array.
			events = new CalendarEvent[copyCount];
			
			for (int i = 0; i < copyCount; i++) {
		    	  events[i] = eventBean2[i];
			}
			
			eventBean2 = null;
		} 

	}	

	/**
	 * PendingIntent matching compares action, type, categories and target class, but not extras.
	 * Putting the email in the type and in a category therefore gives each account its own alarm,
	 * and cancel removes only this account's alarm before scheduleNextAlarm sets it again.
	 */
	private synchronized void rescheduleAlarm(String email) {
		Intent i = new Intent(appContext, ReminderAlertReceiver.class);
		i.setType(email);
		i.addCategory(email);
		i.putExtra("EMAIL", email);
		// The action is part of the match, so it must be the one scheduleNextAlarm sets
		i.setAction("CAL_REM");
		
		PendingIntent sender = PendingIntent.getBroadcast(appContext, 0, i, 0);
		AlarmManager am  = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		
		scheduleNextAlarm(email);
		
	}
	
	/**
	 * Notifies every reminder row that fetchDueReminders returns. The bound passed is the current
	 * reminderTime field, so the result depends on the value left by the previous call;
	 * displayNextReminder sets it just before calling here.
	 */
	private synchronized void showReminders(String email) {
				
		CalendarStore calendarstore = new CalendarStore(appContext);
		
		try {					
			
			cursor = calendarstore.fetchDueReminders("DB_EAS_REMINDER" +HashUtil.hashOf(email), "REM_STATUS", "", "REM_MINS", reminderTime);
			
			if (cursor.moveToFirst()) {
				do {
					// showNotification takes its data from these fields, not from parameters, so
					// they must be loaded before each call.
					title = cursor.getString(cursor.getColumnIndexOrThrow("TITLE"));
					startTime = cursor.getString(cursor.getColumnIndexOrThrow("STARTTIME"));
					serverId = cursor.getString(cursor.getColumnIndexOrThrow("SERVERID"));				
					reminderTime = cursor.getLong(cursor.getColumnIndexOrThrow("REM_MINS"));
					tone = cursor.getString(cursor.getColumnIndexOrThrow("EVENT_TONE"));					
					vibrateSetting = cursor.getString(cursor.getColumnIndexOrThrow("EVENT_VIB"));					
					
					showNotification(email);				
					
					title = null;
					startTime = null;
					serverId = null;
					tone = null;
					vibrateSetting = null;
				}while(cursor.moveToNext());			 
			}
			cursor.close();
		}catch(Exception e) {
			e.printStackTrace();			
		} finally {
			calendarstore.close();
		}
	}
	
	/**
	 * Updates the reminder row for serverId and reminderTime before anything else, so that update
	 * happens even when the account's REMINDERS setting turns notifications off. The stored title
	 * is replaced with a fixed text, and the start time becomes the notification's detail line.
	 */
	private synchronized void showNotification(String email) {
					
		CalendarStore calendarstore = new CalendarStore(appContext);

		try {						

			calendarstore.updateReminder("DB_EAS_REMINDER" +HashUtil.hashOf(email), serverId, reminderTime);			
			Cursor setcursor = calendarstore.fetchAll("DB_EAS_SETTINGS" + HashUtil.hashOf(email));
			
			title = "CalSync Calendar Reminder";
			if (setcursor.moveToFirst()) {				
				
				if (setcursor.getInt(setcursor.getColumnIndexOrThrow("REMINDERS")) == 1) {
					startTime = TimeZoneHelper.getInstance(appContext).formatMonthDayTime(startTime);
					
					NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification(R.drawable.bell, "Event Reminder",System.currentTimeMillis());
	
					Intent notificationIntent = new Intent(appContext, CalendarReminderView.class);
					notificationIntent.putExtra("EMAIL", email);
					notificationIntent.putExtra("ACCOUN_TYPE", accountType);
					
					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, replacing
					// its extras with this email and account type.
					PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(appContext, title, startTime, contentIntent);
					
					// An event with no tone of its own falls back to the account's CAL_TONE
					// preference; an empty result leaves the default sound.
					if (tone == null || tone.equals(""))
						tone = appContext.getSharedPreferences("ACCOUNTSETS" + HashUtil.hashOf(email), 0).getString("CAL_TONE","");
					
					if(tone != null && tone.length() > 0)					
							notification.sound = Uri.parse(tone);				
					
					if(vibrateSetting != null && vibrateSetting.equals("Yes")) {
						notification.vibrate = new long[] {0, 100, 200, 300 };
					}
					
					EASSync.flgMenuShown = false;
					
					notification.flags |= Notification.FLAG_AUTO_CANCEL;  	    	   
					// Notification id 0 is fixed, so each reminder replaces the one shown before,
					// across all accounts.
					notificationManager.notify(0, notification);
				}				
			} 
			
			setcursor.close();			
			
		}catch(Exception e) {
			e.printStackTrace();
		} finally {
			calendarstore.close();
		}
	}
	 
	/**
	 * Builds a window from today's date key to 14 days later. It keeps the raw keys in rangeStart
	 * and rangeEnd for the current scheduleEvents call, and stores the first eight characters of
	 * each, formatted with formatTime(..., true), through saveReminderRange.
	 */
	private synchronized void updateReminderRange(String email) {		
		
		CalendarStore calendarstore = new CalendarStore(appContext);		
		
		try {
			
			ScheduleManager.buildDateKey ();
		    
		    this.rangeStart = ScheduleManager.dateKey;
		    this.rangeEnd = CalendarCache.addDays(rangeStart, 14);
		    
		    new StringBuilder("reminder_start::").append(rangeStart);
		    new StringBuilder("reminder_end::").append(rangeEnd);
		    
		    String startKey =TimeZoneHelper.getInstance(appContext).formatTime(TimeZoneHelper.getInstance(appContext).parseDateMillis(rangeStart), true);
		    String endKey =TimeZoneHelper.getInstance(appContext).formatTime(TimeZoneHelper.getInstance(appContext).parseDateMillis(rangeEnd), true);
		    
		    calendarstore.saveReminderRange(startKey.substring(0,8), endKey.substring(0,8),email);					
			
		}catch(Exception e) {
			e.printStackTrace();
		} finally {
			calendarstore.close();
		}

	}
	
	/**
	 * Schedules reminders for every occurrence of a recurring event. It takes the window from the
	 * stored range row, re-formatting each key and keeping eight characters, or builds a new
	 * window when no row exists. Each occurrence with a non-empty reminder is written as a new
	 * reminder, and every write re-arms the alarm.
	 */
	public synchronized void scheduleEvents( CalendarEvent rootEvent, String email) {		
		
		CalendarStore calendarstore= new CalendarStore(appContext);
		
		try {
			
			cursor = calendarstore.fetchAll("DB_EAS_CALENDAR_REMINDER_RANGE" +HashUtil.hashOf(email));
			
			if (cursor.moveToFirst()) {	
				rangeStart = cursor.getString(cursor.getColumnIndexOrThrow("REMINDER_START"));
				rangeStart = TimeZoneHelper.getInstance(appContext).formatTime(TimeZoneHelper.getInstance(appContext).parseDateMillis(rangeStart),false);				
				rangeStart = rangeStart.substring(0,8);
				rangeEnd = cursor.getString(cursor.getColumnIndexOrThrow("REMINDER_END"));
				rangeEnd = TimeZoneHelper.getInstance(appContext).formatTime(TimeZoneHelper.getInstance(appContext).parseDateMillis(rangeEnd),false);
				rangeEnd = rangeEnd.substring(0,8);
				
			} else {				
				    updateReminderRange(email);					
			}
			cursor.close();
			
			this.applyExceptions(rootEvent, email);
			
			eventCount = events.length;
			for(int i=0;i<eventCount;i++){
				if(!events[i].getReminder().equals("")) {
					
					// Times are re-formatted with formatTimeWithBase(..., true) so the stored
					// start and end use the same form as the window keys that updateReminderRange
					// saves.
					events[i].setStartTime(TimeZoneHelper.getInstance(appContext).formatTimeWithBase(events[i].getStartMillis(),true, events[i].getStartTime()));
					events[i].setEndTime(TimeZoneHelper.getInstance(appContext).formatTimeWithBase(events[i].getEndMillis(),true, events[i].getEndTime()));
					scheduleReminder(events[i],true,email);
			    	}
					
				}	
			
		}catch(Exception e){
			e.printStackTrace();
			
		}finally{
			
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			calendarstore.close();
		}
		
	}	
			
		

	
	/**
	 * Writes one reminder row when its moment is still ahead. The moment is the start in
	 * milliseconds minus the reminder minutes; a reminder of "15" gives 15 × 60 × 1000 = 900000 ms
	 * before the start. A non-numeric reminder throws and is caught, so nothing is written. When
	 * newReminder is false but no row exists for the serverId, the row is inserted as new. The
	 * finally block always re-arms the alarm, even when nothing was written.
	 */
	public synchronized void scheduleReminder(CalendarEvent event, boolean newReminder, String email) {
		
		AccountDatabase accountstore = new AccountDatabase(appContext);
		
		try {
			Cursor accountCursor = accountstore.fetchAll("DB_EAS_ACCOUNT" + HashUtil.hashOf(email));
			// The moveToFirst result is not checked: with no account row, getShort throws, the
			// exception is caught, and accountType keeps its earlier value.
			accountCursor.moveToFirst();

			accountType = accountCursor.getShort(accountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE"));
			accountCursor.close();
			
		} catch (Exception e) {
			 e.printStackTrace();
		} finally {
			accountstore.close();
		}
		
		
		CalendarStore calendarstore= new CalendarStore(appContext);
		
		try {					
			startTime = event.getStartTime();
			endTime = event.getEndTime();
			
			reminderTime = event.getStartMillis();			
					
			reminderTime = reminderTime - ((long)Long.parseLong(event.getReminder())) * 60 * 1000;
			triggerTime = TimeZoneHelper.getInstance(appContext).parseMillis(TimeZoneHelper.getInstance(appContext).formatTime(reminderTime,false));		
			
			if (triggerTime > System.currentTimeMillis()) {
				
				if(!newReminder) {
				    cursor = calendarstore.fetchByColumn("DB_EAS_REMINDER" +HashUtil.hashOf(email), "SERVERID", event.getServerId());	
				    if (!cursor.moveToFirst()) {
					    newReminder = true;
					}
					cursor.close();
				}
				calendarstore.insertReminderWithTone(event.getServerId(), event.getTitle(), event.getLocation(), startTime, endTime, reminderTime, newReminder, event.getEventTone(), event.getEventVibrate(), email);
				
			}		
			
		}catch(Exception e) {
			 e.printStackTrace();
		} finally {
			calendarstore.close();
			this.scheduleNextAlarm(email);
						
		}
	
	}
			
	/**
	 * Arms one RTC_WAKEUP broadcast at the REM_MINS instant of the first row that
	 * fetchNextReminder returns. Setting an alarm with an equal PendingIntent replaces the one
	 * already pending. With no row, nothing is set and any earlier alarm stays.
	 */
	public synchronized void scheduleNextAlarm(String email) {
		
		CalendarStore calendarstore= new CalendarStore(appContext);
		
		try{
			
			cursor = calendarstore.fetchNextReminder("REM_STATUS", "", email);
			
			if (cursor.moveToFirst()) {			
				reminderTime = cursor.getLong(cursor.getColumnIndexOrThrow("REM_MINS"));
				reminderTime = TimeZoneHelper.getInstance(appContext).parseMillis(TimeZoneHelper.getInstance(appContext).formatTime(reminderTime,false));				
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(reminderTime);				
				
				Intent i = new Intent(appContext, ReminderAlertReceiver.class);				
				i.setType(email);
				i.addCategory(email);
				i.putExtra("EMAIL", email);
				i.setAction("CAL_REM");
				
				
				PendingIntent sender = PendingIntent.getBroadcast(appContext, 0, i, 0);
				AlarmManager am  = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);	
			} 
			cursor.close();
			
		} catch(Exception e) {
			 e.printStackTrace();
		} finally {
			  calendarstore.close();
		}
		
	}
	
	
	/**
	 * Removes the reminder rows for a serverId, then cancels and re-arms so the alarm never points
	 * at a deleted reminder.
	 */
	public synchronized void deleteReminder(String reminderId, String email) {
		
		CalendarStore calendarstore= new CalendarStore(appContext);	
		
		try {
			calendarstore.deleteReminder("SERVERID", reminderId, email);
			this.rescheduleAlarm(email);
		}catch (Exception e) {			
			e.printStackTrace();
		}finally{
			
			calendarstore.close();
		}
		
	}

	
	/**
	 * Like scheduleReminder, but it always looks up the existing row, saves without tone or
	 * vibration, and re-arms the alarm only when the reminder is still in the future.
	 */
	public synchronized void scheduleReminderChecked(CalendarEvent event,
			boolean newReminder, String email){

		
		AccountDatabase accountstore = new AccountDatabase(appContext);
		
		try {
			Cursor accountCursor = accountstore.fetchAll("DB_EAS_ACCOUNT" + HashUtil.hashOf(email));
			accountCursor.moveToFirst();

			accountType = accountCursor.getShort(accountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE"));
			accountCursor.close();
			
		} catch (Exception e) {
			 e.printStackTrace();
		} finally {
			accountstore.close();
		}
		
		CalendarStore calendarstore= new CalendarStore(appContext);
		
		try{
			
			startTime = event.getStartTime();
			endTime = event.getEndTime();
			
			reminderTime = event.getStartMillis();			
					
			reminderTime = reminderTime - ((long)Long.parseLong(event.getReminder())) * 60 * 1000;
			triggerTime = TimeZoneHelper.getInstance(appContext).parseMillis(TimeZoneHelper.getInstance(appContext).formatTime(reminderTime,false));		
			
			if(triggerTime > System.currentTimeMillis()) {
					
				cursor = calendarstore.fetchByColumn("DB_EAS_REMINDER" + HashUtil.hashOf(email), "SERVERID", event.getServerId());
					
				if (!cursor.moveToFirst()) 
					newReminder = true;
						
				cursor.close();	
	
				calendarstore.saveReminder(event.getServerId(), event.getTitle(), event.getLocation(), startTime, endTime, reminderTime, newReminder, email);
				
				// Closed and nulled before scheduleNextAlarm, which opens its own store, so the
				// finally block does not close it a second time.
				calendarstore.close();
				calendarstore = null;
				this.scheduleNextAlarm(email);
			}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if (calendarstore != null) {
					calendarstore.close();
				}
			}
		
	}


	/**
	 * Shows the first pending reminder, and converts its stored instant into reminderTime. The
	 * finally block then always runs showReminders, using that value as its bound, and re-arms the
	 * alarm, even when the fetch found no row or failed.
	 */
	public synchronized void displayNextReminder(String email) {
		
		
		CalendarStore calendarstore= new CalendarStore(appContext);
		
		try{
			Calendar cal;
			// Month abbreviation, day, 12-hour time and am/pm; it is used only to build the
			// display string below.
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("MMM dd hh:mm aaa");
			
			cursor = calendarstore.fetchNextReminder("REM_STATUS", "", email);
			
			if (cursor.moveToFirst()) {
				
				title = cursor.getString(cursor.getColumnIndexOrThrow("TITLE"));
				startTime = cursor.getString(cursor.getColumnIndexOrThrow("STARTTIME"));
				serverId = cursor.getString(cursor.getColumnIndexOrThrow("SERVERID"));				
				reminderTime = cursor.getLong(cursor.getColumnIndexOrThrow("REM_MINS"));
				tone = cursor.getString(cursor.getColumnIndexOrThrow("EVENT_TONE"));					
				vibrateSetting = cursor.getString(cursor.getColumnIndexOrThrow("EVENT_VIB"));				
				
				showNotification(email);
				
				reminderTime = TimeZoneHelper.getInstance(appContext).parseMillis(TimeZoneHelper.getInstance(appContext).formatTime(reminderTime,false));				
				cal = Calendar.getInstance();
				cal.setTimeInMillis(reminderTime);				
				
				String dispTime = dateFormat2.format(cal.getTime());
				new StringBuilder("dispTime Remonder : ").append(dispTime).append(" title: ").append(title);
				
				title = null;
				startTime = null;
				serverId = null;
				tone = null;
				vibrateSetting = null;
		    }
			     
		 cursor.close();
			
		} catch(Exception e) {
			 e.printStackTrace();
		} finally {
			
			calendarstore.close();
			this.showReminders(email);
			this.scheduleNextAlarm(email);
						
		}
 
		
	}

	/**
	 * Builds the same intent as scheduleNextAlarm so that the PendingIntent matches the one that
	 * was armed; the extra does not take part in that match.
	 */
	public synchronized void cancelAlarm(String email) {
		Intent i = new Intent(appContext, ReminderAlertReceiver.class);		
		i.setType(email);
		i.addCategory(email);
		i.putExtra("EMAIL", email);
		i.setAction("CAL_REM");
		
		PendingIntent sender = PendingIntent.getBroadcast(appContext, 0, i, 0);
		AlarmManager am  = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);		
	}	
	
	/**
	 * Starts a background rebuild of the account's reminders when today's date key equals or is past the
	 * stored window end.
	 */
	public synchronized void refreshIfExpired(String email) {
		
		CalendarStore calendarstore = new CalendarStore(appContext);
		
		try{
			
			// Stays empty when no window is stored, so the test below starts no rebuild.
			String expiry = "";	
			ScheduleManager.buildDateKey ();
			
			cursor = calendarstore.fetchAll("DB_EAS_CALENDAR_REMINDER_RANGE" +HashUtil.hashOf(email));

			
			if (cursor.moveToFirst()) {				
				
				expiry = cursor.getString(cursor.getColumnIndexOrThrow("REMINDER_END"));				
				// The stored end is put into the same form as ScheduleManager.dateKey, because the
				// test below compares them as strings.
				expiry = TimeZoneHelper.getInstance(appContext).formatTimeWithBase(TimeZoneHelper.getInstance(appContext).parseDateMillis(expiry),false, expiry);

			}
			cursor.close();
			
			if (!expiry.equals("") && ScheduleManager.dateKey.compareTo(expiry) >= 0) {
				// The task calls this instance's synchronized methods, so each of its steps waits
				// until this call returns and releases the lock.
				new Thread(new CalendarSyncTask(this,email)).start();		
			}			
			
		} catch(Exception e) {
		      e.printStackTrace();
		} finally {		     
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			calendarstore.close();			
		} 
		
		
	}

}
