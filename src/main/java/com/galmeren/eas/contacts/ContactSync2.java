/*
 * Drives two-way contact sync for one account through the server's Sync command, and also runs GAL
 * Search requests and a FolderSync. performContactSync is the entry point. It reads the account's
 * contact filter and pulls server changes through syncContacts, which hands command blocks to
 * ContactSync. Then loadLocalContacts fills the static lists localContacts, updatedContacts and
 * deletedServerIds from the contact reference table by STATUS 0, 1 and 2, and the send*Batches
 * methods push them in groups of 25 through sendBatch. sendBatch picks its bookkeeping by which
 * lists are still non-null, so adds, updates and deletes must run in that order, and its helpers
 * read the current slice from the static batchStart and batchEnd.
 */
package com.galmeren.eas.contacts;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.http.RetryingRequester;
import com.galmeren.eas.request.RequestBuilder;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.contact.GALContactList;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.response.WbxmlEncoder;
import com.galmeren.eas.sync2.AccountSession;
import com.galmeren.eas.sync2.FolderSyncStore;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import javax.crypto.NoSuchPaddingException;

public final class ContactSync2 {
    /**
     * Rows of the account's contact reference table with STATUS 0, filled by loadLocalContacts and
     * sent as Add commands. Each record's client id is the row's _id.
     */
    public static ContactRecord[] localContacts = null;
    /**
     * Rows with STATUS 1, sent as Change commands keyed by their SERVERID. sendUpdateBatches sets
     * this back to null when done, and sendBatch relies on that to tell delete replies from update
     * replies.
     */
    public static ContactRecord[] updatedContacts = null;
    /**
     * Trimmed SERVERID values of STATUS 2 rows, sent as Delete commands and reset to null by
     * sendDeleteBatches.
     */
    public static ArrayList deletedServerIds = null;

    /**
     * Half-open range [batchStart, batchEnd) of the batch just sent. It is static because
     * updateLocalRecords and deleteServerRefs read it after sendBatch returns, instead of
     * receiving it as arguments.
     */
    public static int batchStart = 0;
    public static int batchEnd = 0;

    // Number of 25-item batches needed to cover the given count.
    private static int batchCount(int i) {
        // Rounds up: for 60 items, 60/25 is 2 with remainder 10, so 3 batches. 50 gives exactly 2,
        // and 0 gives 0, so no batch is sent.
        int i1 = i/25;
        if (i%25 > 0) {
            i1++;
        }
        return i1;
    }

    /**
     * Runs one full contact sync for the account and posts progress codes to handler when one is
     * given. Every failure is caught and printed here, so callers see no exception. The account
     * and sync-key stores are closed in finally on every path.
     */
    public static void performContactSync(Context context, Account mailDetails, Handler handler) {
        AccountDatabase accountDb = new AccountDatabase(context);
        Cursor c = null;
        SyncKeyStore keyStore = new SyncKeyStore(context);
        try {
            int filterType = 0;

            // Message 1 is sent here and again after the state is restored; the meaning of each
            // code lies with the handler.
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }

            // Settings live in a per-account table whose name ends in HashUtil.hashOf of the
            // account key. Only the first row is read, and moveToFirst's result is not checked, so
            // with an empty table the read fails and the sync ends in the catch below.
            c = accountDb.queryTable("DB_EAS_SETTINGS" + HashUtil.hashOf(mailDetails.getAccountKey()));
            c.moveToFirst();
            // CONTACT_FILTERS is passed on to ContactSync.syncContacts for every command block
            // pulled down.
            filterType = c.getInt(c.getColumnIndexOrThrow("CONTACT_FILTERS"));
            c.close();

            context.getContentResolver();
            // The stored Contacts sync state is restored before the first request of this run is
            // built.
            keyStore.restoreSyncState(context, "Contacts", mailDetails.getAccountKey(), null);

            // Cancellation is checked before each stage. Once EASSync.flgRestoring is set, the
            // remaining stages are skipped and only the cancelled error is recorded below.
            if (!EASSync.flgRestoring) {

                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }

                // When the session's getServer() value trims to "0", an initial Sync is sent first
                // to obtain a SyncKey, and only then does syncContacts run. Otherwise syncContacts
                // runs straight away.
                if (AccountSession.getInstance().getServer().trim().equals("0")) {
                    if (!EASSync.flgRestoring) {
                        RetryingRequester requester = new RetryingRequester();
                        // Accounts of type 15 use the separate V15 init-sync builder; either
                        // request is encoded by WbxmlEncoder before sending.
                        Vector request = mailDetails.getAccountType() == 15
                                ? WbxmlEncoder.getInstance().encode(RequestBuilder.getInstance().buildContactInitSyncV15(context, mailDetails))
                                : WbxmlEncoder.getInstance().encode(RequestBuilder.getInstance().buildContactInitSync(context, mailDetails));
                        // A null reply is treated as no answer: no key is stored and no contacts
                        // are pulled.
                        Vector vResp = requester.sendWithRetry(context, mailDetails, "Sync", request);
                        String key = "";

                        if (!EASSync.flgRestoring && vResp != null) {
                            // The key is the token after <SyncKey>. If that tag is absent, indexOf
                            // gives -1 and element 0 is read instead, which the indexOf > 0 test
                            // below then ignores.
                            key = vResp.elementAt(vResp.indexOf("<SyncKey>")+1).toString();

                            new StringBuilder("callContactInitSync vResp ").append(vResp);

                            // syncContacts runs only when a <SyncKey> tag was found past position
                            // 0. Otherwise no contacts are pulled in this run, though local
                            // changes are still sent below.
                            if (vResp.indexOf("<SyncKey>") > 0) {

                                // A value beginning with "<" is the next tag rather than a key, so
                                // it is not stored.
                                if (!key.startsWith("<")) {
                                    FolderSyncStore.getInstance().updateSyncKey(context,
                                            "Contacts", key, mailDetails.getAccountKey(), null);
                                }
                                syncContacts(context, mailDetails, filterType, handler);
                            }
                        }
                    }
                } else {
                    syncContacts(context, mailDetails, filterType, handler);
                }

                // Clears the scratch fields of the shared ContactSync instance that command
                // parsing filled, so the next search or sync starts from null.
                ContactSync contactHandler = ContactSync.getInstance();

                contactHandler.recordType = null;
                contactHandler.pendingKey = null;
                contactHandler.currentKey = null;
                contactHandler.currentValue = null;
                contactHandler.contact = null;
                contactHandler.group1Field1 = null;
                contactHandler.group1Field2 = null;
                contactHandler.group1Field3 = null;
                contactHandler.group1Field4 = null;
                contactHandler.group1Field5 = null;
                contactHandler.group2Field1 = null;
                contactHandler.group2Field2 = null;
                contactHandler.group2Field3 = null;
                contactHandler.group2Field4 = null;
                contactHandler.group2Field5 = null;
                contactHandler.group3Field1 = null;
                contactHandler.group3Field2 = null;
                contactHandler.group3Field3 = null;
                contactHandler.group3Field4 = null;
                contactHandler.group3Field5 = null;
                contactHandler.organization = null;

                // Local changes are pushed only after server changes were pulled, with messages 19
                // and 20 sent first.
                if (!EASSync.flgRestoring) {
                    if (handler != null) {
                        handler.sendEmptyMessage(19);
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(20);
                    }

                    // Rebuilds the three static lists from the reference table before any batch is
                    // built.
                    loadLocalContacts(context, mailDetails.getAccountKey());

                    // Order matters. sendBatch chooses update or delete bookkeeping by which lists
                    // are non-null, and sendUpdateBatches nulls updatedContacts before the deletes
                    // run.
                    if (localContacts != null) {
                        sendAddBatches(context, mailDetails);
                    }
                    if (updatedContacts != null) {
                        sendUpdateBatches(context, mailDetails);
                    }
                    if (deletedServerIds != null) {
                        sendDeleteBatches(context, mailDetails);
                    }
                }
            }

            // On success, LAST_SYNC gets the current time formatted by TimeZoneHelper and ERROR is
            // cleared, then ContactLoader reloads the account's contacts. On cancellation only
            // ERROR is written.
            if (!EASSync.flgRestoring) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(calendar.getTime());
                long millis = calendar.getTimeInMillis();
                String syncTime = TimeZoneHelper.getInstance(context).formatTime(millis, true);

                keyStore.updateSyncKeysByName("Contacts", new String[]{"LAST_SYNC", "ERROR"},
                        new String[]{syncTime, ""}, mailDetails.getAccountKey());
                ContactLoader.loadContacts(context, mailDetails.getAccountKey());
            } else {
                keyStore.updateSyncKeysByName("Contacts", new String[]{"ERROR"},
                        new String[]{"Contact Sync Cancelled"}, mailDetails.getAccountKey());
            }
        } catch (Exception ex) {
            // Any failure lands here, including an exception from sendDeleteBatches, and the
            // LAST_SYNC update above is then skipped.
            ex.printStackTrace();
        } finally {
            accountDb.close();
            keyStore.close();
        }
    }

    /**
     * Pulls server changes in a loop, one Sync request per pass. A pass that needs another round
     * uses continue; every other path reaches the break at the end. Each usable SyncKey from a
     * reply is written through FolderSyncStore.updateSyncKey under the Contacts name.
     */
    private static void syncContacts(Context context, Account mailDetails,
                                     int filterType, Handler handler) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException {
        // The loop condition rechecks cancellation before each request.
        while (!EASSync.flgRestoring) {
            RetryingRequester requester = new RetryingRequester();
            Vector request = mailDetails.getAccountType() == 15
                    ? WbxmlEncoder.getInstance().encode(RequestBuilder.getInstance().buildContactSyncV15(context, mailDetails))
                    : WbxmlEncoder.getInstance().encode(RequestBuilder.getInstance().buildContactSync(context, mailDetails));
            Vector vResp = requester.sendWithRetry(context, mailDetails, "Sync", request);

            new StringBuilder("callContactSync vResp ").append(vResp);

            // An empty or null reply, or cancellation, ends the loop with no key change.
            if (EASSync.flgRestoring || vResp == null || vResp.size() <= 0) {
                break;
            }
            // The status value is the token after <Status>. With no such tag, indexOf gives -1 and
            // element 0 is compared instead.
            if (vResp.elementAt(vResp.indexOf("<Status>")+1).toString().equals("1")) {
                int v = vResp.size();
                // Status 1 with a "1" token at fixed position 10 or 8 takes this branch; each
                // position is tested only when the reply has more than 11 tokens.
                if ((v > 11 && vResp.elementAt(10).equals("1")) ||
                        (v > 11 && vResp.elementAt(8).equals("1"))) {
                    // A reply with <Commands> is handed to ContactSync.syncContacts with the
                    // filter and handler. The Vector is then cleared and the loop sends another
                    // request.
                    if (vResp.contains("<Commands>")) {
                        ContactSync.getInstance().syncContacts(context, vResp, filterType,
                                mailDetails, handler);
                        vResp.removeAllElements();
                        continue;
                    }
                    // Without <Commands>, if neither position 11 nor 9 holds <MoreAvailable>, only
                    // the new SyncKey is saved and the loop ends.
                    if (!vResp.elementAt(11).equals("<MoreAvailable>")
                            && !vResp.elementAt(9).equals("<MoreAvailable>")) {
                        if (vResp.indexOf("<SyncKey>") > 0) {
                            String syncKey = vResp.elementAt(vResp.indexOf("<SyncKey>")+1).toString();
                            if (!syncKey.startsWith("<")) {
                                FolderSyncStore.getInstance().updateSyncKey(context,
                                        "Contacts", syncKey, mailDetails.getAccountKey(), null);
                            }
                        }
                        vResp.removeAllElements();
                    } else {
                        // With <MoreAvailable> at one of those positions, the reply still goes to
                        // ContactSync.syncContacts, but the loop then ends rather than asking
                        // again.
                        ContactSync.getInstance().syncContacts(context, vResp, filterType,
                                mailDetails, handler);
                        vResp.removeAllElements();
                    }
                } else {
                    // Here the success token was not at position 8 or 10. When <Commands> directly
                    // follows <MoreAvailable>, the key is saved and another pass runs. Without
                    // <MoreAvailable>, indexOf gives -1 and element 0 is tested.
                    if (vResp.elementAt(vResp.indexOf("<MoreAvailable>")+1).toString().equals("<Commands>")) {
                        String syncKey = vResp.elementAt(vResp.indexOf("<SyncKey>")+1).toString();
                        if (!syncKey.startsWith("<")) {
                            FolderSyncStore.getInstance().updateSyncKey(context,
                                    "Contacts", syncKey, mailDetails.getAccountKey(), null);
                        }
                        vResp.removeAllElements();
                        continue;
                    }
                    // Otherwise the key is saved if present and not a tag, and the loop ends.
                    if (vResp.indexOf("<SyncKey>") > 0) {
                        String syncKey = vResp.elementAt(vResp.indexOf("<SyncKey>")+1).toString();
                        if (!syncKey.startsWith("<")) {
                            FolderSyncStore.getInstance().updateSyncKey(context,
                                    "Contacts", syncKey, mailDetails.getAccountKey(), null);
                        }
                        vResp.removeAllElements();
                    } else {
                        vResp.removeAllElements();
                    }
                }
            } else {
                // Status 3 resets the account's contact store. handler gets message 28,
                // ContactLoader's cache and ContactSync's new-contact count are cleared, the
                // reference table is dropped and recreated, and the Contacts key is set to "0"
                // before another pass. A failure while resetting is printed, and the pass still
                // repeats.
                if (vResp.elementAt(vResp.indexOf("<Status>")+1).toString().equals("3")) {
                    if (handler != null) {
                        handler.sendEmptyMessage(28);
                    }
                    String accountKey = mailDetails.getAccountKey();
                    ContactReferenceDatabase cRefDb = new ContactReferenceDatabase(context);
                    try {
                        ContactLoader.contacts = null;
                        ContactSync.newContactCount = 0;
                        cRefDb.dropTable2(accountKey);
                        cRefDb.createTable(accountKey);

                        FolderSyncStore.getInstance().updateSyncKey(context, "Contacts",
                                "0", accountKey, null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        cRefDb.close();
                    }
                    continue;
                }
                // Any other status saves a usable SyncKey if the reply has one, then ends the
                // loop.
                if (vResp.indexOf("<SyncKey>") > 0) {
                    String syncKey = vResp.elementAt(vResp.indexOf("<SyncKey>")+1).toString();
                    if (!syncKey.startsWith("<")) {
                        FolderSyncStore.getInstance().updateSyncKey(context,
                                "Contacts", syncKey, mailDetails.getAccountKey(), null);
                    }
                }
            }
            break;
        }
    }

    /**
     * Sends one batch of Add, Change or Delete elements in a Sync request. When the reply reports
     * success, it updates the local reference rows and stores the reply's SyncKey. Nothing is sent
     * once sync is cancelled. A failed or unrecognised reply leaves both the rows and the key as
     * they were, so the rows keep their STATUS and are loaded again on a later run.
     */
    private static void sendBatch(Context context, String requestXml,
            Account mailDetails) {
        if (!EASSync.flgRestoring) {
            RetryingRequester requester = new RetryingRequester();
            // buildBatch wraps the caller's element string into a full request, which WbxmlEncoder
            // then encodes.
            Vector request = WbxmlEncoder.getInstance().encode(
                    RequestBuilder.getInstance().buildBatch(context, requestXml,
                            mailDetails));

            Vector vResp = requester.sendWithRetry(context, mailDetails, "Sync",
                    request);
            if (!EASSync.flgRestoring && vResp != null) {
                // Success is a "1" at token position 8 or 10, each checked only when the reply is
                // long enough to hold it.
                if ((vResp.size() > 8 && vResp.elementAt(8).equals("1"))
                        || (vResp.size() > 10 && vResp.elementAt(10).equals("1"))) {
                    // The key is read before the trimming below changes the token positions.
                    String responseSyncKey = vResp.elementAt(
                            vResp.indexOf("<SyncKey>")+1).toString();

                    // Bookkeeping depends on the reply. An <Add> in the reply is handled as new
                    // contacts. Without it, a non-null updatedContacts routes to
                    // updateLocalRecords, and otherwise a non-null deletedServerIds routes to
                    // deleteServerRefs.
                    if (vResp.contains("<Add>")) {
                        String accountKey = mailDetails.getAccountKey();
                        int i = vResp.indexOf("<Add>");
                        Vector ids = new Vector();
                        ContactReferenceDatabase cRefDb = new ContactReferenceDatabase(
                                context);
                        try {
                            // Drops every token up to and including the first <Add>, i+1 removals
                            // in all, so scanning starts inside the first Add.
                            for (int j=0; j<=i; j++) {
                                vResp.removeElementAt(0);
                            }
                            // Removes all </Add> tokens, and below each <Status> tag with its
                            // value, so those tokens do not sit between a ClientId and its
                            // ServerId.
                            while (vResp.contains("</Add>")) {
                                i = vResp.indexOf("</Add>");
                                vResp.removeElementAt(i);
                            }

                            while (vResp.contains("<Status>")) {
                                i = vResp.indexOf("<Status>");
                                vResp.removeElementAt(i);
                                vResp.removeElementAt(i);
                            }

                            int k = 0;

                            // Collects ids in order. The value after a <ClientId> whose <ServerId>
                            // sits two tokens later is added, then the value after that
                            // <ServerId>. For tokens <ClientId>, 12, <ServerId>, A5 this adds 12
                            // then A5, one client/server pair.
                            for (int j=0; j<vResp.size(); j++) {
                                if (vResp.elementAt(j).toString().equals("<ClientId>")
                                        && vResp.elementAt(j+2).toString().equals("<ServerId>")) {
                                    ids.addElement(vResp.elementAt(j+1).toString().trim());
                                } else if (vResp.elementAt(j).toString().equals("<ServerId>")
                                        && vResp.elementAt(j-2).toString().equals("<ClientId>")) {
                                    ids.addElement(vResp.elementAt(j+1).toString().trim());
                                }
                            }
                            // ids holds client id / server id pairs; an Add the server rejected
                            // has no ServerId and is left out, so its row keeps STATUS 0
                            k = ids.size();
                            // Each client/server pair goes to updateStatus with status "3" for the
                            // account.
                            for (int j=0; j<k; j+=2) {
                                String clientId = ids.elementAt(j).toString().trim();
                                String serverId = ids.elementAt(j+1).toString().trim();
                                cRefDb.updateStatus(clientId, serverId, "3", accountKey);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            cRefDb.close();
                        }
                    } else if (updatedContacts != null) {
                        updateLocalRecords(context, mailDetails.getAccountKey());
                    } else if (deletedServerIds != null) {
                        deleteServerRefs(context, mailDetails.getAccountKey());
                    }
                    // The reply's SyncKey is stored after whichever branch ran, even when that
                    // branch's database work failed and was only printed.
                    FolderSyncStore.getInstance().updateSyncKey(context,
                            "Contacts", responseSyncKey, mailDetails.getAccountKey(), null);
                }
            }
        }
    }

    /**
     * Removes from the account's reference table each row whose SERVERID is in deletedServerIds
     * within [batchStart, batchEnd), the slice the last Delete batch covered. A failure part way
     * leaves the remaining rows in place and is only printed.
     */
    private static void deleteServerRefs(Context context, String accountKey) {
        ContactReferenceDatabase cRefDb = new ContactReferenceDatabase(context);
        try {
            for (int i=batchStart; i<batchEnd; i++) {
                cRefDb.deleteRow("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(accountKey), "SERVERID",
                        deletedServerIds.get(i).toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cRefDb.close();
        }
    }

    /**
     * Sends localContacts as Add commands in slices of 25 tracked in batchStart and batchEnd; 60
     * records give slices 0-25, 25-50 and 50-60. An exception from one batch is swallowed so the
     * later batches still go out. A slice whose text comes out blank is not sent.
     */
    private static void sendAddBatches(Context context, Account mailDetails) {
        int id = localContacts.length;
        batchStart = 0;
        batchEnd = 0;
        int batchCount = batchCount(id);

        for (int i=0; i<batchCount; i++) {
            // Advances the end by 25 and clamps it to the count, so only the last slice can be
            // short.
            if (batchEnd < id) {
                batchEnd = (batchEnd + 25);
            }
            if (batchEnd > id) {
                batchEnd = id;
            }
            String requestXml = buildRequestXml(batchStart, batchEnd, localContacts, mailDetails, "Add");
            if (requestXml.trim().length() > 0) {
                try {
                    sendBatch(context, requestXml, mailDetails);
                } catch (Exception ex) {
                }
            }
            // Moved on only after sendBatch returns, so its helpers read the slice that was just
            // sent.
            batchStart = batchEnd;
        }
    }

    /**
     * Uses the same slicing as sendAddBatches, sending updatedContacts as Change commands. Setting
     * updatedContacts to null at the end is what makes sendBatch treat later replies as delete
     * replies.
     */
    private static void sendUpdateBatches(Context context, Account mailDetails) {
        int id = updatedContacts.length;
        batchStart = 0;
        batchEnd = 0;
        int batchCount = batchCount(id);

        for (int i=0; i<batchCount; i++) {
            if (batchEnd < id) {
                batchEnd = (batchEnd + 25);
            }
            if (batchEnd > id) {
                batchEnd = id;
            }
            String requestXml = buildRequestXml(batchStart, batchEnd, updatedContacts, mailDetails, "Update");
            if (requestXml.trim().length() > 0) {
                try {
                    sendBatch(context, requestXml, mailDetails);
                } catch (Exception ex) {
                }
            }
            batchStart = batchEnd;
        }
        updatedContacts = null;
    }

    /**
     * Builds Delete commands directly from deletedServerIds, 25 per request, then zeroes
     * batchStart and batchEnd and nulls the list. Unlike the other two senders, an exception from
     * sendBatch is not caught here: it ends the delete pass and reaches performContactSync's
     * catch.
     */
    private static void sendDeleteBatches(Context context, Account mailDetails) {
        int id = deletedServerIds.size();
        batchStart = 0;
        batchEnd = 0;
        int batchCount = batchCount(id);

        for (int i=0; i<batchCount; i++) {
            if (batchEnd < id) {
                batchEnd = (batchEnd + 25);
            }
            if (batchEnd > id) {
                batchEnd = id;
            }
            int start = batchStart;
            int end = batchEnd;
            StringBuffer buf = new StringBuffer();
            // Each id becomes a Delete element holding a ServerId, written between the same
            // delimiter characters that buildRequestXml uses for every tag.
            for (; start<end; start++) {
                buf.append("\u001DDelete\u001E");
                buf.append("\u001DServerId\u001E");
                buf.append((Object) deletedServerIds.get(start).toString());
                buf.append("\u001D/ServerId\u001E");
                buf.append("\u001D/Delete\u001E");
            }
            String requestXml = buf.toString();
            if (requestXml.trim().length() > 0) {
                sendBatch(context, requestXml, mailDetails);
            }
            batchStart = batchEnd;
        }
        batchStart = 0;
        batchEnd = 0;
        deletedServerIds = null;
    }

    /**
     * Concatenates one element per record in rec[start, end): an Add with ClientId, or a Change
     * with ServerId for any other command value, each carrying the contact fields inside
     * ApplicationData. Every tag is enclosed in the same pair of control-character delimiters. An
     * exception for one record is swallowed and the next record is still processed. An empty range
     * yields an empty string, which the callers do not send.
     */
    private static String buildRequestXml(int start, int end, ContactRecord[] rec, Account mailDetails, String command) {
        StringBuffer buf = new StringBuffer();
        for (int i=start; i<end; i++) {
            ContactRecord contact = rec[i];
            try {
                String[] extendedName = contact.getNameFields();
                String[] address = contact.getAddressFields();

                if (command.equals("Add")) {
                    buf.append("\u001DAdd\u001E");
                    buf.append("\u001DClientId\u001E");
                    buf.append(contact.getClientId());
                    buf.append("\u001D/ClientId\u001E");
                } else {
                    buf.append("\u001DChange\u001E");
                    buf.append("\u001DServerId\u001E");
                    buf.append(contact.getServerId());
                    buf.append("\u001D/ServerId\u001E");
                }

                buf.append("\u001DApplicationData\u001E");
                // FileAs is filled from the first name alone.
                buf.append("\u001DC:FileAs\u001E");
                buf.append(contact.getFirstName());
                buf.append("\u001D/C:FileAs\u001E");
                // For this and each following field, both branches write the element, so every
                // field is always present. A blank value becomes an empty element, and a non-blank
                // one is appended as stored, untrimmed.
                if (contact.getEmail1().trim().length() > 0) {
                    buf.append("\u001DC:Email1Address\u001E");
                    buf.append(contact.getEmail1());
                    buf.append("\u001D/C:Email1Address\u001E");
                } else if (contact.getEmail1().trim().length() == 0) {
                    buf.append("\u001DC:Email1Address\u001E");
                    buf.append("\u001D/C:Email1Address\u001E");
                }
                if (contact.getEmail2().trim().length() > 0) {
                    buf.append("\u001DC:Email2Address\u001E");
                    buf.append(contact.getEmail2());
                    buf.append("\u001D/C:Email2Address\u001E");
                } else if (contact.getEmail2().trim().length() == 0) {
                    buf.append("\u001DC:Email2Address\u001E");
                    buf.append("\u001D/C:Email2Address\u001E");
                }
                if (contact.getEmail3().trim().length() > 0) {
                    buf.append("\u001DC:Email3Address\u001E");
                    buf.append(contact.getEmail3());
                    buf.append("\u001D/C:Email3Address\u001E");
                } else if (contact.getEmail3().trim().length() == 0) {
                    buf.append("\u001DC:Email3Address\u001E");
                    buf.append("\u001D/C:Email3Address\u001E");
                }
                if (contact.getFirstName().trim().length() > 0) {
                    buf.append("\u001DC:FirstName\u001E");
                    buf.append(contact.getFirstName());
                    buf.append("\u001D/C:FirstName\u001E");
                } else if (contact.getFirstName().trim().length() == 0) {
                    buf.append("\u001DC:FirstName\u001E");
                    buf.append("\u001D/C:FirstName\u001E");
                }
                if (contact.getLastName().trim().length() > 0) {
                    buf.append("\u001DC:LastName\u001E");
                    buf.append(contact.getLastName());
                    buf.append("\u001D/C:LastName\u001E");
                } else if (contact.getLastName().trim().length() == 0) {
                    buf.append("\u001DC:LastName\u001E");
                    buf.append("\u001D/C:LastName\u001E");
                }
                if (contact.getMiddleName().trim().length() > 0) {
                    buf.append("\u001DC:MiddleName\u001E");
                    buf.append(contact.getMiddleName());
                    buf.append("\u001D/C:MiddleName\u001E");
                } else if (contact.getMiddleName().trim().length() == 0) {
                    buf.append("\u001DC:MiddleName\u001E");
                    buf.append("\u001D/C:MiddleName\u001E");
                }
                if (contact.getJobTitle().trim().length() > 0) {
                    buf.append("\u001DC:JobTitle\u001E");
                    buf.append(contact.getJobTitle());
                    buf.append("\u001D/C:JobTitle\u001E");
                } else if (contact.getJobTitle().trim().length() == 0) {
                    buf.append("\u001DC:JobTitle\u001E");
                    buf.append("\u001D/C:JobTitle\u001E");
                }
                if (contact.getOfficeLocation().trim().length() > 0) {
                    buf.append("\u001DC:OfficeLocation\u001E");
                    buf.append(contact.getOfficeLocation());
                    buf.append("\u001D/C:OfficeLocation\u001E");
                } else if (contact.getOfficeLocation().trim().length() == 0) {
                    buf.append("\u001DC:OfficeLocation\u001E");
                    buf.append("\u001D/C:OfficeLocation\u001E");
                }
                if (contact.getCompanyName().trim().length() > 0) {
                    buf.append("\u001DC:CompanyName\u001E");
                    buf.append(contact.getCompanyName());
                    buf.append("\u001D/C:CompanyName\u001E");
                } else if (contact.getCompanyName().trim().length() == 0) {
                    buf.append("\u001DC:CompanyName\u001E");
                    buf.append("\u001D/C:CompanyName\u001E");
                }

                // Notes are left out entirely when blank. Accounts whose getVersion() trims to
                // "2.5" get a plain C:Body. Others get an A:Body with Type 1, EstimatedDataSize
                // set to the note's length in chars, and the text in A:Data; a 120-character note
                // yields EstimatedDataSize 120.
                if (contact.getNotes().trim().length() > 0) {
                    if (mailDetails.getVersion().trim().equals("2.5")) {
                        buf.append("\u001DC:Body\u001E");
                        buf.append(contact.getNotes());
                        buf.append("\u001D/C:Body\u001E");                        
                    } else {
                        buf.append("\u001DA:Body\u001E");
                        buf.append("\u001DA:Type\u001E");
                            buf.append("1");
                            buf.append("\u001D/A:Type\u001E");
                            buf.append("\u001DA:EstimatedDataSize\u001E");
                            buf.append(contact.getNotes().length());
                            buf.append("\u001D/A:EstimatedDataSize\u001E");
                            buf.append("\u001DA:Data\u001E");
                            buf.append(contact.getNotes());
                            buf.append("\u001D/A:Data\u001E");
                        buf.append("\u001D/A:Body\u001E");
                    }
                }

                // The five entries of getNameFields() are sent, in order, as business fax, home,
                // mobile, business 2 and business phone numbers.
                if (extendedName[0].trim().length() > 0) {
                    buf.append("\u001DC:BusinessFaxNumber\u001E");
                    buf.append(extendedName[0]);
                    buf.append("\u001D/C:BusinessFaxNumber\u001E");
                } else if (extendedName[0].trim().length() == 0) {
                    buf.append("\u001DC:BusinessFaxNumber\u001E");
                    buf.append("\u001D/C:BusinessFaxNumber\u001E");
                }
                if (extendedName[1].trim().length() > 0) {
                    buf.append("\u001DC:HomePhoneNumber\u001E");
                    buf.append(extendedName[1]);
                    buf.append("\u001D/C:HomePhoneNumber\u001E");
                } else if (extendedName[1].trim().length() == 0) {
                    buf.append("\u001DC:HomePhoneNumber\u001E");
                    buf.append("\u001D/C:HomePhoneNumber\u001E");
                }
                if (extendedName[2].trim().length() > 0) {
                    buf.append("\u001DC:MobilePhoneNumber\u001E");
                    buf.append(extendedName[2]);
                    buf.append("\u001D/C:MobilePhoneNumber\u001E");
                } else if (extendedName[2].trim().length() == 0) {
                    buf.append("\u001DC:MobilePhoneNumber\u001E");
                    buf.append("\u001D/C:MobilePhoneNumber\u001E");
                }
                if (extendedName[3].trim().length() > 0) {
                    buf.append("\u001DC:Business2PhoneNumber\u001E");
                    buf.append(extendedName[3]);
                    buf.append("\u001D/C:Business2PhoneNumber\u001E");
                } else if (extendedName[3].trim().length() == 0) {
                    buf.append("\u001DC:Business2PhoneNumber\u001E");
                    buf.append("\u001D/C:Business2PhoneNumber\u001E");
                }
                if (extendedName[4].trim().length() > 0) {
                    buf.append("\u001DC:BusinessPhoneNumber\u001E");
                    buf.append(extendedName[4]);
                    buf.append("\u001D/C:BusinessPhoneNumber\u001E");
                } else if (extendedName[4].trim().length() == 0) {
                    buf.append("\u001DC:BusinessPhoneNumber\u001E");
                    buf.append("\u001D/C:BusinessPhoneNumber\u001E");
                }
                // getAddressFields() is read as three groups of five: 0-4 home, 5-9 business and
                // 10-14 other, each in street, city, state, country, postal code order.
                if (address[0].trim().length() > 0) {
                    buf.append("\u001DC:HomeAddressStreet\u001E");
                    buf.append(address[0]);
                    buf.append("\u001D/C:HomeAddressStreet\u001E");
                } else if (address[0].trim().length() == 0) {
                    buf.append("\u001DC:HomeAddressStreet\u001E");
                    buf.append("\u001D/C:HomeAddressStreet\u001E");
                }
                if (address[1].trim().length() > 0) {
                    buf.append("\u001DC:HomeAddressCity\u001E");
                    buf.append(address[1]);
                    buf.append("\u001D/C:HomeAddressCity\u001E");
                } else if (address[1].trim().length() == 0) {
                    buf.append("\u001DC:HomeAddressCity\u001E");
                    buf.append("\u001D/C:HomeAddressCity\u001E");
                }
                if (address[2].trim().length() > 0) {
                    buf.append("\u001DC:HomeAddressState\u001E");
                    buf.append(address[2]);
                    buf.append("\u001D/C:HomeAddressState\u001E");
                } else if (address[2].trim().length() == 0) {
                    buf.append("\u001DC:HomeAddressState\u001E");
                    buf.append("\u001D/C:HomeAddressState\u001E");
                }
                if (address[3].trim().length() > 0) {
                    buf.append("\u001DC:HomeAddressCountry\u001E");
                    buf.append(address[3]);
                    buf.append("\u001D/C:HomeAddressCountry\u001E");
                } else if (address[3].trim().length() == 0) {
                    buf.append("\u001DC:HomeAddressCountry\u001E");
                    buf.append("\u001D/C:HomeAddressCountry\u001E");
                }
                if (address[4].trim().length() > 0) {
                    buf.append("\u001DC:HomeAddressPostalCode\u001E");
                    buf.append(address[4]);
                    buf.append("\u001D/C:HomeAddressPostalCode\u001E");
                } else if (address[4].trim().length() == 0) {
                    buf.append("\u001DC:HomeAddressPostalCode\u001E");
                    buf.append("\u001D/C:HomeAddressPostalCode\u001E");
                }
                if (address[5].trim().length() > 0) {
                    buf.append("\u001DC:BusinessAddressStreet\u001E");
                    buf.append(address[5]);
                    buf.append("\u001D/C:BusinessAddressStreet\u001E");
                } else if (address[5].trim().length() == 0) {
                    buf.append("\u001DC:BusinessAddressStreet\u001E");
                    buf.append("\u001D/C:BusinessAddressStreet\u001E");
                }
                if (address[6].trim().length() > 0) {
                    buf.append("\u001DC:BusinessAddressCity\u001E");
                    buf.append(address[6]);
                    buf.append("\u001D/C:BusinessAddressCity\u001E");
                } else if (address[6].trim().length() == 0) {
                    buf.append("\u001DC:BusinessAddressCity\u001E");
                    buf.append("\u001D/C:BusinessAddressCity\u001E");
                }
                if (address[7].trim().length() > 0) {
                    buf.append("\u001DC:BusinessAddressState\u001E");
                    buf.append(address[7]);
                    buf.append("\u001D/C:BusinessAddressState\u001E");
                } else if (address[7].trim().length() == 0) {
                    buf.append("\u001DC:BusinessAddressState\u001E");
                    buf.append("\u001D/C:BusinessAddressState\u001E");
                }
                if (address[8].trim().length() > 0) {
                    buf.append("\u001DC:BusinessAddressCountry\u001E");
                    buf.append(address[8]);
                    buf.append("\u001D/C:BusinessAddressCountry\u001E");
                } else if (address[8].trim().length() == 0) {
                    buf.append("\u001DC:BusinessAddressCountry\u001E");
                    buf.append("\u001D/C:BusinessAddressCountry\u001E");
                }
                if (address[9].trim().length() > 0) {
                    buf.append("\u001DC:BusinessAddressPostalCode\u001E");
                    buf.append(address[9]);
                    buf.append("\u001D/C:BusinessAddressPostalCode\u001E");
                } else if (address[9].trim().length() == 0) {
                    buf.append("\u001DC:BusinessAddressPostalCode\u001E");
                    buf.append("\u001D/C:BusinessAddressPostalCode\u001E");
                }
                if (address[10].trim().length() > 0) {
                    buf.append("\u001DC:OtherAddressStreet\u001E");
                    buf.append(address[10]);
                    buf.append("\u001D/C:OtherAddressStreet\u001E");
                } else if (address[10].trim().length() == 0) {
                    buf.append("\u001DC:OtherAddressStreet\u001E");
                    buf.append("\u001D/C:OtherAddressStreet\u001E");
                }
                if (address[11].trim().length() > 0) {
                    buf.append("\u001DC:OtherAddressCity\u001E");
                    buf.append(address[11]);
                    buf.append("\u001D/C:OtherAddressCity\u001E");
                } else if (address[11].trim().length() == 0) {
                    buf.append("\u001DC:OtherAddressCity\u001E");
                    buf.append("\u001D/C:OtherAddressCity\u001E");
                }
                if (address[12].trim().length() > 0) {
                    buf.append("\u001DC:OtherAddressState\u001E");
                    buf.append(address[12]);
                    buf.append("\u001D/C:OtherAddressState\u001E");
                } else if (address[12].trim().length() == 0) {
                    buf.append("\u001DC:OtherAddressState\u001E");
                    buf.append("\u001D/C:OtherAddressState\u001E");
                }
                if (address[13].trim().length() > 0) {
                    buf.append("\u001DC:OtherAddressCountry\u001E");
                    buf.append(address[13]);
                    buf.append("\u001D/C:OtherAddressCountry\u001E");
                } else if (address[13].trim().length() == 0) {
                    buf.append("\u001DC:OtherAddressCountry\u001E");
                    buf.append("\u001D/C:OtherAddressCountry\u001E");
                }
                if (address[14].trim().length() > 0) {
                    buf.append("\u001DC:OtherAddressPostalCode\u001E");
                    buf.append(address[14]);
                    buf.append("\u001D/C:OtherAddressPostalCode\u001E");
                } else if (address[14].trim().length() == 0) {
                    buf.append("\u001DC:OtherAddressPostalCode\u001E");
                    buf.append("\u001D/C:OtherAddressPostalCode\u001E");
                }
                new StringBuilder("getpayload contactBean.getWebpage()").append(contact.getWebPage());
                // The web page follows the same always-present rule as the fields above.
                if (contact.getWebPage().trim().length() > 0) {
                    buf.append("\u001DC:WebPage\u001E");
                    buf.append(contact.getWebPage());
                    buf.append("\u001D/C:WebPage\u001E");
                } else if (contact.getWebPage().trim().length() == 0) {
                    buf.append("\u001DC:WebPage\u001E");
                    buf.append("\u001D/C:WebPage\u001E");
                }
                // IMAddress uses the D: prefix and has no blank check, so whatever getImAddress()
                // returns is appended.
                buf.append("\u001DD:IMAddress\u001E");
                buf.append(contact.getImAddress());
                buf.append("\u001D/D:IMAddress\u001E");
                buf.append("\u001D/ApplicationData\u001E");
                // Closes with the same command that opened the record.
                if (command.equals("Add")) {
                    buf.append("\u001D/Add\u001E");
                } else {
                    buf.append("\u001D/Change\u001E");
                }
            } catch (Exception ex) {
            }
        }
        String requestXml = buf.toString();
        new StringBuilder("***** buildReq.toString() **** ").append(requestXml);
        return requestXml;
    }

    /**
     * Reads the account's reference table three times, by STATUS "0", "1" and "2", into
     * localContacts, updatedContacts and deletedServerIds. ScheduleManager's cipher is set up
     * before reading and cleared in finally on every path. If a read throws part way, the
     * remaining slots stay null, later queries do not run, and the error is only printed.
     */
    private static void loadLocalContacts(Context context, String accountKey) {
        Cursor c = null;
        int i = 0;
        ContactReferenceDatabase cRefDb = new ContactReferenceDatabase(context);
        try {
            ScheduleManager.initCipher();

            // Created first, so the list exists even if a query below fails.
            deletedServerIds = new ArrayList();
            c = cRefDb.query("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(accountKey), "STATUS", "0");
            // The row count sizes the array exactly, one slot per row.
            i = c.getCount();
            localContacts = new ContactRecord[i];
            i = 0;
            if (c.moveToFirst()) {
                // With encryption enabled, _id and the three name columns are read as stored,
                // while every other text column goes through ScheduleManager.decrypt. STATUS is
                // read as an int either way.
                if (ScheduleManager.encryptionEnabled) {
                    do {
                        localContacts[i] = new ContactRecord();
                        // The row's _id becomes the client id sent in the Add, which sendBatch
                        // later matches against the reply's ClientId.
                        localContacts[i].setClientId(c.getString(c.getColumnIndex("_id")).trim());
                        localContacts[i].setFirstName(c.getString(c.getColumnIndex("FNAME")).trim());
                        localContacts[i].setMiddleName(c.getString(c.getColumnIndex("MNAME")).trim());
                        localContacts[i].setLastName(c.getString(c.getColumnIndex("LNAME")).trim());
                        localContacts[i].setJobTitle(ScheduleManager.decrypt(c.getString(c.getColumnIndex("JOBTITLE")).trim()));
                        localContacts[i].setOfficeLocation(ScheduleManager.decrypt(c.getString(c.getColumnIndex("OFFICELOCATION")).trim()));
                        localContacts[i].setCompanyName(ScheduleManager.decrypt(c.getString(c.getColumnIndex("COMPANYNAME")).trim()));
                        // Phone slots are 1 FAX, 2 HOME, 3 MOBILE, 4 OTHER and 5 WORK. Address
                        // groups below are 1 home, 2 work and 3 other.
                        localContacts[i].setPhone(1, ScheduleManager.decrypt(c.getString(c.getColumnIndex("FAX")).trim()));
                        localContacts[i].setPhone(2, ScheduleManager.decrypt(c.getString(c.getColumnIndex("HOME")).trim()));
                        localContacts[i].setPhone(3, ScheduleManager.decrypt(c.getString(c.getColumnIndex("MOBILE")).trim()));
                        localContacts[i].setPhone(4, ScheduleManager.decrypt(c.getString(c.getColumnIndex("OTHER")).trim()));
                        localContacts[i].setPhone(5, ScheduleManager.decrypt(c.getString(c.getColumnIndex("WORK")).trim()));
                        localContacts[i].setEmail1(ScheduleManager.decrypt(c.getString(c.getColumnIndex("EMAIL1")).trim()));
                        localContacts[i].setEmail2(ScheduleManager.decrypt(c.getString(c.getColumnIndex("EMAIL2")).trim()));
                        localContacts[i].setEmail3(ScheduleManager.decrypt(c.getString(c.getColumnIndex("EMAIL3")).trim()));
                        localContacts[i].setImAddress(ScheduleManager.decrypt(c.getString(c.getColumnIndex("IM_ADDRESS")).trim()));
                        // WEBPAGE has its own try, so a failed read leaves the web page unset but
                        // keeps the record.
                        try {
                            localContacts[i].setWebPage(ScheduleManager.decrypt(c.getString(c.getColumnIndex("WEBPAGE")).trim()));
                        } catch (Exception ex) {}
                        localContacts[i].setAddress(1, ScheduleManager.decrypt(c.getString(c.getColumnIndex("HOMEADD_STREET")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("HOMEADD_CITY")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("HOMEADD_STATE")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("HOMEADD_COUNTRY")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("HOMEADD_POSTALCODE")).trim()));
                        localContacts[i].setAddress(2, ScheduleManager.decrypt(c.getString(c.getColumnIndex("WORKADD_STREET")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("WORKADD_CITY")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("WORKADD_STATE")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("WORKADD_COUNTRY")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("WORKADD_POSTALCODE")).trim()));
                        localContacts[i].setAddress(3, ScheduleManager.decrypt(c.getString(c.getColumnIndex("OTHERADD_STREET")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("OTHERADD_CITY")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("OTHERADD_STATE")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("OTHERADD_COUNTRY")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("OTHERADD_POSTALCODE")).trim()));
                        localContacts[i].setNotes(ScheduleManager.decrypt(c.getString(c.getColumnIndex("NOTES")).trim()));
                        localContacts[i].setStatus(c.getInt(c.getColumnIndex("STATUS")));
                        i++;
                    } while (c.moveToNext());
                } else {
                    // Uses the same field mapping as above, with no decryption.
                    do {
                        localContacts[i] = new ContactRecord();
                        localContacts[i].setClientId(c.getString(c.getColumnIndex("_id")).trim());
                        localContacts[i].setFirstName(c.getString(c.getColumnIndex("FNAME")).trim());
                        localContacts[i].setMiddleName(c.getString(c.getColumnIndex("MNAME")).trim());
                        localContacts[i].setLastName(c.getString(c.getColumnIndex("LNAME")).trim());
                        localContacts[i].setJobTitle(c.getString(c.getColumnIndex("JOBTITLE")).trim());
                        localContacts[i].setOfficeLocation(c.getString(c.getColumnIndex("OFFICELOCATION")).trim());
                        localContacts[i].setCompanyName(c.getString(c.getColumnIndex("COMPANYNAME")).trim());
                        localContacts[i].setPhone(1, c.getString(c.getColumnIndex("FAX")).trim());
                        localContacts[i].setPhone(2, c.getString(c.getColumnIndex("HOME")).trim());
                        localContacts[i].setPhone(3, c.getString(c.getColumnIndex("MOBILE")).trim());
                        localContacts[i].setPhone(4, c.getString(c.getColumnIndex("OTHER")).trim());
                        localContacts[i].setPhone(5, c.getString(c.getColumnIndex("WORK")).trim());
                        localContacts[i].setEmail1(c.getString(c.getColumnIndex("EMAIL1")).trim());
                        localContacts[i].setEmail2(c.getString(c.getColumnIndex("EMAIL2")).trim());
                        localContacts[i].setEmail3(c.getString(c.getColumnIndex("EMAIL3")).trim());
                        localContacts[i].setImAddress(c.getString(c.getColumnIndex("IM_ADDRESS")).trim());
                        try {
                            localContacts[i].setWebPage(c.getString(c.getColumnIndex("WEBPAGE")).trim());
                        } catch (Exception ex) {}
                        localContacts[i].setAddress(1, c.getString(c.getColumnIndex("HOMEADD_STREET")).trim(),
                            c.getString(c.getColumnIndex("HOMEADD_CITY")).trim(),
                            c.getString(c.getColumnIndex("HOMEADD_STATE")).trim(),
                            c.getString(c.getColumnIndex("HOMEADD_COUNTRY")).trim(),
                            c.getString(c.getColumnIndex("HOMEADD_POSTALCODE")).trim());
                        localContacts[i].setAddress(2, c.getString(c.getColumnIndex("WORKADD_STREET")).trim(),
                            c.getString(c.getColumnIndex("WORKADD_CITY")).trim(),
                            c.getString(c.getColumnIndex("WORKADD_STATE")).trim(),
                            c.getString(c.getColumnIndex("WORKADD_COUNTRY")).trim(),
                            c.getString(c.getColumnIndex("WORKADD_POSTALCODE")).trim());
                        localContacts[i].setAddress(3, c.getString(c.getColumnIndex("OTHERADD_STREET")).trim(),
                            c.getString(c.getColumnIndex("OTHERADD_CITY")).trim(),
                            c.getString(c.getColumnIndex("OTHERADD_STATE")).trim(),
                            c.getString(c.getColumnIndex("OTHERADD_COUNTRY")).trim(),
                            c.getString(c.getColumnIndex("OTHERADD_POSTALCODE")).trim());
                        localContacts[i].setNotes(c.getString(c.getColumnIndex("NOTES")).trim());
                        localContacts[i].setStatus(c.getInt(c.getColumnIndex("STATUS")));
                        i++;
                    } while (c.moveToNext());
                }
            }
            c.close();

            c = cRefDb.query("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(accountKey), "STATUS", "1");
            i = c.getCount();
            // Updated rows also carry SERVERID, used as the Change target, and DELETED_ITEMS,
            // which is read untrimmed.
            updatedContacts = new ContactRecord[i];
            i = 0;
            if (c.moveToFirst()) {
                if (ScheduleManager.encryptionEnabled) {
                    do {
                        updatedContacts[i] = new ContactRecord();
                        updatedContacts[i].setClientId(c.getString(c.getColumnIndex("_id")).trim());
                        updatedContacts[i].setServerId(c.getString(c.getColumnIndex("SERVERID")).trim());
                        updatedContacts[i].setFirstName(c.getString(c.getColumnIndex("FNAME")).trim());
                        updatedContacts[i].setMiddleName(c.getString(c.getColumnIndex("MNAME")).trim());
                        updatedContacts[i].setLastName(c.getString(c.getColumnIndex("LNAME")).trim());
                        updatedContacts[i].setJobTitle(ScheduleManager.decrypt(c.getString(c.getColumnIndex("JOBTITLE")).trim()));
                        updatedContacts[i].setOfficeLocation(ScheduleManager.decrypt(c.getString(c.getColumnIndex("OFFICELOCATION")).trim()));
                        updatedContacts[i].setCompanyName(ScheduleManager.decrypt(c.getString(c.getColumnIndex("COMPANYNAME")).trim()));
                        updatedContacts[i].setPhone(1, ScheduleManager.decrypt(c.getString(c.getColumnIndex("FAX")).trim()));
                        updatedContacts[i].setPhone(2, ScheduleManager.decrypt(c.getString(c.getColumnIndex("HOME")).trim()));
                        updatedContacts[i].setPhone(3, ScheduleManager.decrypt(c.getString(c.getColumnIndex("MOBILE")).trim()));
                        updatedContacts[i].setPhone(4, ScheduleManager.decrypt(c.getString(c.getColumnIndex("OTHER")).trim()));
                        updatedContacts[i].setPhone(5, ScheduleManager.decrypt(c.getString(c.getColumnIndex("WORK")).trim()));
                        updatedContacts[i].setEmail1(ScheduleManager.decrypt(c.getString(c.getColumnIndex("EMAIL1")).trim()));
                        updatedContacts[i].setEmail2(ScheduleManager.decrypt(c.getString(c.getColumnIndex("EMAIL2")).trim()));
                        updatedContacts[i].setEmail3(ScheduleManager.decrypt(c.getString(c.getColumnIndex("EMAIL3")).trim()));
                        updatedContacts[i].setImAddress(ScheduleManager.decrypt(c.getString(c.getColumnIndex("IM_ADDRESS")).trim()));
                        updatedContacts[i].setAddress(1, ScheduleManager.decrypt(c.getString(c.getColumnIndex("HOMEADD_STREET")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("HOMEADD_CITY")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("HOMEADD_STATE")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("HOMEADD_COUNTRY")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("HOMEADD_POSTALCODE")).trim()));
                        updatedContacts[i].setAddress(2, ScheduleManager.decrypt(c.getString(c.getColumnIndex("WORKADD_STREET")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("WORKADD_CITY")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("WORKADD_STATE")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("WORKADD_COUNTRY")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("WORKADD_POSTALCODE")).trim()));
                        updatedContacts[i].setAddress(3, ScheduleManager.decrypt(c.getString(c.getColumnIndex("OTHERADD_STREET")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("OTHERADD_CITY")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("OTHERADD_STATE")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("OTHERADD_COUNTRY")).trim()),
                            ScheduleManager.decrypt(c.getString(c.getColumnIndex("OTHERADD_POSTALCODE")).trim()));
                        updatedContacts[i].setNotes(ScheduleManager.decrypt(c.getString(c.getColumnIndex("NOTES")).trim()));
                        try {
                            updatedContacts[i].setWebPage(ScheduleManager.decrypt(c.getString(c.getColumnIndex("WEBPAGE")).trim()));
                        } catch (Exception ex) {}
                        updatedContacts[i].setStatus(c.getInt(c.getColumnIndex("STATUS")));
                        updatedContacts[i].setDeletedItems(c.getString(c.getColumnIndex("DELETED_ITEMS")));
                        i++;
                    } while (c.moveToNext());
                } else {
                    do {
                        updatedContacts[i] = new ContactRecord();
                        updatedContacts[i].setClientId(c.getString(c.getColumnIndex("_id")).trim());
                        updatedContacts[i].setServerId(c.getString(c.getColumnIndex("SERVERID")).trim());
                        updatedContacts[i].setFirstName(c.getString(c.getColumnIndex("FNAME")).trim());
                        updatedContacts[i].setMiddleName(c.getString(c.getColumnIndex("MNAME")).trim());
                        updatedContacts[i].setLastName(c.getString(c.getColumnIndex("LNAME")).trim());
                        updatedContacts[i].setJobTitle(c.getString(c.getColumnIndex("JOBTITLE")).trim());
                        updatedContacts[i].setOfficeLocation(c.getString(c.getColumnIndex("OFFICELOCATION")).trim());
                        updatedContacts[i].setCompanyName(c.getString(c.getColumnIndex("COMPANYNAME")).trim());
                        updatedContacts[i].setPhone(1, c.getString(c.getColumnIndex("FAX")).trim());
                        updatedContacts[i].setPhone(2, c.getString(c.getColumnIndex("HOME")).trim());
                        updatedContacts[i].setPhone(3, c.getString(c.getColumnIndex("MOBILE")).trim());
                        updatedContacts[i].setPhone(4, c.getString(c.getColumnIndex("OTHER")).trim());
                        updatedContacts[i].setPhone(5, c.getString(c.getColumnIndex("WORK")).trim());
                        updatedContacts[i].setEmail1(c.getString(c.getColumnIndex("EMAIL1")).trim());
                        updatedContacts[i].setEmail2(c.getString(c.getColumnIndex("EMAIL2")).trim());
                        updatedContacts[i].setEmail3(c.getString(c.getColumnIndex("EMAIL3")).trim());
                        updatedContacts[i].setImAddress(c.getString(c.getColumnIndex("IM_ADDRESS")).trim());
                        updatedContacts[i].setAddress(1, c.getString(c.getColumnIndex("HOMEADD_STREET")).trim(),
                            c.getString(c.getColumnIndex("HOMEADD_CITY")).trim(),
                            c.getString(c.getColumnIndex("HOMEADD_STATE")).trim(),
                            c.getString(c.getColumnIndex("HOMEADD_COUNTRY")).trim(),
                            c.getString(c.getColumnIndex("HOMEADD_POSTALCODE")).trim());
                        updatedContacts[i].setAddress(2, c.getString(c.getColumnIndex("WORKADD_STREET")).trim(),
                            c.getString(c.getColumnIndex("WORKADD_CITY")).trim(),
                            c.getString(c.getColumnIndex("WORKADD_STATE")).trim(),
                            c.getString(c.getColumnIndex("WORKADD_COUNTRY")).trim(),
                            c.getString(c.getColumnIndex("WORKADD_POSTALCODE")).trim());
                        updatedContacts[i].setAddress(3, c.getString(c.getColumnIndex("OTHERADD_STREET")).trim(),
                            c.getString(c.getColumnIndex("OTHERADD_CITY")).trim(),
                            c.getString(c.getColumnIndex("OTHERADD_STATE")).trim(),
                            c.getString(c.getColumnIndex("OTHERADD_COUNTRY")).trim(),
                            c.getString(c.getColumnIndex("OTHERADD_POSTALCODE")).trim());
                        updatedContacts[i].setNotes(c.getString(c.getColumnIndex("NOTES")).trim());
                        try {
                            updatedContacts[i].setWebPage(c.getString(c.getColumnIndex("WEBPAGE")).trim());
                        } catch (Exception ex) {}
                        updatedContacts[i].setStatus(c.getInt(c.getColumnIndex("STATUS")));
                        updatedContacts[i].setDeletedItems(c.getString(c.getColumnIndex("DELETED_ITEMS")));
                        i++;
                    } while (c.moveToNext());
                }
            }
            c.close();

            // Only SERVERID is needed for deletions. Each id is trimmed and appended to the list
            // created above.
            c = cRefDb.query("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(accountKey), "STATUS", "2");
            if (c.moveToFirst()) {
                do {
                    deletedServerIds.add(c.getString(c.getColumnIndex("SERVERID")).trim());
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cRefDb.close();
            // The cipher is cleared even after an error.
            ScheduleManager.clearCipher();
        }
    }

    /**
     * Runs a GAL Search for the keyword and rebuilds GALContactList.galResults from the reply, one
     * record per <Properties> block. The shared ContactSync instance's currentKey, currentValue,
     * pendingKey and contact serve as scratch and are set to null at the end.
     * ContactSync.galPageCount is set from the result count.
     */
    public static void searchGal(Context context, Account mailDetails, String searchKeyword) {
        RetryingRequester requester = new RetryingRequester();
        Vector request = WbxmlEncoder.getInstance().encode(
                RequestBuilder.getInstance().buildGalSearch(
                        searchKeyword));
        Vector vResp = requester.sendWithRetry(context, mailDetails, "Search", request);

        if (!EASSync.flgRestoring && vResp != null) {
            ContactSync contactHandler = ContactSync.getInstance();
            // i starts at the first <Properties> token, and k indexes galResults.
            int v = vResp.size(), i = vResp.indexOf("<Properties>"), k = 0, striCt = 0, endi = 0, next = 0;
            contactHandler.currentKey = "";
            contactHandler.currentValue = "";
            // pendingKey holds the highest result index; "0" is used when the reply has no
            // <Range>.
            contactHandler.pendingKey = "0";
            // The token after <Range> is cut after its first '-', so "0-59" becomes "59". A value
            // with no '-' is kept whole, since indexOf gives -1 and substring(0) returns all of
            // it.
            if (vResp.contains("<Range>")) {
                endi = vResp.indexOf("<Range>");
                contactHandler.pendingKey = vResp.elementAt(endi+1).toString();
                endi = contactHandler.pendingKey.indexOf("-");
                contactHandler.pendingKey = contactHandler.pendingKey.substring(endi+1);
            }
            try {
                // When the fourth token from the end contains '-', the Range value is parsed again
                // the same way. Any exception here, such as a reply shorter than four tokens, is
                // swallowed.
                if (vResp.elementAt(vResp.size()-4).toString().contains("-")) {
                    endi = vResp.indexOf("<Range>");
                    contactHandler.pendingKey = vResp.elementAt(endi+1).toString();
                    endi = contactHandler.pendingKey.indexOf("-");
                    contactHandler.pendingKey = contactHandler.pendingKey.substring(endi+1);
                }
            } catch (Exception ex) {}
            // striCt is the result count, the highest index plus one. A non-numeric pendingKey
            // throws NumberFormatException out of this method. For pendingKey "59", striCt is 60,
            // and the chain below sets galPageCount to 3, since 60 rounds up to three whole pages
            // of 25. Counts above 300 or below 1 leave galPageCount unchanged.
            striCt = Integer.parseInt(contactHandler.pendingKey)+1;
            // Number of 25-entry result pages.
            if (striCt > 275 && striCt <= 300) {
                ContactSync.galPageCount = 12;
            } else if (striCt > 250 && striCt <= 275) {
                ContactSync.galPageCount = 11;
            } else if (striCt > 225 && striCt <= 250) {
                ContactSync.galPageCount = 10;
            } else if (striCt > 200 && striCt <= 225) {
                ContactSync.galPageCount = 9;
            } else if (striCt > 175 && striCt <= 200) {
                ContactSync.galPageCount = 8;
            } else if (striCt > 150 && striCt <= 175) {
                ContactSync.galPageCount = 7;
            } else if (striCt > 125 && striCt <= 150) {
                ContactSync.galPageCount = 6;
            } else if (striCt > 100 && striCt <= 125) {
                ContactSync.galPageCount = 5;
            } else if (striCt > 75 && striCt <= 100) {
                ContactSync.galPageCount = 4;
            } else if (striCt > 50 && striCt <= 75) {
                ContactSync.galPageCount = 3;
            } else if (striCt > 25 && striCt <= 50) {
                ContactSync.galPageCount = 2;
            } else if (striCt > 0 && striCt <= 25) {
                ContactSync.galPageCount = 1;
            }
            // galResults is replaced on every search. In both branches below its length comes out
            // as pendingKey plus one, e.g. 60 slots for "0-59".
            GALContactList.galResults = null;
            if (striCt > 50) {
                if (striCt > 25) {
                    if (striCt > 25 && striCt <= 50) {
                        if (striCt == 50) {
                            striCt = 25;
                        } else {
                            striCt = striCt-25;
                        }
                    } else if (striCt > 50 && striCt <= 75) {
                        if (striCt == 75) {
                            striCt = 25;
                        } else {
                            striCt = striCt-50;
                        }
                    } else if (striCt > 75 && striCt <= 100) {
                        if (striCt == 100) {
                            striCt = 25;
                        } else {
                            striCt = striCt-75;
                        }
                    } else if (striCt > 100 && striCt <= 125) {
                        if (striCt == 125) {
                            striCt = 25;
                        } else {
                            striCt = striCt-100;
                        }
                    } else if (striCt > 125 && striCt <= 150) {
                        if (striCt == 150) {
                            striCt = 25;
                        } else {
                            striCt = striCt-125;
                        }
                    } else if (striCt > 150 && striCt <= 175) {
                        if (striCt == 175) {
                            striCt = 25;
                        } else {
                            striCt = striCt-150;
                        }
                    } else if (striCt > 175 && striCt <= 200) {
                        if (striCt == 200) {
                            striCt = 25;
                        } else {
                            striCt = striCt-175;
                        }
                    } else if (striCt > 200 && striCt <= 225) {
                        if (striCt == 225) {
                            striCt = 25;
                        } else {
                            striCt = striCt-200;
                        }
                    } else if (striCt > 225 && striCt <= 250) {
                        if (striCt == 250) {
                            striCt = 25;
                        } else {
                            striCt = striCt-225;
                        }
                    } else if (striCt > 250 && striCt <= 275) {
                        if (striCt == 275) {
                            striCt = 25;
                        } else {
                            striCt = striCt-250;
                        }
                    } else if (striCt > 275 && striCt <= 300) {
                        if (striCt == 300) {
                            striCt = 25;
                        } else {
                            striCt = striCt-275;
                        }
                    } else {
                        striCt = 0;
                    }
                } else {
                    striCt = 0;
                }
                GALContactList.galResults = new ContactRecord[Integer.parseInt(contactHandler.pendingKey)+1];
            } else {
                GALContactList.galResults = new ContactRecord[striCt];
            }
            // Each pass handles one <Properties> block. next is the following <Properties>, or the
            // end of the reply, and the tokens in between are read as key/value pairs, stopping
            // one token short of next.
            while (next < v) {
                contactHandler.contact = null;
                contactHandler.contact = new ContactRecord();
                next = vResp.indexOf("<Properties>", i+1);
                if (next == -1) {
                    next = vResp.size();
                }
                endi = next-1;
                for (int j=i+1; j<endi; j+=2) {
                    contactHandler.currentKey = vResp.elementAt(j).toString();
                    contactHandler.currentValue = vResp.elementAt(j+1).toString().trim();
                    // Carriage returns are stripped from every value.
                    contactHandler.currentValue = contactHandler.currentValue.replaceAll("\r", "");
                    if (contactHandler.currentKey.equals("<FirstName>")) {
                        contactHandler.contact.setFirstName(contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("")) {
                        contactHandler.contact.setMiddleName(contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<LastName>")) {
                        contactHandler.contact.setLastName(contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<EmailAddress>")) {
                        contactHandler.contact.setEmail1(contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<Company>")) {
                        contactHandler.contact.setCompanyName(contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<Title>")) {
                        contactHandler.contact.setJobTitle(contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<Office>")) {
                        contactHandler.contact.setOfficeLocation(contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<Phone>")) {
                        contactHandler.contact.setPhone(5, contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<MobilePhone>")) {
                        contactHandler.contact.setPhone(3, contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<HomePhone>")) {
                        contactHandler.contact.setPhone(2, contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<DisplayName>")) {
                        contactHandler.contact.setFirstName(contactHandler.currentValue);
                    }
                }
                // Records are stored in reply order, with k counting from 0.
                GALContactList.galResults[k] = contactHandler.contact;
                k++;
                i = next;
            }
            contactHandler.currentValue = null;
            contactHandler.contact = null;
            contactHandler.currentKey = null;
            contactHandler.pendingKey = null;
        }
    }

    /**
     * Fetches full GAL entries for fileAs and rebuilds GALContactList.galResults with one record
     * per <Properties> block. Each record can hold emails, phones, web page, alias, IM address and
     * three five-part addresses. Address parts are collected in ContactSync's group fields and
     * applied to the record once its block is read. Those fields and currentKey and currentValue
     * are nulled at the end, while pendingKey keeps the parsed Range end.
     */
    public static void fetchGalResults(Context context, Account mailDetails, String fileAs) {
        RetryingRequester requester = new RetryingRequester();
        Vector request = WbxmlEncoder.getInstance().encode(
                RequestBuilder.getInstance().buildGalFetch(
                        context, fileAs, mailDetails.getAccountKey()));
        Vector vResp = requester.sendWithRetry(context, mailDetails, "Search", request);
        
        if (!EASSync.flgRestoring && vResp != null) {
            ContactSync contactHandler = ContactSync.getInstance();
            // The first seven tokens are discarded before parsing, so the reply must have at least
            // seven, or removeElementAt throws.
            for (int j=0; j<7; j++) {
                vResp.removeElementAt(0);
            }
            int v = vResp.size(), next = 0, k = 0, striCt = 0;
            contactHandler.pendingKey = "0";
            int i = vResp.indexOf("<Properties>");
            if (vResp.contains("<Range>")) {
                k = vResp.indexOf("<Range>");
                contactHandler.pendingKey = vResp.elementAt(k+1).toString();
                k = contactHandler.pendingKey.indexOf("-");
                contactHandler.pendingKey = contactHandler.pendingKey.substring(k+1);
            }
            // The array has pendingKey plus one slots, so a Range of "0-9" gives 10. A non-numeric
            // value throws NumberFormatException.
            striCt = Integer.parseInt(contactHandler.pendingKey);
            GALContactList.galResults = new ContactRecord[striCt+1];
            k = 0;
            while (next < v) {
                // Group fields are reset to "" for every record, so an address part absent from
                // one block becomes empty instead of carrying over from the previous record.
                contactHandler.group1Field1 = "";
                contactHandler.group1Field2 = "";
                contactHandler.group1Field3 = "";
                contactHandler.group1Field4 = "";
                contactHandler.group1Field5 = "";
                contactHandler.group2Field1 = "";
                contactHandler.group2Field2 = "";
                contactHandler.group2Field3 = "";
                contactHandler.group2Field4 = "";
                contactHandler.group2Field5 = "";
                contactHandler.group3Field1 = "";
                contactHandler.group3Field2 = "";
                contactHandler.group3Field3 = "";
                contactHandler.group3Field4 = "";
                contactHandler.group3Field5 = "";
                ContactRecord contact = new ContactRecord();
                next = vResp.indexOf("<Properties>", i+1);
                if (next == -1) {
                    next = vResp.size();
                }
                // striCt is reused here as the end of this block's key/value scan.
                striCt = next-1;
                for (int j=i+1; j<striCt; j+=2) {
                    contactHandler.currentKey = vResp.elementAt(j).toString();
                    contactHandler.currentValue = vResp.elementAt(j+1).toString().trim();
                    if (contactHandler.currentKey.equals("<FirstName>")) {
                        contact.setFirstName(contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("")) {
                        contact.setMiddleName(contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<LastName>")) {
                        contact.setLastName(contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<EmailAddress>")) {
                        int start1 = contactHandler.currentValue.indexOf("");
                        int end1 = contactHandler.currentValue.indexOf("");
                        // When the value has a '<' after its first character, only the text
                        // between the first '<' and the first '>' is kept: a value shaped like
                        // Name <box> becomes box.
                        int start2 = contactHandler.currentValue.indexOf("<");
                        int end2 = contactHandler.currentValue.indexOf(">");
                        if (start2 > 0) {
                            contactHandler.currentValue = contactHandler.currentValue.substring(start2+1, end2);
                        } else if (start1 > 0) {
                            contactHandler.currentValue = contactHandler.currentValue.substring(start1+1, end1);
                        }
                        contact.setEmail1(contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<Email2Address>")) {
                        int start1 = contactHandler.currentValue.indexOf("");
                        int end1 = contactHandler.currentValue.indexOf("");
                        int start2 = contactHandler.currentValue.indexOf("<");
                        int end2 = contactHandler.currentValue.indexOf(">");
                        if (start2 > 0) {
                            contactHandler.currentValue = contactHandler.currentValue.substring(start2+1, end2);
                        } else if (start1 > 0) {
                            contactHandler.currentValue = contactHandler.currentValue.substring(start1+1, end1);
                        }
                        contact.setEmail2(contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<Email3Address>")) {
                        int start1 = contactHandler.currentValue.indexOf("");
                        int end1 = contactHandler.currentValue.indexOf("");
                        int start2 = contactHandler.currentValue.indexOf("<");
                        int end2 = contactHandler.currentValue.indexOf(">");
                        if (start2 > 0) {
                            contactHandler.currentValue = contactHandler.currentValue.substring(start2+1, end2);
                        } else if (start1 > 0) {
                            contactHandler.currentValue = contactHandler.currentValue.substring(start1+1, end1);
                        }
                        contact.setEmail3(contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<BusinessFaxNumber>")) {
                        contact.setPhone(1, contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<HomePhone>")) {
                        contact.setPhone(2, contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<MobilePhone>")) {
                        contact.setPhone(3, contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<Phone>")) {
                        contact.setPhone(5, contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<Business2PhoneNumber>")) {
                        contact.setPhone(4, contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<WebPage>")) {
                        contact.setWebPage(contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<HomeAddressStreet>")) {
                        contactHandler.group1Field1 = contactHandler.currentValue;
                    } else if (contactHandler.currentKey.equals("<HomeAddressCity>")) {
                        contactHandler.group1Field2 = contactHandler.currentValue;
                    } else if (contactHandler.currentKey.equals("<HomeAddressState>")) {
                        contactHandler.group1Field3 = contactHandler.currentValue;
                    } else if (contactHandler.currentKey.equals("<HomeAddressCountry>")) {
                        contactHandler.group1Field4 = contactHandler.currentValue;
                    } else if (contactHandler.currentKey.equals("<HomeAddressPostalCode>")) {
                        contactHandler.group1Field5 = contactHandler.currentValue;
                    } else if (contactHandler.currentKey.equals("<BusinessAddressStreet>")) {
                        contactHandler.group2Field1 = contactHandler.currentValue;
                    } else if (contactHandler.currentKey.equals("<BusinessAddressCity>")) {
                        contactHandler.group2Field2 = contactHandler.currentValue;
                    } else if (contactHandler.currentKey.equals("<BusinessAddressState>")) {
                        contactHandler.group2Field3 = contactHandler.currentValue;
                    } else if (contactHandler.currentKey.equals("<BusinessAddressCountry>")) {
                        contactHandler.group2Field4 = contactHandler.currentValue;
                    } else if (contactHandler.currentKey.equals("<BusinessAddressPostalCode>")) {
                        contactHandler.group2Field5 = contactHandler.currentValue;
                    } else if (contactHandler.currentKey.equals("<OtherAddressStreet>")) {
                        contactHandler.group3Field1 = contactHandler.currentValue;
                    } else if (contactHandler.currentKey.equals("<OtherAddressCity>")) {
                        contactHandler.group3Field2 = contactHandler.currentValue;
                    } else if (contactHandler.currentKey.equals("<OtherAddressState>")) {
                        contactHandler.group3Field3 = contactHandler.currentValue;
                    } else if (contactHandler.currentKey.equals("<OtherAddressCountry>")) {
                        contactHandler.group3Field4 = contactHandler.currentValue;
                    } else if (contactHandler.currentKey.equals("<OtherAddressPostalCode>")) {
                        contactHandler.group3Field5 = contactHandler.currentValue;
                    } else if (contactHandler.currentKey.equals("<Title>")) {
                        contact.setJobTitle(contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<Office>")) {
                        contact.setOfficeLocation(contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<Company>")) {
                        contact.setCompanyName(contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<Alias>")) {
                        contact.setAlias(contactHandler.currentValue);
                    } else if (contactHandler.currentKey.equals("<IMAddress>")) {
                        contact.setImAddress(contactHandler.currentValue);
                    }
                }
                // Each group becomes address 1, 2 or 3 of the record, the same numbering
                // loadLocalContacts uses.
                contact.setAddress(1, contactHandler.group1Field1, contactHandler.group1Field2,
                        contactHandler.group1Field3, contactHandler.group1Field4, contactHandler.group1Field5);
                contact.setAddress(2, contactHandler.group2Field1, contactHandler.group2Field2,
                        contactHandler.group2Field3, contactHandler.group2Field4, contactHandler.group2Field5);
                contact.setAddress(3, contactHandler.group3Field1, contactHandler.group3Field2,
                        contactHandler.group3Field3, contactHandler.group3Field4, contactHandler.group3Field5);
                // Records are stored in reply order into the array sized from the Range.
                GALContactList.galResults[k] = contact;
                k++;
                i = next;
            }
            contactHandler.currentKey = null;
            contactHandler.group1Field1 = null;
            contactHandler.currentValue = null;
            contactHandler.group1Field2 = null;
            contactHandler.group1Field3 = null;
            contactHandler.group1Field4 = null;
            contactHandler.group1Field5 = null;
            contactHandler.group2Field1 = null;
            contactHandler.group2Field2 = null;
            contactHandler.group2Field3 = null;
            contactHandler.group2Field4 = null;
            contactHandler.group2Field5 = null;
            contactHandler.group3Field5 = null;
            contactHandler.group3Field1 = null;
            contactHandler.group3Field2 = null;
            contactHandler.group3Field3 = null;
            contactHandler.group3Field4 = null;
        }
    }

    /**
     * Marks each updatedContacts record in [batchStart, batchEnd), the slice the last Change batch
     * sent, with STATUS "3" by client and server id. sendBatch calls this before sendUpdateBatches
     * moves batchStart on, so the range matches the acknowledged batch. A failure part way is only
     * printed.
     */
    private static void updateLocalRecords(Context context, String accountKey) {
        ContactReferenceDatabase cRefDb = new ContactReferenceDatabase(context);
        try {
            for (int i=batchStart; i<batchEnd; i++) {
                cRefDb.updateStatus(updatedContacts[i].getClientId(), updatedContacts[i].getServerId(), "3", accountKey);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cRefDb.close();
        }
    }

    /**
     * Lazily created shared instance. All sync state here is static, so the instance only serves
     * syncFolders.
     */
    static ContactSync2 instance = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ContactSync2 getInstance() {
        if (instance == null) {
            instance =  new ContactSync2();
        }
        return instance;
    }

    /**
     * Sends a FolderSync for the account and acts on the trimmed value after <Status>. "1" hands
     * the reply to FolderSyncStore.processSyncResponse. "9" or an empty value resets the Folders
     * key to "0", resets the state of the account's folder table and calls this method again to
     * start over. Other statuses, a null or empty reply, and cancellation end without change. Each
     * call level closes its own folder database in finally.
     */
    public final void syncFolders(Context context, Account mailDetails) {
        MailDatabase2 mailDb = new MailDatabase2(context);
        try {          
            if (!EASSync.flgRestoring) {
                RetryingRequester requester = new RetryingRequester();
                Vector request = WbxmlEncoder.getInstance().encode(
                        RequestBuilder.getInstance().buildFolderSyncRequest(
                                context, mailDetails.getAccountKey()));
                Vector vResp = requester.sendWithRetry(context,
                        mailDetails, "FolderSync", request);

                if (!EASSync.flgRestoring && vResp != null
                        && vResp.size() > 0) {
                    String folderSyncKey = vResp.elementAt(vResp.indexOf("<Status>")+1).toString().trim();
                    if (folderSyncKey.equals("1")) {
                        FolderSyncStore.getInstance().processSyncResponse(context, vResp,
                                mailDetails.getAccountKey());
                        vResp.removeAllElements();
                    } else if (folderSyncKey.toString().equals("9")) {
                        FolderSyncStore.getInstance().updateSyncKey(context,
                                "Folders", "0", mailDetails.getAccountKey(), null);
                        mailDb.resetFolderState("DB_EAS_FOLDERS" + HashUtil.hashOf(mailDetails.getAccountKey()));
                        vResp.removeAllElements();
                        syncFolders(context, mailDetails);
                    } else if (folderSyncKey.equals("")) {
                        FolderSyncStore.getInstance().updateSyncKey(context,
                                "Folders", "0", mailDetails.getAccountKey(), null);
                        mailDb.resetFolderState("DB_EAS_FOLDERS" + HashUtil.hashOf(mailDetails.getAccountKey()));
                        syncFolders(context, mailDetails);
                    }
                }
            }
        } finally {
            mailDb.close();
        }
    }
}
