/*
 * Stores tasks per account in three tables, each named by a prefix plus HashUtil.hashOf of the
 * account or folder name: DB_EAS_TASK_MAIN for synced tasks, DB_EAS_TASK_TEMP for tasks changed on
 * the device with an OFF_TYPE, and DB_EAS_TASK_REM for reminders. createTaskTables has to run for
 * a name before its rows can be saved. Save methods fill the static columnNames and columnValues
 * arrays with matching entries and hand them to insertValues, or to updateInTransaction keyed on
 * SERVERID. Queries and deletes forward to MailDatabase helpers, and many methods only pass their
 * arguments on to another method here.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.reminder.Task;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

public final class TaskStore extends MailDatabase {
    /**
     * Shared by every TaskStore instance; each save or update replaces both arrays before use, and
     * entry i of columnNames names the column for entry i of columnValues.
     */
    static String[] columnNames;
    static String[] columnValues;

    static {
        // Both stay null until the first save or update builds them.
        TaskStore.columnNames = null;
        TaskStore.columnValues = null;
    }

    public TaskStore(Context context) {
        super(context);
    }

    /**
     * Writes 27 columns, every column of the temp table except the autoincrement CLIENTID, which
     * SQLite fills on insert. newTask true inserts a row; false updates the rows whose SERVERID
     * equals the task's server id.
     */
    public final void saveTempTask(Task task, String offType, boolean newTask, String folderName) {
        TaskStore.columnNames = new String[27];
        TaskStore.columnValues = new String[27];
        TaskStore.columnNames[0] = "SERVERID";
        TaskStore.columnNames[1] = "DATASIZE";
        TaskStore.columnNames[2] = "NOTES";
        TaskStore.columnNames[3] = "SUBJECT";
        TaskStore.columnNames[4] = "PRIORITY";
        TaskStore.columnNames[5] = "UTC_START_DATE";
        TaskStore.columnNames[6] = "START_DATE";
        TaskStore.columnNames[7] = "UTC_DUE_DATE";
        TaskStore.columnNames[8] = "DUE_DATE";
        TaskStore.columnNames[9] = "COMPLETE";
        TaskStore.columnNames[10] = "DATE_COMPLETED";
        TaskStore.columnNames[11] = "SENSITIVITY";
        TaskStore.columnNames[12] = "REMINDER_TIME";
        TaskStore.columnNames[13] = "REMINDER_SET";
        TaskStore.columnNames[14] = "TASK_STATUS";
        TaskStore.columnNames[15] = "OFF_TYPE";
        TaskStore.columnNames[16] = "REGENERATE";
        TaskStore.columnNames[17] = "DEAD_OCCUR";
        TaskStore.columnNames[18] = "RECUR_TYPE";
        TaskStore.columnNames[19] = "RECUR_INTERVAL";
        TaskStore.columnNames[20] = "RECUR_OCCURRENCE";
        TaskStore.columnNames[21] = "RECUR_DAY_OF_WEEK";
        TaskStore.columnNames[22] = "RECUR_DAY_IN_MONTH";
        TaskStore.columnNames[23] = "RECUR_INSTANCE";
        TaskStore.columnNames[24] = "RECUR_MONTH";
        TaskStore.columnNames[25] = "RECUR_UNTIL";
        TaskStore.columnNames[26] = "RECUR_START";
        TaskStore.columnValues[0] = task.getServerId();
        TaskStore.columnValues[1] = task.getDataSize();
        // The flag is read at each save; when set, only NOTES and SUBJECT pass through
        // ScheduleManager.encrypt and every other column is stored as the task gives it.
        if(ScheduleManager.encryptionEnabled) {
            TaskStore.columnValues[2] = ScheduleManager.encrypt(task.getNotes());
            TaskStore.columnValues[3] = ScheduleManager.encrypt(task.getSubject());
        }
        else {
            TaskStore.columnValues[2] = task.getNotes();
            TaskStore.columnValues[3] = task.getSubject();
        }

        // Concatenating with "" stores the value's string form, so a priority of 2 is written as
        // "2".
        TaskStore.columnValues[4] = task.getPriority() + "";
        TaskStore.columnValues[5] = task.getUtcStartDate();
        TaskStore.columnValues[6] = task.getStartDate();
        TaskStore.columnValues[7] = task.getUtcDueDate();
        TaskStore.columnValues[8] = task.getDueDate();
        TaskStore.columnValues[9] = task.getComplete() + "";
        TaskStore.columnValues[10] = task.getDateCompleted();
        TaskStore.columnValues[11] = task.getSensitivity() + "";
        TaskStore.columnValues[12] = task.getReminderTime();
        TaskStore.columnValues[13] = task.getReminderSet() + "";
        TaskStore.columnValues[14] = task.getTaskStatus() + "";
        // OFF_TYPE is taken from the argument, not from the task, and only the temp table has this
        // column.
        TaskStore.columnValues[15] = offType;
        TaskStore.columnValues[16] = task.getRegenerate() + "";
        TaskStore.columnValues[17] = task.getDeadOccur() + "";
        TaskStore.columnValues[18] = task.getRecurType();
        TaskStore.columnValues[19] = task.getRecurInterval();
        TaskStore.columnValues[20] = task.getRecurOccurrence();
        TaskStore.columnValues[21] = task.getRecurDayOfWeek();
        TaskStore.columnValues[22] = task.getRecurDayInMonth();
        TaskStore.columnValues[23] = task.getRecurInstance();
        TaskStore.columnValues[24] = task.getRecurMonth();
        TaskStore.columnValues[25] = task.getRecurUntil();
        TaskStore.columnValues[26] = task.getRecurStart();
        if(newTask) {
            this.insertValues("DB_EAS_TASK_TEMP" + HashUtil.hashOf(folderName), TaskStore.columnNames, TaskStore.columnValues);
        }
        else {
            // The update matches SERVERID, so every temp row holding that server id gets all 27
            // values, OFF_TYPE included.
            this.updateInTransaction("SERVERID", task.getServerId(), "DB_EAS_TASK_TEMP" +
                    HashUtil.hashOf(folderName), TaskStore.columnNames, TaskStore.columnValues);
        }
    }

    /**
     * Same pattern as saveTempTask over 28 main-table columns: no OFF_TYPE but TASK_TONE and
     * TASK_VIB, so from REGENERATE on the indexes differ from the temp layout (REGENERATE is 15
     * here, 16 there). Rows land in DB_EAS_TASK_MAIN of folderName.
     */
    public final void saveMainTask(Task task, boolean newTask, String folderName) {
        TaskStore.columnNames = new String[28];
        TaskStore.columnValues = new String[28];
        TaskStore.columnNames[0] = "SERVERID";
        TaskStore.columnNames[1] = "DATASIZE";
        TaskStore.columnNames[2] = "NOTES";
        TaskStore.columnNames[3] = "SUBJECT";
        TaskStore.columnNames[4] = "PRIORITY";
        TaskStore.columnNames[5] = "UTC_START_DATE";
        TaskStore.columnNames[6] = "START_DATE";
        TaskStore.columnNames[7] = "UTC_DUE_DATE";
        TaskStore.columnNames[8] = "DUE_DATE";
        TaskStore.columnNames[9] = "COMPLETE";
        TaskStore.columnNames[10] = "DATE_COMPLETED";
        TaskStore.columnNames[11] = "SENSITIVITY";
        TaskStore.columnNames[12] = "REMINDER_TIME";
        TaskStore.columnNames[13] = "REMINDER_SET";
        TaskStore.columnNames[14] = "TASK_STATUS";
        TaskStore.columnNames[15] = "REGENERATE";
        TaskStore.columnNames[16] = "DEAD_OCCUR";
        TaskStore.columnNames[17] = "RECUR_TYPE";
        TaskStore.columnNames[18] = "RECUR_INTERVAL";
        TaskStore.columnNames[19] = "RECUR_OCCURRENCE";
        TaskStore.columnNames[20] = "RECUR_DAY_OF_WEEK";
        TaskStore.columnNames[21] = "RECUR_DAY_IN_MONTH";
        TaskStore.columnNames[22] = "RECUR_INSTANCE";
        TaskStore.columnNames[23] = "RECUR_MONTH";
        TaskStore.columnNames[24] = "RECUR_UNTIL";
        // TASK_TONE and TASK_VIB sit at 25 and 26, which pushes RECUR_START to 27, matching the
        // column order of the main create statement.
        TaskStore.columnNames[25] = "TASK_TONE";
        TaskStore.columnNames[26] = "TASK_VIB";
        TaskStore.columnNames[27] = "RECUR_START";
        TaskStore.columnValues[0] = task.getServerId();
        TaskStore.columnValues[1] = task.getDataSize();
        if(ScheduleManager.encryptionEnabled) {
            TaskStore.columnValues[2] = ScheduleManager.encrypt(task.getNotes());
            TaskStore.columnValues[3] = ScheduleManager.encrypt(task.getSubject());
        }
        else {
            TaskStore.columnValues[2] = task.getNotes();
            TaskStore.columnValues[3] = task.getSubject();
        }

        TaskStore.columnValues[4] = task.getPriority() + "";
        TaskStore.columnValues[5] = task.getUtcStartDate();
        TaskStore.columnValues[6] = task.getStartDate();
        TaskStore.columnValues[7] = task.getUtcDueDate();
        TaskStore.columnValues[8] = task.getDueDate();
        TaskStore.columnValues[9] = task.getComplete() + "";
        TaskStore.columnValues[10] = task.getDateCompleted();
        TaskStore.columnValues[11] = task.getSensitivity() + "";
        TaskStore.columnValues[12] = task.getReminderTime();
        TaskStore.columnValues[13] = task.getReminderSet() + "";
        TaskStore.columnValues[14] = task.getTaskStatus() + "";
        TaskStore.columnValues[15] = task.getRegenerate() + "";
        TaskStore.columnValues[16] = task.getDeadOccur() + "";
        TaskStore.columnValues[17] = task.getRecurType();
        TaskStore.columnValues[18] = task.getRecurInterval();
        TaskStore.columnValues[19] = task.getRecurOccurrence();
        TaskStore.columnValues[20] = task.getRecurDayOfWeek();
        TaskStore.columnValues[21] = task.getRecurDayInMonth();
        TaskStore.columnValues[22] = task.getRecurInstance();
        TaskStore.columnValues[23] = task.getRecurMonth();
        TaskStore.columnValues[24] = task.getRecurUntil();
        TaskStore.columnValues[25] = task.getTaskTone();
        TaskStore.columnValues[26] = task.getTaskVib();
        TaskStore.columnValues[27] = task.getRecurStart();
        if(newTask) {
            this.insertValues("DB_EAS_TASK_MAIN" + HashUtil.hashOf(folderName), TaskStore.columnNames, TaskStore.columnValues);
        }
        else {
            // With newTask false, every main row whose SERVERID equals the task's gets all 28
            // values rewritten, not only the changed ones.
            this.updateInTransaction("SERVERID", task.getServerId(), "DB_EAS_TASK_MAIN" + HashUtil.hashOf(folderName), TaskStore.columnNames, TaskStore.columnValues);
        }
    }

    /**
     * Each create runs in its own try, so a failure on one table still lets the other two be
     * created; errors are ignored without a trace.
     */
    public final void createTaskTables(String folderName) {
        String query0 = "create table DB_EAS_TASK_MAIN" + HashUtil.hashOf(folderName) + " (SERVERID TEXT, DATASIZE TEXT, NOTES TEXT, SUBJECT TEXT, PRIORITY INTEGER(1), UTC_START_DATE TEXT, START_DATE TEXT, UTC_DUE_DATE TEXT, DUE_DATE TEXT, COMPLETE INTEGER(1), DATE_COMPLETED TEXT, SENSITIVITY INTEGER(1), REMINDER_TIME TEXT, REMINDER_SET INTEGER(1), TASK_STATUS INTEGER(1), REGENERATE INTEGER(1), DEAD_OCCUR INTEGER(1), RECUR_TYPE TEXT, RECUR_INTERVAL TEXT, RECUR_OCCURRENCE TEXT, RECUR_DAY_OF_WEEK TEXT, RECUR_DAY_IN_MONTH TEXT, RECUR_INSTANCE TEXT, RECUR_MONTH TEXT, RECUR_UNTIL TEXT, TASK_TONE TEXT, TASK_VIB TEXT, RECUR_START TEXT)";
        // The temp table adds CLIENTID as an autoincrement INTEGER primary key and OFF_TYPE
        // between TASK_STATUS and REGENERATE; it has no TASK_TONE or TASK_VIB.
        String temTaskCreateQuery = "create table DB_EAS_TASK_TEMP" + HashUtil.hashOf(folderName) + " (CLIENTID INTEGER PRIMARY KEY autoincrement, SERVERID TEXT, DATASIZE TEXT, NOTES TEXT, SUBJECT TEXT, PRIORITY INTEGER(1), UTC_START_DATE TEXT, START_DATE TEXT, UTC_DUE_DATE TEXT, DUE_DATE TEXT, COMPLETE INTEGER(1), DATE_COMPLETED TEXT, SENSITIVITY INTEGER(1), REMINDER_TIME TEXT, REMINDER_SET INTEGER(1), TASK_STATUS INTEGER(1), OFF_TYPE TEXT, REGENERATE INTEGER(1), DEAD_OCCUR INTEGER(1), RECUR_TYPE TEXT, RECUR_INTERVAL TEXT, RECUR_OCCURRENCE TEXT, RECUR_DAY_OF_WEEK TEXT, RECUR_DAY_IN_MONTH TEXT, RECUR_INSTANCE TEXT, RECUR_MONTH TEXT, RECUR_UNTIL TEXT, RECUR_START TEXT)";
        // The reminder table has no key; saveReminder's update path matches rows by SERVERID, so
        // several reminder rows with one SERVERID are updated together.
        String taskReminderQuery = "create table DB_EAS_TASK_REM" + HashUtil.hashOf(folderName) + "(SERVERID TEXT,SUBJECT TEXT,STARTDATE TEXT,DUEDATE TEXT,REM_MINS NUMBER,REM_STATUS TEXT,TASK_TONE TEXT,TASK_VIB TEXT)";
        try {
            this.execSql(query0);
        }
        catch(Exception ignored) {
        }

        try {
            this.execSql(temTaskCreateQuery);
        }
        catch(Exception ignored) {
        }

        try {
            this.execSql(taskReminderQuery);
        }
        catch(Exception ignored) {
        }
    }

    /**
     * Removes the main-table rows of the account whose SERVERID equals serverId.
     */
    public final void deleteMainTask(String serverId, String accountName) {
        this.deleteWhereEquals("DB_EAS_TASK_MAIN" + HashUtil.hashOf(accountName), "SERVERID", serverId);
    }

    /**
     * Only the SERVERID column changes: every reminder row holding serverId gets newServerId.
     */
    public final void updateReminderServerId(String serverId, String newServerId, String accountName) {
        // Replaces the shared arrays, so whatever an earlier save left in them is gone.
        TaskStore.columnNames = new String[1];
        TaskStore.columnValues = new String[1];
        TaskStore.columnNames[0] = "SERVERID";
        TaskStore.columnValues[0] = newServerId;
        this.updateInTransaction("SERVERID", serverId, "DB_EAS_TASK_REM" + HashUtil.hashOf(accountName), TaskStore.columnNames, TaskStore.columnValues);
    }

    /**
     * Hands serverId, attachmentName, taskTone and taskVib to deleteWhere on the account's
     * reminder table; how they are used is up to deleteWhere.
     */
    public final void updateReminderFields(String serverId, String attachmentName, String taskTone, String taskVib, String accountName) {
        this.deleteWhere("DB_EAS_TASK_REM" + HashUtil.hashOf(accountName), serverId, attachmentName, taskTone, taskVib);
    }

    /**
     * Builds all eight reminder columns, with REM_STATUS always saved as "" and remainderMinutes
     * as its decimal text, so 15 becomes "15". exist true inserts a new row; false updates the
     * rows whose SERVERID equals serverId.
     */
    public final void saveReminder(String serverId, String subject, String startDate, String dueDate, long remainderMinutes, boolean exist, String taskTone, String taskVib, String account) {
        TaskStore.columnNames = new String[8];
        TaskStore.columnValues = new String[8];
        TaskStore.columnNames[0] = "SERVERID";
        TaskStore.columnNames[1] = "SUBJECT";
        TaskStore.columnNames[2] = "STARTDATE";
        TaskStore.columnNames[3] = "DUEDATE";
        TaskStore.columnNames[4] = "REM_MINS";
        TaskStore.columnNames[5] = "REM_STATUS";
        TaskStore.columnNames[6] = "TASK_TONE";
        TaskStore.columnNames[7] = "TASK_VIB";
        TaskStore.columnValues[0] = serverId;
        TaskStore.columnValues[1] = subject;
        TaskStore.columnValues[2] = startDate;
        TaskStore.columnValues[3] = dueDate;
        TaskStore.columnValues[4] = String.valueOf(remainderMinutes);
        TaskStore.columnValues[5] = "";
        // Tone and vibration are stored here as given, apart from the copies saveMainTask keeps in
        // the main table.
        TaskStore.columnValues[6] = taskTone;
        TaskStore.columnValues[7] = taskVib;
        if(exist) {
            this.insertValues("DB_EAS_TASK_REM" + HashUtil.hashOf(account), TaskStore.columnNames, TaskStore.columnValues);
        }
        else {
            this.updateInTransaction("SERVERID", serverId, "DB_EAS_TASK_REM" +
                    HashUtil.hashOf(account), TaskStore.columnNames, TaskStore.columnValues);
        }
    }

    /**
     * The three drops share one try, so if the main drop throws, the temp and reminder tables are
     * left in place and the exception is ignored.
     */
    public final void dropTaskTables(String folderName) {
        try {
            this.dropTable("DB_EAS_TASK_MAIN" + HashUtil.hashOf(folderName));
            this.dropTable("DB_EAS_TASK_TEMP" + HashUtil.hashOf(folderName));
            this.dropTable("DB_EAS_TASK_REM" + HashUtil.hashOf(folderName));
        }
        catch(Exception ignored) {
        }

    }

    /**
     * Gives the temp rows that have no server id yet clientId as their server id.
     */
    public final void assignTempServerId(String clientId, String account) {
        this.assignServerId("DB_EAS_TASK_TEMP" + HashUtil.hashOf(account), clientId);
    }

    /**
     * As deleteRow's call shows, value carries the table, accountName the column and field the
     * value. The CLIENTID column, the INTEGER key of the temp table, goes to deleteWhereNumeric;
     * every other column goes to deleteWhereEquals with the same three arguments.
     */
    public final void deleteTask(String value, String accountName, String field) {
        if(accountName.equals("CLIENTID")) {
            this.deleteWhereNumeric(value, accountName, field);
        }
        else {
            this.deleteWhereEquals(value, accountName, field);
        }
    }

    public final void updateTempTaskField(String clientId, String value, String accountName) {
        // Passes clientId and value to updateOffType on the account's temp table; updateCommand
        // and updateTempAction pass a server id as clientId.
        this.updateOffType("DB_EAS_TASK_TEMP" + HashUtil.hashOf(accountName), clientId, value);
    }

    public final Cursor getReminders(String serverId, String folderName, String netType) {
        // Rows come back ordered by REM_MINS. Callers pass column, value and account, as to
        // deleteReminder.
        return this.queryByColumn("DB_EAS_TASK_REM" + HashUtil.hashOf(netType), serverId, folderName, "REM_MINS");
    }

    public final void deleteReminder(String serverId, String accountName, String attachmentName) {
        // The third argument picks the table through its hash; the first two go to
        // deleteWhereEquals as column and value, as deleteReminders passes them.
        this.deleteWhereEquals("DB_EAS_TASK_REM" + HashUtil.hashOf(attachmentName), serverId, accountName);
    }

    /**
     * Changes only NOTES of the main-table rows whose SERVERID equals serverId, storing notes
     * exactly as passed.
     */
    public final void updateTaskNotes(String serverId, String notes, String accountName) {
        TaskStore.columnNames = new String[1];
        TaskStore.columnValues = new String[1];
        TaskStore.columnNames[0] = "NOTES";
        TaskStore.columnValues[0] = notes;
        this.updateInTransaction("SERVERID", serverId, "DB_EAS_TASK_MAIN" + HashUtil.hashOf(accountName), TaskStore.columnNames, TaskStore.columnValues);
    }

    @Override
    public final Cursor queryDueBetween(String range, String name, String dueBetween, String subject) {
        // The last argument picks the main table through its hash and the other three move one
        // place right, so queryDueBetween(a, b, c, acct) calls the parent with (table, a, b, c);
        // the three overrides below follow the same rule.
        return super.queryDueBetween("DB_EAS_TASK_MAIN" + HashUtil.hashOf(subject), range, name, dueBetween);
    }

    @Override
    public final Cursor queryIncompleteTasks(String folderName, String type) {
        // Here type picks the table and folderName becomes the parent's second argument.
        return super.queryIncompleteTasks("DB_EAS_TASK_MAIN" + HashUtil.hashOf(type), folderName);
    }

    @Override
    public final Cursor queryCompletedTasks(String name, String attachmentName) {
        // name becomes the parent's second argument, after the table chosen by attachmentName.
        return super.queryCompletedTasks("DB_EAS_TASK_MAIN" + HashUtil.hashOf(attachmentName), name);
    }

    @Override
    public final Cursor queryOverdue(String subject, String partNumber, String parentFolder) {
        // subject and partNumber keep their order as the parent's last two arguments.
        return super.queryOverdue("DB_EAS_TASK_MAIN" + HashUtil.hashOf(parentFolder), subject, partNumber);
    }

    /**
     * Removes the offline changes (the temp table rows) of the account.
     */
    public final void deleteOfflineTasks(String account) {
        this.clearTable("DB_EAS_TASK_TEMP" + HashUtil.hashOf(account));
    }

    /**
     * Removes every synced task of the account.
     */
    public final void deleteAllTasks(String account) {
        this.clearTable("DB_EAS_TASK_MAIN" + HashUtil.hashOf(account));
    }

    /**
     * Deletes the reminder rows of the account whose column holds the value, as deleteReminder.
     */
    public final void deleteReminders(String column, String value, String account) {
        this.deleteReminder(column, value, account);
    }

    public final void dismissReminders(String column, String value, String account) {
        // Same call as deleteReminders.
        this.deleteReminder(column, value, account);
    }

    /**
     * All tasks of the table, sorted as the other task lists.
     */
    public final Cursor queryAllTasks(String tableName, String sortRequested) {
        return this.queryAllSorted(tableName, sortRequested);
    }

    /**
     * Sets task_status back from '2' to '0' in the table, as resetTaskStatus.
     */
    public final void resetTable(String tableName) {
        this.resetTaskStatus(tableName);
    }

    /**
     * Deletes the rows of the table whose column holds the value.
     */
    public final void deleteByColumn(String tableName, String column, String value) {
        this.deleteWhereEquals(tableName, column, value);
    }

    /**
     * The number of rows of the table, in the first column of the one row.
     */
    public final Cursor queryCount(String tableName) {
        return this.queryColumns(tableName, new String[] { "count(*)" });
    }

    /**
     * Reminder rows of the account whose column holds the value, as getReminders.
     */
    public final Cursor queryReminders(String column, String value, String account) {
        return this.getReminders(column, value, account);
    }

    /**
     * Records a task changed on the phone in the temp table, as saveTempTask.
     */
    public final void addCommand(Task task, String offType, boolean newTask, String folderName) {
        this.saveTempTask(task, offType, newTask, folderName);
    }

    /**
     * Same as saveMainTask.
     */
    public final void saveTask(Task task, boolean newTask, String folderName) {
        this.saveMainTask(task, newTask, folderName);
    }

    /**
     * Sets the OFF_TYPE of the temp row of serverId, as updateTempTaskField.
     */
    public final void updateCommand(String serverId, String offType, String account) {
        this.updateTempTaskField(serverId, offType, account);
    }

    public final void updateTempAction(String serverId, String offType, String account) {
        // Same call as updateCommand.
        this.updateTempTaskField(serverId, offType, account);
    }

    /**
     * Deletes the rows of the table whose column holds the value, as deleteTask.
     */
    public final void deleteRow(String tableName, String column, String value) {
        this.deleteTask(tableName, column, value);
    }
}
