package com.galmeren.eas.reminder;

/**
 * One task as TaskSync, TaskLoader, TaskStore and the task screens pass it around. The fields
 * follow the DB_EAS_TASK_MAIN / _TEMP columns; dates are text ("yyyy-MM-dd'T'HH:mm:ss.000Z").
 * The list screens use other names for some of the same columns (getStartServer and
 * getUtcStartDate, getSyncState and getTaskStatus, getRecurCount and getRecurOccurrence, ...):
 * each such group of names reads and writes one field.
 */
public final class Task {
	/** SERVERID; for a change not yet on the server TaskSync puts the CLIENTID here (setId) */
	private String serverId;
	/** DATASIZE */
	private String dataSize;
	/** NOTES (body) */
	private String notes;
	/** SUBJECT */
	private String subject;
	/** PRIORITY: 0 low, 1 normal, 2 high */
	private int priority;
	/** UTC_START_DATE (the form sent to the server) */
	private String utcStartDate;
	/** START_DATE (local) */
	private String startDate;
	/** UTC_DUE_DATE */
	private String utcDueDate;
	/** DUE_DATE (local) */
	private String dueDate;
	/** COMPLETE: 1 when done */
	private int complete;
	/** DATE_COMPLETED */
	private String dateCompleted;
	/** SENSITIVITY */
	private int sensitivity;
	/** REMINDER_TIME */
	private String reminderTime;
	/** REMINDER_SET: 1 when a reminder is on */
	private int reminderSet;
	/** TASK_STATUS: 0 in step with the server, 1 added here, 2 changed here */
	private int taskStatus;
	/** REGENERATE */
	private int regenerate;
	/** DEAD_OCCUR */
	private int deadOccur;
	/** RECUR_TYPE: empty for a single task */
	private String recurType;
	/** RECUR_INTERVAL */
	private String recurInterval;
	/** RECUR_OCCURRENCE (number of occurrences left) */
	private String recurOccurrence;
	/** RECUR_DAY_OF_WEEK (weekday mask) */
	private String recurDayOfWeek;
	/** RECUR_DAY_IN_MONTH */
	private String recurDayInMonth;
	/** RECUR_INSTANCE (week of the month) */
	private String recurInstance;
	/** RECUR_MONTH (month of the year) */
	private String recurMonth;
	/** RECUR_UNTIL */
	private String recurUntil;
	/** RECUR_START */
	private String recurStart;
	/** TASK_TONE (ringtone uri, "DEFAULT" or empty) */
	private String taskTone;
	/** TASK_VIB ("Yes" to vibrate) */
	private String taskVib;

	public String getServerId() { return serverId; }
	public void setServerId(String serverId) { this.serverId = serverId; }
	public String getId() { return serverId; }
	public void setId(String id) { this.serverId = id; }

	public String getDataSize() { return dataSize; }
	public void setDataSize(String dataSize) { this.dataSize = dataSize; }

	public String getNotes() { return notes; }
	public void setNotes(String notes) { this.notes = notes; }

	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }

	public int getPriority() { return priority; }
	public void setPriority(int priority) { this.priority = priority; }

	public String getUtcStartDate() { return utcStartDate; }
	public void setUtcStartDate(String utcStartDate) { this.utcStartDate = utcStartDate; }
	public String getStartServer() { return utcStartDate; }
	public void setStartServer(String utcStartDate) { this.utcStartDate = utcStartDate; }

	public String getStartDate() { return startDate; }
	public void setStartDate(String startDate) { this.startDate = startDate; }
	public String getOriginalDate() { return startDate; }

	public String getUtcDueDate() { return utcDueDate; }
	public void setUtcDueDate(String utcDueDate) { this.utcDueDate = utcDueDate; }
	public String getDueServer() { return utcDueDate; }
	public void setDueServer(String utcDueDate) { this.utcDueDate = utcDueDate; }

	public String getDueDate() { return dueDate; }
	public void setDueDate(String dueDate) { this.dueDate = dueDate; }

	public int getComplete() { return complete; }
	public void setComplete(int complete) { this.complete = complete; }
	public int getCompleteFlag() { return complete; }
	public void setCompleteFlag(int complete) { this.complete = complete; }
	public int isCompleted() { return complete; }
	public int getStatus() { return complete; }

	public String getDateCompleted() { return dateCompleted; }
	public void setDateCompleted(String dateCompleted) { this.dateCompleted = dateCompleted; }
	public void setCompletedDate(String dateCompleted) { this.dateCompleted = dateCompleted; }

	public int getSensitivity() { return sensitivity; }
	public void setSensitivity(int sensitivity) { this.sensitivity = sensitivity; }

	public String getReminderTime() { return reminderTime; }
	public void setReminderTime(String reminderTime) { this.reminderTime = reminderTime; }
	public String getRemindDate() { return reminderTime; }
	public void setRemindDate(String reminderTime) { this.reminderTime = reminderTime; }
	public String getReminderDate() { return reminderTime; }
	public String getDefaultReminderTime() { return reminderTime; }
	public void setUtcReminderTime(String reminderTime) { this.reminderTime = reminderTime; }

	public int getReminderSet() { return reminderSet; }
	public void setReminderSet(int reminderSet) { this.reminderSet = reminderSet; }
	public void setReminderFlag(int reminderSet) { this.reminderSet = reminderSet; }

	public int getTaskStatus() { return taskStatus; }
	public void setTaskStatus(int taskStatus) { this.taskStatus = taskStatus; }
	public int getSyncState() { return taskStatus; }
	public void setSyncState(int taskStatus) { this.taskStatus = taskStatus; }
	public int getType() { return taskStatus; }

	/**
	 * The Sync command a pending change goes up as: a task added here (status 1) is an Add, any
	 * other a Change.
	 */
	public String getChangeValue() { return taskStatus == 1 ? "Add" : "Change"; }

	public int getRegenerate() { return regenerate; }
	public void setRegenerate(int regenerate) { this.regenerate = regenerate; }

	public int getDeadOccur() { return deadOccur; }
	public void setDeadOccur(int deadOccur) { this.deadOccur = deadOccur; }

	public String getRecurType() { return recurType; }
	public void setRecurType(String recurType) { this.recurType = recurType; }
	public String getRecurrence() { return recurType; }
	public void setRecurrenceType(String recurType) { this.recurType = recurType; }

	public String getRecurInterval() { return recurInterval; }
	public void setRecurInterval(String recurInterval) { this.recurInterval = recurInterval; }
	public void setRecurrenceInterval(String recurInterval) { this.recurInterval = recurInterval; }

	public String getRecurOccurrence() { return recurOccurrence; }
	public void setRecurOccurrence(String recurOccurrence) { this.recurOccurrence = recurOccurrence; }
	public String getRecurCount() { return recurOccurrence; }
	public void setRecurCount(String recurOccurrence) { this.recurOccurrence = recurOccurrence; }
	public String getRecurrenceOccurrences() { return recurOccurrence; }
	public void setRecurrenceOccurrences(String recurOccurrence) { this.recurOccurrence = recurOccurrence; }

	public String getRecurDayOfWeek() { return recurDayOfWeek; }
	public void setRecurDayOfWeek(String recurDayOfWeek) { this.recurDayOfWeek = recurDayOfWeek; }
	public void setRecurDays(String recurDayOfWeek) { this.recurDayOfWeek = recurDayOfWeek; }
	public void setRecurrenceDayOfWeek(String recurDayOfWeek) { this.recurDayOfWeek = recurDayOfWeek; }

	public String getRecurDayInMonth() { return recurDayInMonth; }
	public void setRecurDayInMonth(String recurDayInMonth) { this.recurDayInMonth = recurDayInMonth; }
	public void setRecurDayOfMonth(String recurDayInMonth) { this.recurDayInMonth = recurDayInMonth; }
	public void setRecurrenceDayOfMonth(String recurDayInMonth) { this.recurDayInMonth = recurDayInMonth; }

	public String getRecurInstance() { return recurInstance; }
	public void setRecurInstance(String recurInstance) { this.recurInstance = recurInstance; }
	public void setRecurWeekOfMonth(String recurInstance) { this.recurInstance = recurInstance; }
	public void setRecurrenceWeekOfMonth(String recurInstance) { this.recurInstance = recurInstance; }

	public String getRecurMonth() { return recurMonth; }
	public void setRecurMonth(String recurMonth) { this.recurMonth = recurMonth; }
	public void setRecurMonthOfYear(String recurMonth) { this.recurMonth = recurMonth; }
	public void setRecurrenceMonthOfYear(String recurMonth) { this.recurMonth = recurMonth; }

	public String getRecurUntil() { return recurUntil; }
	public void setRecurUntil(String recurUntil) { this.recurUntil = recurUntil; }
	public void setRecurrenceUntil(String recurUntil) { this.recurUntil = recurUntil; }

	public String getRecurStart() { return recurStart; }
	public void setRecurStart(String recurStart) { this.recurStart = recurStart; }
	public void setRecurrenceStart(String recurStart) { this.recurStart = recurStart; }

	public String getTaskTone() { return taskTone; }
	public void setTaskTone(String taskTone) { this.taskTone = taskTone; }
	public String getTone() { return taskTone; }

	public String getTaskVib() { return taskVib; }
	public void setTaskVib(String taskVib) { this.taskVib = taskVib; }
	public String getVibrate() { return taskVib; }
}
