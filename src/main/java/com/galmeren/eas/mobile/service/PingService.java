/*
 * Runs as an Android service that takes commands as intent actions and routes each one to push
 * (ping), scheduled sync, calendar-cache or reminder work for one account, or takes a no-account
 * path when none is given. Each start command opens the account and sync-key databases and holds a
 * partial wake lock while it dispatches. The finally block closes both databases and releases the
 * lock. Ping and scheduler actions check airplane mode first; when it is on, they set the
 * account's ping, sync and scheduler flags in shared static maps to false and do no other work.
 * Account settings, alert preferences and the retry count live in static fields that pingAccount
 * and notifyUser read and write, so every account and thread shares them.
 */
package com.galmeren.eas.mobile.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.calendar.CalendarReminderManager;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.sync2.AccountSession;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.email.EmailFolders;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class PingService extends Service
{
    private NotificationManager notificationManager;
    public static int pingInterval = 15 * 60;
    /**
     * Maps an account ID to a Boolean: pingAccount stores TRUE when the account's DIRECT_PUSH
     * setting is non-zero, and the start handlers store FALSE when airplane mode is on.
     */
    public static ConcurrentHashMap pingStates = new ConcurrentHashMap();
    /**
     * Returned from onBind; the binder is built around this service instance.
     */
    private final IBinder binder = new PingServiceBinder(this);
    Handler handler = new PingHandler(this);
    /**
     * Set by pingAccount to whether the account's sync-key table had at least one row, so it holds
     * the result for whichever account was checked last.
     */
    public static boolean hasSyncKey = false;
    /**
     * Static so that the static notifyUser can open databases; set in onCreate and again on each
     * start command, and notifyUser and pingAccount need it set before they run.
     */
    public static Application application;
    public static String collection = "";
    AccountDatabase database;
    /**
     * Alert tone and vibrate flag are overwritten by pingAccount and notifyUser from the settings
     * table of whichever account they read last.
     */
    public static String alertTone = "";
    public static boolean vibrateAlert = false;
    public static Ringtone ringtone;
    public static String airplaneModeSetting = "";
    /**
     * Last airplane-mode value read by isAirplaneModeOn; it is returned again if a later read
     * fails.
     */
    public static int airplaneMode = 0;
    /**
     * Counts consecutive SyncException retries in pingAccount; one counter is shared by all
     * accounts.
     */
    public static int retryCount = 0;
    public static MailMessage[] accounts = null;
    public static int syncCount = 0;
    SyncKeyStore syncDb;
    int airplaneState;
    /**
     * Account of the current onStartCommand call, taken from the EMAIL extra; a null intent leaves
     * the previous command's value in place.
     */
    String accountId;
    /**
     * Used only briefly while formatting today's date and set back to null right after.
     */
    Calendar calendar;
    SimpleDateFormat currentDate;

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        application = (Application)getApplication();
    }

    @Override
    public void onDestroy()
    {
    }
    
    /**
     * Handles the same actions as onStartCommand, with these differences: a null action pings
     * HashUtil.key, SCHEDULER starts a SchedulerThread with the intent, BOOT_COMPLETED and
     * REMINDER_DATE_CHANGED act only on the given account, and RESET_CALENDAR_TIMEZONE resets one
     * account's calendar.
     */
    @Override
    public void onStart(Intent intent, int startId)
    {
    	super.onStart(intent, startId);
    	log("onStart");
    	
	    try{
	        application = (Application)getApplication();
	        database = new AccountDatabase(application);
	        syncDb = new SyncKeyStore(application);
	        
	        // A partial wake lock keeps the CPU running while the action is dispatched; the
	        // finally block releases it whatever the outcome.
	        final PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
			wl.acquire();
			try{
	        	String accountID = null;
		        log("mApplication 123: "+application);
	            log("intent intent.getAction()1111111111:"+intent.getAction()); 
	            //If somehow service is started with null action
				if ((intent == null) || (intent.getAction() == null))
				{
					// isAirplaneModeOn returns 1 when airplane mode is on and 0 when it is off;
					// any other value falls through both branches and nothing is done.
					airplaneState = isAirplaneModeOn();
					if(airplaneState == 1)
					{
						cancelPing();
						pingStates.put(accountId, Boolean.FALSE);
						SyncManager.syncEnabled.put(accountId, Boolean.FALSE);
						
						SyncScheduler.syncFlags.put(accountId, Boolean.FALSE);
						// Returning here still runs the finally block, so the databases are closed
						// and the wake lock released.
						return;
					}
					else if(airplaneState == 0)
					{
						startPing(HashUtil.key);	
					}
					
				}
				else
				{
					log("###"+intent.getAction().length());
					log("###1"+intent.getAction());
					// The EMAIL extra names the account; it stays null when absent.
					accountID = intent.getStringExtra("EMAIL");	
						
					if(intent.getAction().equalsIgnoreCase("SCHEDULER"))
					{
	                    log("planemode 123222: "+airplaneState);
	                    airplaneState = isAirplaneModeOn();
	                    log("planemode 123: "+airplaneState);
						log("in ACTION_SYNCSCHEDULER");
						
						ScheduleManager.scheduleText = "";
						ScheduleManager.hourList = null;					
						ScheduleManager.syncType = "";	

						TimeZoneHelper.getInstance(application).ensureTimeZoneData();
						
		            	if(airplaneState == 1)
						{
							cancelPing();
							pingStates.put(accountID, Boolean.FALSE);
							SyncManager.syncEnabled.put(accountID, Boolean.FALSE);
					
							SyncScheduler.syncFlags.put(accountID, Boolean.FALSE);
							return;
						}
		            	else if(airplaneState == 0)
		            	{
		    				// The thread gets the whole intent and the account, so the scheduling
		    				// work runs off the caller's thread and this method returns right
		    				// away.
		    				SchedulerThread schedulerThread = new SchedulerThread(this, intent, accountID);
		    				schedulerThread.start();
		            	}
					}

					else if ("ACTION_CHECK_MAIL".equals(intent.getAction()))
					{
						log("ACTION_CHECK_MAIL......,,,,,,,,....");
	                    airplaneState = isAirplaneModeOn();
	                    log("planemode 123:........ "+airplaneState);
	                    
	                    if(airplaneState == 1)
						{
							cancelPing();

							pingStates.put(accountID, Boolean.FALSE);
							SyncManager.syncEnabled.put(accountID, Boolean.FALSE);
				
							SyncScheduler.syncFlags.put(accountID, Boolean.FALSE);
							// Push is also switched off in ScheduleManager, which the SCHEDULER
							// branch does not do.
							ScheduleManager.pushEnabled = false;
							return;
						}
		            	else if(airplaneState == 0)
		            	{
		            		startPing(accountID);
		            	}  					

					}

					
					else if ("CALL_PING".equals(intent.getAction()))
					{
						log("CALL_PING");
	                    airplaneState = isAirplaneModeOn();
	                    log("planemode 123: "+airplaneState);
	                    if(airplaneState == 1)
						{
							cancelPing();

							pingStates.put(accountID, Boolean.FALSE);
							SyncManager.syncEnabled.put(accountID, Boolean.FALSE);
				
							SyncScheduler.syncFlags.put(accountID, Boolean.FALSE);
							ScheduleManager.pushEnabled = false;
							return;
						}
		            	else if(airplaneState == 0)
		            	{
		            		startPing(accountID);
		            	}  					

					}
					else if ("RESCHEDULE".equals(intent.getAction()))
					{
						// Nothing to do.
					}
					//On cancel, cancel the pending ping request and stop the service.
					else if("CANCEL".equals(intent.getAction()))
					{
						// stopSelf(startId) stops the service only if no later start request has
						// arrived since this one.
						cancelPing();
				    	stopSelf(startId);
					}
					else if ("BOOT_COMPLETED".equals(intent.getAction()))
					{
						if (accountID != null)
						{
							// Failures to schedule the reminder alarm are ignored so that the rest
							// of the command still completes.
							try{
								CalendarReminderManager.getInstance(application).scheduleNextAlarm(accountID);
							}catch (Exception e){
							}
						}
					}
					else if ("REMINDER_DATE_CHANGED".equals(intent.getAction()))
					{
						try{
							CalendarReminderManager.getInstance(application).refreshIfExpired(accountID);
						}catch (Exception e){
						}
					}
					else if ("CACHE_CALENDAR_DATA".equals(intent.getAction()))
					{
		                log("in ACTION_CACHE_CALENDAR_DATA");
						
						ScheduleManager.scheduleText = "";
						ScheduleManager.hourList = null;					
						ScheduleManager.syncType = "";	
						
				    	TimeZoneHelper.getInstance(application).ensureTimeZoneData();
				    	ScheduleManager.directPushEnabled = true;
					}
					else if ("RESET_CALENDAR_TIMEZONE".equals(intent.getAction()))
					{
		                // Runs the reset on a plain thread so that the start call does not wait
		                // for it.
		                new Thread(new CalendarResetTask(this, accountID)).start();
					}
					else if ("CALENDAR_CACHE_DATE_CHANGED".equals(intent.getAction()))
					{
						int rows = 0;
						
						try
						{
							// The row count of the account table shows whether the account is set
							// up; a failed count leaves rows at 0 and the branch is skipped.
							rows = database.countRows("DB_EAS_ACCOUNT" + HashUtil.hashOf(accountID));
						}
						catch (Exception ex)
						{
						}
						
						if (rows > 0)
						{
			                syncDb.restoreSyncState(application, "Calendar", accountID, null);
			                					
							if(!AccountSession.getInstance().getServer().trim().equals("0"))
							{
								log("CACHE DATE CHANGED");
								calendar = Calendar.getInstance();
								currentDate = new SimpleDateFormat("yyyyMMdd");
								// yyyyMMdd strings are fixed-width, with fields ordered from year
								// down to day, so comparing them as strings orders them as dates;
								// a date at or after CalendarCache.cacheEndDate turns direct push
								// on.
								String currentDateStr = currentDate.format(calendar.getTime());
								calendar = null;
								currentDate = null;
								
								//set directPushEnabled once today has reached the cached date
								if (currentDateStr.compareTo(CalendarCache.cacheEndDate) >= 0)
									ScheduleManager.directPushEnabled = true;
							}
						}
					}
					else if("START_SYNC".equals(intent.getAction()))
					{
						startSync(accountID);
					}
				}//else ends
			}//try end
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				// Both databases were opened at the top of this call and are closed on every exit
				// path, including the early returns.
				if (database != null)
					database.close();
				
				if (syncDb != null)
					syncDb.close();
	
				wl.release();
			}
		}
		catch( Exception ex )
		{
		}
    }
    
    /**
     * Dispatches one command per intent action. The returned 1 is START_STICKY, so if the process
     * is killed the system restarts the service with a null intent, and the null-action branch
     * turns that into a ping.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        try
        {
	
	        application = (Application)getApplication();
	        database = new AccountDatabase(application);
	        syncDb = new SyncKeyStore(application);
	        
	        final PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
			wl.acquire();
			
			try
			{
	            boolean date_changed = false;
	            
	            if (intent != null)
	            	accountId = intent.getStringExtra("EMAIL");
	            
	            // Empty rather than null, so the map writes below never get a null key, which
	            // ConcurrentHashMap rejects; an empty ID also sends startPing and the
	            // BOOT_COMPLETED and REMINDER_DATE_CHANGED branches down their no-account path.
	            if (accountId == null)
	            	accountId = "";
	            log("ping servue accountID"+ accountId);
	            //If somehow service is started with null action
				if ((intent == null) || (intent.getAction() == null))
				{
					airplaneState = isAirplaneModeOn();
					if(airplaneState == 1)
					{
						cancelPing();
						pingStates.put(accountId, Boolean.FALSE);
						SyncManager.syncEnabled.put(accountId, Boolean.FALSE);
						
						SyncScheduler.syncFlags.put(accountId, Boolean.FALSE);
						return 1;
					}
					else if(airplaneState == 0)
					{
						startPing(accountId);	
					}
					
				}
				else
				{
					log("###"+intent.getAction().length());
					log("###1"+intent.getAction());
					log("###onStartCommand 1 accountID "+accountId);
					// DATE_CHANGED defaults to false and is passed to the DateChangedThread that
					// SCHEDULER starts.
					date_changed = intent.getBooleanExtra("DATE_CHANGED", false);
					
					if(intent.getAction().equalsIgnoreCase("SCHEDULER"))
					{
	                    log("planemode 123222: "+airplaneState);
	                    airplaneState = isAirplaneModeOn();
	                    log("planemode 123: "+airplaneState);
						log("in ACTION_SYNCSCHEDULER");
						
						ScheduleManager.scheduleText = "";
						ScheduleManager.hourList = null;					
						ScheduleManager.syncType = "";	

						TimeZoneHelper.getInstance(application).ensureTimeZoneData();
						
		            	if(airplaneState == 1)
						{
							cancelPing();
							pingStates.put(accountId, Boolean.FALSE);
							SyncManager.syncEnabled.put(accountId, Boolean.FALSE);
					
							SyncScheduler.syncFlags.put(accountId, Boolean.FALSE);
							return 1;
						}
		            	else if(airplaneState == 0)
		            	{
		    				DateChangedThread dateChangedThread = new DateChangedThread(this, date_changed);
		    				dateChangedThread.start();
		            	}
					}
					else if ("ACTION_CHECK_MAIL".equals(intent.getAction()))
					{
						log("ACTION_CHECK_MAIL......,,,,,,,,....");
	                    airplaneState = isAirplaneModeOn();
	                    log("planemode 123:........ "+airplaneState);
	                    
	                    if(airplaneState == 1)
						{
							cancelPing();

							pingStates.put(accountId, Boolean.FALSE);
							SyncManager.syncEnabled.put(accountId, Boolean.FALSE);
				
							SyncScheduler.syncFlags.put(accountId, Boolean.FALSE);
							ScheduleManager.pushEnabled = false;
							return 1;
						}
		            	else if(airplaneState == 0)
		            	{
		            		startPing(accountId);
		            	}  					

					}

					
					else if ("CALL_PING".equals(intent.getAction()))
					{
						log("CALL_PING");
	                    airplaneState = isAirplaneModeOn();
	                    log("planemode 123: "+airplaneState);
	                    if(airplaneState == 1)
						{
							cancelPing();

							pingStates.put(accountId, Boolean.FALSE);
							SyncManager.syncEnabled.put(accountId, Boolean.FALSE);
				
							SyncScheduler.syncFlags.put(accountId, Boolean.FALSE);
							ScheduleManager.pushEnabled = false;
							return 1;
						}
		            	else if(airplaneState == 0)
		            	{
		            		startPing(accountId);
		            	}  					

					}
					else if ("RESCHEDULE".equals(intent.getAction()))
					{
						// Nothing to do.
					}
					//On cancel, cancel the pending ping request and stop the service.
					else if ("CANCEL".equals(intent.getAction()))
					{
						cancelPing();
						stopSelf(startId);
					}
					else if ("BOOT_COMPLETED".equals(intent.getAction()))
					{
						// With no account, AccountRefreshThread handles the boot; otherwise only
						// this account's next reminder alarm is scheduled.
						if (accountId == null || accountId.length() == 0)
						{
							new AccountRefreshThread(this).start();
						}
						else
						{
							try{
								CalendarReminderManager.getInstance(application).scheduleNextAlarm(accountId);
							}catch (Exception e){
							}
						}
					}
					else if ("REMINDER_DATE_CHANGED".equals(intent.getAction()))
					{
						if (accountId == null || accountId.length() == 0)
						{
							new AccountCleanupThread(this).start();
						}
						else
						{
							try{
								CalendarReminderManager.getInstance(application).refreshIfExpired(accountId);
							}catch (Exception e){
							}
						}
					}
					else if ("CACHE_CALENDAR_DATA".equals(intent.getAction()))
					{
		                log("in ACTION_CACHE_CALENDAR_DATA");
						
						ScheduleManager.scheduleText = "";
						ScheduleManager.hourList = null;					
						ScheduleManager.syncType = "";	
						
				    	TimeZoneHelper.getInstance(application).ensureTimeZoneData();
				    	ScheduleManager.directPushEnabled = true;
					}
					else if ("RESET_CALENDAR_TIMEZONE".equals(intent.getAction()))
					{
		                // Unlike onStart, this timezone reset is not tied to one account.
		                new Thread(new TimezoneResetTask(this)).start();
					}
					else if ("CALENDAR_CACHE_DATE_CHANGED".equals(intent.getAction()))
					{
						int rows = 0;
						
						try
						{
							rows = database.countRows("DB_EAS_ACCOUNT" + HashUtil.hashOf(accountId));
						}
						catch (Exception ex)
						{
						}
						
						if (rows > 0)
						{
			                syncDb.restoreSyncState(application, "Calendar", accountId, null);
			                					
							if(!AccountSession.getInstance().getServer().trim().equals("0"))
							{
								calendar = Calendar.getInstance();
								currentDate = new SimpleDateFormat("yyyyMMdd");
								String currentDateStr = currentDate.format(calendar.getTime());
								calendar = null;
								currentDate = null;
								
								//set directPushEnabled once today has reached the cached date
								if (currentDateStr.compareTo(CalendarCache.cacheEndDate) >= 0)
									ScheduleManager.directPushEnabled = true;
							}
						}
					}
					else if("START_SYNC".equals(intent.getAction()))
					{
						startSync(accountId);
					}
				}//else ends
			}//try end
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				if (database != null)
					database.close();
				
				if (syncDb != null)
					syncDb.close();
	
				wl.release();
			}
		}
		catch( Exception ex )
		{
		}

    	return 1;
    }

    
    
    
    /**
     * Show a notification in the notification bar when a new status message
     * has been received.
     */
     synchronized public static void notifyUser(MailMessage pingMessage, Context context, String folderName, String flag)
    {
		// The flag argument is the account ID: it selects the settings table and is put into the
		// notification intent.
		log("Before notifying......,,,,,,,,,,,,,,,,,,"+flag);

        //opening database to read push setting of account
        AccountDatabase database = new AccountDatabase(application);
        Cursor c = null;

		try
		{
            boolean flgAllowed=false;
            String notificationText="";

            // Reads the first row of the account's settings table; an empty table makes the reads
            // below throw, the catch takes it, and no notification is shown.
            c = database.queryTable("DB_EAS_SETTINGS" + HashUtil.hashOf(flag));

            c.moveToFirst();

            alertTone = c.getString(c.getColumnIndexOrThrow("MAIL_ALERT_TONE"));
            
            String alertVibrate = c.getString(c.getColumnIndexOrThrow("MAIL_ALERT_VIBRATE"));
            String emailAlertFilters = c.getString(c.getColumnIndexOrThrow("EMAIL_ALERT_FILTERS"));

            if (folderName.equalsIgnoreCase("Email")) 
            {
	            // Filters are a comma-separated list with blank entries dropped, so an empty
	            // setting splits into one blank entry and leaves the list empty.
	            String[] emailFilters = emailAlertFilters.split(",");
	            int filterCount = emailFilters.length; 	
	            Vector emailFilterList = new Vector();
	
            	if (filterCount > 0)
            	{
            		for (int i = 0; i < filterCount; i++)
            		{
            			if (emailFilters[i].trim().length() > 0)
            				emailFilterList.addElement(emailFilters[i].trim());
            		}
            	}
            	
                //checks the email to check it is from the filter
                boolean gotMatch = false;
	             // When the organizer has the form "Name <addr>", the text after the first '<' up
	             // to but not including the last character is compared, which gives addr;
	             // otherwise the whole organizer string is compared.
	             if (emailFilterList.contains(pingMessage.getOrganizer().indexOf("<")>=0?pingMessage.getOrganizer().substring(pingMessage.getOrganizer().indexOf("<")+1, pingMessage.getOrganizer().length()-1):pingMessage.getOrganizer())){
	            	 gotMatch = true;
	             }
	             filterCount = emailFilterList.size();
            
            	// && binds tighter than ||, so mail is allowed when filters exist and one matches
            	// the sender, or when no filters are set.
            	if (filterCount > 0 && gotMatch == true || filterCount == 0)
            		flgAllowed = true;
            	else 
            		flgAllowed = false;
            }
            else 
            {
            	flgAllowed = true;
            }

            vibrateAlert = alertVibrate.equalsIgnoreCase("1") ? true : false;
            c.close();

            if(flgAllowed)
            {
                // Tasks and any other folder name use notification ID 4 below; unknown names keep
                // an empty ticker text with the unread icon.
                int icon = 0;

                String notificationText1 = "";
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);

                if(folderName.trim().equals("Email"))
                {
                    notificationText1 = "You have new RemoSync mail from " + pingMessage.getOrganizer();
                    icon = R.drawable.unread;
                }
                else if(folderName.trim().equals("Contacts"))
                {
                    icon = R.drawable.contacts;
                    notificationText1 = "You have new RemoSync Contacts";
                }
                else if(folderName.trim().equals("Calendar"))
                {
                    icon = R.drawable.calendar;
                    notificationText1 = "You have new RemoSync Events";
                }
                else if(folderName.trim().equals("Tasks"))
                {
                	log("task notification.....,,,,,,,,,,,,,,,,,,");
                    icon = R.drawable.icon_task;
                    notificationText1 = "You have new RemoSync Tasks";
                }
                else 
                    icon = R.drawable.unread;

                CharSequence tickerText = notificationText1; // ticker-text
                long when = System.currentTimeMillis(); // notification time


                Notification notification = new Notification(icon, tickerText, when);

                // Vibration pattern: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
                if (vibrateAlert)
                	notification.vibrate = new long[] {0, 100, 200, 300};

                // FLAG_AUTO_CANCEL removes the notification when the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // alertTone was just read from MAIL_ALERT_TONE in this account's settings.
                notification.sound = Uri.parse(alertTone);

                //create intent here...
                Intent mailNotification = null;
                
                if (folderName.equalsIgnoreCase("Email"))
                {
                	mailNotification = new Intent(context, EmailFolders.class);
                    mailNotification.putExtra("ACTION", "PING");
                	mailNotification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                	mailNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                else
                {
                	// Non-mail folders get an intent with no target component; it carries only the
                	// account extra, action and category.
                	mailNotification = new Intent();
                }
                
                mailNotification.putExtra("EMAIL", flag);
                
                // Using the account ID as action and category makes each account's intent
                // distinct, so PendingIntent.getActivity with flags 0 returns a separate
                // PendingIntent per account instead of reusing another account's with its old
                // extras.
                if(flag != null)
                {
                    mailNotification.setAction(flag);
                    mailNotification.addCategory(flag);
                }
                
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mailNotification, 0);

                if (folderName.equalsIgnoreCase("Email"))
                {
                log("Email notifying......,,,,,,,,,,,,,,,,,,"+flag);

                    // For mail, the title is the sender and the text is the message's start time.
                    notification.setLatestEventInfo(context, pingMessage.getOrganizer(), pingMessage.getStartTime(), contentIntent);
                    // Each folder type uses a fixed notification ID (Email 1, Contacts 2, Calendar
                    // 3, other 4), so a newer notice of the same type replaces the older one, even
                    // across accounts.
                    notificationManager.notify(1, notification);
                }
                else if (folderName.trim().equals("Contacts"))
                {
                    notification.setLatestEventInfo(context, (CharSequence) notificationText1, "", contentIntent);
                    notificationManager.notify(2, notification);
                }
                else if (folderName.trim().equals("Calendar"))
                {
                    notification.setLatestEventInfo(context, (CharSequence) notificationText1, (CharSequence) notificationText, contentIntent);
                    notificationManager.notify(3, notification);
                }
                else
                {
                	notification.setLatestEventInfo(context, (CharSequence) notificationText1, (CharSequence) notificationText, contentIntent);
                	notificationManager.notify(4, notification);
                }
            
            }//if allowed
        }//try
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Closing here covers the exception path; on success the cursor was already closed
			// above.
			if (c != null)
				c.close();
			database.close();
		}
    }

    /**
     * Clears EASSync.flgAccountSettings and builds a service PendingIntent for the CANCEL action.
     */
    private void cancelPing(){
    	EASSync.flgAccountSettings = false;
    	Intent mIntent = new Intent();
		mIntent.setClass(this, PingService.class).setAction("CANCEL");
		PendingIntent mPingIntent = PendingIntent.getService(this, 0, mIntent, 0);
    }
    
    /**
     * Reads Settings.System.AIRPLANE_MODE_ON; on failure it prints the stack trace and returns the
     * previous value of airplaneMode, which starts at 0.
     */
    private int isAirplaneModeOn(){
    	
    	Settings mSettings = new Settings();
		try {
			new Settings.System();
    		airplaneModeSetting = Settings.System.AIRPLANE_MODE_ON;
    		airplaneMode = Settings.System.getInt(getContentResolver(),airplaneModeSetting);
		} catch (Exception e) {
			e.printStackTrace();
		}
			
    	return airplaneMode;
    }
    
    
    /**
     * Resets the account's isPinging entry to false, then starts AccountPingThread for a named
     * account, or AccountSyncThread when the ID is null or empty.
     */
    private void startPing(String mEmail){
    	SyncManager.isPinging.put(mEmail, false);
	   	if(mEmail != null && mEmail.length() != 0){
	   		new AccountPingThread(this, mEmail).start();
	   	} else {
	   		new AccountSyncThread(this).start();
	   	}
		
	}
    

    
    /**
     * All service logging goes through this method with one tag.
     */
    static void log(String logString)
    {
		Log.d("PingService....", logString);
	}
    
    
    /**
     * Loads one account's row, push settings and sync-key presence into an Account object and the
     * static fields, then sets up SyncRunner for it when HashUtil.map holds null or FALSE for its
     * email. Only SyncException is handled here, through the retry logic below.
     */
    final void pingAccount(String accountID)
    {
        Account account = new Account();

        AccountDatabase database = new AccountDatabase(application);
        Cursor cursor = null;
        Cursor c = null;

        try
        {
	        cursor = database.queryTable("DB_EAS_ACCOUNT"
	                + HashUtil.hashOf(accountID));

	        // An empty account table makes the reads below throw; since only SyncException is
	        // caught, that exception leaves the method after finally closes the cursors.
	        cursor.moveToFirst();
	        
	        account.setServer(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_NAME")));
	        account.setSsl(cursor.getInt(cursor.getColumnIndexOrThrow("SSL")));
	        account.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("USERNAME")));
	        account.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("PASSWORD")));
	        account.setDomain(cursor.getString(cursor.getColumnIndexOrThrow("DOMAIN")));
	        account.setServerType(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE")));
	        account.setPolicy(cursor.getString(cursor.getColumnIndexOrThrow("POLICY")));
	        account.setIgnoreSsl(cursor.getInt(cursor.getColumnIndexOrThrow("IGNORE_SSL")));
	        account.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("EMAIL")));
	        
	        account.setPin(cursor.getString(cursor.getColumnIndexOrThrow("PIN")));
	        account.setConfirmPin(cursor.getString(cursor.getColumnIndexOrThrow("CONFIRM_PIN")));
	        
	        try{
	        	account.setContactNative(cursor.getInt(cursor.getColumnIndexOrThrow("CONTACT_NATIVE")));
	        }catch(IllegalArgumentException iae){
	        	//the column does not exist
	        }
	        account.setAccountType(cursor.getShort(cursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
	        cursor.close();
	        
	        //opening database to read push setting of account
	        c = database.queryTable("DB_EAS_SETTINGS" + HashUtil.hashOf(accountID));
	        c.moveToFirst();
	        
	        int pushMail = c.getInt(c.getColumnIndexOrThrow("DIRECT_PUSH"));
	        
	        if (pingStates == null)
	        	pingStates = new ConcurrentHashMap();
	        
	        // DIRECT_PUSH 0 marks the account as not pushing; any other value marks it as pushing.
	        if (pushMail == 0)
	        	pingStates.put(accountID, Boolean.FALSE);
	        else
	        	pingStates.put(accountID, Boolean.TRUE);
	        
	        collection = c.getString(c.getColumnIndexOrThrow("COLLECTION"));
	        alertTone = c.getString(c.getColumnIndexOrThrow("MAIL_ALERT_TONE"));
	        
	        String alertVibrate = c.getString(c.getColumnIndexOrThrow("MAIL_ALERT_VIBRATE"));
	        vibrateAlert = alertVibrate.equalsIgnoreCase("1") ? true : false;
	        c.close();
	        
	        
	        c = database.queryTable("DB_EAS_SYNCKEY"+HashUtil.hashOf(accountID));
	        c.moveToFirst();

	        // Reset first so a previous account's result never carries over; any row in the
	        // sync-key table counts as a key.
	        hasSyncKey = false;
	        
	        if (c.getCount() > 0)
	        {
	            hasSyncKey = true;
	        }
	        c.close();
			log("isPinging@@@@@@@:.........."+SyncManager.isPinging.get(accountID)+HashUtil.map.get(account.getEmail()));

	        //set up the account when it is not in the cache yet
	        if (HashUtil.map.get(account.getEmail()) == null || 
	        		HashUtil.map.get(account.getEmail()) == Boolean.FALSE)
	        {
				SyncRunner.getInstanceForKey(application, account.getEmail());
				SyncRunner.applySyncSettings(application, account);
	        }
        }//try
        catch(SyncException easex)
        {
        	log("123 # EASException");
        	// Clears the in-progress flags and the account's isPinging entry before choosing how
        	// to recover.
        	EASSync.flgAllowed = true;

			log("ERROR222: " + easex.getMessage()+retryCount);
			EASSync.flgAccountSettings = false;
			SyncManager.isPinging.put(accountID, false);

			// A provisioning error clears the stored policy and applies the sync settings again;
			// failures in that step are ignored.
			if (easex.getMessage().equals("Device Provisioning required"))
			{
				//clear the policy to restart the provisioning process, then start ping
				account.setPolicy("");
				
				try
				{
					SyncRunner.getInstanceForKey(application, account.getEmail());
					SyncRunner.syncSettings(account, null);
				}
				catch (SyncException ex)
				{
				}
				
				// The ping restarts only when no policy update is pending; otherwise the pending
				// flag is consumed and no ping starts.
				if (!PolicyHandler.policyUpdateRequired)
					startPing(account.getEmail());
				else
					PolicyHandler.policyUpdateRequired = false;
			}
			else if (retryCount < 3)
			{
				// Failures at counts 0, 1 and 2 restart the ping at once; the next failure resets
				// the count and falls through to the alarm branch.
				log("#####");
				retryCount = retryCount + 1;
				startPing(accountID);
			}
			else
			{
				retryCount = 0;
				
				// Schedules a retry two minutes out: 1000 * 60 * 2 = 120000 ms from now.
				long timeStamp = Calendar.getInstance().getTimeInMillis() + (1000 * 60 * 2);
												
                Intent i = new Intent(application, Schedulereceiver.class);
                // Setting the type and category to the account ID makes the broadcast intent, and
                // so its PendingIntent and alarm, distinct per account; a second alarm for the
                // same account replaces the first.
                i.setType(accountID);
                i.addCategory(accountID);
		        PendingIntent pendingIntent = PendingIntent.getBroadcast(application, 0, i, 0);
		        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Service.ALARM_SERVICE);
		        alarmManager.set(AlarmManager.RTC_WAKEUP, timeStamp, pendingIntent);
			}
        }
        finally
        {
        	// Closes both cursors and the database on every path, including when another exception
        	// type propagates.
        	if (cursor != null)
        		cursor.close();
        	if (c != null)
        		c.close();
        	database.close();
        }
    }
    
    
    /**
     * Runs a sync now for the given account; a blank account ID syncs
     * every account in the accounts list.
     * 
     * @param accountID the account to sync, or blank for all accounts
     */
    final void startSync(String accountID)
    {
    	// Both are created here if missing, so the calls below never see a null map or
    	// application.
    	if (SyncScheduler.syncFlags == null)
    		SyncScheduler.syncFlags = new ConcurrentHashMap();
    	
    	if (application == null)
    		application = (Application) getApplication();
    	
		if (accountID != null && accountID.length() != 0) 
    	{
    		int rows = 0;
			AccountDatabase l_database = new AccountDatabase(this.getApplicationContext());

			try
			{
				// A missing or unreadable account table leaves rows at 0, and the account is
				// skipped.
				rows = l_database.countRows("DB_EAS_ACCOUNT"+ HashUtil.hashOf(accountID));
			}
			catch (Exception e)
			{
			}
			finally
			{
				if (l_database != null)
					l_database.close();
			}
			
			if (rows > 0)
    		{
				// Clears the scheduler flag, cancels the account's alarm, then runs a sync at
				// once.
				SyncScheduler.syncFlags.put(accountID, false);
				SyncScheduler.getInstance(application, accountID).cancelAlarm(accountID);
				SyncScheduler.getInstance(application, accountID).runSyncNow(accountID);
    		}
    	}
    	else
    	{
			RecordDatabase db = new RecordDatabase(this.getApplicationContext());

			//get the accounts list
			AccountDatabase l_database = new AccountDatabase(getApplicationContext());

			try
			{
				Cursor cs = db.queryRecords("DB_EAS_ACCOUNTSLIST", new String[] { "EMAIL" });

				if (cs.moveToFirst())
				{
					do
					{
						// continue inside a do-while jumps to the moveToNext() condition, so a
						// skipped entry still advances the cursor.
						try
						{
							// skip entries containing the unit separator character
							if (cs.getString(cs.getColumnIndex("EMAIL")).indexOf(31) >= 0)
								continue;

							int rows = 0;

							try
							{
								rows = l_database.countRows("DB_EAS_ACCOUNT"+ HashUtil.hashOf(cs.getString(cs.getColumnIndex("EMAIL"))));
							}
							catch (Exception e)
							{
							}
							
							// Errors for one account are swallowed by the surrounding catch, so
							// one bad entry does not stop the loop.
							if (rows > 0)
							{
								SyncScheduler.syncFlags.put(cs.getString(cs.getColumnIndex("EMAIL")), false);
								SyncScheduler.getInstance(application, cs.getString(cs.getColumnIndex("EMAIL"))).cancelAlarm(cs.getString(cs.getColumnIndex("EMAIL")));
								SyncScheduler.getInstance(application, cs.getString(cs.getColumnIndex("EMAIL"))).runSyncNow(cs.getString(cs.getColumnIndex("EMAIL")));
							}
						}
						catch(Exception e)
						{
						}
					}
					while(cs.moveToNext());
				}

				if (cs != null)
					cs.close();
			}
			catch(Exception ex)
			{
			}
			finally
			{
				if (l_database != null)
					l_database.close();
				
				if (db != null)
					db.close();
			}
		}//else do all pings
    }
 }
