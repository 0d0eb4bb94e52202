/*
 * Stores the calendar data of one account in five SQLite tables whose names end in HashUtil.hashOf
 * of an account key: main events, phone-side changes (temp), reminders, recurrence exceptions and
 * reminder ranges. Writers fill the shared static columnNames and values arrays index by index, so
 * columnNames[i] names the column for values[i], and then hand both to an inherited insert or
 * update helper. Organizer name, organizer email, location, notes and attendees go through
 * ScheduleManager.encrypt whenever the static ScheduleManager.encryptionEnabled flag is set.
 * createTables has to run for an account key before the other methods can reach that account's
 * tables. Most methods after the reminder queries forward to one other method with their arguments
 * unchanged.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;
import com.galmeren.eas.calendar.CalendarEvent;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

/**
 * All SQL runs through helpers inherited from MailDatabase; this class only builds table names,
 * column lists and values.
 */
public final class CalendarStore extends MailDatabase {

   /**
    * Shared by every instance and every call; each writer allocates new arrays before filling
    * them, so the contents hold only until the next writer call.
    */
   static String[] columnNames = null;
   /**
    * Parallel to columnNames: the writer sizes both arrays alike, and slot i holds the text stored
    * in column columnNames[i].
    */
   static String[] values = null;

   public CalendarStore(Context context) {
      super(context);
   }

   /**
    * The four-argument overload forwards its arguments in the same order to
    * queryRecurrenceBetween; the three-argument queryEvents at the end of the class reads the
    * reminder table instead.
    */
   public final Cursor queryEvents(String date, String titleFilter, String fromDate, String toDate) {
      return this.queryRecurrenceBetween(date, titleFilter, fromDate, toDate);
   }

   /**
    * Fills all 29 slots in the column order of the main table's create statement and then writes a
    * single new row; it does not check whether a row with the same SERVERID is already there.
    */
   public final void insertEvent(CalendarEvent event, String hash) {
      // Size 29 matches the 29 columns of DB_EAS_CALENDAR_MAIN; adding a column means growing both
      // arrays here and in updateEvent and extending the create statement.
      columnNames = new String[29];
      values = new String[29];
      columnNames[0] = "TITLE";
      columnNames[1] = "SERVERID";
      columnNames[2] = "TIMEZONE";
      columnNames[3] = "STARTTIME";
      columnNames[4] = "USERID";
      columnNames[5] = "ORGANIZER_NAME";
      columnNames[6] = "ORGANIZER_EMAIL";
      columnNames[7] = "ENDTIME";
      columnNames[8] = "RECUR_TYPE";
      columnNames[9] = "RECUR_INTERVAL";
      columnNames[10] = "RECUR_OCCURRENCE";
      columnNames[11] = "RECUR_DAY_OF_WEEK";
      columnNames[12] = "RECUR_DAY_IN_MONTH";
      columnNames[13] = "RECUR_INSTANCE";
      columnNames[14] = "RECUR_MONTH";
      columnNames[15] = "RECUR_UNTIL";
      columnNames[16] = "ALL_DAY";
      columnNames[17] = "REMINDER";
      columnNames[18] = "MEETING_STATUS";
      columnNames[19] = "LOCATION";
      columnNames[20] = "TIMESTAMP";
      columnNames[21] = "NOTES";
      columnNames[22] = "SENSITIVITY";
      columnNames[23] = "BUSY_STATUS";
      columnNames[24] = "ATTENDEES";
      columnNames[25] = "EVENT_STATUS";
      columnNames[26] = "EDITABLE";
      columnNames[27] = "EVENT_TONE";
      columnNames[28] = "EVENT_VIB";
      values[0] = event.getTitle();
      values[1] = event.getServerId();
      values[2] = event.getTimezone();
      values[3] = event.getStartTime();
      values[4] = event.getUserId();
      // Personal fields are stored encrypted when encryption is enabled
      if(ScheduleManager.encryptionEnabled) {
         // Only slots 5, 6, 19, 21 and 24 pass through encrypt. TITLE and SERVERID stay as given,
         // so findEventsByTitle and the SERVERID-keyed updates compare against the values the
         // getters return.
         values[5] = ScheduleManager.encrypt(event.getOrganizerName());
         values[6] = ScheduleManager.encrypt(event.getOrganizerEmail());
         values[19] = ScheduleManager.encrypt(event.getLocation());
         values[21] = ScheduleManager.encrypt(event.getNotes());
         values[24] = ScheduleManager.encrypt(event.getAttendees());
      } else {
         // With the flag off the same five columns hold the getter values unchanged, so rows
         // written under different flag settings keep different forms in these columns.
         values[5] = event.getOrganizerName();
         values[6] = event.getOrganizerEmail();
         values[19] = event.getLocation();
         values[21] = event.getNotes();
         values[24] = event.getAttendees();
      }

      // The remaining slots are copied from the getters unchanged, including every recurrence
      // field, and are stored as text.
      values[7] = event.getEndTime();
      values[8] = event.getRecurType();
      values[9] = event.getRecurInterval();
      values[10] = event.getRecurOccurrence();
      values[11] = event.getRecurDayOfWeek();
      values[12] = event.getRecurDayInMonth();
      values[13] = event.getRecurInstance();
      values[14] = event.getRecurMonth();
      values[15] = event.getRecurUntil();
      values[16] = event.getAllDay();
      values[17] = event.getReminder();
      values[18] = event.getMeetingStatus();
      values[20] = event.getTimestamp();
      values[22] = event.getSensitivity();
      values[23] = event.getBusyStatus();
      values[25] = event.getEventStatus();
      values[26] = event.getEditable();
      values[27] = event.getEventTone();
      values[28] = event.getEventVib();
      // The table name is the prefix followed by HashUtil.hashOf(hash); every method here derives
      // it the same way, so hash must be the same key that was given to createTables.
      this.insertValues("DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(hash), columnNames, values);
   }

   /**
    * Records a change made on the phone. The column list matches insertEvent up to index 26, then
    * puts OFF_TYPE at 27 in place of EVENT_TONE and EVENT_VIB. CLIENTID and MAIL_STATUS are never
    * written here.
    */
   public final void saveTempEvent(CalendarEvent event, String offType, boolean isInsert, String hash) {
      columnNames = new String[28];
      values = new String[28];
      columnNames[0] = "TITLE";
      columnNames[1] = "SERVERID";
      columnNames[2] = "TIMEZONE";
      columnNames[3] = "STARTTIME";
      columnNames[4] = "USERID";
      columnNames[5] = "ORGANIZER_NAME";
      columnNames[6] = "ORGANIZER_EMAIL";
      columnNames[7] = "ENDTIME";
      columnNames[8] = "RECUR_TYPE";
      columnNames[9] = "RECUR_INTERVAL";
      columnNames[10] = "RECUR_OCCURRENCE";
      columnNames[11] = "RECUR_DAY_OF_WEEK";
      columnNames[12] = "RECUR_DAY_IN_MONTH";
      columnNames[13] = "RECUR_INSTANCE";
      columnNames[14] = "RECUR_MONTH";
      columnNames[15] = "RECUR_UNTIL";
      columnNames[16] = "ALL_DAY";
      columnNames[17] = "REMINDER";
      columnNames[18] = "MEETING_STATUS";
      columnNames[19] = "LOCATION";
      columnNames[20] = "TIMESTAMP";
      columnNames[21] = "NOTES";
      columnNames[22] = "SENSITIVITY";
      columnNames[23] = "BUSY_STATUS";
      columnNames[24] = "ATTENDEES";
      columnNames[25] = "EVENT_STATUS";
      columnNames[26] = "EDITABLE";
      columnNames[27] = "OFF_TYPE";
      values[0] = event.getTitle();
      values[1] = event.getServerId();
      values[2] = event.getTimezone();
      values[3] = event.getStartTime();
      values[4] = event.getUserId();
      // Encrypts the same five columns as insertEvent; only the order of assignment differs, and
      // each value lands in its own index, so the result is the same.
      if(ScheduleManager.encryptionEnabled) {
         values[24] = ScheduleManager.encrypt(event.getAttendees());
         values[5] = ScheduleManager.encrypt(event.getOrganizerName());
         values[6] = ScheduleManager.encrypt(event.getOrganizerEmail());
         values[19] = ScheduleManager.encrypt(event.getLocation());
         values[21] = ScheduleManager.encrypt(event.getNotes());
      } else {
         values[24] = event.getAttendees();
         values[5] = event.getOrganizerName();
         values[6] = event.getOrganizerEmail();
         values[19] = event.getLocation();
         values[21] = event.getNotes();
      }

      values[7] = event.getEndTime();
      values[8] = event.getRecurType();
      values[9] = event.getRecurInterval();
      values[10] = event.getRecurOccurrence();
      values[11] = event.getRecurDayOfWeek();
      values[12] = event.getRecurDayInMonth();
      values[13] = event.getRecurInstance();
      values[14] = event.getRecurMonth();
      values[15] = event.getRecurUntil();
      values[16] = event.getAllDay();
      values[17] = event.getReminder();
      values[18] = event.getMeetingStatus();
      values[20] = event.getTimestamp();
      values[22] = event.getSensitivity();
      values[23] = event.getBusyStatus();
      values[25] = event.getEventStatus();
      values[26] = event.getEditable();
      // offType is stored exactly as passed; markTempRecord can replace it later without rewriting
      // the rest of the row.
      values[27] = offType;
      // True adds a new temp row, and CLIENTID comes from autoincrement. False rewrites the temp
      // rows whose SERVERID equals the event's server id; for an event with server id "A1" only
      // rows holding "A1" change.
      if(isInsert) {
         this.insertValues("DB_EAS_CALENDAR_TEMP" + HashUtil.hashOf(hash), columnNames, values);
      } else {
         this.updateInTransaction("SERVERID", event.getServerId(), "DB_EAS_CALENDAR_TEMP" + HashUtil.hashOf(hash), columnNames, values);
      }
   }

   /**
    * Builds the five create statements for one account key and runs them one at a time.
    */
   public final void createTables(String accountHash) {
      // The column order here matches the indexes used by insertEvent and updateEvent; ALL_DAY and
      // MEETING_STATUS are declared INTEGER(1) but receive the getter strings.
      String calendarTableSql = "create table DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(accountHash) + "(TITLE TEXT," + "SERVERID TEXT," + "TIMEZONE TEXT," + "STARTTIME TEXT," + "USERID TEXT," + "ORGANIZER_NAME TEXT," + "ORGANIZER_EMAIL TEXT," + "ENDTIME TEXT," + "RECUR_TYPE TEXT," + "RECUR_INTERVAL TEXT," + "RECUR_OCCURRENCE TEXT," + "RECUR_DAY_OF_WEEK TEXT," + "RECUR_DAY_IN_MONTH TEXT," + "RECUR_INSTANCE TEXT," + "RECUR_MONTH TEXT," + "RECUR_UNTIL TEXT,ALL_DAY INTEGER(1)," + "REMINDER TEXT,MEETING_STATUS INTEGER(1)," + "LOCATION TEXT," + "TIMESTAMP TEXT," + "NOTES TEXT," + "SENSITIVITY TEXT," + "BUSY_STATUS TEXT," + "ATTENDEES TEXT," + "EVENT_STATUS TEXT," + "EDITABLE TEXT," + "EVENT_TONE TEXT," + "EVENT_VIB TEXT)";
      // The temp table adds CLIENTID, which removeRecord deletes by numeric match, and
      // MAIL_STATUS, which only markMailStatus writes.
      String tempTableSql = "create table DB_EAS_CALENDAR_TEMP" + HashUtil.hashOf(accountHash) + "(CLIENTID INTEGER PRIMARY KEY autoincrement," + "TITLE TEXT," + "SERVERID TEXT," + "TIMEZONE TEXT," + "STARTTIME TEXT," + "USERID TEXT," + "ORGANIZER_NAME TEXT," + "ORGANIZER_EMAIL TEXT," + "ENDTIME TEXT," + "RECUR_TYPE TEXT," + "RECUR_INTERVAL TEXT," + "RECUR_OCCURRENCE TEXT," + "RECUR_DAY_OF_WEEK TEXT," + "RECUR_DAY_IN_MONTH TEXT," + "RECUR_INSTANCE TEXT," + "RECUR_MONTH TEXT," + "RECUR_UNTIL TEXT," + "ALL_DAY INTEGER(1)," + "REMINDER TEXT," + "MEETING_STATUS INTEGER(1)," + "LOCATION TEXT," + "TIMESTAMP TEXT," + "NOTES TEXT," + "SENSITIVITY TEXT," + "BUSY_STATUS TEXT," + "ATTENDEES TEXT," + "EVENT_STATUS TEXT," + "EDITABLE TEXT," + "OFF_TYPE TEXT," + "MAIL_STATUS INTEGER(1))";
      // Both saveReminder and insertReminderWithTone write REM_STATUS; only insertReminderWithTone
      // writes EVENT_TONE and EVENT_VIB.
      String reminderTableSql = "create table DB_EAS_REMINDER" + HashUtil.hashOf(accountHash) + "(SERVERID TEXT," + "TITLE TEXT," + "LOCATION TEXT," + "STARTTIME TEXT," + "ENDTIME TEXT," + "REM_MINS NUMBER," + "REM_STATUS TEXT," + "EVENT_TONE TEXT," + "EVENT_VIB TEXT)";
      // deleteException removes rows by SERVERID, and insertException fills all 14 columns.
      String exceptionTableSql = "create table DB_EAS_CALENDAR_EXCEPTION" + HashUtil.hashOf(accountHash) + "(UID TEXT, " + "SERVERID TEXT, " + "EXCEP_DELETED TEXT, " + "EXCEP_DEL_SD TEXT, " + "EXCEP_DTSTAMP TEXT, " + "EXCEP_STIME TEXT, " + "EXCEP_SUB TEXT, " + "EXCEP_LOC TEXT, " + "EXCEP_ETIME TEXT, " + "EXCEP_BODY TEXT, " + "EXCEP_ALLDAY TEXT, " + "EXCEP_BUSY TEXT, " + "EXCEP_REMINDER TEXT, " + "EXCEP_SENSITIVITY TEXT)";
      // This table has no key column; insertReminderRange only appends rows, so a repeated pair is
      // stored twice.
      String reminderRangeTableSql = "create table DB_EAS_CALENDAR_REMINDER_RANGE" + HashUtil.hashOf(accountHash) + "(REMINDER_START TEXT, " + "REMINDER_END TEXT)";

      // Each statement has its own try, so an exception from one, for example a table that already
      // exists from an earlier call, does not stop the later ones. Exceptions are dropped, so the
      // caller cannot tell which tables exist.
      try {
         this.execSql(calendarTableSql);
      } catch (Exception ex) {
      }

      try {
         this.execSql(tempTableSql);
      } catch (Exception ex) {
      }

      try {
         this.execSql(reminderTableSql);
      } catch (Exception ex) {
      }

      try {
         this.execSql(exceptionTableSql);
      } catch (Exception ex) {
      }

      try {
         this.execSql(reminderRangeTableSql);
      } catch (Exception ex) {
      }

   }

   /**
    * Removes only main-table rows with this SERVERID; exception and reminder rows for the same id
    * stay until deleteException or deleteReminder runs.
    */
   public final void deleteEvent(String serverId, String hash) {
      this.deleteWhereEquals("DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(hash), "SERVERID", serverId);
   }

   /**
    * The caller passes the full table name, and no hash suffix is added. Example: ("..TEMP..",
    * "CLIENTID", "5") goes to deleteWhereNumeric, while ("..MAIN..", "SERVERID", "A1") goes to
    * deleteWhereEquals. The column match is case-sensitive.
    */
   public final void removeRecord(String table, String whereColumn, String whereValue) {
      if(whereColumn.equals("CLIENTID")) {
         this.deleteWhereNumeric(table, whereColumn, whereValue);
      } else {
         this.deleteWhereEquals(table, whereColumn, whereValue);
      }

   }

   /**
    * Calls deleteWhere on the account's reminder table with serverId, title, location and
    * formattedStartTime; this method writes no row.
    */
   public final void insertReminder(String serverId, String title, String location, String formattedStartTime, String hash) {
      this.deleteWhere("DB_EAS_REMINDER" + HashUtil.hashOf(hash), serverId, title, location, formattedStartTime);
   }

   /**
    * Both branches build the same seven columns and values; isInsert only chooses between adding a
    * row and updating the rows keyed by SERVERID. EVENT_TONE and EVENT_VIB are not among the
    * columns named.
    */
   public final void saveReminder(String serverId, String title, String location, String startTime, String endTime, long reminderMins, boolean isInsert, String hash) {
      // Both arrays are cleared first and then allocated again inside whichever branch runs.
      columnNames = null;
      values = null;
      if(isInsert) {
         columnNames = new String[7];
         values = new String[7];
         columnNames[0] = "SERVERID";
         columnNames[1] = "TITLE";
         columnNames[2] = "LOCATION";
         columnNames[3] = "STARTTIME";
         columnNames[4] = "ENDTIME";
         columnNames[5] = "REM_MINS";
         columnNames[6] = "REM_STATUS";
         values[0] = serverId;
         values[1] = title;
         values[2] = location;
         values[3] = startTime;
         values[4] = endTime;
         // The long becomes decimal text, so 15 is stored as "15" and 1440 as "1440".
         values[5] = String.valueOf(reminderMins);
         values[6] = "";
         this.insertValues("DB_EAS_REMINDER" + HashUtil.hashOf(hash), columnNames, values);
      } else {
         columnNames = new String[7];
         values = new String[7];
         columnNames[0] = "SERVERID";
         columnNames[1] = "TITLE";
         columnNames[2] = "LOCATION";
         columnNames[3] = "STARTTIME";
         columnNames[4] = "ENDTIME";
         columnNames[5] = "REM_MINS";
         columnNames[6] = "REM_STATUS";
         values[0] = serverId;
         values[1] = title;
         values[2] = location;
         values[3] = startTime;
         values[4] = endTime;
         values[5] = String.valueOf(reminderMins);
         values[6] = "";
         // Every reminder row whose SERVERID equals serverId is matched, and SERVERID itself is
         // written back with the same value.
         this.updateInTransaction("SERVERID", serverId, "DB_EAS_REMINDER" + HashUtil.hashOf(hash), columnNames, values);
      }

   }

   /**
    * Builds one nine-column set, the saveReminder columns plus EVENT_TONE and EVENT_VIB at indexes
    * 7 and 8, and uses it in both the insert and the update branch.
    */
   public final void insertReminderWithTone(String serverId, String title, String location, String startTime, String endTime, long reminderMins, boolean isInsert, String eventTone, String eventVib, String hash) {
      columnNames = new String[9];
      values = new String[9];
      columnNames[0] = "SERVERID";
      columnNames[1] = "TITLE";
      columnNames[2] = "LOCATION";
      columnNames[3] = "STARTTIME";
      columnNames[4] = "ENDTIME";
      columnNames[5] = "REM_MINS";
      columnNames[6] = "REM_STATUS";
      columnNames[7] = "EVENT_TONE";
      columnNames[8] = "EVENT_VIB";
      values[0] = serverId;
      values[1] = title;
      values[2] = location;
      values[3] = startTime;
      values[4] = endTime;
      values[5] = String.valueOf(reminderMins);
      values[6] = "";
      values[7] = eventTone;
      values[8] = eventVib;
      if(isInsert) {
         this.insertValues("DB_EAS_REMINDER" + HashUtil.hashOf(hash), columnNames, values);
      } else {
         this.updateInTransaction("SERVERID", serverId, "DB_EAS_REMINDER" + HashUtil.hashOf(hash), columnNames, values);
      }

   }

   /**
    * Writes the same 29 columns as insertEvent, but as an update of the main rows whose SERVERID
    * equals the event's own server id. A row's server id cannot be changed here; saveMapping does
    * that.
    */
   public final void updateEvent(CalendarEvent event, String hash) {
      columnNames = new String[29];
      values = new String[29];
      columnNames[0] = "TITLE";
      columnNames[1] = "SERVERID";
      columnNames[2] = "TIMEZONE";
      columnNames[3] = "STARTTIME";
      columnNames[4] = "USERID";
      columnNames[5] = "ORGANIZER_NAME";
      columnNames[6] = "ORGANIZER_EMAIL";
      columnNames[7] = "ENDTIME";
      columnNames[8] = "RECUR_TYPE";
      columnNames[9] = "RECUR_INTERVAL";
      columnNames[10] = "RECUR_OCCURRENCE";
      columnNames[11] = "RECUR_DAY_OF_WEEK";
      columnNames[12] = "RECUR_DAY_IN_MONTH";
      columnNames[13] = "RECUR_INSTANCE";
      columnNames[14] = "RECUR_MONTH";
      columnNames[15] = "RECUR_UNTIL";
      columnNames[16] = "ALL_DAY";
      columnNames[17] = "REMINDER";
      columnNames[18] = "MEETING_STATUS";
      columnNames[19] = "LOCATION";
      columnNames[20] = "TIMESTAMP";
      columnNames[21] = "NOTES";
      columnNames[22] = "SENSITIVITY";
      columnNames[23] = "BUSY_STATUS";
      columnNames[24] = "ATTENDEES";
      columnNames[25] = "EVENT_STATUS";
      columnNames[26] = "EDITABLE";
      columnNames[27] = "EVENT_TONE";
      columnNames[28] = "EVENT_VIB";
      values[0] = event.getTitle();
      values[1] = event.getServerId();
      values[2] = event.getTimezone();
      values[3] = event.getStartTime();
      values[4] = event.getUserId();
      if(ScheduleManager.encryptionEnabled) {
         values[5] = ScheduleManager.encrypt(event.getOrganizerName());
         values[6] = ScheduleManager.encrypt(event.getOrganizerEmail());
         values[19] = ScheduleManager.encrypt(event.getLocation());
         values[21] = ScheduleManager.encrypt(event.getNotes());
         values[24] = ScheduleManager.encrypt(event.getAttendees());
      } else {
         values[5] = event.getOrganizerName();
         values[6] = event.getOrganizerEmail();
         values[19] = event.getLocation();
         values[21] = event.getNotes();
         values[24] = event.getAttendees();
      }

      values[7] = event.getEndTime();
      values[8] = event.getRecurType();
      values[9] = event.getRecurInterval();
      values[10] = event.getRecurOccurrence();
      values[11] = event.getRecurDayOfWeek();
      values[12] = event.getRecurDayInMonth();
      values[13] = event.getRecurInstance();
      values[14] = event.getRecurMonth();
      values[15] = event.getRecurUntil();
      values[16] = event.getAllDay();
      values[17] = event.getReminder();
      values[18] = event.getMeetingStatus();
      values[20] = event.getTimestamp();
      values[22] = event.getSensitivity();
      values[23] = event.getBusyStatus();
      values[25] = event.getEventStatus();
      values[26] = event.getEditable();
      values[27] = event.getEventTone();
      values[28] = event.getEventVib();
      this.updateInTransaction("SERVERID", event.getServerId(), "DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(hash), columnNames, values);
   }

   /**
    * All five drops share one try, so an exception from any dropTable call skips every drop after
    * it and is then discarded.
    */
   public final void dropTables(String accountHash) {
      try {
         this.dropTable("DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(accountHash));
         this.dropTable("DB_EAS_CALENDAR_TEMP" + HashUtil.hashOf(accountHash));
         this.dropTable("DB_EAS_REMINDER" + HashUtil.hashOf(accountHash));
         this.dropTable("DB_EAS_CALENDAR_EXCEPTION" + HashUtil.hashOf(accountHash));
         this.dropTable("DB_EAS_CALENDAR_REMINDER_RANGE" + HashUtil.hashOf(accountHash));
      } catch (Exception ex) {
      }

   }

   /**
    * Removes every exception row of the account that carries this SERVERID.
    */
   public final void deleteException(String serverId, String hash) {
      this.deleteWhereEquals("DB_EAS_CALENDAR_EXCEPTION" + HashUtil.hashOf(hash), "SERVERID", serverId);
   }

   /**
    * No row is removed here. Sets the OFF_TYPE of the temp row of serverId to offType
    * (updateOffType on the temp table).
    */
   public final void markTempRecord(String serverId, String offType, String hash) {
      this.updateOffType("DB_EAS_CALENDAR_TEMP" + HashUtil.hashOf(hash), serverId, offType);
   }

   public final Cursor findEventsByTitle(String title, String hash) {
      // Matches TITLE with searchLike on the main table; TITLE is never encrypted, so the search
      // works whatever the flag setting is.
      return this.searchLike("DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(hash), "TITLE", title);
   }

   /**
    * Writes one row of 14 columns to the exception table. The UID column takes event.getUserId().
    * There is no encryption branch, so location and body are stored as the getters return them.
    */
   public final void insertException(CalendarEvent event, String hash) {
      columnNames = new String[14];
      values = new String[14];
      columnNames[0] = "UID";
      columnNames[1] = "SERVERID";
      columnNames[2] = "EXCEP_DELETED";
      columnNames[3] = "EXCEP_DEL_SD";
      columnNames[4] = "EXCEP_DTSTAMP";
      columnNames[5] = "EXCEP_STIME";
      columnNames[6] = "EXCEP_SUB";
      columnNames[7] = "EXCEP_LOC";
      columnNames[8] = "EXCEP_ETIME";
      columnNames[9] = "EXCEP_BODY";
      columnNames[10] = "EXCEP_ALLDAY";
      columnNames[11] = "EXCEP_BUSY";
      columnNames[12] = "EXCEP_REMINDER";
      columnNames[13] = "EXCEP_SENSITIVITY";
      values[0] = event.getUserId();
      values[1] = event.getServerId();
      values[2] = event.getExceptionDeleted();
      values[3] = event.getExceptionDeletedStartDate();
      values[4] = event.getExceptionDtStamp();
      values[5] = event.getExceptionStartTime();
      values[6] = event.getExceptionSubject();
      values[7] = event.getExceptionLocation();
      values[8] = event.getExceptionEndTime();
      values[9] = event.getExceptionBody();
      values[10] = event.getExceptionAllDay();
      values[11] = event.getExceptionBusyStatus();
      values[12] = event.getExceptionReminder();
      values[13] = event.getExceptionSensitivity();
      this.insertValues("DB_EAS_CALENDAR_EXCEPTION" + HashUtil.hashOf(hash), columnNames, values);
   }

   @Override
   public final void clearTable(String accountHash) {
      // Only forwards the account key to MailDatabase.clearTable; the override adds no behaviour
      // of its own.
      super.clearTable(accountHash);
   }

   // Rewrites the SERVERID of the reminder rows that match serverId
   public final void updateReminderStatus(String serverId, String status, String hash) {
      // SERVERID is both the column written and the column matched. updateReminderStatus("old",
      // "new", h) leaves the matching rows holding "new", and updateServerId relies on this.
      columnNames = new String[1];
      values = new String[1];
      columnNames[0] = "SERVERID";
      values[0] = status;
      this.updateInTransaction("SERVERID", serverId, "DB_EAS_REMINDER" + HashUtil.hashOf(hash), columnNames, values);
   }

   /**
    * Sets MAIL_STATUS to "1" in the temp rows with this SERVERID; saveTempEvent never writes this
    * column.
    */
   public final void markMailStatus(String serverId, String hash) {
      columnNames = new String[1];
      values = new String[1];
      columnNames[0] = "MAIL_STATUS";
      values[0] = "1";
      this.updateInTransaction("SERVERID", serverId, "DB_EAS_CALENDAR_TEMP" + HashUtil.hashOf(hash), columnNames, values);
   }

   /**
    * The caller chooses the match column, for example ("SERVERID", id, h) removes all reminders of
    * one event.
    */
   public final void deleteReminder(String whereColumn, String whereValue, String hash) {
      this.deleteWhereEquals("DB_EAS_REMINDER" + HashUtil.hashOf(hash), whereColumn, whereValue);
   }

   /**
    * Base query for five forwarders: queryRemindersBy, queryByStatus, queryWhere,
    * fetchNextReminder and the three-argument queryEvents. All of them return the same rows for
    * the same arguments.
    */
   public final Cursor queryReminders(String whereColumn, String whereValue, String hash) {
      // Ordered by upper(REM_MINS), i.e. as text; the stored reminder times all have the same
      // number of digits, so this is their numeric order.
      return this.queryByColumn("DB_EAS_REMINDER" + HashUtil.hashOf(hash), whereColumn, whereValue, "REM_MINS");
   }

   /**
    * Appends one row to the account's range table, with no check against existing rows.
    */
   public final void insertReminderRange(String reminderStart, String reminderEnd, String hash) {
      columnNames = new String[2];
      values = new String[2];
      columnNames[0] = "REMINDER_START";
      columnNames[1] = "REMINDER_END";
      values[0] = reminderStart;
      values[1] = reminderEnd;
      this.insertValues("DB_EAS_CALENDAR_REMINDER_RANGE" + HashUtil.hashOf(hash), columnNames, values);
   }

   /**
    * Reminder rows of the account whose column holds the value, as queryReminders; the first row
    * is the next one due.
    */
   public final Cursor queryRemindersBy(String whereColumn, String whereValue, String hash) {
      return this.queryReminders(whereColumn, whereValue, hash);
   }

   /**
    * Identical to queryReminders; the status match depends only on the column the caller passes.
    */
   public final Cursor queryByStatus(String whereColumn, String whereValue, String hash) {
      return this.queryReminders(whereColumn, whereValue, hash);
   }

   public final Cursor queryWhere(String whereColumn, String whereValue, String hash) {
      return this.queryReminders(whereColumn, whereValue, hash);
   }

   public final Cursor fetchNextReminder(String whereColumn, String whereValue, String hash) {
      return this.queryReminders(whereColumn, whereValue, hash);
   }

   /**
    * Deletes the reminder rows of the account whose column holds the value, as deleteReminder.
    */
   public final void dismissRemindersBy(String whereColumn, String whereValue, String hash) {
      this.deleteReminder(whereColumn, whereValue, hash);
   }

   /**
    * The rows of the table whose column holds the value.
    */
   public final Cursor queryByServerId(String table, String column, String value) {
      // The table name is used as given, with no hash suffix, so the caller must pass the full
      // per-account name.
      return this.queryByColumnValue(table, column, value);
   }

   public final Cursor queryEventByServerId(String table, String column, String value) {
      // Same call as queryByServerId; despite the name, any table and column can be passed.
      return this.queryByColumnValue(table, column, value);
   }

   public final Cursor queryMainByField(String table, String column, String value) {
      // Same call as queryByServerId and queryEventByServerId.
      return this.queryByColumnValue(table, column, value);
   }

   /**
    * Every row of the table.
    */
   public final Cursor queryTempTable(String table) {
      return this.queryTable(table);
   }

   public final Cursor fetchAllEvents(String table) {
      // Same call as queryTempTable; the caller passes any full table name.
      return this.queryTable(table);
   }

   /**
    * Reminder rows with the status value and the given REM_MINS, as queryByColumnAndLong.
    */
   public final Cursor fetchDueReminders(String table, String column, String value, String longColumn, long longValue) {
      // The table name is passed through as is, and the long value goes to queryByColumnAndLong
      // without conversion.
      return this.queryByColumnAndLong(table, column, value, longColumn, longValue);
   }

   /**
    * Marks the reminder of serverId at reminderTime FIRED, as markFired.
    */
   public final void updateReminder(String table, String serverId, long reminderTime) {
      // The caller supplies the table name, so no account hash is applied here.
      this.markFired(table, serverId, reminderTime);
   }

   /**
    * Sets column to value in the reminder rows of the account whose whereColumn holds whereValue.
    */
   public final void updateValue(String column, String value, String whereColumn, String whereValue, String hash) {
      // One-element arrays; only the named column is written, in every reminder row of the account
      // whose whereColumn equals whereValue.
      columnNames = new String[] { column };
      values = new String[] { value };
      this.updateInTransaction(whereColumn, whereValue, "DB_EAS_REMINDER" + HashUtil.hashOf(hash), columnNames, values);
   }

   /**
    * Same as insertReminderRange.
    */
   public final void saveReminderRange(String reminderStart, String reminderEnd, String hash) {
      this.insertReminderRange(reminderStart, reminderEnd, hash);
   }

   /**
    * Gives the row of oldServerId its server id and event status, as
    * updateServerIdAndEventStatus.
    */
   public final void saveMapping(String table, String oldServerId, String newServerId, String eventStatus) {
      // The table name is used as given, so this can target the main or the temp table of any
      // account.
      this.updateServerIdAndEventStatus(table, oldServerId, newServerId, eventStatus);
   }

   /**
    * Moves the reminder rows of oldServerId to newServerId, as updateReminderStatus.
    */
   public final void updateServerId(String oldServerId, String newServerId, String hash) {
      this.updateReminderStatus(oldServerId, newServerId, hash);
   }

   /**
    * Sets event_status back from '2' to '0' in the table, as resetEventStatus.
    */
   public final void resetTable(String table) {
      // The table name comes from the caller without a hash suffix.
      this.resetEventStatus(table);
   }

   /**
    * Gives the rows of the table that have no server id yet this one, as assignServerId.
    */
   public final void storeTempId(String table, String serverId) {
      // The table name comes from the caller without a hash suffix.
      this.assignServerId(table, serverId);
   }

   /**
    * Records an event changed on the phone in the temp table, as saveTempEvent.
    */
   public final void addChange(CalendarEvent event, String offType, boolean isInsert, String hash) {
      this.saveTempEvent(event, offType, isInsert, hash);
   }

   /**
    * Same call as addChange.
    */
   public final void logChange(CalendarEvent event, String offType, boolean isInsert, String hash) {
      this.saveTempEvent(event, offType, isInsert, hash);
   }

   /**
    * Same as insertEvent.
    */
   public final void insert(CalendarEvent event, String hash) {
      // Adds a new main-table row even when a row with the same SERVERID exists; updateEvent
      // rewrites an existing one.
      this.insertEvent(event, hash);
   }

   /**
    * Deletes the rows of the table whose column holds the value, as removeRecord.
    */
   public final void deleteByField(String table, String whereColumn, String whereValue) {
      this.removeRecord(table, whereColumn, whereValue);
   }

   /**
    * Same as deleteByField, so the CLIENTID numeric rule of removeRecord applies.
    */
   public final void deleteRows(String table, String whereColumn, String whereValue) {
      this.removeRecord(table, whereColumn, whereValue);
   }

   /**
    * Same as deleteByField and deleteRows.
    */
   public final void delete(String table, String whereColumn, String whereValue) {
      this.removeRecord(table, whereColumn, whereValue);
   }

   /**
    * The rows of the table whose column holds the value.
    */
   public final Cursor query(String table, String column, String value) {
      return this.queryByColumnValue(table, column, value);
   }

   public final Cursor fetchByColumn(String table, String column, String value) {
      // Same call as query.
      return this.queryByColumnValue(table, column, value);
   }

   /**
    * Deletes the exception rows of a recurring event, as deleteException.
    */
   public final void deleteExceptions(String serverId, String hash) {
      this.deleteException(serverId, hash);
   }

   /**
    * Same call as deleteExceptions.
    */
   public final void deleteRecurrences(String serverId, String hash) {
      this.deleteException(serverId, hash);
   }

   /**
    * Sets the OFF_TYPE of the temp row of serverId, as markTempRecord.
    */
   public final void markChange(String serverId, String offType, String hash) {
      this.markTempRecord(serverId, offType, hash);
   }

   /**
    * Reminder rows of the account whose column holds the value, as queryReminders.
    */
   public final Cursor queryEvents(String whereColumn, String whereValue, String hash) {
      // Reads the reminder table, not the main table; a call with four arguments resolves to the
      // queryEvents at the top of the class.
      return this.queryReminders(whereColumn, whereValue, hash);
   }
}
