/*
 * Keeps an account's tasks in step with the server. syncTasks is the entry point: it either sends
 * an initial request or goes straight to runSync, which sends Sync requests encoded as WBXML and
 * reads back a flat Vector of tags and values. After each server round, processOfflineChanges
 * gathers rows queued in the account's temp table as Add, Update or Delete, uploads them in one
 * Sync request and handles the reply the same way. A Status of 3 on either path wipes the
 * account's tasks, sets the sync key to "0" and calls syncTasks again, so these methods can
 * recurse into one another. fetchTaskItem separately pulls one task by id and rewrites its dates
 * as timestamps; every path checks EASSync.flgRestoring and stops early when it is set.
 */
package com.galmeren.eas.reminder;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.database.TaskStore;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.http.RetryingRequester;
import com.galmeren.eas.request.RequestBuilder;
import com.galmeren.eas.sync2.AccountSession;
import com.galmeren.eas.sync2.FolderSyncStore;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.eas.response.WbxmlEncoder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * Used through the single instance from getInstance, so its fields are working state shared by
 * whichever method is running, not data owned by one call.
 */
public final class TaskSync {
    /**
     * Scratch arrays for the INIT_SYNC column update in syncTasks; they are filled just before
     * that update and set back to null right after.
     */
    String[] keys;
    String[] values;
    /**
     * Created lazily on the first getInstance call and never replaced afterwards.
     */
    static TaskSync instance = null;
    /**
     * Scratch calendar reused by formatDate, runSync and syncTasks; each use creates a fresh
     * Calendar, and runSync and syncTasks null it when they finish.
     */
    Calendar _cal = null;
    /**
     * Cursor that processOfflineChanges points at each group of queued rows; readTaskFromCursor
     * reads the current row from it, so it must be positioned on a row first.
     */
    Cursor cur = null;
    /**
     * Rebuilt on every formatDate call that gets a non-empty input.
     */
    SimpleDateFormat dateFormat = null;
    /**
     * Holds the SERVERID of one queued Delete row only while its delete command is built, then
     * goes back to null.
     */
    String serverid = null;
    /**
     * Task built from the latest cursor row; processOfflineChanges sets its id and passes it to
     * buildChangeCommand.
     */
    Task task = null;

    /**
     * Returns the same object on every call after the first.
     */
    public static TaskSync getInstance() {
        if (instance == null) {
            instance = new TaskSync();
        }
        return instance;
    }

    // Converts a local "yyyy-MM-dd HH:mm" date through the time zone helper into an EAS timestamp.
    private String formatDate(Context mContext, String str) {
        // Stays null when the input is null or empty, so callers such as fetchTaskItem write null
        // back into the task field instead of a timestamp.
        String dateFormat1 = null;

        if (!(str == null || str.equals(""))) {
            _cal = Calendar.getInstance();
            // Only the digit positions 0-3, 5-6, 8-9, 11-12 and 14-15 are read, so the separator
            // characters at 4, 7, 10 and 13 can be anything; any input shorter than 16 characters
            // throws StringIndexOutOfBoundsException.
            int year = Integer.parseInt(str.substring(0, 4));
            int month = Integer.parseInt(str.substring(5, 7));
            int day = Integer.parseInt(str.substring(8, 10));

            int hour = Integer.parseInt(str.substring(11, 13));
            int minute = Integer.parseInt(str.substring(14, 16));
            // The Calendar field numbers are YEAR (1), MONTH (2), DAY_OF_MONTH (5), HOUR_OF_DAY
            // (11), MINUTE (12) and SECOND (13). MONTH counts from 0, so a text month of 1 is
            // stored as 0. Milliseconds keep whatever value getInstance gave them.
            _cal.set(1, year);
            _cal.set(2, month - 1);
            _cal.set(5, day);

            _cal.set(11, hour);
            _cal.set(12, minute);
            _cal.set(13, 0);

            // formatTime's result is read back by position: year at 0-3, month at 4-5, day at 6-7,
            // one skipped character at 8, hour at 9-10 and minute at 11-12. It must therefore be
            // at least 13 characters in that compact order.
            String time = TimeZoneHelper.getInstance(mContext).formatTime(_cal.getTimeInMillis(), false);

            _cal = null;
            // A new calendar is taken so the converted fields start from a clean object instead of
            // from the values set above.
            _cal = Calendar.getInstance();

            _cal.set(1, Integer.parseInt(time.substring(0, 4)));
            _cal.set(2, Integer.parseInt(time.substring(4, 6)) - 1);
            _cal.set(5, Integer.parseInt(time.substring(6, 8)));
            _cal.set(11, Integer.parseInt(time.substring(9, 11)));
            _cal.set(12, Integer.parseInt(time.substring(11, 13)));
            _cal.set(13, 0);

            // Seconds were forced to 0 above, and ".000Z" is literal text, so milliseconds never
            // appear and the Z suffix is printed whatever zone SimpleDateFormat formats in.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
            dateFormat1 = dateFormat.format(_cal.getTime());
        }

        return dateFormat1;
    }

    /**
     * Builds a fresh Task from the row that cur is on. The id is left for the caller to set,
     * because Add rows use CLIENTID and Update rows use SERVERID. getColumnIndexOrThrow throws
     * IllegalArgumentException if a column is missing.
     */
    private void readTaskFromCursor() {
        this.task = new Task();
        this.task.setDataSize(this.cur.getString(this.cur.getColumnIndexOrThrow("DATASIZE")));
        // NOTES and SUBJECT go through ScheduleManager.decrypt, which relies on the cipher that
        // processOfflineChanges sets up with initCipher before reading rows and clears in its
        // finally block.
        this.task.setNotes(ScheduleManager.decrypt(this.cur.getString(this.cur.getColumnIndexOrThrow("NOTES"))));
        this.task.setSubject(ScheduleManager.decrypt(this.cur.getString(this.cur.getColumnIndexOrThrow("SUBJECT"))));
        this.task.setPriority(this.cur.getInt(this.cur.getColumnIndexOrThrow("PRIORITY")));
        this.task.setUtcStartDate(this.cur.getString(this.cur.getColumnIndexOrThrow("UTC_START_DATE")));
        this.task.setStartDate(this.cur.getString(this.cur.getColumnIndexOrThrow("START_DATE")));
        this.task.setUtcDueDate(this.cur.getString(this.cur.getColumnIndexOrThrow("UTC_DUE_DATE")));
        this.task.setDueDate(this.cur.getString(this.cur.getColumnIndexOrThrow("DUE_DATE")));
        this.task.setComplete(this.cur.getInt(this.cur.getColumnIndexOrThrow("COMPLETE")));
        this.task.setDateCompleted(this.cur.getString(this.cur.getColumnIndexOrThrow("DATE_COMPLETED")));
        this.task.setSensitivity(this.cur.getInt(this.cur.getColumnIndexOrThrow("SENSITIVITY")));
        this.task.setReminderTime(this.cur.getString(this.cur.getColumnIndexOrThrow("REMINDER_TIME")));
        this.task.setReminderSet(this.cur.getInt(this.cur.getColumnIndexOrThrow("REMINDER_SET")));
        this.task.setTaskStatus(this.cur.getInt(this.cur.getColumnIndexOrThrow("TASK_STATUS")));
        this.task.setRegenerate(this.cur.getInt(this.cur.getColumnIndexOrThrow("REGENERATE")));
        this.task.setDeadOccur(this.cur.getInt(this.cur.getColumnIndexOrThrow("DEAD_OCCUR")));
        this.task.setRecurType(this.cur.getString(this.cur.getColumnIndexOrThrow("RECUR_TYPE")));
        this.task.setRecurInterval(this.cur.getString(this.cur.getColumnIndexOrThrow("RECUR_INTERVAL")));
        this.task.setRecurOccurrence(this.cur.getString(this.cur.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
        this.task.setRecurDayOfWeek(this.cur.getString(this.cur.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
        this.task.setRecurDayInMonth(this.cur.getString(this.cur.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
        this.task.setRecurInstance(this.cur.getString(this.cur.getColumnIndexOrThrow("RECUR_INSTANCE")));
        this.task.setRecurMonth(this.cur.getString(this.cur.getColumnIndexOrThrow("RECUR_MONTH")));
        this.task.setRecurUntil(this.cur.getString(this.cur.getColumnIndexOrThrow("RECUR_UNTIL")));
        this.task.setRecurStart(this.cur.getString(this.cur.getColumnIndexOrThrow("RECUR_START")));
    }

    /**
     * Runs Sync rounds until one ends in a break. Each ending records LAST_SYNC, or records the
     * cancel marker if a restore started.
     */
    private void runSync(Context ctx, Account acc, Handler handl) {
        Vector w = null;
        SyncKeyStore syncStore = new SyncKeyStore(ctx);
        TaskStore taskStore = new TaskStore(ctx);
        try {
            // The loop only repeats through the continue statements. One follows a MoreAvailable
            // reply, to fetch the next batch. The other follows a restore starting during the
            // send, which re-tests this condition and leaves the loop.
            while (!EASSync.flgRestoring) {
                RetryingRequester requester = new RetryingRequester();
                WbxmlEncoder.getInstance();
                // sendWithRetry returns the reply as a flat Vector in which a tag such as
                // "<Status>" is followed by its value.
                w = requester.sendWithRetry(ctx, acc, "Sync", WbxmlEncoder.encode(RequestBuilder.getInstance().buildTaskSyncRequest(ctx, acc)));
                if (EASSync.flgRestoring) {
                    continue;
                }
                // With no usable reply, locally queued changes are still uploaded before stopping.
                if (w == null || w.size() <= 0) {
                    processOfflineChanges(ctx, acc, handl);
                    break;
                }
                int tags = w.size();
                // The value sits just after "<Status>". If the tag is absent, indexOf gives -1 and
                // element 0 is compared instead.
                int xmlIndex = tags > 0 ? w.indexOf("<Status>") + 1 : 0;
                // Status 3 drops every stored task for the account and sets the sync key to "0".
                // syncTasks then starts over, so the restarted sync runs nested inside this call
                // before the break.
                if (tags > 0 && w.elementAt(xmlIndex).toString().equals("3")) {
                    ScheduleManager.hour = 0;
                    taskStore.deleteAllTasks(acc.getAccountId());
                    FolderSyncStore.getInstance().updateSyncKey(ctx, "Tasks", "0", acc.getAccountId(), null);
                    syncTasks(ctx, acc, handl);
                    break;
                }
                // True when the reply has 11 or fewer elements, or when neither element 10 nor
                // element 8 is "1". The branches below run only for a longer reply with "1" at one
                // of those two positions.
                if ((tags <= 11 || !w.elementAt(10).equals("1")) && (tags <= 11 || !w.elementAt(8).equals("1"))) {
                    if (w.indexOf("<SyncKey>") > 0) {
                        String synckey = w.elementAt(w.indexOf("<SyncKey>") + 1).toString();
                        // A value that starts with "<" is the next tag, which means the SyncKey
                        // was empty, so the stored key is left as it was.
                        if (!synckey.startsWith("<")) {
                            FolderSyncStore.getInstance().updateSyncKey(ctx, "Tasks", synckey, acc.getAccountId(), null);
                        }
                    }
                    processOfflineChanges(ctx, acc, handl);
                    break;
                }
                // processCommands applies this batch, and continue then sends another Sync request
                // for the rest.
                if (w.contains("<MoreAvailable>")) {
                    ResponseProcessor.getInstance().processCommands(ctx, w, acc, handl);
                    continue;
                }
                // The Commands or Responses tag is expected at element 11 or element 9. Whichever
                // is found decides whether processCommands or processResponses handles the reply.
                if (!w.elementAt(11).equals("<Commands>") && !w.elementAt(9).equals("<Commands>")) {
                    if (!w.elementAt(11).equals("<Responses>") && !w.elementAt(9).equals("<Responses>")) {
                        if (w.indexOf("<SyncKey>") > 0) {
                            String syncKey = w.elementAt(w.indexOf("<SyncKey>") + 1).toString();
                            if (!syncKey.startsWith("<")) {
                                FolderSyncStore.getInstance().updateSyncKey(ctx, "Tasks", syncKey, acc.getAccountId(), null);
                            }
                        }
                        processOfflineChanges(ctx, acc, handl);
                    } else {
                        // Responses are applied before the new sync key is stored, and queued
                        // offline changes are uploaded last.
                        ResponseProcessor.getInstance().processResponses(ctx, w, acc, handl);
                        if (w.indexOf("<SyncKey>") > 0) {
                            String syncKey = w.elementAt(w.indexOf("<SyncKey>") + 1).toString();
                            if (!syncKey.startsWith("<")) {
                                FolderSyncStore.getInstance().updateSyncKey(ctx, "Tasks", syncKey, acc.getAccountId(), null);
                            }
                        }
                        processOfflineChanges(ctx, acc, handl);
                    }
                } else {
                    ResponseProcessor.getInstance().processCommands(ctx, w, acc, handl);
                    processOfflineChanges(ctx, acc, handl);
                }
                // A reply that reaches this point is handled once; only a MoreAvailable reply
                // loops again.
                break;
            }
            // A run that finished without a restore records the current time as LAST_SYNC and
            // blanks ERROR in one update.
            if (!EASSync.flgRestoring) {
                _cal = Calendar.getInstance();
                _cal.setTime(_cal.getTime());
                String lastSync = TimeZoneHelper.getInstance(ctx).formatTime(_cal.getTimeInMillis(), true);

                String[] columns = new String[2];
                String[] columnValues = new String[2];
                columns[0] = "LAST_SYNC";
                columns[1] = "ERROR";
                columnValues[0] = lastSync;
                columnValues[1] = "";
                syncStore.updateSyncKeysByName("Tasks", columns, columnValues, acc.getAccountId());
                this._cal = null;
                return;
            }
            // During a restore, only LAST_SYNC is overwritten, with the cancel text, and ERROR is
            // left untouched.
            String[] columns = new String[1];
            String[] columnValues = new String[1];
            columns[0] = "LAST_SYNC";
            columnValues[0] = "Tasks Sync Cancelled~";
            syncStore.updateSyncKeysByName("Tasks", columns, columnValues, acc.getAccountId());
        } finally {
            // Both stores are closed on every exit, including a return, or an exception thrown by
            // a recursive syncTasks call.
            syncStore.close();
            taskStore.close();
        }
    }

    /**
     * Uploads queued local edits and applies the server's reply. Exceptions are printed and
     * swallowed, so a failure here never reaches runSync or syncTasks.
     */
    private void processOfflineChanges(Context ctx, Account acc, Handler handl) {
        TaskStore taskDB = new TaskStore(ctx);
        try {
            // The cipher must be ready before readTaskFromCursor decrypts NOTES and SUBJECT; the
            // finally block clears it again.
            ScheduleManager.initCipher();
            String s = "";
            // Each account has its own temp table, named by the fixed prefix plus HashUtil.hashOf
            // of the account id. The three OFF_TYPE queries read Add, then Update, then Delete
            // rows, and their commands join into one string in that order.
            this.cur = taskDB.queryByColumn("DB_EAS_TASK_TEMP" + HashUtil.hashOf(acc.getAccountId()), "OFF_TYPE", "Add");
            if (this.cur != null) {
                if (this.cur.moveToFirst()) {
                    do {
                        readTaskFromCursor();
                        // Added rows have no server id yet, so the command carries the local
                        // CLIENTID.
                        this.task.setId(this.cur.getString(this.cur.getColumnIndexOrThrow("CLIENTID")));
                        s = s + RequestBuilder.getInstance().buildChangeCommand(this.task, this.task.getChangeValue(), acc);
                    } while (this.cur.moveToNext());
                }
                this.cur.close();
            }
            this.cur = taskDB.queryByColumn("DB_EAS_TASK_TEMP" + HashUtil.hashOf(acc.getAccountId()), "OFF_TYPE", "Update");
            if (this.cur != null) {
                if (this.cur.moveToFirst()) {
                    do {
                        readTaskFromCursor();
                        // Updated rows already exist on the server, so the command is keyed by
                        // SERVERID.
                        this.task.setId(this.cur.getString(this.cur.getColumnIndexOrThrow("SERVERID")));
                        s = s + RequestBuilder.getInstance().buildChangeCommand(this.task, this.task.getChangeValue(), acc);
                    } while (this.cur.moveToNext());
                }
                this.cur.close();
            }
            this.cur = taskDB.queryByColumn("DB_EAS_TASK_TEMP" + HashUtil.hashOf(acc.getAccountId()), "OFF_TYPE", "Delete");
            if (this.cur != null) {
                if (this.cur.moveToFirst()) {
                    do {
                        // Delete commands need only the server id, so no Task is built for these
                        // rows.
                        this.serverid = this.cur.getString(this.cur.getColumnIndexOrThrow("SERVERID"));
                        s = s + RequestBuilder.getInstance().buildDeleteCommand(this.serverid);
                        this.serverid = null;
                    } while (this.cur.moveToNext());
                }
                this.cur.close();
            }
            // With nothing queued, no request is sent and the temp table is left as it is.
            if (!s.equals("")) {
                String sycint = RequestBuilder.getInstance().buildUploadRequest(ctx, s, acc);
                // The restore flag is checked both before and after the send, so no reply is
                // applied once a restore has begun.
                if (EASSync.flgRestoring) {
                    return;
                }
                Vector w = null;
                RetryingRequester requester = new RetryingRequester();
                WbxmlEncoder.getInstance();
                w = requester.sendWithRetry(ctx, acc, "Sync", WbxmlEncoder.encode(sycint));
                if (EASSync.flgRestoring) {
                    return;
                }
                // The ">" 0 test also skips a reply whose very first element is "<Status>". With
                // no reply or no Status tag, nothing is cleared and the queued rows are sent again
                // on the next run.
                if (w != null && w.indexOf("<Status>") > 0) {
                    int tags = w.size();
                    int xmlIndex = w.indexOf("<Status>") + 1;
                    if (!EASSync.flgRestoring) {
                        if (w.elementAt(xmlIndex).toString().equals("3")) {
                            if (handl != null) {
                                // The handler is told before the reset. Here, unlike in runSync,
                                // the queued offline rows are discarded as well as the stored
                                // tasks.
                                handl.sendEmptyMessage(30);
                            }
                            String accid = acc.getAccountId();
                            TaskStore taskStore = new TaskStore(ctx);
                            try {
                                ScheduleManager.hour = 0;
                                taskStore.deleteOfflineTasks(accid);
                                taskStore.deleteAllTasks(accid);
                                FolderSyncStore.getInstance().updateSyncKey(ctx, "Tasks", "0", accid, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                taskStore.close();
                            }

                            // The full resync runs nested inside this call, and the return
                            // prevents the reply from being processed further.
                            syncTasks(ctx, acc, handl);
                            return;
                        } else if ((tags <= 11 || !w.elementAt(10).equals("1")) && (tags <= 11 || !w.elementAt(8).equals("1"))) {
                            if (w.indexOf("<SyncKey>") > 0) {
                                String synckey = w.elementAt(w.indexOf("<SyncKey>") + 1).toString();
                                if (!synckey.startsWith("<")) {
                                    FolderSyncStore.getInstance().updateSyncKey(ctx, "Tasks", synckey, acc.getAccountId(), null);
                                }
                            }
                            taskDB.deleteByColumn("DB_EAS_TASK_TEMP" + HashUtil.hashOf(acc.getAccountId()), "OFF_TYPE", "Update");
                            taskDB.deleteByColumn("DB_EAS_TASK_TEMP" + HashUtil.hashOf(acc.getAccountId()), "OFF_TYPE", "Delete");
                            taskDB.resetTable("DB_EAS_TASK_MAIN" + HashUtil.hashOf(acc.getAccountId()));
                            return;
                        } else if (w.contains("<MoreAvailable>")) {
                            ResponseProcessor.getInstance().processCommands(ctx, w, acc, handl);
                            // runSync is started again to pull the remaining batches, and that run
                            // calls back into this method after its own round.
                            runSync(ctx, acc, handl);
                        } else if (!w.elementAt(11).equals("<Commands>") && !w.elementAt(9).equals("<Commands>")) {
                            if (!w.elementAt(11).equals("<Responses>") && !w.elementAt(9).equals("<Responses>")) {
                                // Both branches call processResponses and then store the new sync
                                // key; neither removes queued rows from the temp table.
                                ResponseProcessor.getInstance().processResponses(ctx, w, acc, handl);
                                if (w.indexOf("<SyncKey>") > 0) {
                                    String synckey = w.elementAt(w.indexOf("<SyncKey>") + 1).toString();
                                    if (!synckey.startsWith("<")) {
                                        FolderSyncStore.getInstance().updateSyncKey(ctx, "Tasks", synckey, acc.getAccountId(), null);
                                    }
                                }
                            } else {
                                ResponseProcessor.getInstance().processResponses(ctx, w, acc, handl);
                                if (w.indexOf("<SyncKey>") > 0) {
                                    String synckey = w.elementAt(w.indexOf("<SyncKey>") + 1).toString();
                                    if (!synckey.startsWith("<")) {
                                        FolderSyncStore.getInstance().updateSyncKey(ctx, "Tasks", synckey, acc.getAccountId(), null);
                                    }
                                }
                            }
                        } else {
                            // A reply with Commands at element 11 or 9 has those commands applied,
                            // and the sync key is not updated here.
                            ResponseProcessor.getInstance().processCommands(ctx, w, acc, handl);
                        }
                    } else {
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            // Failures, including any thrown by the nested syncTasks or runSync calls, stop here.
            // The finally block still closes the store and clears the cipher.
            ex.printStackTrace();
        } finally {
            taskDB.close();
            ScheduleManager.clearCipher();
        }
    }

    /**
     * Fetches one task by itsk's id and returns a new Task built from the reply. The itsk passed
     * in is returned unchanged if a restore is running, there is no reply, there is no Fetch tag,
     * or the fetch status is not 1.
     */
    public final Task fetchTaskItem(Context ctx, Account acc, Task itsk) {
        if (!EASSync.flgRestoring) {
            RetryingRequester requester = new RetryingRequester();
            WbxmlEncoder.getInstance();
            Vector w = requester.sendWithRetry(ctx, acc, "ItemOperations", WbxmlEncoder.encode(RequestBuilder.getInstance().buildFetchRequest(ctx, acc, itsk.getId(), false)));
            if (!EASSync.flgRestoring && w != null && w.indexOf("<Fetch>") >= 0) {
                // Takes the first Status that follows the Fetch tag, so any Status earlier in the
                // reply is ignored. A non-numeric value throws NumberFormatException, which is not
                // caught here.
                int next3Pos = w.indexOf("<Status>", w.indexOf("<Fetch>")) + 1;
                if (Integer.parseInt(w.elementAt(next3Pos).toString()) == 1) {
                    // Walks the response tag by tag and fills a new task with the values found.
                    ResponseProcessor parser = ResponseProcessor.getInstance();
                    // The ResponseProcessor singleton's fields serve as parsing state, so each one
                    // is reset before use. This parse also changes whatever another caller had
                    // left in them.
                    parser.vectorSize = w.size();
                    parser.startIndex = 0;
                    parser.nextIndex = 0;
                    parser.position = 0;
                    parser.endIndex = 0;
                    parser.counter = 0;
                    parser.buffer = null;
                    parser.tag = null;
                    parser.value = "";
                    parser.parentTag = "";
                    parser.userName = acc.getUserName().trim();
                    parser.task = null;
                    // Parsing starts at the first ServerId; each ServerId opens one segment that
                    // runs up to the next ServerId or to the end.
                    parser.startIndex = w.indexOf("<ServerId>");
                    if (parser.startIndex >= 0) {
                        while (parser.nextIndex < parser.vectorSize && !EASSync.flgRestoring) {
                            // With no later ServerId, nextIndex becomes the vector size, which
                            // ends the outer loop after this segment.
                            parser.nextIndex = w.indexOf("<ServerId>", parser.startIndex + 1);
                            if (parser.nextIndex == -1) {
                                parser.nextIndex = w.size();
                            }
                            // For example, with ServerId at elements 4 and 20 in a vector of 30:
                            // the first segment reads positions 4 to 18 with values up to 19, and
                            // the second reads positions 20 to 28. nextIndex is then 30, so the
                            // loop stops.
                            parser.endIndex = parser.nextIndex - 1;
                            parser.position = parser.startIndex;
                            if (parser.task != null) {
                                parser.task = null;
                            }
                            // Each segment gets a new Task, so only the one built from the last
                            // segment remains in parser.task.
                            parser.task = new Task();
                            parser.task.setTaskStatus(0);
                            // The position moves one element at a time, so values are also
                            // compared against the tag names. Each tag's value is the element
                            // right after it.
                            while (parser.position < parser.endIndex) {
                                parser.tag = w.elementAt(parser.position).toString();
                                parser.value = w.elementAt(parser.position + 1).toString().trim();
                                parser.parentTag = w.elementAt(parser.startIndex - 1).toString();
                                if (parser.tag.equals("<ServerId>")) {
                                    parser.task.setId(parser.value);
                                } else if (parser.tag.equals("<EstimatedDataSize>")) {
                                    parser.task.setDataSize(parser.value);
                                } else if (parser.tag.equals("<Data>")) {
                                    // Carriage returns are removed from the notes body so that
                                    // line breaks are stored as bare newlines.
                                    parser.value = parser.value.replaceAll("\r", "");
                                    parser.task.setNotes(parser.value);
                                } else if (parser.tag.equals("<Subject>")) {
                                    parser.task.setSubject(parser.value);
                                } else if (parser.tag.equals("<Importance>")) {
                                    // The numeric fields go through Integer.parseInt, so a
                                    // non-numeric value aborts the whole fetch with
                                    // NumberFormatException.
                                    parser.task.setPriority(Integer.parseInt(parser.value));
                                } else if (parser.tag.equals("<UtcStartDate>")) {
                                    parser.task.setUtcStartDate(parser.value);
                                } else if (parser.tag.equals("<StartDate>")) {
                                    parser.task.setStartDate(parser.value);
                                } else if (parser.tag.equals("<UtcDueDate>")) {
                                    parser.task.setUtcDueDate(parser.value);
                                } else if (parser.tag.equals("<DueDate>")) {
                                    parser.task.setDueDate(parser.value);
                                } else if (parser.tag.equals("<Regenerate>")) {
                                    parser.task.setRegenerate(Integer.parseInt(parser.value));
                                } else if (parser.tag.equals("<DeadOccur>")) {
                                    parser.task.setDeadOccur(Integer.parseInt(parser.value));
                                } else if (parser.tag.equals("<Type>")) {
                                    parser.task.setRecurType(parser.value);
                                } else if (parser.tag.equals("<Start>")) {
                                    parser.task.setRecurStart(parser.value);
                                } else if (parser.tag.equals("<Until>")) {
                                    parser.task.setRecurUntil(parser.value);
                                } else if (parser.tag.equals("<Occurrences>")) {
                                    parser.task.setRecurOccurrence(parser.value);
                                } else if (parser.tag.equals("<Interval>")) {
                                    parser.task.setRecurInterval(parser.value);
                                } else if (parser.tag.equals("<DayOfWeek>")) {
                                    parser.task.setRecurDayOfWeek(parser.value);
                                } else if (parser.tag.equals("<DayOfMonth>")) {
                                    parser.task.setRecurDayInMonth(parser.value);
                                } else if (parser.tag.equals("<WeekOfMonth>")) {
                                    parser.task.setRecurInstance(parser.value);
                                } else if (parser.tag.equals("<MonthOfYear>")) {
                                    parser.task.setRecurMonth(parser.value);
                                } else if (parser.tag.equals("<Complete>")) {
                                    parser.task.setComplete(Integer.parseInt(parser.value));
                                } else if (parser.tag.equals("<DateCompleted>")) {
                                    parser.task.setDateCompleted(parser.value);
                                } else if (parser.tag.equals("<Sensitivity>")) {
                                    parser.task.setSensitivity(Integer.parseInt(parser.value));
                                } else if (parser.tag.equals("<ReminderTime>")) {
                                    parser.task.setReminderTime(parser.value);
                                } else if (parser.tag.equals("<ReminderSet>")) {
                                    parser.task.setReminderSet(Integer.parseInt(parser.value));
                                }
                                parser.position++;
                            }
                            parser.startIndex = parser.nextIndex;
                        }
                    }
                    parser.tag = null;
                    parser.value = null;
                    parser.parentTag = null;
                    parser.userName = null;
                    if (w != null) {
                        // The reply Vector is emptied once every value has been copied into the
                        // task.
                        w.removeAllElements();
                    }
                    itsk = parser.task;
                    // formatDate reads digits only at fixed positions and skips the separators, so
                    // these fields are rewritten into the ".000Z" timestamp form; an empty or null
                    // field becomes null.
                    itsk.setStartDate(formatDate(ctx, itsk.getStartDate()));
                    itsk.setDueDate(formatDate(ctx, itsk.getDueDate()));
                    itsk.setDateCompleted(formatDate(ctx, itsk.getDateCompleted()));
                    itsk.setReminderTime(formatDate(ctx, itsk.getReminderTime()));
                }
            }
        }
        return itsk;
    }

    /**
     * Entry point for a task sync. It prepares the Tasks folder entry, tells the handler, then
     * runs an initial request or a normal runSync depending on the session's server value.
     */
    public final void syncTasks(Context ctx, Account acc, Handler handl) {
        Vector w = null;
        new StringBuilder("Account Type: ").append(acc.getAccountType());
        // Accounts whose type is 14 or 15 skip task sync entirely.
        if (acc.getAccountType() != 14 && acc.getAccountType() != 15) {
            SyncKeyStore syncStore = new SyncKeyStore(ctx);
            TaskStore taskStore = new TaskStore(ctx);
            try {
                syncStore.initFolder(ctx, "Tasks", acc.getAccountId(), null);
                ScheduleManager.hour = 0;
                if (!EASSync.flgRestoring) {
                    if (handl != null) {
                        // Message 23 is sent only when a sync actually starts; during a restore
                        // nothing is sent and no request is made.
                        handl.sendEmptyMessage(23);
                    }
                    // A null server value, or anything other than "0" after trimming, goes
                    // straight to the normal sync loop; only "0" takes the initial request path.
                    if (AccountSession.getInstance().getServer() == null || !AccountSession.getInstance().getServer().trim().equals("0")) {
                        runSync(ctx, acc, handl);
                    } else {
                        SyncKeyStore syncStore2 = new SyncKeyStore(ctx);
                        try {
                            if (!EASSync.flgRestoring) {
                                RetryingRequester requester = new RetryingRequester();
                                WbxmlEncoder.getInstance();
                                w = requester.sendWithRetry(ctx, acc, "Sync", WbxmlEncoder.encode(RequestBuilder.getInstance().buildTaskInitialSyncRequest(ctx, acc)));
                                if (!EASSync.flgRestoring && w != null) {
                                    // Requires a SyncKey tag after element 0. When there is one,
                                    // runSync follows even if its value turned out to be a tag and
                                    // no key was stored.
                                    if (w.indexOf("<SyncKey>") > 0) {
                                        String synckey = w.elementAt(w.indexOf("<SyncKey>") + 1).toString();
                                        if (!synckey.startsWith("<")) {
                                            FolderSyncStore.getInstance().updateSyncKey(ctx, "Tasks", synckey, acc.getAccountId(), null);
                                        }
                                        runSync(ctx, acc, handl);
                                    }
                                    // INIT_SYNC is stamped for any non-null reply received outside
                                    // a restore, whether or not it contained a SyncKey.
                                    _cal = Calendar.getInstance();
                                    _cal.setTime(_cal.getTime());

                                    this.keys = new String[1];
                                    this.values = new String[1];
                                    this.keys[0] = "INIT_SYNC";
                                    this.values[0] = TimeZoneHelper.getInstance(ctx).formatTime(_cal.getTimeInMillis(), true);
                                    syncStore2.updateSyncKeysByName("Tasks", this.keys, this.values, acc.getAccountId());
                                    this._cal = null;
                                    this.keys = null;
                                    // The scratch arrays go back to null so no values are left in
                                    // the shared instance.
                                    this.values = null;
                                }
                            }
                        } finally {
                            syncStore2.close();
                        }
                    }
                }
            } finally {
                // Both stores are closed even when runSync or the initial request throws;
                // syncStore2 is closed separately in its own finally block.
                syncStore.close();
                taskStore.close();
            }
        }
    }
}
