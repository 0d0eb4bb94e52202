/*
 * Reads and writes the per-account mail tables (DB_EAS_EMAIL, DB_EAS_LOCAL_EMAIL,
 * DB_EAS_READSTATUS, DB_EAS_DELETEDITEMS, DB_EAS_FOLDERS, DB_EAS_SETTINGS), each named with a
 * HashUtil suffix, and turns their rows into MailMessage and MailBatch arrays for the mail
 * screens. An instance wraps one MailDatabase2 for the sync code until close() is called, while
 * every static helper that opens a MailDatabase2 or AccountDatabase does so for itself and closes
 * it in a finally block. Helpers that read or write the encrypted s-prefixed columns bracket their
 * work with ScheduleManager.initCipher() and clearCipher(). Local folders are rows of
 * DB_EAS_LOCAL_EMAIL told apart by FOLDER_NAME, which loadMessages reads back into a message's
 * senderName. Attachments are registered with AttachmentProvider, streamed into a temp file and
 * then renamed to the ID of their provider row.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Message;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mail.StartTimeComparator;
import com.galmeren.eas.mobile.provider.AttachmentProvider;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.eas.util.ShellSort;
import com.galmeren.email.provider.StringCipher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.regex.Pattern;

import javax.crypto.NoSuchPaddingException;

/**
 * This class will manage all the Mails, Local Emails and
 * other emails functions and operation.
 */
public final class MailStore {

    public static ProgressDialog progressDialog = null;

    /** Send time of the mail last saved from the compose screen, as ComposeEmail formats it. */
    public static String sentTime = "";

    public static void setSentTime(String time) {
        sentTime = time;
    }

    /** Mail database the instance methods below work on (SyncParser); close() releases it. */
    private MailDatabase2 store;

    /**
     * Opens the MailDatabase2 that every instance method uses; it stays open until close() is
     * called, so one MailStore serves a whole run of counts, inserts and queries.
     */
    public MailStore(Context context) {
        store = new MailDatabase2(context);
    }

    /** Number of rows in tableName whose column equals value. */
    public final int count(String tableName, String column, String value) {
        return store.countByColumn(tableName, column, value);
    }

    /** Writes one parsed message into tableName (MailDatabase2.insertEmail's columns). */
    public final void insertMessage(String tableName, MailMessage message) {
        store.insertEmail(tableName, message);
    }

    /**
     * Reports whether tableName exists, letting callers check for a per-account table before
     * querying it.
     */
    public final boolean hasTable(String tableName) {
        return store.tableExists(tableName);
    }

    /**
     * Hands the statement text unchanged to MailDatabase2.execSql, so the caller builds the full
     * SQL, including any quoting of values inside it.
     */
    public final void execute(String sql) {
        store.execSql(sql);
    }

    /** Rows of tableName whose column equals value. */
    public final Cursor query(String tableName, String column, String value) {
        return store.queryByColumn(tableName, column, value);
    }

    /** Sets columnNames to columnValues in the rows of tableName whose key column holds value. */
    public final boolean update(String key, String value, String tableName, String[] columnNames, String[] columnValues) {
        return store.updateWhere(key, value, tableName, columnNames, columnValues);
    }

    /**
     * Removes the rows of tableName whose column equals value and passes on the boolean that
     * MailDatabase2.deleteWhere returns.
     */
    public final boolean delete(String tableName, String column, String value) {
        return store.deleteWhere(tableName, column, value);
    }

    /** Drops the rows of tableName that match both column values, as MailDatabase2.insertRow does. */
    public final void updateStatus(String tableName, String column, String value, String column2, String value2) {
        store.deleteWhere(tableName, column, value, column2, value2);
    }

    /**
     * Closes the database opened by the constructor; the instance keeps the same MailDatabase2
     * object afterwards, so calls made after this one go to a closed database.
     */
    public final void close() {
        store.close();
    }

    /**
     * Builds a new MailMessage and sets it, one setter at a time, from the matching getter of
     * mailMessage; fields set through setMailSize and setGlobalObjectId are not carried over to
     * the copy. The type field is the only one with a rule of its own, described below.
     */
    public static MailMessage copyMessage(MailMessage mailMessage) {

        MailMessage copyMailMessage = new MailMessage();
        copyMailMessage.setId(mailMessage.getId());
        copyMailMessage.setLastModified(mailMessage.getLastModified());
        copyMailMessage.setUid(mailMessage.getUid());
        copyMailMessage.setOrganizer(mailMessage.getOrganizer());
        copyMailMessage.setSummary(mailMessage.getSummary());
        copyMailMessage.setDescription(mailMessage.getDescription());
        copyMailMessage.setStatus(mailMessage.getStatus());
        copyMailMessage.setCategory(mailMessage.getCategory());
        copyMailMessage.setDateEnd(mailMessage.getDateEnd());
        copyMailMessage.setStartTime(mailMessage.getStartTime());
        copyMailMessage.setEmail(mailMessage.getEmail());
        copyMailMessage.setPhone(mailMessage.getPhone());
        copyMailMessage.setPriority(mailMessage.getPriority());
        copyMailMessage.setMimeType(mailMessage.getMimeType());
        copyMailMessage.setCharset(mailMessage.getCharset());
        copyMailMessage.setSubject(mailMessage.getSubject());
        copyMailMessage.setSender(mailMessage.getSender());
        copyMailMessage.setBody(mailMessage.getBody());
        copyMailMessage.setIndex(mailMessage.getIndex());
        copyMailMessage.setFolder(mailMessage.getFolder());
        copyMailMessage.setFlags(mailMessage.getFlags());
        copyMailMessage.setAttachment(mailMessage.getAttachment());
        copyMailMessage.setColor(mailMessage.getColor());
        copyMailMessage.setReminder(mailMessage.getReminder());
        copyMailMessage.setUrl(mailMessage.getUrl());
        copyMailMessage.setNote(mailMessage.getNote());
        copyMailMessage.setTag(mailMessage.getTag());
        copyMailMessage.setLabel(mailMessage.getLabel());
        copyMailMessage.setLocation(mailMessage.getLocation());
        copyMailMessage.setName(mailMessage.getName());
        copyMailMessage.setVersion(mailMessage.getVersion());
        copyMailMessage.setContact(mailMessage.getContact());
        copyMailMessage.setCc(mailMessage.getCc());
        copyMailMessage.setSize(mailMessage.getSize());
        copyMailMessage.setLevel(mailMessage.getLevel());
        copyMailMessage.setBcc(mailMessage.getBcc());
        copyMailMessage.setReplyTo(mailMessage.getReplyTo());
        copyMailMessage.setFrom(mailMessage.getFrom());
        copyMailMessage.setTimezone(mailMessage.getTimezone());
        copyMailMessage.setRrule(mailMessage.getRrule());
        copyMailMessage.setDtstamp(mailMessage.getDtstamp());
        copyMailMessage.setCreated(mailMessage.getCreated());
        copyMailMessage.setModified(mailMessage.getModified());
        copyMailMessage.setProdId(mailMessage.getProdId());

        // getType() must not be null here, because trim() is called on it. A blank or
        // whitespace-only type is replaced by the status value: type "  " with status "S" gives
        // the copy type "S". For messages built by loadMessages or loadOutbox, status holds the
        // decrypted sBODY column.
        if (mailMessage.getType().trim().length() > 0) {
            copyMailMessage.setType(mailMessage.getType());
        } else {
            copyMailMessage.setType(mailMessage.getStatus());
        }

        copyMailMessage.setSequence(mailMessage.getSequence());
        copyMailMessage.setSenderName(mailMessage.getSenderName());
        copyMailMessage.setOrder(mailMessage.getOrder());
        copyMailMessage.setHost(mailMessage.getHost());
        copyMailMessage.setGuid(mailMessage.getGuid());
        copyMailMessage.setCount(mailMessage.getCount());
        copyMailMessage.setFolderId(mailMessage.getFolderId());
        copyMailMessage.setBodyMore(mailMessage.getBodyMore());
        copyMailMessage.setTextBody(mailMessage.getTextBody());
        copyMailMessage.setQuotedText(mailMessage.getQuotedText());
        copyMailMessage.setAttachmentPath(mailMessage.getAttachmentPath());
        copyMailMessage.setDateText(mailMessage.getDateText());
        copyMailMessage.setReferenceId(mailMessage.getReferenceId());
        copyMailMessage.setDisplayTo(mailMessage.getDisplayTo());
        copyMailMessage.setCategories(mailMessage.getCategories());
        copyMailMessage.setMailType(mailMessage.getMailType());

        return copyMailMessage;
    }

    /**
     * Flips a message's read flag in both DB_EAS_READSTATUS and DB_EAS_EMAIL, whose names here use
     * the HashUtil.keyHash() suffix rather than a per-account hashOf. FLAG is written from
     * getOrder(), the field the loaders fill from the FLAG column. Every exception is logged and
     * swallowed, and the database is closed in all cases.
     */
    public static void toggleReadStatus(Context context, MailMessage msg) {

        MailDatabase2 db = new MailDatabase2(context);
        try {

            String read_status = "1";

            // The new status is derived from dateEnd, which the loaders fill from READ_STATUS: a
            // trimmed "0" becomes "1", and any other value, including "1" or an empty string,
            // becomes "0". getDateEnd() must not be null, since trim() is called on it.
            if (msg.getDateEnd().trim().equals("0")) {
                read_status = "1";
            } else {
                read_status = "0";
            }

            // A count above zero means DB_EAS_READSTATUS already has a row for this MAILID, so
            // both tables are updated in place; otherwise a READSTATUS row is created first.
            int readStatusCount = db.countByColumn("DB_EAS_READSTATUS"
                    + HashUtil.keyHash(), "MAILID", msg.getId());

            if (readStatusCount > 0) {
                db.updateWhere("MAILID", msg.getId(), "DB_EAS_READSTATUS"
                        + HashUtil.keyHash(), new String[]{"READ_STATUS",
                        "FLAG"}, new String[]{read_status,
                        String.valueOf(msg.getOrder())});

                db.updateWhere("MAILID", msg.getId(), "DB_EAS_EMAIL"
                        + HashUtil.keyHash(), new String[]{"READ_STATUS",
                        "FLAG"}, new String[]{read_status,
                        String.valueOf(msg.getOrder())});
            } else {
                // Inserts the MAILID, READ_STATUS and FLAG row, then updates the DB_EAS_EMAIL row;
                // setting MAILID to its own value there leaves the key unchanged and only the
                // status and flag change.
                db.insertValues("DB_EAS_READSTATUS" + HashUtil.keyHash(),
                        new String[]{"MAILID", "READ_STATUS", "FLAG"},
                        new String[]{msg.getId(), read_status,
                                String.valueOf(msg.getOrder())});

                db.updateWhere("MAILID", msg.getId(), "DB_EAS_EMAIL"
                        + HashUtil.keyHash(), new String[]{"MAILID", "READ_STATUS",
                        "FLAG"}, new String[]{msg.getId(), read_status,
                        String.valueOf(msg.getOrder())});
            }

            // Reached only when every write above succeeded, so after a failure the in-memory
            // message keeps its old read value and stays in step with whatever the tables hold.
            msg.setDateEnd(read_status);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Records the mail in DB_EAS_DELETEDITEMS with folderEntry as FOLDER_ID, then writes a copy
     * into DB_EAS_LOCAL_EMAIL tagged "tab_personal_deleted". Both tables use the keyHash() suffix.
     * initCipher runs inside the try, so clearCipher and close run even when setup or an insert
     * throws, and the checked exceptions then reach the caller.
     */
    public static void moveToDeleted(Context context, MailMessage msg, String folderEntry)
            throws IOException, NoSuchAlgorithmException, NoSuchPaddingException {

        MailDatabase2 db = new MailDatabase2(context);

        try {
            ScheduleManager.initCipher();
            db.insertValues("DB_EAS_DELETEDITEMS" + HashUtil.keyHash(),
                    new String[]{"MAILID", "FOLDER_ID"}, new String[]{
                    msg.getId(), folderEntry});

            // The passed message is changed in place: senderName is the field that loadMessages
            // fills from FOLDER_NAME, and the deleted tab is looked up by that FOLDER_NAME value.
            msg.setSenderName("tab_personal_deleted");
            db.insertEmail("DB_EAS_LOCAL_EMAIL" + HashUtil.keyHash(), msg);
        } finally {
            db.close();
            ScheduleManager.clearCipher();
        }

    }

    /**
     * Takes the same steps as moveToDeleted, recording folderId in DB_EAS_DELETEDITEMS and tagging
     * the local copy "tab_personal_deleted", then also deletes the mail's row from
     * DB_EAS_EMAIL_SFOLDERS. That last table uses the hashOf(accountKey) suffix, while the first
     * two use keyHash().
     */
    public static void moveToFolder(Context context, MailMessage msg, String accountKey, String folderId)
            throws IOException, NoSuchAlgorithmException, NoSuchPaddingException {

        MailDatabase2 db = new MailDatabase2(context);

        try {

            ScheduleManager.initCipher();
            db.insertValues("DB_EAS_DELETEDITEMS" + HashUtil.keyHash(),
                    new String[]{"MAILID", "FOLDER_ID"}, new String[]{
                    msg.getId(), folderId});

            msg.setSenderName("tab_personal_deleted");
            db.insertEmail("DB_EAS_LOCAL_EMAIL" + HashUtil.keyHash(), msg);

            // Runs only after both inserts succeeded; if either throws, the SFOLDERS row is kept
            // and the exception reaches the caller after close and clearCipher.
            db.deleteWhereEquals(
                    "DB_EAS_EMAIL_SFOLDERS" + HashUtil.hashOf(accountKey),
                    "MAILID", msg.getId());

        } finally {
            db.close();
            ScheduleManager.clearCipher();
        }

    }

    /**
     * Shows a modal alert with a single OK button whose null listener just dismisses it; the
     * context must be one that can host a dialog window, such as an Activity, because show() is
     * called directly.
     */
    public static void showAlert(Context context, String title, String msg) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.ok_button, null).create().show();
    }

    /**
     * Takes a mail out of the deleted-items record and hands DB_EAS_LOCAL_EMAIL the pair MAILID =
     * itemId and FOLDER_NAME = folderId through insertRow. Both tables use the hashOf(accountKey)
     * suffix. Errors are logged and swallowed, so the caller cannot tell whether either step took
     * place.
     */
    public static void clearFolderEntries(Context context, String itemId, String folderId, String accountKey) {

        MailDatabase2 db = new MailDatabase2(context);

        try {
            // The empty-string concatenation turns the hash into a String suffix, computed once
            // and shared by both table names.
            String tableKey = "" + HashUtil.hashOf(accountKey);
            db.deleteRows("DB_EAS_DELETEDITEMS" + tableKey, "MAILID", itemId);
            db.insertRow("DB_EAS_LOCAL_EMAIL" + tableKey, "MAILID", itemId,
                    "FOLDER_NAME", folderId);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Stores msg in the local folder folderId unless a row with the same MAILID and FOLDER_NAME is
     * already there. It returns true only when an insert took place; a duplicate, or any exception
     * (logged), gives false. msg's senderName is set to folderId in every case, even when nothing
     * is inserted.
     */
    public static boolean insertLocalEmail(Context context, MailMessage msg, String folderId, String command, String accountKey) {
        MailDatabase2 db = new MailDatabase2(context);

        try {
            ScheduleManager.initCipher();
            msg.setSenderName(folderId);
            // Counting on both MAILID and FOLDER_NAME lets one mail appear once in each local
            // folder, yet never twice in the same one.
            int count = db.countWhere("DB_EAS_LOCAL_EMAIL" + HashUtil.hashOf(accountKey), "MAILID",
                    msg.getId(), "FOLDER_NAME", folderId);

            if (count == 0) {
                db.insertEmailWithCommand("DB_EAS_LOCAL_EMAIL" + HashUtil.hashOf(accountKey),
                        msg, command);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            ScheduleManager.clearCipher();
        }

        return false;
    }

    /**
     * Checks the address against an anchored pattern: one or more letters, digits or . _ % + -
     * before the @, then a domain of letters, digits, dots or hyphens that ends in a dot and at
     * least two letters. Because of ^ and $, find() behaves as a full match. A domain with no dot,
     * or whose last label has one letter, fails, and a null argument makes matcher() throw
     * NullPointerException.
     */
    public static boolean isValidEmail(String email) {

        boolean match = Pattern
                .compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$")
                .matcher(email).find();
        if (match) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves an attachment to disk.
     *
     * @param mailId The id of the mail the attachment belongs to.
     * @param is     The InputStream from which the attachment data will be read.
     * @param name   The file name of the attachment.
     * @param size   The size of the attachment.
     * @return true if the attachment was stored completely.
     * @throws IOException In case of an error reading the stream or writing the file.
     */
    public static boolean saveAttachment(String mailId, InputStream is, String name, int size) throws IOException {

        boolean result = false;
        // The attachment's metadata row is inserted before any data is read, so it stays in place
        // even when the download later throws or is cancelled. The MIME type comes from the file
        // name through getMimeType.
        ContentValues cv = new ContentValues();
        cv.put("MAILID", mailId);
        cv.put("CONTENT_URI", AttachmentProvider.CONTENT_URI.toString());
        cv.put("ATT_SIZE", String.valueOf(size));
        cv.put("ATT_NAME", name);
        cv.put("MIME_TYPE", MailStore.getMimeType(name));
        WebViewDisplay.application.getContentResolver().insert(AttachmentProvider.CONTENT_URI, cv);

        // Reads back the ID the provider assigned, keyed by mail id and file name; the first row
        // must exist, and if several rows share that pair, the first one the cursor returns
        // supplies the ID used for the final file name.
        Cursor localCursor = AttachmentProvider.queryByMailIdAndName(mailId, name);
        localCursor.moveToFirst();
        String attId = localCursor.getString(localCursor.getColumnIndex("ID"));
        localCursor.close();

        // Files live in a directory named after the Attachment.db database path plus "_att"; the
        // database's parent directory and this directory are both created when missing, before the
        // temp file is made.
        String fName = "/"
                + WebViewDisplay.application.getDatabasePath("Attachment.db");
        File f1 = new File(fName);
        File dir = f1.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        dir = new File(fName + "_att");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Data goes into a uniquely named temp file first and is renamed to the attachment ID only
        // after a complete read, so a file under the final name never holds a partial download.
        File tempAttachmentFile = File.createTempFile("att", null, dir);
        FileOutputStream os;
        os = new FileOutputStream(tempAttachmentFile);

        StringCipher strEnc = new StringCipher();
        try {
            strEnc.initCtrCipher();
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] buf = new byte[4096];

        // retryCount is reset and then grows by the byte count of each chunk written, so three
        // full 4096-byte reads leave it at 12288; after each chunk, message 32 is sent to
        // ProgressView.uiHandler. sendEmptyMessage takes only the what value, so the Message
        // object just carries the number.
        WebViewDisplay.retryCount = 0;
        while (true) {
            int read;
            try {
                // On a read failure the output stream is closed, the temp file is deleted and the
                // same IOException is rethrown; the input stream is left open for the caller.
                read = is.read(buf);
            } catch (IOException e) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
                tempAttachmentFile.delete();
                throw e;
            }
            // End of stream: the whole body has been written, so the loop stops with result true.
            if (-1 == read) {
                result = true;
                break;
            }

            // While EASSync.flgRestoring is false, each chunk is written and the loop goes on;
            // once the flag is set, both streams are closed below and the loop ends.
            if (!EASSync.flgRestoring) {
                os.write(buf, 0, read);

                WebViewDisplay.retryCount += read;

                Message msg2 = new Message();
                msg2.what = 32;
                ProgressView.uiHandler.sendEmptyMessage(msg2.what);
                continue;
            }

            // Close failures are ignored here, since the partial file is about to be dropped
            // anyway.
            try {
                is.close();
                os.flush();
                os.close();
            } catch (Exception e) {
            }

            // The download was cancelled, so the partial file is discarded
            if (EASSync.flgRestoring) {
                tempAttachmentFile.delete();
                break;
            }
            // Reached only if flgRestoring went back to false between the two checks, in which
            // case the data written so far is kept and renamed as a completed attachment.
            result = true;
            break;
        }

        // Closes the streams after a normal end; when flgRestoring is set they were already closed
        // inside the loop, so they are not closed twice.
        if (!EASSync.flgRestoring) {
            try {
                is.close();
                os.flush();
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        new StringBuilder("tempAttachmentFile ").append(tempAttachmentFile.length());
        // A cancelled download leaves result false with the temp file already deleted, so only a
        // complete one is renamed to the attachment ID inside the same directory.
        if (result) {
            tempAttachmentFile.renameTo(new File(dir, attId));
        }

        return result;
    }

    /**
     * Loads every DB_EAS_LOCAL_EMAIL row whose FOLDER_NAME is "tab_personal_outbox", using the
     * same column-to-field pairing as the local-folder branch of loadMessages, plus COMMAND into
     * host; unlike that branch, ALLDAY_EVENT is not read into subject. Being static synchronized,
     * it shares the class lock with loadMessages. Any exception is logged: before the array is
     * made the result is null, and after that, unfilled slots stay null.
     */
    public static synchronized MailMessage[] loadOutbox(Context context,
                                                        String accountKey) {

        MailDatabase2 db = new MailDatabase2(context);
        MailMessage[] allMails2 = null;
        int startAt = 0;
        Cursor c = null;
        try {
            // Must run before the query, because the rows' sBODY, sCC, sFROM, sSUBJECT, sTO and
            // sBCC columns go through ScheduleManager.decrypt; if it throws, control goes straight
            // to the catch and the method returns null.
            ScheduleManager.initCipher();
            c = db.queryByColumnValue("DB_EAS_LOCAL_EMAIL"
                            + HashUtil.hashOf(accountKey), "FOLDER_NAME",
                    "tab_personal_outbox");
            // The array is sized from the cursor's row count, and startAt advances once per row,
            // so a full pass fills every slot in cursor order.
            allMails2 = new MailMessage[c.getCount()];
            startAt = 0;

            if (c.moveToFirst()) {
                do {
                    allMails2[startAt] = new MailMessage();
                    allMails2[startAt]
                            .setMimeType(c.getString(c
                                    .getColumnIndexOrThrow("TRUNCATED")));
                    allMails2[startAt]
                            .setMailSize(c.getInt(c.getColumnIndexOrThrow("MAIL_SIZE")));
                    allMails2[startAt].setEmail(c.getString(c
                            .getColumnIndexOrThrow("ATT_DETAILS")));
                    // Fields are filled from columns with unrelated names (sBODY into status, sCC
                    // into description, sFROM into organizer, READ_STATUS into dateEnd, FLAG into
                    // order); toggleReadStatus, setFlagStatus and copyMessage read the fields back
                    // under these meanings, so any change must be made in all of them and in
                    // loadMessages.
                    allMails2[startAt].setStatus(ScheduleManager.decrypt(c
                            .getString(c.getColumnIndexOrThrow("sBODY"))));
                    allMails2[startAt].setDescription(ScheduleManager.decrypt(c
                            .getString(c.getColumnIndexOrThrow("sCC"))));
                    allMails2[startAt].setContact(c.getString(c
                            .getColumnIndexOrThrow("COLLECTIONID")));
                    allMails2[startAt].setLastModified(c.getLong(c.getColumnIndexOrThrow("DATE")));
                    allMails2[startAt]
                            .setCc(c.getString(c.getColumnIndexOrThrow("DSKEY")));

                    allMails2[startAt].setBody(c.getString(c
                            .getColumnIndexOrThrow("END_TIME")));
                    allMails2[startAt].setOrganizer(ScheduleManager.decrypt(c.getString(c
                            .getColumnIndexOrThrow("sFROM"))));
                    allMails2[startAt].setSize(c.getInt(c
                            .getColumnIndexOrThrow("FROM_SEARCH")));
                    allMails2[startAt].setDateEnd(c.getString(c
                            .getColumnIndexOrThrow("READ_STATUS")));

                    allMails2[startAt].setUrl(c.getString(c
                            .getColumnIndexOrThrow("INTD_BUSY_STATUS")));

                    allMails2[startAt].setFlags(c.getString(c
                            .getColumnIndexOrThrow("LOCATION")));
                    allMails2[startAt].setAttachment(c.getString(c
                            .getColumnIndexOrThrow("ORGANIZER")));
                    allMails2[startAt].setSequence(c.getInt(c
                            .getColumnIndexOrThrow("PLAIN_CHECK")));
                    allMails2[startAt].setType(c.getString(c
                            .getColumnIndexOrThrow("PLAIN_TEXT")));
                    allMails2[startAt].setTag(c.getString(c
                            .getColumnIndexOrThrow("GLOBAL_OBJ_ID")));
                    allMails2[startAt].setRrule(c.getString(c
                            .getColumnIndexOrThrow("RECURSIVE_DAYMONTH")));
                    allMails2[startAt].setTimezone(c.getString(c
                            .getColumnIndexOrThrow("RECURSIVE_DAYWEEK")));
                    allMails2[startAt].setReplyTo(c.getString(c
                            .getColumnIndexOrThrow("RECURSIVE_INTERVAL")));
                    allMails2[startAt].setCreated(c.getString(c
                            .getColumnIndexOrThrow("RECURSIVE_MONTHYEAR")));
                    allMails2[startAt].setFrom(c.getString(c
                            .getColumnIndexOrThrow("RECURSIVE_OCCUR")));
                    allMails2[startAt].setBcc(c.getString(c
                            .getColumnIndexOrThrow("RECURSIVE_TYPE")));
                    allMails2[startAt].setModified(c.getString(c
                            .getColumnIndexOrThrow("RECURSIVE_UNTIL")));
                    allMails2[startAt].setDtstamp(c.getString(c
                            .getColumnIndexOrThrow("RECURSIVE_WEEKMONTH")));
                    allMails2[startAt].setLabel(c.getString(c
                            .getColumnIndexOrThrow("REMINDER")));
                    allMails2[startAt].setColor(c.getString(c
                            .getColumnIndexOrThrow("RESPONSE_REQUESTED")));

                    allMails2[startAt].setReminder(c.getString(c
                            .getColumnIndexOrThrow("SENSITIVITY")));
                    allMails2[startAt].setProdId(c.getString(c
                            .getColumnIndexOrThrow("SIGNATURE")));
                    allMails2[startAt].setNote(c.getString(c
                            .getColumnIndexOrThrow("TIMEZONE")));
                    allMails2[startAt].setLevel(c.getShort(c
                            .getColumnIndexOrThrow("TYPEOFSEND")));

                    // name holds the local row's ID column, which updateLocalEmail uses to find
                    // the row again; id holds MAILID.
                    allMails2[startAt].setName(c.getString(c.getColumnIndexOrThrow("ID")));
                    allMails2[startAt].setPriority(c.getString(c
                            .getColumnIndexOrThrow("MAIL_CLASS")));
                    allMails2[startAt].setId(c.getString(c
                            .getColumnIndexOrThrow("MAILID")));
                    allMails2[startAt].setIndex(c.getInt(c
                            .getColumnIndexOrThrow("PRIORITY")));
                    allMails2[startAt].setSender(c.getString(c
                            .getColumnIndexOrThrow("START_TIME")));
                    allMails2[startAt].setStartTime(ScheduleManager.decrypt(c
                            .getString(c.getColumnIndexOrThrow("sSUBJECT"))));
                    allMails2[startAt].setSummary(ScheduleManager.decrypt(c
                            .getString(c.getColumnIndexOrThrow("sTO"))));
                    allMails2[startAt].setLocation(ScheduleManager.decrypt(c
                            .getString(c.getColumnIndexOrThrow("sBCC"))));
                    allMails2[startAt].setSenderName(c.getString(c
                            .getColumnIndexOrThrow("FOLDER_NAME")));
                    allMails2[startAt].setOrder(c.getInt(c.getColumnIndexOrThrow("FLAG")));
                    allMails2[startAt].setHost(c.getString(c.getColumnIndexOrThrow("COMMAND")));
                    startAt++;
                } while (c.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor may be null if the query threw, hence the check; clearCipher runs last,
            // and its own failure is only logged, so the array is still returned.
            if (c != null) {
                c.close();
            }
            db.close();
            try {
                ScheduleManager.clearCipher();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return allMails2;
    }

    /**
     * Converts the contents of the database to an array of messages.
     *
     * @return Array of messages.
     */
    public static synchronized MailMessage[] loadMessages(Context context,
                                                          String sortByColumn, String folderEntry, String accountKey, String serverKey) {

        MailDatabase2 db = new MailDatabase2(context);
        MailMessage[] allMails2 = null;
        int startAt = 0;
        Cursor folderEntries = null;
        try {

            try {
                // A failed initCipher is only logged and the load carries on, so the decrypt calls
                // below then run without a freshly set up cipher.
                ScheduleManager.initCipher();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (folderEntry.equals("tab_inbox") || folderEntry.equals("tab_server")) {
                int pageSize = 500;

                if (folderEntry.equals("tab_inbox")) {
                    folderEntries = db.queryMails("Inbox", "DATE", accountKey);
                } else if (folderEntry.equals("tab_server")) {
                    folderEntries = db.queryMailsInFolder("DATE", accountKey, serverKey);
                }

                int count = folderEntries.getCount();

                // Keep only the newest mails, removing the surplus from the end
                if (count > pageSize) {
                    // count becomes the number of surplus rows: with 503 rows, count is 3, and the
                    // loop deletes the MAILIDs of the last three rows in DATE order from
                    // DB_EAS_EMAIL, stopping when count reaches 0. With 500 rows or fewer, nothing
                    // is deleted.
                    count = count - pageSize;
                    if (folderEntries.moveToLast()) {
                        do {
                            count--;
                            db.deleteRows("DB_EAS_EMAIL"
                                            + HashUtil.hashOf(accountKey), "MAILID",
                                    folderEntries.getString(folderEntries
                                            .getColumnIndexOrThrow("MAILID")));

                            if (count == 0) {
                                break;
                            }
                        } while (folderEntries.moveToPrevious());
                    }
                }

                // The pruning cursor is closed here because the variable is reassigned below, and
                // the finally block only sees the last cursor stored in it.
                if (folderEntries != null) {
                    folderEntries.close();
                }
            }

            // Only the inbox honours sortByColumn in SQL; "tab_server" is always read in DATE
            // order. These branches use exact equals, while the field mapping below ignores case,
            // so only the lowercase keys select the inbox and server queries.
            if (folderEntry.equals("tab_inbox")) {
                folderEntries = db.queryMails("Inbox", sortByColumn, accountKey);
            } else if (folderEntry.equals("tab_server")) {
                folderEntries = db.queryMailsInFolder("DATE", accountKey, serverKey);
            } else {
                String tab_key = folderEntry;
                // The generic "tab_personal" key is replaced by the shared EmailFolders.currentTab
                // when that holds text: with currentTab "tab_personal_drafts", rows with that
                // FOLDER_NAME are loaded. When currentTab is null or empty, the literal
                // "tab_personal" is used.
                if (folderEntry.equals("tab_personal") && EmailFolders.currentTab != null
                        && EmailFolders.currentTab.length() > 0) {
                    tab_key = EmailFolders.currentTab;
                }
                folderEntries = db.queryByColumnValue("DB_EAS_LOCAL_EMAIL"
                                + HashUtil.hashOf(accountKey), "FOLDER_NAME", tab_key);
            }
            new StringBuilder("Count ").append(folderEntries.getCount()).append(folderEntry);
            // One slot per cursor row, filled in cursor order; a missing column throws partway
            // through, leaving later slots null in the array that is returned.
            allMails2 = new MailMessage[folderEntries.getCount()];
            startAt = 0;

            if (folderEntries.moveToFirst()) {
                do {
                    allMails2[startAt] = new MailMessage();

                    // Only local-folder rows carry a subject in ALLDAY_EVENT; inbox and server
                    // rows get their subject from the decrypted sSUBJECT value further down.
                    if (!folderEntry.equalsIgnoreCase("tab_inbox") &&
                            !folderEntry.equalsIgnoreCase("tab_server")) {
                        allMails2[startAt].setSubject(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("ALLDAY_EVENT")));
                    }
                    allMails2[startAt]
                            .setMimeType(folderEntries.getString(folderEntries
                                    .getColumnIndexOrThrow("TRUNCATED")));
                    allMails2[startAt].setMailSize(folderEntries.getInt(folderEntries
                            .getColumnIndexOrThrow("MAIL_SIZE")));
                    allMails2[startAt].setEmail(folderEntries.getString(folderEntries
                            .getColumnIndexOrThrow("ATT_DETAILS")));
                    // status, description and organizer take decrypted values; the read status
                    // lands in dateEnd, which toggleReadStatus uses to choose the next value.
                    allMails2[startAt].setStatus(ScheduleManager.decrypt(folderEntries
                            .getString(folderEntries.getColumnIndexOrThrow("sBODY"))));
                    allMails2[startAt].setDescription(ScheduleManager.decrypt(folderEntries
                            .getString(folderEntries.getColumnIndexOrThrow("sCC"))));
                    allMails2[startAt].setContact(folderEntries.getString(folderEntries
                            .getColumnIndexOrThrow("COLLECTIONID")));
                    allMails2[startAt].setLastModified(folderEntries.getLong(folderEntries
                            .getColumnIndexOrThrow("DATE")));
                    allMails2[startAt].setCc(folderEntries.getString(folderEntries
                            .getColumnIndexOrThrow("DSKEY")));

                    allMails2[startAt].setBody(folderEntries.getString(folderEntries
                            .getColumnIndexOrThrow("END_TIME")));
                    allMails2[startAt].setOrganizer(ScheduleManager.decrypt(folderEntries
                            .getString(folderEntries.getColumnIndexOrThrow("sFROM"))));
                    allMails2[startAt].setSize(folderEntries.getInt(folderEntries
                            .getColumnIndexOrThrow("FROM_SEARCH")));
                    allMails2[startAt].setDateEnd(folderEntries.getString(folderEntries
                            .getColumnIndexOrThrow("READ_STATUS")));

                    // These columns are read only for local folders, because drafts, outbox and
                    // other local rows are rebuilt from them for editing and resending; name holds
                    // the row's ID, which updateLocalEmail and updateFolderItems use as the key.
                    if (!folderEntry.equalsIgnoreCase("tab_inbox") &&
                            !folderEntry.equalsIgnoreCase("tab_server")) {
                        allMails2[startAt].setUrl(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("INTD_BUSY_STATUS")));

                        allMails2[startAt].setFlags(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("LOCATION")));
                        allMails2[startAt].setAttachment(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("ORGANIZER")));
                        allMails2[startAt].setSequence(folderEntries.getInt(folderEntries
                                .getColumnIndexOrThrow("PLAIN_CHECK")));
                        allMails2[startAt].setType(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("PLAIN_TEXT")));
                        allMails2[startAt].setTag(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("GLOBAL_OBJ_ID")));
                        allMails2[startAt].setRrule(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("RECURSIVE_DAYMONTH")));
                        allMails2[startAt].setTimezone(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("RECURSIVE_DAYWEEK")));
                        allMails2[startAt].setReplyTo(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("RECURSIVE_INTERVAL")));
                        allMails2[startAt].setCreated(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("RECURSIVE_MONTHYEAR")));
                        allMails2[startAt].setFrom(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("RECURSIVE_OCCUR")));
                        allMails2[startAt].setBcc(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("RECURSIVE_TYPE")));
                        allMails2[startAt].setModified(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("RECURSIVE_UNTIL")));
                        allMails2[startAt].setDtstamp(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("RECURSIVE_WEEKMONTH")));
                        allMails2[startAt].setLabel(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("REMINDER")));
                        allMails2[startAt].setColor(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("RESPONSE_REQUESTED")));

                        allMails2[startAt].setReminder(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("SENSITIVITY")));
                        allMails2[startAt].setProdId(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("SIGNATURE")));
                        allMails2[startAt].setNote(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("TIMEZONE")));
                        allMails2[startAt].setLevel(folderEntries.getShort(folderEntries
                                .getColumnIndexOrThrow("TYPEOFSEND")));
                        allMails2[startAt].setName(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("ID")));
                    }
                    // Fields read for every tab: id from MAILID, startTime, summary and location
                    // from the decrypted sSUBJECT, sTO and sBCC, senderName from FOLDER_NAME and
                    // order from FLAG.
                    allMails2[startAt].setPriority(folderEntries.getString(folderEntries
                            .getColumnIndexOrThrow("MAIL_CLASS")));
                    allMails2[startAt].setId(folderEntries.getString(folderEntries
                            .getColumnIndexOrThrow("MAILID")));
                    allMails2[startAt].setIndex(folderEntries.getInt(folderEntries
                            .getColumnIndexOrThrow("PRIORITY")));
                    allMails2[startAt].setSender(folderEntries.getString(folderEntries
                            .getColumnIndexOrThrow("START_TIME")));
                    allMails2[startAt].setStartTime(ScheduleManager.decrypt(folderEntries
                            .getString(folderEntries.getColumnIndexOrThrow("sSUBJECT"))));
                    allMails2[startAt].setSummary(ScheduleManager.decrypt(folderEntries
                            .getString(folderEntries.getColumnIndexOrThrow("sTO"))));
                    allMails2[startAt].setLocation(ScheduleManager.decrypt(folderEntries
                            .getString(folderEntries.getColumnIndexOrThrow("sBCC"))));

                    allMails2[startAt].setSenderName(folderEntries.getString(folderEntries
                            .getColumnIndexOrThrow("FOLDER_NAME")));
                    allMails2[startAt].setOrder(folderEntries.getInt(folderEntries
                            .getColumnIndexOrThrow("FLAG")));

                    // Inbox and server rows hold the subject and sender only in sSUBJECT and
                    // sFROM; the screens and the compose screen read them as subject and from.
                    if (folderEntry.equalsIgnoreCase("tab_inbox") || folderEntry.equalsIgnoreCase("tab_server")) {
                        allMails2[startAt].setSubject(allMails2[startAt].getStartTime());
                        allMails2[startAt].setFrom(allMails2[startAt].getOrganizer());
                        // A meeting request's end, location, organizer, reminder and GlobalObjId,
                        // in the fields insertEmail writes them from (SyncParser.storeMessage).
                        allMails2[startAt].setFolder(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("INSTANCE_TYPE")));
                        allMails2[startAt].setFlags(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("LOCATION")));
                        allMails2[startAt].setAttachment(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("ORGANIZER")));
                        allMails2[startAt].setLabel(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("REMINDER")));
                        allMails2[startAt].setGlobalObjectId(folderEntries.getString(folderEntries
                                .getColumnIndexOrThrow("GLOBAL_OBJ_ID")));
                    }

                    // Only the exact outbox key, after trimming, loads the COMMAND column into
                    // host, so the stored command travels with each outbox message.
                    if (folderEntry.trim().equals("tab_personal_outbox")) {
                        allMails2[startAt].setHost(folderEntries.getString(folderEntries.getColumnIndexOrThrow("COMMAND")));
                    }
                    startAt++;
                } while (folderEntries.moveToNext());

            }

            if (folderEntries != null) {
                folderEntries.close();
            }

            // Sorting by the encrypted subject column happens in memory after the decrypt, since
            // stored sSUBJECT values are not plain subjects; the comparison uses
            // StartTimeComparator, and startTime holds the decrypted sSUBJECT.
            if (sortByColumn.equalsIgnoreCase("sSUBJECT")) {
                ShellSort.sort(allMails2, new StartTimeComparator());
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // Covers the exception path: the isClosed check keeps the cursor already closed after
            // the loop from being closed twice.
            if (folderEntries != null && !folderEntries.isClosed()) {
                folderEntries.close();
            }
            db.close();
            try {
                ScheduleManager.clearCipher();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return allMails2;
    }

    /**
     * Returns the SAVE_SENT_MESSAGES value from the first row of the account's settings table as
     * an int, e.g. "0" gives 0. Any failure, such as an empty table (getString on an empty cursor
     * throws), a missing column or a non-numeric value, is logged and gives 1.
     */
    public static int getSaveSentSetting(Context context, String accountKey) {
        AccountDatabase db = new AccountDatabase(context);
        Cursor settings = null;
        try {

            settings = db.queryTable("DB_EAS_SETTINGS" + HashUtil.hashOf(accountKey));
            settings.moveToFirst();

            String strSaveSent = settings.getString(settings
                    .getColumnIndexOrThrow("SAVE_SENT_MESSAGES"));

            // Closed before parsing, so when the return inside the try runs the finally block,
            // isClosed skips a second close.
            settings.close();

            return Integer.parseInt(strSaveSent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (settings != null && !settings.isClosed()) {
                settings.close();
            }
            db.close();
        }

        return 1;
    }

    /**
     * Reads a compact timestamp laid out as yyyyMMddTHHmmss: characters 0 to 3 give the year, 4 to
     * 5 the month, 6 to 7 the day, the character at index 8 is skipped, then 9 to 10, 11 to 12 and
     * 13 to 14 give hour, minute and second. Anything after index 14, such as a trailing Z, is
     * ignored.
     */
    public static long parseTimestamp(String activesyncTimestamp) {

        // The calendar starts from the device's default time zone and the current time; every
        // field down to milliseconds is overwritten, so the result is that wall-clock moment in
        // the default zone.
        Calendar timestamp = Calendar.getInstance();

        timestamp.set(Calendar.YEAR,
                Integer.parseInt(activesyncTimestamp.substring(0, 4)));
        // Calendar months count from 0, so the two digits are reduced by one: "07" sets month 6. A
        // string shorter than 15 characters throws StringIndexOutOfBoundsException, and non-digits
        // throw NumberFormatException.
        timestamp.set(Calendar.MONTH,
                Integer.parseInt(activesyncTimestamp.substring(4, 6)) - 1);
        timestamp.set(Calendar.DATE,
                Integer.parseInt(activesyncTimestamp.substring(6, 8)));
        timestamp.set(Calendar.HOUR_OF_DAY,
                Integer.parseInt(activesyncTimestamp.substring(9, 11)));
        timestamp.set(Calendar.MINUTE,
                Integer.parseInt(activesyncTimestamp.substring(11, 13)));
        int seconds = Integer.parseInt(activesyncTimestamp.substring(13, 15));
        timestamp.set(Calendar.SECOND, seconds);
        timestamp.set(Calendar.MILLISECOND, 0);

        return timestamp.getTimeInMillis();
    }

    /**
     * Marks a mail deleted by adding its MAILID alone (no FOLDER_ID) to DB_EAS_DELETEDITEMS, then
     * drops any DB_EAS_READSTATUS row for it; DB_EAS_EMAIL is not touched. Both tables use the
     * keyHash() suffix, and errors are logged and swallowed.
     */
    public static void deleteMessage(Context context, MailMessage msg) {

        MailDatabase2 db = new MailDatabase2(context);

        try {
            db.insertValues("DB_EAS_DELETEDITEMS" + HashUtil.keyHash(),
                    new String[]{"MAILID"}, new String[]{msg.getId()});

            // The count guards the delete, so a mail without a read-status row costs only the
            // lookup.
            int readStatusCount = db.countByColumn("DB_EAS_READSTATUS"
                    + HashUtil.keyHash(), "MAILID", msg.getId());

            if (readStatusCount > 0) {
                db.deleteRows("DB_EAS_READSTATUS" + HashUtil.keyHash(),
                        "MAILID", msg.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Rewrites the local row whose ID column equals msg.getName(), the field the loaders fill from
     * ID. sqlEscapeString wraps the value in single quotes and doubles any quotes inside it, so
     * name 7 gives the condition ID = '7'; a null name turns into the text "null" through
     * String.valueOf. Errors are logged, and the cipher is cleared either way.
     */
    public static void updateLocalEmail(Context context, MailMessage msg, String accountKey) {

        MailDatabase2 db = new MailDatabase2(context);
        try {
            ScheduleManager.initCipher();
            String condition = "ID = " + DatabaseUtils.sqlEscapeString(String.valueOf(msg.getName()));
            db.insertLocalEmail("DB_EAS_LOCAL_EMAIL" + HashUtil.hashOf(accountKey), msg,
                    condition);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            ScheduleManager.clearCipher();
        }
    }

    /**
     * Writes msg into local folder folderId together with the command, without the duplicate check
     * done in insertLocalEmail, so calling it twice for the same folder writes twice. senderName
     * is set to folderId, and exceptions reach the caller after close and clearCipher.
     */
    public static void updateLocalEmailFolder(Context context, MailMessage msg, String folderId, String command, String accountKey)
            throws IOException, NoSuchAlgorithmException, NoSuchPaddingException {

        MailDatabase2 db = new MailDatabase2(context);
        try {
            ScheduleManager.initCipher();
            msg.setSenderName(folderId);
            db.insertEmailWithCommand("DB_EAS_LOCAL_EMAIL" + HashUtil.hashOf(accountKey),
                    msg, command);
        } finally {
            db.close();
            ScheduleManager.clearCipher();
        }
    }

    /**
     * Empties the whole DB_EAS_DELETEDITEMS table for the account, not only the entries for this
     * folder, then deletes the local rows whose FOLDER_NAME is emailFolder. Errors are logged and
     * swallowed.
     */
    public static void deleteFolder(Context context, String emailFolder, String accountKey) {
        MailDatabase2 db = new MailDatabase2(context);
        try {
            db.clearTable("DB_EAS_DELETEDITEMS" + HashUtil.hashOf(accountKey));
            db.deleteRows("DB_EAS_LOCAL_EMAIL" + HashUtil.hashOf(accountKey),
                    "FOLDER_NAME", emailFolder);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Re-files one local row under tabKey through insertRow, with FOLDER_NAME as the second
     * column. Drafts and outbox rows are keyed by the local ID column (which the loaders put in
     * name), while other tabs use MAILID; the comparison ignores case. Exceptions are not caught
     * here and reach the caller after close.
     */
    public static void updateFolderItems(Context context, String item, String tabKey, String accountKey) {
        MailDatabase2 db = new MailDatabase2(context);
        try {

            String keyId = "MAILID";

            if (tabKey.equalsIgnoreCase("tab_personal_drafts")
                    || tabKey.equalsIgnoreCase("tab_personal_outbox")) {
                keyId = "ID";
            }

            db.insertRow("DB_EAS_LOCAL_EMAIL" + HashUtil.hashOf(accountKey), keyId,
                    item, "FOLDER_NAME", tabKey);
        } finally {
            db.close();
        }
    }

    /**
     * Stores the follow-up flag from getOrder() in DB_EAS_READSTATUS and DB_EAS_EMAIL, which here
     * use the hashOf(accountKey) suffix; READ_STATUS is left as it is. Both the zero and non-zero
     * branches write the decimal form of the order, so order 2 stores "2" and order 0 stores "0".
     */
    public static void setFlagStatus(Context context, MailMessage msg, String accountKey) {
        MailDatabase2 db = new MailDatabase2(context);

        try {
            int readStatusCount = db.countByColumn("DB_EAS_READSTATUS"
                    + HashUtil.hashOf(accountKey), "MAILID", msg.getId());

            // An existing read-status row is updated; otherwise one is inserted with MAILID and
            // FLAG only, and the mail row is then updated with the same flag.
            if (readStatusCount > 0) {
                db.updateWhere("MAILID", msg.getId(), "DB_EAS_READSTATUS"
                        + HashUtil.hashOf(accountKey), new String[]{"FLAG"},
                        new String[]{String.valueOf(msg.getOrder())
                        });
                if (msg.getOrder() == 0) {
                    db.updateWhere("MAILID", msg.getId(), "DB_EAS_EMAIL"
                            + HashUtil.hashOf(accountKey), new String[]{"FLAG"},
                            new String[]{"0"});
                } else {
                    db.updateWhere("MAILID", msg.getId(), "DB_EAS_EMAIL"
                            + HashUtil.hashOf(accountKey), new String[]{"FLAG"},
                            new String[]{String.valueOf(msg.getOrder())
                            });
                }
            } else {
                if (msg.getOrder() == 0) {
                    db.insertValues("DB_EAS_READSTATUS"
                                    + HashUtil.hashOf(accountKey),
                            new String[]{"MAILID", "FLAG"},
                            new String[]{msg.getId(), "0"});
                } else {
                    db.insertValues("DB_EAS_READSTATUS"
                                    + HashUtil.hashOf(accountKey),
                            new String[]{"MAILID", "FLAG"},
                            new String[]{msg.getId(),
                                    String.valueOf(msg.getOrder())});
                }
                db.updateWhere("MAILID", msg.getId(), "DB_EAS_EMAIL"
                        + HashUtil.hashOf(accountKey), new String[]{"MAILID", "FLAG"},
                        new String[]{msg.getId(), String.valueOf(msg.getOrder())
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Deletes every local row filed under tabKey for the account; unlike deleteFolder,
     * DB_EAS_DELETEDITEMS is kept. Errors are logged and swallowed.
     */
    public static void deleteLocalFolderItems(Context context, String tabKey, String accountKey) {
        MailDatabase2 db = new MailDatabase2(context);

        try {
            db.deleteRows(
                    "DB_EAS_LOCAL_EMAIL" + HashUtil.hashOf(accountKey),
                    "FOLDER_NAME", tabKey);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Matches the extension anywhere after the first character, case-insensitively: "photo.png" is
     * true, and so is "x.png.txt", while a bare ".png" is false because indexOf returns 0. A null
     * name gives false.
     */
    public static boolean isImageFile(String fileName) {
        if (fileName == null) {
            return false;
        }

        return fileName.toLowerCase().indexOf(".png") > 0
                || fileName.toLowerCase().indexOf(".jpg") > 0
                || fileName.toLowerCase().indexOf(".jpeg") > 0
                || fileName.toLowerCase().indexOf(".bmp") > 0
                || fileName.toLowerCase().indexOf(".gif") > 0;
    }

    /**
     * Builds one MailBatch per DB_EAS_FOLDERS row with name, parent, server id and type, plus an
     * item count. Each count opens its own MailDatabase2 while this one is still open. An
     * exception, such as a null server id or folder name, is logged and leaves the remaining slots
     * of the array null.
     */
    public static MailBatch[] loadFoldersWithParents(Context context, String accountKey) {
        MailDatabase2 db = new MailDatabase2(context);
        MailBatch[] allFolders2 = null;
        int startAt = 0;
        try {
            Cursor folders = db.queryTable("DB_EAS_FOLDERS" + HashUtil.hashOf(accountKey));

            allFolders2 = new MailBatch[folders.getCount()];
            startAt = 0;

            if (folders.moveToFirst()) {
                do {
                    allFolders2[startAt] = new MailBatch();
                    allFolders2[startAt].setFolderName(folders.getString(folders
                            .getColumnIndexOrThrow("FOLDER_NAME")));
                    allFolders2[startAt].setParentId(folders.getString(folders
                            .getColumnIndexOrThrow("PARENTID")));
                    allFolders2[startAt].setServerId(folders.getString(folders
                            .getColumnIndexOrThrow("SERVERID")));
                    allFolders2[startAt].setType(folders.getString(folders
                            .getColumnIndexOrThrow("TYPE")));

                    // Folders with server id "13" or named "Inbox" in any case take the total from
                    // countItems(context, accountKey), which uses accountKey as its table
                    // argument; every other folder counts through queryInFolder with its own
                    // server id.
                    if (!allFolders2[startAt].getServerId().equals("13")
                            && !allFolders2[startAt].getFolderName()
                            .equalsIgnoreCase("Inbox")) {
                        allFolders2[startAt].setItemCount(countItemsInFolder(context,
                                allFolders2[startAt].getServerId(), accountKey));
                    } else {
                        allFolders2[startAt].setItemCount(countItems(context, accountKey));
                    }
                    startAt++;
                } while (folders.moveToNext());
            }

            folders.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return allFolders2;
    }

    /**
     * Counts the rows of tableName filed under folderName; any error is logged and gives 0.
     */
    public static int countInFolder(Context context, String tableName, String folderName) {
        MailDatabase2 db = new MailDatabase2(context);
        int count = 0;
        try {
            count = db.countByColumn(tableName, "FOLDER_NAME", folderName);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return count;
    }

    /**
     * Finds the top-level folder named exactly "Inbox" (PARENTID "0", both values trimmed,
     * case-sensitive). Its type is set to the row's position in the cursor, not the TYPE column: a
     * match on the third row gives "2". If several rows match, the last one wins; with no match,
     * or on error, an empty MailBatch is returned.
     */
    public static MailBatch findInboxFolder(Context context, String accountKey) {
        MailDatabase2 db = new MailDatabase2(context);
        MailBatch inboxFolder = new MailBatch();

        try {
            Cursor folders = db.queryTable("DB_EAS_FOLDERS" + HashUtil.hashOf(accountKey));

            int index = 0;
            if (folders.moveToFirst()) {
                do {

                    if (folders.getString(folders
                            .getColumnIndexOrThrow("PARENTID")).trim()
                            .equals("0")
                            && folders
                            .getString(
                                    folders.getColumnIndexOrThrow("FOLDER_NAME"))
                            .trim().equals("Inbox")) {

                        inboxFolder.setFolderName(folders.getString(folders.getColumnIndexOrThrow("FOLDER_NAME")));
                        inboxFolder.setParentId(folders.getString(folders.getColumnIndexOrThrow("PARENTID")));
                        inboxFolder.setServerId(folders.getString(folders.getColumnIndexOrThrow("SERVERID")));
                        inboxFolder.setType(String.valueOf(index));
                    }
                    index++;
                } while (folders.moveToNext());
            }
            folders.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return inboxFolder;
    }

    public static String getMimeType(String filename) {

        String attachmentType = "*/*";

        // Images are tested first, so a name such as "scan.png.txt" maps to image/png; a null name
        // throws NullPointerException.
        if (filename.toLowerCase().indexOf(".png") != -1) {
            attachmentType = "image/png";

        } else if (filename.toLowerCase().indexOf(".jpg") != -1
                || filename.toLowerCase().indexOf(".jpeg") != -1) {
            attachmentType = "image/jpeg";
        } else if (filename.toLowerCase().indexOf(".bmp") != -1) {
            attachmentType = "image/bmp";
        } else if (filename.toLowerCase().indexOf(".gif") != -1) {
            attachmentType = "image/gif";
        } else if (filename.toLowerCase().indexOf(".docx") != -1) {
            attachmentType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

        } else if (filename.toLowerCase().indexOf(".docm") != -1
                || filename.toLowerCase().indexOf(".dotm") != -1) {
            attachmentType = "application/vnd.ms-word.document.macroEnabled.12";
        } else if (filename.toLowerCase().indexOf(".doc") != -1) {
            attachmentType = "application/msword";
        } else if (filename.toLowerCase().indexOf(".xml") != -1) {
            attachmentType = "text/xml";
        } else if (filename.toLowerCase().indexOf(".txt") != -1) {
            attachmentType = "text/plain";
        } else if (filename.toLowerCase().indexOf(".xlsx") != -1) {
            attachmentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        } else if (filename.toLowerCase().indexOf(".xls") != -1) {
            attachmentType = "application/vnd.ms-excel";
        } else if (filename.toLowerCase().indexOf(".xslm") != -1) {
            attachmentType = "application/vnd.ms-excel.document.macroEnabled.12";
        } else if (filename.toLowerCase().indexOf(".pdfx") != -1) {
            attachmentType = "application/x-pdf";
        } else if (filename.toLowerCase().indexOf(".pdf") != -1) {
            attachmentType = "application/pdf";
        } else if (filename.toLowerCase().indexOf(".pptx") != -1) {

            attachmentType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        } else if (filename.toLowerCase().indexOf(".pptm") != -1) {
            attachmentType = "application/vnd.ms-powerpoint.presentation.macroEnabled.12";
        } else if (filename.toLowerCase().indexOf(".ppt") != -1) {
            attachmentType = "application/vnd.ms-powerpoint";
        }

        return attachmentType;
    }

    /**
     * Returns the number of rows queryAll yields for tableName; on error it logs and returns 0,
     * closing the cursor and the database either way.
     */
    public static int countItems(Context context, String tableName) {
        int count = 0;
        Cursor cursor = null;

        MailDatabase2 db = new MailDatabase2(context);

        try {
            cursor = db.queryAll(tableName);
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            db.close();
        }

        return count;
    }

    /**
     * Counts the rows queryInFolder returns for the two arguments, passed on in the order given;
     * errors are logged and give 0.
     */
    private static int countItemsInFolder(Context context, String folderName, String tableName) {
        int count = 0;
        Cursor cursor = null;

        MailDatabase2 db = new MailDatabase2(context);

        try {
            cursor = db.queryInFolder(folderName, tableName);
            count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            db.close();
        }

        return count;
    }

    /**
     * Reads DB_EAS_FOLDERS into one MailBatch per row with name, parent, server id and type, in
     * cursor order and with no item counts, unlike loadFoldersWithParents. An error is logged and
     * leaves the remaining slots null, or the whole result null if the query itself failed.
     */
    public static MailBatch[] loadFolderList(Context context,
                                             String accountKey) {
        MailDatabase2 db = new MailDatabase2(context);
        MailBatch[] allFolders2 = null;
        int startAt = 0;
        try {
            Cursor folders = db.queryTable("DB_EAS_FOLDERS" + HashUtil.hashOf(accountKey));

            allFolders2 = new MailBatch[folders.getCount()];
            startAt = 0;

            if (folders.moveToFirst()) {
                do {
                    allFolders2[startAt] = new MailBatch();
                    allFolders2[startAt].setFolderName(folders.getString(folders
                            .getColumnIndexOrThrow("FOLDER_NAME")));
                    allFolders2[startAt].setParentId(folders.getString(folders
                            .getColumnIndexOrThrow("PARENTID")));
                    allFolders2[startAt].setServerId(folders.getString(folders
                            .getColumnIndexOrThrow("SERVERID")));
                    allFolders2[startAt].setType(folders.getString(folders
                            .getColumnIndexOrThrow("TYPE")));
                    new StringBuilder().append(startAt).append("FOLDER_NAME: ").append(allFolders2[startAt].getFolderName());
                    startAt++;
                } while (folders.moveToNext());
            }

            folders.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return allFolders2;
    }
}
