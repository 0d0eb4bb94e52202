/*
 * A tab fragment lists tasks from the local store and lets the user mark them complete or
 * incomplete, or delete them, from a long-press menu. onCreateView reads the account from the
 * first account row, binds the adapter and sends message 12 to the handler. reloadTasks loads the
 * current tab's tasks into the static tabState. The menu actions rewrite the chosen task and queue
 * Add, Update or Delete commands in TaskStore, then send message 13. The static helpers read the
 * static context, account, tabState and uiHandler, so they depend on the constructor and
 * onCreateView having run.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.TaskStore;
import com.galmeren.eas.exception.EasException;
import com.galmeren.eas.reminder.RecurrenceBuilder;
import com.galmeren.eas.reminder.Task;
import com.galmeren.eas.reminder.TaskLoader;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Most state is static, so every construction or onCreateView call overwrites the values the
 * static helpers read.
 */
public class TasksBox extends Fragment implements View.OnTouchListener {

	/**
	 * Only the two-argument constructor sets this; the no-argument constructor leaves whatever
	 * value was stored before.
	 */
	static Context context = null;
	static View rootView = null;
	
	public static TasksBoxMessageHandler uiHandler;
	public static ListView tasksListView;
	public static TasksBoxAdapter taskAdapter;
	public static Account account = null;
	/**
	 * reloadTasks sets currentTab from tabPosition, whose cases 0 to 4 pick the tab;
	 * tabState.tasks is the array that the context menu and the delete helper index.
	 */
	public static String currentTab = "";
	public static int tabPosition = 0;
	public static TaskListItem tabState = null;
	/**
	 * syncTasks reads this flag and clears it before calling SyncRunner, so that step runs at most
	 * once per time the flag is set.
	 */
	boolean pendingSync = false;
	String sortField = "";
	/**
	 * The two arrays are parallel: the label at index i goes with the column key at index i.
	 */
	String[] columnLabels = {"Subject", "Start Date", "Due Date", "Priority"};
	String[] columnKeys = {"SUBJECT", "START_DATE", "DUE_DATE", "PRIORITY"};
	long previousPosition = -1;
	/**
	 * selectedPosition is used directly as an index into tabState.tasks; previousPosition records
	 * it before an action changes the list.
	 */
	long selectedPosition = -1;
	long pendingOffset = 0;
	boolean busy = false;
	/**
	 * Of these ids, only slots 5, 6 and 7 are added to the context menu and handled in
	 * onContextItemSelected.
	 */
	private final int menuIdSlot0 = 1000;
	private final int menuIdSlot1 = 1001;
	private final int menuIdSlot2 = 1002;
	private final int menuIdSlot3 = 1003;
	private final int menuIdSlot4 = 1004;
	private final int menuIdSlot5 = 1005;
	private final int menuIdSlot6 = 1006;
	private final int menuIdSlot7 = 1007;
	public TasksBox(){}
	boolean wideLayout = false;

	/**
	 * The second argument is stored as the tab position, not as an account index.
	 */
	public TasksBox(Context contextIn, int accountIndex)
	{
		context = contextIn;
		tabPosition = accountIndex;
	} 

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        rootView = inflater.inflate(
                R.layout.fragment_tasks_box, container, false);
        tasksListView = (ListView)rootView.findViewById(R.id.tasksList);
		tasksListView.setEmptyView(rootView.findViewById(R.id.empty_folder));

		// Both density branches set true, so any API 14+ device at 320 dpi or more gets the wide
		// layout, while a 240 dpi device gets false.
		if (Build.VERSION.SDK_INT >= 14 && getResources().getDisplayMetrics().densityDpi >= 480)
			wideLayout = true;
		else if (Build.VERSION.SDK_INT >= 14 && getResources().getDisplayMetrics().densityDpi >= 320)
			wideLayout = true;
		else
			wideLayout = false;

		this.inflater = inflater;
		
		AccountDatabase db = new AccountDatabase (context);
		try
		{
			account = new Account();
			// Only the first row is read; on an empty table the first getter throws, and the
			// finally block still closes the database.
			Cursor accountList = db.queryTable("DB_EAS_ACCOUNT"+HashUtil.keyHash());
			accountList.moveToFirst();
			
			account.setServerName(accountList.getString(accountList.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSsl(accountList.getInt(accountList.getColumnIndexOrThrow("SSL")));
			account.setUsername(accountList.getString(accountList.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(accountList.getString(accountList.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(accountList.getString(accountList.getColumnIndexOrThrow("DOMAIN")));
			account.setServerType(accountList.getString(accountList.getColumnIndexOrThrow("SERVER_TYPE")));
			
			account.setEmail(accountList.getString(accountList.getColumnIndexOrThrow("EMAIL")));
			account.setPolicy(accountList.getString(accountList.getColumnIndexOrThrow("POLICY")));
			account.setSignature(accountList.getString(accountList.getColumnIndexOrThrow("SIGNATURE")));
			account.setIgnoreSsl(accountList.getInt(accountList.getColumnIndexOrThrow("IGNORE_SSL")));
			
			account.setAttachmentsEnabled(accountList.getInt(accountList.getColumnIndexOrThrow("ATT_ENABLED")));
			account.setMaxAttachmentSize(accountList.getInt(accountList.getColumnIndexOrThrow("MAX_ATT_SIZE")));
			account.setPin(accountList.getString(accountList.getColumnIndexOrThrow("PIN")));
			account.setConfirmPin(accountList.getString(accountList.getColumnIndexOrThrow("CONFIRM_PIN")));
			
			accountList.close();
		}
		finally
		{
			db.close();
		}
		
		// The handler is created before the adapter and before message 12 is queued, because the
		// handler's processing of that message uses the fields set below.
		uiHandler = new TasksBoxMessageHandler(this);
		this.folderNames = getResources().getStringArray(R.array.tasks_folder_list);
		tabState = null;
		tabState = new TaskListItem();
		tabState.loadingMore = true;
		tabState.finished = false;
		taskAdapter = null;
		taskAdapter = new TasksBoxAdapter(this);
		tasksListView.setAdapter(taskAdapter);
		tasksListView.setBackgroundColor(Color.TRANSPARENT);
		tasksListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		tasksListView.setLongClickable(true);
		tasksListView.setCacheColorHint(Color.TRANSPARENT);
		tasksListView.setOnItemClickListener(new TasksBoxItemClickListener(this));
		registerForContextMenu(tasksListView);
		// sendEmptyMessage only queues the message, so it is handled after this method has
		// returned the inflated view.
		uiHandler.sendEmptyMessage(12);
		return rootView;
    }


	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false leaves every touch event to the list's normal handling.
		return false;
	}

	/**
	 * Each switch discards the previous tab's loaded tasks; uiHandler must already exist, so
	 * onCreateView has to have run first.
	 */
	public static void switchTab(int tabIdx)
	{
		tabState = null;
		tabState = new TaskListItem();
		tabState.loadingMore = true;
		tabState.finished = false;
		TasksBox.tabPosition = tabIdx;
		uiHandler.sendEmptyMessage(12);
	}

	String[] folderNames = null;

	LayoutInflater inflater;
	
	String todayDate;
	private void initDefaultDates()
	{
		// Sets midnightIso and defaultDueIso to today's local midnight in the form
		// yyyy-MM-ddT00:00:00.000Z; the ".000Z" is a literal suffix and not a time-zone
		// conversion.
		calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
		midnightIso = dateFormat.format(calendar.getTime());
		defaultDueIso = midnightIso;
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		dateFormat = null;
		dateFormat = new SimpleDateFormat("hh:mm aaa");
		dateFormat = null;
		calendar = null;
		if (null != selectedTask && null != selectedTask.getDefaultReminderTime()) {
			selectedTask.getDefaultReminderTime().equals("");
		}
	}
	
	/**
	 * Sends message 1 before loading and message 0 after. Any exception is printed and swallowed,
	 * which leaves loadingMore true and sends no message 0.
	 */
	final synchronized void reloadTasks()
    {
        try {
            // The adapter's entry for this tab is flagged and emptied, while the loaded array goes
            // into the static tabState rather than into this entry.
            TaskListItem listState = (TaskListItem) taskAdapter.items.get(tabPosition);

            listState.loadingMore = true;
            listState.tasks = null;
            uiHandler.sendEmptyMessage(1);
            
			Task[] tasks = null;
			
			// ScheduleManager.lastError is used as the sort column when it is non-empty; otherwise
			// the list is sorted by SUBJECT.
			if (ScheduleManager.lastError.equals(""))
				sortField = "SUBJECT";
			else
				sortField = ScheduleManager.lastError;
			
            // A tabPosition outside 0 to 4 loads nothing and leaves tabState.tasks unchanged, but
            // message 0 is still sent.
            switch(tabPosition)
            {
            case 0:
                // All tasks.
                currentTab = "tab_all";
                tasks = TaskLoader.loadTasks(context, "tab_all", sortField, HashUtil.key);
                tabState.tasks = tasks;
                break;
            case 1:
                // Active tasks
                currentTab = "tab_active";
                tasks = TaskLoader.loadTasks(context, "tab_active", sortField, HashUtil.key);
                tabState.tasks = tasks;
                break;
            case 2:
                // Due today tasks.
                currentTab = "tab_today";
                tasks = TaskLoader.loadTasks(context, "tab_today", sortField, HashUtil.key);
                tabState.tasks = tasks;
                break;
            case 3:
                // Past due tasks.
                currentTab = "tab_overdue";
                tasks = TaskLoader.loadTasks(context, "tab_overdue", sortField, HashUtil.key);
                tabState.tasks = tasks;
                break;
            case 4:
                // Completed tasks
                currentTab = "tab_complete";
                tasks = TaskLoader.loadTasks(context, "tab_complete", sortField, HashUtil.key);
                tabState.tasks = tasks;
                break;
            default:
                break;
            }
            
            listState.loadingMore = false;

            uiHandler.sendEmptyMessage(0);
        }
        catch(NullPointerException npe){
			npe.printStackTrace();
        }
        catch(Exception e)
        {
			e.printStackTrace();
        }
    }
	
	Calendar calendar;
	private String defaultDueIso;
	private String midnightIso;
	SimpleDateFormat dateFormat;
	String convertedDate;
	private int parsedYear, parsedMonth, parsedPart;

	// Converts a "yyyy-MM-ddTHH:mm" date through the time zone helper into the server's ISO format.
	private String formatServerDate(String string)
	{
		// Only the first 16 characters are read, so a full "yyyy-MM-ddTHH:mm:ss.000Z" string such
		// as midnightIso also works. Months are reduced by one because Calendar months start at
		// zero.
		calendar = Calendar.getInstance();
		parsedYear = Integer.parseInt(string.substring(0,4));
		parsedMonth = Integer.parseInt(string.substring(5,7));
		parsedMonth-=1;
		parsedPart = Integer.parseInt(string.substring(8,10));
		calendar.set(parsedYear, parsedMonth, parsedPart);
		parsedPart = Integer.parseInt(string.substring(11,13));
		calendar.set(Calendar.HOUR_OF_DAY, parsedPart);
		parsedPart = Integer.parseInt(string.substring(14,16));
		calendar.set(Calendar.MINUTE, parsedPart);
		calendar.set(Calendar.SECOND, 0);

		// The helper's result is read as a compact string: year at 0–4, month at 4–6, day at 6–8,
		// hour at 9–11 and minute at 11–13, with character 8 skipped. For example, hour 14 and
		// minute 30 come back as the digits "1430" at 9–13.
		convertedDate = TimeZoneHelper.getInstance(context).formatTime(calendar.getTimeInMillis(),true);
		
		parsedYear = Integer.parseInt(convertedDate.substring(0,4));
		parsedMonth = Integer.parseInt(convertedDate.substring(4,6));
		parsedMonth-=1;
		parsedPart = Integer.parseInt(convertedDate.substring(6,8));
		calendar.set(parsedYear, parsedMonth, parsedPart);
		parsedPart = Integer.parseInt(convertedDate.substring(9,11));
		calendar.set(Calendar.HOUR_OF_DAY, parsedPart);
		parsedPart = Integer.parseInt(convertedDate.substring(11,13));
		calendar.set(Calendar.MINUTE, parsedPart);
		calendar.set(Calendar.SECOND, 0);
		
		// The method overwrites the shared calendar, dateFormat and convertedDate fields, so it
		// must not interleave with other code that uses them on the same instance.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
		convertedDate = dateFormat.format(calendar.getTime());
		calendar = null;
		dateFormat = null;
		return convertedDate;
	}
	
	/**
	 * The method always returns true, whether the id matched or an action failed.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		try
        {
            // Any exception in an action is reported and the list reloaded; the item is still reported as handled.
            switch(item.getItemId())
            {
	            case menuIdSlot5:      //Mark Complete
	            	TaskStore mEAS_Store = new TaskStore(context);
			        try 
			        {
						// The cipher is set up before any store call and cleared in the finally
						// block, so every read and write in this action runs while it is active.
						ScheduleManager.initCipher();
			            previousPosition = selectedPosition;
			            selectedTask = tabState.tasks[(int)selectedPosition];
			            updatedTask = null;
			            // A missing start or due date is filled with today's midnight, together
			            // with its server form, before the task is saved.
			            if (selectedTask.getStartDate() == null) 
			            {
							initDefaultDates();
			            	selectedTask.setStartDate(midnightIso);
							selectedTask.setUtcStartDate(formatServerDate(midnightIso));
			            }
			            if (selectedTask.getDueDate() == null)
			            {
							initDefaultDates();
			            	selectedTask.setDueDate(defaultDueIso);
			            	selectedTask.setUtcDueDate(formatServerDate(defaultDueIso));
			            }
			            // The sync state is captured before any setSyncState call, because it
			            // decides which command is queued below.
			            int prevState = selectedTask.getSyncState();
			            selectedTask.setComplete(1);

			            // completion date is today's midnight, converted through the time zone helper
			            calendar = Calendar.getInstance();
			            calendar.set(Calendar.HOUR_OF_DAY, 0);
			            calendar.set(Calendar.MINUTE, 0);
			            calendar.set(Calendar.SECOND, 0);
			            convertedDate = TimeZoneHelper.getInstance(context).formatTime(calendar.getTimeInMillis(),true);
			            parsedYear = Integer.parseInt(convertedDate.substring(0,4));
			            parsedMonth = Integer.parseInt(convertedDate.substring(4,6));
			            parsedMonth-=1;
			            parsedPart = Integer.parseInt(convertedDate.substring(6,8));
			            calendar.set(parsedYear, parsedMonth, parsedPart);
			            parsedPart = Integer.parseInt(convertedDate.substring(9,11));
			            calendar.set(Calendar.HOUR_OF_DAY, parsedPart);
			            parsedPart = Integer.parseInt(convertedDate.substring(11,13));
			            calendar.set(Calendar.MINUTE, parsedPart);
			            calendar.set(Calendar.SECOND, 0);
			            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
			            convertedDate = dateFormat.format(calendar.getTime());
			            calendar = null;
			            dateFormat = null;
			            selectedTask.setDateCompleted(convertedDate);

						// The server-side reminder time is recomputed from the local one before
						// saving; an empty or null reminder time is left as it is.
						if (null != selectedTask.getReminderTime() && !selectedTask.getReminderTime().equals(""))
			            {
				            selectedTask.setUtcReminderTime(formatServerDate(selectedTask.getReminderTime()));
			            }
			    
			            // This check always passes after setComplete(1), so completing a task
			            // always turns its reminder off; stored reminders are removed only when a
			            // reminder time exists.
			            if (selectedTask.getComplete() == 1)
			            {
				            selectedTask.setReminderSet(0);
				            if (null != selectedTask.getReminderTime())
				            	mEAS_Store.deleteReminders("SERVERID", selectedTask.getServerId(), account.getEmail());
			            }
			            
			            if (null != selectedTask.getRecurrence() && !selectedTask.getRecurrence().equals(""))
			            {
				            if (null != selectedTask.getRecurrenceOccurrences() && !selectedTask.getRecurrenceOccurrences().equals(""))
				            {
				            	// The remaining count drops by one but never below 1, so "5"
				            	// becomes "4" and "1" stays "1". A non-numeric value throws, and
				            	// the outer handler shows the error dialog.
				            	int i = Integer.parseInt(selectedTask.getRecurrenceOccurrences());
				            	if (i > 1)
				            		i--;
					            selectedTask.setRecurrenceOccurrences(String.valueOf(i));
				            }
				            try 
				            {
								RecurrenceBuilder recurrenceBuilder = new RecurrenceBuilder(context);
					            // The next occurrence is built from the completed task's local
					            // start date.
					            updatedTask = recurrenceBuilder.buildNextOccurrence(selectedTask, selectedTask.getStartDate());
					            if(null != updatedTask)
					            {
						            // The builder's dates come in the compact form, and each of
						            // the four is rewritten as "yyyy-MM-ddTHH:mm:00.000Z". A null
						            // date here throws and abandons the action.
						            String ostFormat = updatedTask.getUtcStartDate();
						            ostFormat = ostFormat.substring(0,4)+"-"+ostFormat.substring(4,6)+"-"+ostFormat.substring(6,8)+"T"+ostFormat.substring(9,11)+":"+ostFormat.substring(11,13)+":00.000Z";
						            updatedTask.setUtcStartDate(ostFormat);
							    	ostFormat = updatedTask.getStartDate();
						            ostFormat = ostFormat.substring(0,4)+"-"+ostFormat.substring(4,6)+"-"+ostFormat.substring(6,8)+"T"+ostFormat.substring(9,11)+":"+ostFormat.substring(11,13)+":00.000Z";
						            updatedTask.setStartDate(ostFormat);
							    	ostFormat = updatedTask.getUtcDueDate();
						            ostFormat = ostFormat.substring(0,4)+"-"+ostFormat.substring(4,6)+"-"+ostFormat.substring(6,8)+"T"+ostFormat.substring(9,11)+":"+ostFormat.substring(11,13)+":00.000Z";
						            updatedTask.setUtcDueDate(ostFormat);
							    	ostFormat = updatedTask.getDueDate();
						            ostFormat = ostFormat.substring(0,4)+"-"+ostFormat.substring(4,6)+"-"+ostFormat.substring(6,8)+"T"+ostFormat.substring(9,11)+":"+ostFormat.substring(11,13)+":00.000Z";
						            updatedTask.setDueDate(ostFormat);
						            // When the built task carries a count of "1", it is saved as a
						            // plain task with no recurrence fields.
						            if(null != updatedTask.getRecurrenceOccurrences() && !updatedTask.getRecurrenceOccurrences().equals("") && updatedTask.getRecurrenceOccurrences().equals("1"))
						            {
						            	updatedTask.setRecurrenceType("");
						            	updatedTask.setRecurrenceStart("");
						            	updatedTask.setRecurrenceUntil("");
						            	updatedTask.setRecurrenceInterval("");
						            	updatedTask.setRecurrenceDayOfWeek("");
						            	updatedTask.setRecurrenceDayOfMonth("");
						            	updatedTask.setRecurrenceWeekOfMonth("");
						            	updatedTask.setRecurrenceOccurrences("");
						            	updatedTask.setRecurrenceMonthOfYear("");
						            }
						    		// Clearing the server id makes the completed copy a new item:
						    		// its temp row gets an empty SERVERID, which countTempTasks
						    		// later looks up.
						    		selectedTask.setServerId("");
					            }
							} catch (Exception e) {
								updatedTask = null;
								throw e;
							}
				            // The completed instance always loses its recurrence fields, whether
				            // or not a next occurrence was built. Any failure while building it
				            // abandons the whole action above.
				            selectedTask.setRecurrenceType("");
			            	selectedTask.setRecurrenceStart("");
			            	selectedTask.setRecurrenceUntil("");
			            	selectedTask.setRecurrenceInterval("");
			            	selectedTask.setRecurrenceDayOfWeek("");
			            	selectedTask.setRecurrenceDayOfMonth("");
			            	selectedTask.setRecurrenceWeekOfMonth("");
			            	selectedTask.setRecurrenceOccurrences("");
			            	selectedTask.setRecurrenceMonthOfYear("");
			            }
	
		            	// Without a next occurrence the choice follows the previous sync state: 1
		            	// keeps an Add command, 0 becomes state 2 with an Update flagged true, and
		            	// any other value queues an unflagged Update. Mark Incomplete uses the
		            	// same three-way choice.
		            	if (updatedTask == null) 		// no recurrence, regular eas add
			            {
			            	if (prevState == 1)
			            	{
			            		mEAS_Store.addCommand(selectedTask, "Add", false, account.getEmail());
			            		mEAS_Store.saveTask(selectedTask, false, account.getEmail());
			            	}
			            	else if (prevState == 0)
			            	{
				            	selectedTask.setSyncState(2);
			            		mEAS_Store.addCommand(selectedTask, "Update", true, account.getEmail());
			            		mEAS_Store.saveTask(selectedTask, false, account.getEmail());
			            	}
			            	else
			            	{
			            		mEAS_Store.addCommand(selectedTask, "Update", false, account.getEmail());
			            		mEAS_Store.saveTask(selectedTask, false, account.getEmail());
			            	}
			            }
		            	else	// it involves recurrence - need to insert onto a temp db
		            	{
			            	// With a next occurrence, the completed copy is saved as a new task,
			            	// and addCommand has to run before countTempTasks because the id is
			            	// read from the temp row that call adds.
			            	selectedTask.setSyncState(1);
		            		mEAS_Store.addCommand(selectedTask, "Add", true, account.getEmail());		
		            		// The id is the CLIENTID of the temp row just added, as TaskAddEdit
		            		// gives a new task.
		            		selectedTask.setServerId(countTempTasks());		
		            		mEAS_Store.assignTempServerId(selectedTask.getServerId(), account.getEmail());
		            		mEAS_Store.saveTask(selectedTask, true, account.getEmail());
		            		// The next occurrence takes the original's place: a state of 0 becomes
		            		// 2 with a flagged Update, and otherwise it gets an unflagged Add when
		            		// the state was 1 and an unflagged Update in any other case.
		            		if (prevState == 0)			// was not new to server
		            		{
		            			updatedTask.setSyncState(2);
			            		mEAS_Store.addCommand(updatedTask, "Update", true, account.getEmail());
			            		mEAS_Store.saveTask(updatedTask, false, account.getEmail());
		            		}
			            	else
			            	{
			            		mEAS_Store.addCommand(updatedTask, prevState == 1 ? "Add" : "Update", false, account.getEmail());
			            		mEAS_Store.saveTask(updatedTask, false, account.getEmail());
			            	}
		            		// Clearing updatedTask keeps a later action from seeing this
		            		// occurrence.
		            		updatedTask = null;
		            	}
			            uiHandler.sendEmptyMessage(13);
			        }finally 
			        {
			            mEAS_Store.close();
						ScheduleManager.clearCipher();
			        }
	            	
	                break;

	            // Nothing is changed here; the dialog cannot be dismissed without a button, and
	            // the work is left to the two listeners built with this fragment.
	            case menuIdSlot6:      //Delete
		    		String quest = getString(R.string.delete_task_confirm);
		        	AlertDialog.Builder builder = new AlertDialog.Builder(context);
		        	builder.setTitle("Task List");
		        	builder.setIcon(android.R.drawable.ic_dialog_alert).setMessage(quest).setCancelable(false).
		        		setPositiveButton(getString(R.string.ok_button), new TasksBoxDeleteListener(this)).
		                setNegativeButton(getString(R.string.cancel_button), new TasksBoxCancelListener(this));
		        	AlertDialog alertDialog = builder.create();
		        	alertDialog.show();
	                break;
	            // Mark Incomplete clears the completed flag and date but leaves the recurrence and
	            // reminder flag untouched.
	            case menuIdSlot7:      //Mark Incomplete
	            	TaskStore mEAS_Store2 = new TaskStore(context);
			        try 
			        {
						ScheduleManager.initCipher();
			            previousPosition = selectedPosition;
			            selectedTask = tabState.tasks[(int)selectedPosition];
			            int prevState2 = selectedTask.getSyncState();
			            selectedTask.setComplete(0);
			            selectedTask.setDateCompleted("");
			            if (null != selectedTask.getReminderTime() && !selectedTask.getReminderTime().equals(""))
			            	selectedTask.setUtcReminderTime(formatServerDate(selectedTask.getReminderTime()));
			            if (prevState2 == 1)
			            {
			            	mEAS_Store2.addCommand(selectedTask, "Add", false, account.getEmail());
			            	mEAS_Store2.saveTask(selectedTask, false, account.getEmail());
			            }
			            else if (prevState2 == 0)
		            	{
			            	selectedTask.setSyncState(2);
			            	mEAS_Store2.addCommand(selectedTask, "Update", true, account.getEmail());
		            		mEAS_Store2.saveTask(selectedTask, false, account.getEmail());
		            	}
		            	else
		            	{
		            		mEAS_Store2.addCommand(selectedTask, "Update", false, account.getEmail());
		            		mEAS_Store2.saveTask(selectedTask, false, account.getEmail());
		            	}
			            uiHandler.sendEmptyMessage(13);
			        }finally 
			        {
			            mEAS_Store2.close();
						ScheduleManager.clearCipher();
			        }
			        break;
	            default:
	                break;
            }
        } catch (Exception e){
        	e.printStackTrace();
        	new AlertDialog.Builder(context).setTitle("Task List").setIcon(android.R.drawable.ic_dialog_alert)
        		.setMessage(e.toString()).setPositiveButton(getString(R.string.ok_button), null).create().show();
        	uiHandler.sendEmptyMessage(12);
        }
		return true;
	}

	/**
	 * These fields persist between menu actions; updatedTask is non-null only inside Mark
	 * Complete's recurrence path.
	 */
	Task selectedTask = null;
	Task updatedTask = null;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The menu is rebuilt on every long press, so it always reflects the chosen task's current
		// state.
		menu.clear();
		menu.clearHeader();
		
		// The long-pressed row (or, from the keyboard, the selected item id) is used directly as an
		// index into tabState.tasks, so adapter ids must match positions.
		this.selectedPosition = menuInfo instanceof AdapterView.AdapterContextMenuInfo
				? ((AdapterView.AdapterContextMenuInfo) menuInfo).position : this.tasksListView.getSelectedItemId();
		// A complete value of 0 offers Mark Complete and any other value offers Mark Incomplete. A
		// position outside tabState.tasks throws before any item is added.
		int prevState = tabState.tasks[(int)selectedPosition].getComplete();
		if (prevState == 0)
			menu.add(0,this.menuIdSlot5,0,"Mark Complete");
		else
			menu.add(0,this.menuIdSlot7,0,"Mark Incomplete");
		menu.add(0,this.menuIdSlot6,0,"Delete");
	}	

	private static String countTempTasks()
	{
		int count = 0;
		TaskStore task_Store = new TaskStore(context);
		Cursor tasksCursor = null;
		try 
		{
			tasksCursor = task_Store.queryByColumn("DB_EAS_TASK_TEMP"+HashUtil.hashOf(account.getEmail()), "SERVERID", "");
			if (tasksCursor != null)
            {
				if (tasksCursor.moveToLast())
					count = tasksCursor.getInt(tasksCursor.getColumnIndexOrThrow("CLIENTID"));
				tasksCursor.close();
            }
		}catch (Exception e) 
		{
			e.printStackTrace();
		}finally 
		{
			task_Store.close();
		}
		return Integer.toString(count);
	}

	// Shortens a text for list display; compact mode cuts at 30 characters, otherwise at 50 or at the first line break.
	static String shortenText(String text, boolean compact)
	{
		StringBuilder builder = null;
		// In compact mode a 35-character text becomes its first 27 characters plus "...", which is
		// 30 characters; otherwise a 60-character text becomes 42 characters plus "...". A null
		// text throws.
		if (text.length() > 30 && compact || text.length() > 50 && !compact)
		{
			builder = new StringBuilder();
			builder.append(compact ? text.substring(0, 27) : text.substring(0, 42));
			builder.append("...");
		}
		// A line break overrides the length cut: "abc\ndef" becomes "abc...", and a first line
		// longer than 42 characters is cut to 42 characters before "..." is added.
		if (!compact && text.contains("\n"))
		{
			builder = new StringBuilder();
			builder.append(text.substring(0, text.indexOf('\n')));
			if (builder.length() > 42)
			{
				builder.delete(0, builder.length());
				builder.append(text.substring(0, 42));
			}
			builder.append("...");
		}
		return builder != null ? builder.toString() : text;
	}

	// Deletes the selected task, queues the delete for the server and clears its reminders.
	static void deleteSelectedTask(TasksBox box)
	{
		TaskStore store = new TaskStore(context);
		try
		{
			if (tabState.tasks.length == box.selectedPosition)
				box.previousPosition = box.selectedPosition;
			else
				box.previousPosition = box.selectedPosition + 1L;
			// The previous sync state decides the delete. State 1 removes the temp row and the
			// main row without queuing a command, state 2 turns the queued command into a Delete,
			// and any other state queues a new flagged Delete.
			int prevState = tabState.tasks[(int)box.selectedPosition].getSyncState();
			if (prevState == 1)
			{
				store.deleteRow("DB_EAS_TASK_TEMP"+HashUtil.hashOf(account.getEmail()), "SERVERID", tabState.tasks[(int)box.selectedPosition].getServerId());
				store.deleteMainTask(tabState.tasks[(int)box.selectedPosition].getServerId(), account.getEmail());
			}
			else if (prevState == 2)
			{
				store.updateCommand(tabState.tasks[(int)box.selectedPosition].getServerId(), "Delete", account.getEmail());
				store.deleteMainTask(tabState.tasks[(int)box.selectedPosition].getServerId(), account.getEmail());
			}
			else
			{
				store.addCommand(tabState.tasks[(int)box.selectedPosition], "Delete", true, account.getEmail());
				store.deleteMainTask(tabState.tasks[(int)box.selectedPosition].getServerId(), account.getEmail());
			}
			store.deleteReminders("SERVERID", tabState.tasks[(int)box.selectedPosition].getServerId(), account.getEmail());
			// Notification 5 is cancelled only when no reminder with status FIRED remains for the
			// account.
			Cursor reminders = store.queryReminders("REM_STATUS", "FIRED", account.getEmail());
			if (reminders.getCount() == 0)
			{
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(5);
			}
			reminders.close();
			uiHandler.sendEmptyMessage(13);
		}
		finally
		{
			store.close();
		}
	}

	static void openTask(TasksBox box, int position)
	{
		// The position is passed as TASK_POS, and request code 3 routes the result back to this
		// fragment.
		box.selectedPosition = position;
		Intent intent = new Intent(context, TaskView.class);
		intent.putExtra("TASK_POS", (int) box.selectedPosition);
		intent.putExtra("EMAIL", HashUtil.key);
		box.startActivityForResult(intent, 3);
	}

	// True when the given date lies before today.
	static boolean isOverdue(TasksBox box, String date)
	{
		boolean overdue = false;
		if (date != null)
		{
			box.calendar = Calendar.getInstance();
			box.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			box.todayDate = box.dateFormat.format(box.calendar.getTime());
			// The comparison is on zero-padded yyyy-MM-dd strings, so text order matches date
			// order. Yesterday's date gives true, today's gives false, and an empty or null date
			// gives false. A non-empty date shorter than ten characters throws.
			if (date.length() > 0 && box.todayDate.compareTo(date.substring(0, 10)) > 0)
				overdue = true;
		}
		return overdue;
	}

	/**
	 * pendingSync triggers getInstanceForKey and syncSettings once and is then cleared. A wiped account
	 * hides the progress bar and sends message 10 with "errMsg". Otherwise the account is marked
	 * as syncing and command 148 is queued on that email's worker.
	 */
	static void syncTasks(TasksBox box)
	{
		// The same message and bundle serve both error paths; exceptions other than EasException
		// are not caught and propagate to the caller.
		Message message = new Message();
		Bundle bundle = new Bundle();
		try
		{
			if (box.pendingSync)
			{
				// The flag is cleared before the SyncRunner calls, so a failure in those calls is
				// not retried on the next sync.
				box.pendingSync = false;
				SyncRunner.getInstanceForKey(context, account.getEmail());
				SyncRunner.syncSettings(account, uiHandler);
			}
			if (PolicyHandler.policyUpdateRequired)
			{
				if (rootView != null)
				{
					((LinearLayout) rootView.findViewById(R.id.sync_progress)).setVisibility(View.GONE);
				}
				bundle.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				message.setData(bundle);
				message.what = 10;
				uiHandler.sendMessage(message);
			}
			else
			{
				HashUtil.map.put(account.getEmail(), Boolean.TRUE);
				SyncCommand command = new SyncCommand();
				command.account = account;
				command.replyHandler = uiHandler;
				command.context = context;
				// The same handler and context fill both the reply and callback slots and both
				// context slots.
				command.appContext = context;
				command.command = 148;
				command.callback = uiHandler;
				CommandWorker.getWorker(account.getEmail()).enqueue(command);
			}
		}
		catch (EasException ex)
		{
			ex.printStackTrace();
			if (rootView != null)
			{
				((LinearLayout) rootView.findViewById(R.id.sync_progress)).setVisibility(View.GONE);
			}
			bundle.putString("errMsg", ex.getMessage());
			message.setData(bundle);
			message.what = 10;
			uiHandler.sendMessage(message);
		}
	}
	
}
