/*
 * Applies an Exchange ActiveSync contacts sync response to local storage. The response arrives
 * already split into a flat Vector of alternating tag and value tokens. syncContacts strips the
 * header through <Commands> and several unused tags, then walks the rest one record at a time.
 * Each record starts at a <ServerId> and takes its command from the token just before it; its tags
 * fill a ContactRecord plus three five-part address buffers kept in instance fields and reset per
 * record. Adds, changes and deletes go to a per-account reference table, adds may also be copied
 * into the platform contacts provider, and the response's sync key is saved last unless a restore
 * is running.
 */
package com.galmeren.eas.contacts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.Contacts;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.contact.ContactList;
import com.galmeren.eas.sync2.FolderSyncStore;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import javax.crypto.NoSuchPaddingException;

/**
 * syncContacts overwrites the parse state in these instance fields for every record, so the shared
 * instance from getInstance carries the state of one sync at a time.
 */
public final class ContactSync {
    /**
     * Created by the first getInstance call and shared after that.
     */
    static ContactSync instance = null;
    /**
     * Scratch positions used while cleaning an email value; each email branch resets all four to 0
     * when it finishes.
     */
    int quoteStart, quoteEnd, tagStart, tagEnd;
    int recordCount;
    int sequence;
    int flags;
    /**
     * Command token that sits just before the current record's <ServerId>; only <Add>, <Change>
     * and <Delete> lead to any storage.
     */
    String recordType;
    /**
     * currentKey is the token at the loop index and currentValue the token after it, trimmed and
     * with carriage returns removed.
     */
    String pendingKey, currentKey, currentValue;
    /**
     * Record being built; a new one is made per record, and the field is set to null once the walk
     * ends.
     */
    ContactRecord contact;
    /**
     * Home address parts in the order street, city, state, country, postal code, filled from the
     * HomeAddress tags.
     */
    String group1Field1, group1Field2, group1Field3, group1Field4,
            group1Field5;
    /**
     * Business address parts in the same order, from the BusinessAddress tags.
     */
    String group2Field1, group2Field2, group2Field3, group2Field4,
            group2Field5;
    /**
     * Other address parts in the same order, from the OtherAddress tags.
     */
    String group3Field1, group3Field2, group3Field3, group3Field4,
            group3Field5;
    /**
     * Holds notes text from <Body> or <Data>, not a company; <CompanyName> goes straight to
     * setCompany.
     */
    String organization;
    /**
     * Context of the latest syncContacts call, used to reach the content resolver when adds are
     * copied into the platform contacts.
     */
    private static Context appContext = null;

    /**
     * Returns the shared instance and creates it on the first call.
     */
    public static ContactSync getInstance() {
        if (instance == null) {
            instance = new ContactSync();
        }

        return instance;
    }

    public static int lastStatus = -1;
    public static int lastError = -1;
    public static short lastWarning = -1;

    // Number of contacts added from server responses.
    public static int newContactCount = 0;

    // Number of 25-entry pages of the last directory (GAL) search.
    public static int galPageCount = 0;

    /**
     * Positions and counters start at zero and every string at null; syncContacts sets the strings
     * to empty before each record, so the trim calls there never meet these nulls.
     */
    public ContactSync() {
        quoteStart = 0;
        quoteEnd = 0;
        tagStart = 0;
        tagEnd = 0;

        recordCount = 0;
        sequence = 0;
        flags = 0;

        recordType = null;

        pendingKey = null;
        currentKey = null;
        currentValue = null;

        contact = null;

        group1Field1 = null;
        group1Field2 = null;
        group1Field3 = null;
        group1Field4 = null;
        group1Field5 = null;

        group2Field1 = null;
        group2Field2 = null;
        group2Field3 = null;
        group2Field4 = null;
        group2Field5 = null;

        group3Field1 = null;
        group3Field2 = null;
        group3Field3 = null;
        group3Field4 = null;
        group3Field5 = null;

        organization = null;

    }

    /**
     * Consumes vResp in place. ac supplies the id that names the reference table, the protocol
     * version and the sync type. flgWipe lets a Change overwrite rows whose status is 1, and
     * lhandler, when not null, gets message 3 for each stored add.
     */
    public final void syncContacts(final Context con, Vector vResp, int flgWipe, Account ac, Handler lhandler)
            throws IOException, NoSuchAlgorithmException, NoSuchPaddingException {
        String collectionId;
        int mainLoop, subLoop, stopLoop;

        // The sync key is read before the header is stripped. If <SyncKey> is missing, indexOf
        // returns -1 and this reads element 0, a tag, which the startsWith check at the end
        // refuses to store.
        collectionId = vResp.elementAt(vResp.indexOf("<SyncKey>") + 1).toString();

        // Removes every token up to and including <Commands>: if <Commands> is at index 4, five
        // removals leave the first command token at index 0. If <Commands> is absent the index is
        // -1 and nothing is removed.
        stopLoop = vResp.indexOf("<Commands>");
        for (int i = 0; i <= stopLoop; i++) {
            vResp.removeElementAt(0);
        }

        // Each of these tags is followed by its value, so removing twice at the same index drops
        // the tag and then the value that shifted into its slot; for [<Type>, 2, <Body>] both go
        // and <Body> takes the tag's old place.
        while (vResp.contains("<Type>")) {
            stopLoop = vResp.indexOf("<Type>");
            vResp.removeElementAt(stopLoop);
            vResp.removeElementAt(stopLoop);
        }

        while (vResp.contains("<EstimatedDataSize>")) {
            stopLoop = vResp.indexOf("<EstimatedDataSize>");
            vResp.removeElementAt(stopLoop);
            vResp.removeElementAt(stopLoop);
        }

        while (vResp.contains("<Truncated>")) {
            stopLoop = vResp.indexOf("<Truncated>");
            vResp.removeElementAt(stopLoop);
            vResp.removeElementAt(stopLoop);
        }

        // The closing tag has no value after it, so only one token is removed per match.
        while (vResp.contains("</ApplicationData>")) {
            stopLoop = vResp.indexOf("</ApplicationData>");
            vResp.removeElementAt(stopLoop);
        }

        while (vResp.contains("<NativeBodyType>")) {
            stopLoop = vResp.indexOf("<NativeBodyType>");
            vResp.removeElementAt(stopLoop);
            vResp.removeElementAt(stopLoop);
        }

        // stopLoop is now the size of the cleaned list; subLoop marks the first record's
        // <ServerId>, and each pass moves it to the next record.
        stopLoop = vResp.size();
        subLoop = vResp.indexOf("<ServerId>");
        mainLoop = 0;

        appContext = con;

        // These preferences are read only for CONTACT_NATIVE, when an added contact may be copied
        // into the platform contacts.
        SharedPreferences prefs = con.getSharedPreferences("MDMUSER", Context.MODE_PRIVATE);
        new StringBuilder("vResp ").append(vResp);
        ContactReferenceDatabase db = new ContactReferenceDatabase(con);
        try {
            // initCipher is paired with clearCipher in the finally block, so the cipher is cleared
            // even when parsing or a database call throws.
            ScheduleManager.initCipher();

            // Count init
            int iContactsCtr = 0;
            // The reference table is named by a fixed prefix plus a hash of the account id. Its
            // row count here is the start of the counter that enforces the 2000-row cap on adds.
            Cursor c = db.getTableCursor("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(ac.getId()));
            iContactsCtr = c.getCount();
            c.close();

            // The restore flag is checked before each record, so setting it stops the walk between
            // records, not inside one.
            while (mainLoop < stopLoop && !EASSync.flgRestoring) {

                // A new record and empty buffers for every record, so address and note values
                // never carry over from the previous contact.
                contact = new ContactRecord();
                recordType = "";

                group1Field1 = "";
                group1Field2 = "";
                group1Field3 = "";
                group1Field4 = "";
                group1Field5 = "";

                group2Field1 = "";
                group2Field2 = "";
                group2Field3 = "";
                group2Field4 = "";
                group2Field5 = "";

                group3Field1 = "";
                group3Field2 = "";
                group3Field3 = "";
                group3Field4 = "";
                group3Field5 = "";

                organization = "";

                // A record runs from the current marker up to the next one
                mainLoop = vResp.indexOf("<ServerId>", subLoop + 1);
                if (mainLoop == -1) {
                    mainLoop = vResp.size();
                }

                // The loop stops before lastKey because i+1 is read as the value. The token at
                // mainLoop-1 is the next record's command and is never taken as a key. Example:
                // [<Add>, <ServerId>, 1:5, <FirstName>, Ann, <Add>, <ServerId>, …] gives subLoop
                // 1, mainLoop 6 and lastKey 5, so keys are read at indexes 1 to 4.
                int lastKey = mainLoop - 1;

                // Every index is tried as a key, values included; a value only acts when it equals
                // one of the tags below, and any other token falls through with no effect.
                for (int i = subLoop; i < lastKey; i++) {
                    /**
                     * General act as main loop.
                     *
                     * No matter what the command received,
                     * the recordType will store the command; and the currentKey
                     * stores the xml tag.
                     *
                     * The currentValue will store the tag information, eg,
                     * <Subject>currentValue<Subject>
                     */
                    recordType = vResp.elementAt(subLoop - 1).toString();

                    /**
                     * Grab a key-value pair.
                     */
                    currentKey = vResp.elementAt(i).toString();
                    currentValue = vResp.elementAt(i + 1).toString().trim().replaceAll("\r", "");                            //remove carriage returns

                    if (currentKey.equals("<ServerId>")) {
                        contact.setServerId(currentValue);
                    } else if (currentKey.equals("<Email1Address>")) {
                        quoteStart = currentValue.indexOf("\"");
                        quoteEnd = currentValue.indexOf("\"");
                        tagStart = currentValue.indexOf("");
                        tagEnd = currentValue.indexOf("");
                        try {
                            if (tagStart > 0) {
                                currentValue = currentValue.substring(tagStart + 1, tagEnd);
                            } else if (quoteStart > 0) {
                                currentValue = currentValue.substring(quoteStart + 1, quoteEnd);
                            }

                            if (currentValue.indexOf("<") > 0) {
                                currentValue = currentValue.substring(currentValue.indexOf("<") + 1, currentValue.length() - 1);
                            }

                            contact.setEmail1(currentValue);
                        } catch (Exception ex) {
                        }
                        // Puts the scratch positions back to 0 before the next email tag.
                        quoteStart = 0;
                        quoteEnd = 0;
                        tagStart = 0;
                        tagEnd = 0;
                    } else if (currentKey.equals("<Email2Address>")) {
                        // Same cleaning as the first address, stored through setEmail2.
                        quoteStart = currentValue.indexOf("\"");
                        quoteEnd = currentValue.indexOf("\"");
                        tagStart = currentValue.indexOf("");
                        tagEnd = currentValue.indexOf("");
                        try {
                            if (tagStart > 0) {
                                currentValue = currentValue.substring(tagStart + 1, tagEnd);
                            } else if (quoteStart > 0) {
                                currentValue = currentValue.substring(quoteStart + 1, quoteEnd);
                            }

                            if (currentValue.indexOf("<") > 0) {
                                currentValue = currentValue.substring(currentValue.indexOf("<") + 1, currentValue.length() - 1);
                            }

                            contact.setEmail2(currentValue);
                        } catch (Exception ex) {
                        }
                        quoteStart = 0;
                        quoteEnd = 0;
                        tagStart = 0;
                        tagEnd = 0;
                    } else if (currentKey.equals("<Email3Address>")) {
                        // Same cleaning again, stored through setEmail3.
                        quoteStart = currentValue.indexOf("\"");
                        quoteEnd = currentValue.indexOf("\"");
                        tagStart = currentValue.indexOf("");
                        tagEnd = currentValue.indexOf("");
                        try {
                            if (tagStart > 0) {
                                currentValue = currentValue.substring(tagStart + 1, tagEnd);
                            } else if (quoteStart > 0) {
                                currentValue = currentValue.substring(quoteStart + 1, quoteEnd);
                            }

                            if (currentValue.indexOf("<") > 0) {
                                currentValue = currentValue.substring(currentValue.indexOf("<") + 1, currentValue.length() - 1);
                            }

                            contact.setEmail3(currentValue);
                        } catch (Exception ex) {
                        }
                        quoteStart = 0;
                        quoteEnd = 0;
                        tagStart = 0;
                        tagEnd = 0;
                    } else if (currentKey.equals("<BusinessFaxNumber>")) {
                        // Each phone tag fills a fixed slot of the record: business fax 1, home 2,
                        // mobile 3, second business 4, business 5.
                        contact.setPhone(1, currentValue);
                    } else if (currentKey.equals("<HomePhoneNumber>")) {
                        contact.setPhone(2, currentValue);
                    } else if (currentKey.equals("")) {
                        // this key is ignored
                    } else if (currentKey.equals("<MobilePhoneNumber>")) {
                        contact.setPhone(3, currentValue);
                    } else if (currentKey.equals("<Business2PhoneNumber>")) {
                        contact.setPhone(4, currentValue);
                    } else if (currentKey.equals("<BusinessPhoneNumber>")) {
                        contact.setPhone(5, currentValue);
                    } else if (currentKey.equals("<Data>") || currentKey.equals("<Body>")) {
                        // organization carries the notes text: Contacts Body on 2.5, AirSyncBase Data later.
                        if (ac.getVersion().trim().equals("2.5")) {
                            // Blank values are ignored, so a blank tag after a filled one keeps
                            // the earlier text. For 2.5 either tag can set the text; for later
                            // versions a <Body> tag only passes the text already held. setNotes is
                            // called each time with the latest non-blank text.
                            if (currentValue.trim().length() > 0) {
                                organization = currentValue;
                            }
                        } else {
                            if (currentKey.equals("<Data>") && currentValue.trim().length() > 0) {
                                organization = currentValue;
                            }
                        }

                        contact.setNotes(organization);
                    } else if (currentKey.equals("<Picture>")) {
                        // The picture value is stored as received, with no cleaning.
                        contact.setPhotoUrl(currentValue);
                    } else if (currentKey.equals("<HomeAddressStreet>")) {
                        // Address parts are only buffered here and handed to the record together
                        // once all of its tags are read.
                        group1Field1 = currentValue;
                    } else if (currentKey.equals("<HomeAddressCity>")) {
                        group1Field2 = currentValue;
                    } else if (currentKey.equals("<HomeAddressState>")) {
                        group1Field3 = currentValue;
                    } else if (currentKey.equals("<HomeAddressCountry>")) {
                        group1Field4 = currentValue;
                    } else if (currentKey.equals("<HomeAddressPostalCode>")) {
                        group1Field5 = currentValue;
                    } else if (currentKey.equals("<BusinessAddressStreet>")) {
                        group2Field1 = currentValue;
                    } else if (currentKey.equals("<BusinessAddressCity>")) {
                        group2Field2 = currentValue;
                    } else if (currentKey.equals("<BusinessAddressState>")) {
                        group2Field3 = currentValue;
                    } else if (currentKey.equals("<BusinessAddressCountry>")) {
                        group2Field4 = currentValue;
                    } else if (currentKey.equals("<BusinessAddressPostalCode>")) {
                        group2Field5 = currentValue;
                    } else if (currentKey.equals("<OtherAddressStreet>")) {
                        group3Field1 = currentValue;
                    } else if (currentKey.equals("<OtherAddressCity>")) {
                        group3Field2 = currentValue;
                    } else if (currentKey.equals("<OtherAddressState>")) {
                        group3Field3 = currentValue;
                    } else if (currentKey.equals("<OtherAddressCountry>")) {
                        group3Field4 = currentValue;
                    } else if (currentKey.equals("<OtherAddressPostalCode>")) {
                        group3Field5 = currentValue;
                    } else if (currentKey.equals("<JobTitle>")) {
                        // Names, company, office, website and IM address are stored directly on
                        // the record, last value wins if a tag repeats.
                        contact.setJobTitle(currentValue);
                    } else if (currentKey.equals("<FirstName>")) {
                        contact.setFirstName(currentValue);
                    } else if (currentKey.equals("<CompanyName>")) {
                        contact.setCompany(currentValue);
                    } else if (currentKey.equals("<OfficeLocation>")) {
                        contact.setOffice(currentValue);
                    } else if (currentKey.equals("<MiddleName>")) {
                        contact.setMiddleName(currentValue);
                    } else if (currentKey.equals("<WebPage>")) {
                        contact.setWebsite(currentValue);
                    } else if (currentKey.equals("<LastName>")) {
                        contact.setLastName(currentValue);
                    } else if (currentKey.equals("<IMAddress>")) {
                        contact.setImAddress(currentValue);
                    }

                }

                // Address groups are trimmed and stored once per record: 1 home, 2 business, 3
                // other.
                contact.setGroup(1, group1Field1.trim(), group1Field2.trim(), group1Field3.trim(), group1Field4.trim(), group1Field5.trim());
                contact.setGroup(2, group2Field1.trim(), group2Field2.trim(), group2Field3.trim(), group2Field4.trim(), group2Field5.trim());
                contact.setGroup(3, group3Field1.trim(), group3Field2.trim(), group3Field3.trim(), group3Field4.trim(), group3Field5.trim());

                // Only Add, Change and Delete are acted on; any other command token leaves the
                // parsed record unsaved.
                if (recordType.equals("<Add>")) {
                    // Counted before the cap check, so adds dropped by the 2000-row limit still
                    // raise this count.
                    newContactCount++;
                    // Once the table tracks 2000 rows, further adds are dropped: neither the
                    // reference table nor the platform contacts receive them.
                    if (iContactsCtr < 2000) {
                        if (lhandler != null) {
                            // One message 3 is sent for each add that passes the cap.
                            lhandler.sendEmptyMessage(3);
                        }

                        // Any row with the same server id is deleted first, so a repeated Add
                        // replaces the row instead of duplicating it.
                        if (db.tableExists("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(ac.getId()))) {
                            db.deleteRow("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(ac.getId()), "SERVERID", contact.getServerId());
                        }

                        db.insert(contact, ac.getId());
                        iContactsCtr++;

                        // Adds are copied to the platform contacts only for sync type 1 with
                        // CONTACT_NATIVE on; a missing preference counts as on.
                        if (ac.getSyncType() == 1) {
                            if (prefs != null) {
                                boolean bContactNative = prefs.getBoolean("CONTACT_NATIVE", true);
                                if (bContactNative == true) {
                                    ContactRecord o_contact = contact;
                                    String[] errorReport = new String[1];
                                    String[] contactBlob = new String[1];

                                    // Failures here are printed and swallowed, so a platform
                                    // contacts error does not undo the reference row already
                                    // inserted or stop the walk.
                                    try {
                                        String firstName = o_contact.getFirstName().trim(),
                                                middleName = o_contact.getMiddleName().trim(),
                                                lastName = o_contact.getLastName().trim();
                                        String s_firstName[] = firstName.split(" "),
                                                s_middleName[] = middleName.split(" "),
                                                s_lastName[] = lastName.split(" ");

                                        errorReport[0] = s_firstName[0] + " " + s_middleName[0] + " " + s_lastName[0];
                                        contactBlob[0] = ContactList.getPhoneSummary(o_contact);

                                        ContentResolver cResolver = appContext.getContentResolver();
                                        String[] projection = new String[]{"_id", Contacts.GroupsColumns.NAME, Contacts.GroupsColumns.SYSTEM_ID};
                                        Cursor cursor = null;
                                        Uri tblGroups = Contacts.Groups.CONTENT_URI;
                                        ContentValues cvals = new ContentValues();
                                        // Looks up the RemoSync group in the legacy Contacts
                                        // provider and creates it when the query returns no rows,
                                        // so the group exists before the new person is added to
                                        // it.
                                        cursor  = cResolver.query(Contacts.Groups.CONTENT_URI, projection,"name='RemoSync'",null, "name" );

                                        if (cursor.getCount() == 0) {
                                            cvals = new ContentValues();
                                            cvals.put(Contacts.Groups.NAME, "RemoSync");
                                            appContext.getContentResolver().insert(tblGroups, cvals);
                                            cvals.clear();
                                            cursor  = cResolver.query(Contacts.Groups.CONTENT_URI, projection,"name='RemoSync'",null, "name" );
                                            cursor.moveToFirst();
                                            cursor.getInt(0);
                                        } else {
                                            cursor.moveToFirst();
                                            cursor.getInt(0);
                                        }
                                        cursor.close();

                                        tblGroups = Contacts.People.CONTENT_URI;
                                        Uri uLastInsert = null;
                                        cvals = new ContentValues();
                                        Uri tblPhone = Uri.withAppendedPath(Contacts.People.CONTENT_URI, Contacts.People.Phones.CONTENT_DIRECTORY);
                                        Uri tblEmail = Uri.withAppendedPath(Contacts.People.CONTENT_URI, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
                                        int iContactId = 0;
                                        // The restore flag is checked again here; if a restore has
                                        // started since the loop check, no person is written.
                                        if (EASSync.flgRestoring == false) {
                                            cvals = new ContentValues();
                                            String[] g_phone = o_contact.getPhoneNumbers();
                                            String[] g_note = o_contact.getNoteLines();

                                            // The display name joins the non-blank first, middle
                                            // and last names with single spaces; empty first,
                                            // middle "J" and last "Lee" build " J Lee", which the
                                            // trim turns into "J Lee".
                                            String strInsert = "";
                                            if (o_contact.getFirstName().trim().length() > 0) {
                                                strInsert = o_contact.getFirstName().trim();
                                            }
                                            if (o_contact.getMiddleName().trim().length() > 0) {
                                                strInsert = strInsert + " " + o_contact.getMiddleName().trim();
                                            }
                                            if (o_contact.getLastName().trim().length() > 0) {
                                                strInsert = strInsert + " " + o_contact.getLastName().trim();
                                            }
                                            cvals.put(Contacts.People.NAME, strInsert.trim());
                                            // The new person's URI anchors the phones and
                                            // contact-methods directories below, so every phone,
                                            // email and postal entry attaches to this row.
                                            uLastInsert = cResolver.insert(Contacts.People.CONTENT_URI, cvals);
                                            cvals.clear();
                                            tblPhone = Uri.withAppendedPath(uLastInsert, Contacts.People.Phones.CONTENT_DIRECTORY);
                                            tblEmail = Uri.withAppendedPath(uLastInsert, Contacts.People.ContactMethods.CONTENT_DIRECTORY);

                                            // Reads the new row's _id back, since addToGroup takes
                                            // a numeric person id rather than a URI.
                                            cursor  = cResolver.query(uLastInsert, null, null, null, null );
                                            cursor.moveToLast();
                                            iContactId = cursor.getInt(cursor.getColumnIndex("_id"));
                                            cursor.close();
                                            Contacts.People.addToGroup(cResolver,iContactId,"RemoSync");

                                            // Phone array index to type: 2 mobile, 1 home, 4 work,
                                            // 0 work fax, 3 other; each number is trimmed and
                                            // inserted only when non-blank.
                                            if (g_phone[2].trim().length() > 0) {
                                                cvals.put(Contacts.People.Phones.TYPE, Contacts.People.Phones.TYPE_MOBILE);
                                                cvals.put(Contacts.People.Phones.NUMBER, g_phone[2].trim());
                                                cResolver.insert(tblPhone, cvals);
                                                cvals.clear();
                                            }

                                            if (g_phone[1].trim().trim().length() > 0) {
                                                cvals.put(Contacts.People.Phones.TYPE, Contacts.People.Phones.TYPE_HOME);
                                                cvals.put(Contacts.People.Phones.NUMBER, g_phone[1].trim());
                                                cResolver.insert(tblPhone, cvals);
                                                cvals.clear();
                                            }

                                            if (g_phone[4].trim().length() > 0) {
                                                cvals.put(Contacts.People.Phones.TYPE, Contacts.People.Phones.TYPE_WORK);
                                                cvals.put(Contacts.People.Phones.NUMBER, g_phone[4].trim());
                                                cResolver.insert(tblPhone, cvals);
                                                cvals.clear();
                                            }

                                            if (g_phone[0].trim().length() > 0) {
                                                cvals.put(Contacts.People.Phones.TYPE, Contacts.People.Phones.TYPE_FAX_WORK);
                                                cvals.put(Contacts.People.Phones.NUMBER, g_phone[0].trim());
                                                cResolver.insert(tblPhone, cvals);
                                                cvals.clear();
                                            }

                                            if (g_phone[3].trim().length() > 0) {
                                                cvals.put(Contacts.People.Phones.TYPE, Contacts.People.Phones.TYPE_OTHER);
                                                cvals.put(Contacts.People.Phones.NUMBER, g_phone[3].trim());
                                                cResolver.insert(tblPhone, cvals);
                                                cvals.clear();

                                            }

                                            // Email addresses map to contact-method types in
                                            // order: first home, second work, third other.
                                            // Blankness is tested on the trimmed value, but the
                                            // value is stored as returned.
                                            if (o_contact.getEmail1().trim().length() > 0) {
                                                cvals.put(Contacts.ContactMethods.KIND, Contacts.KIND_EMAIL);
                                                cvals.put(Contacts.ContactMethods.DATA, o_contact.getEmail1());
                                                cvals.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_HOME);
                                                cResolver.insert(tblEmail, cvals);
                                                cvals.clear();
                                            }

                                            if (o_contact.getEmail2().trim().length() > 0) {
                                                cvals.put(Contacts.ContactMethods.KIND, Contacts.KIND_EMAIL);
                                                cvals.put(Contacts.ContactMethods.DATA, o_contact.getEmail2());
                                                cvals.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_WORK);
                                                cResolver.insert(tblEmail, cvals);
                                                cvals.clear();
                                            }

                                            if (o_contact.getEmail3().trim().length() > 0) {
                                                cvals.put(Contacts.ContactMethods.KIND, Contacts.KIND_EMAIL);
                                                cvals.put(Contacts.ContactMethods.DATA, o_contact.getEmail3());
                                                cvals.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_OTHER);
                                                cResolver.insert(tblEmail, cvals);
                                                cvals.clear();
                                            }

                                            // Note lines are read in three blocks of five, the
                                            // same count as the parts each setGroup call takes.
                                            // Each block joins its non-blank lines with a trailing
                                            // newline each: "1 Main St", "", "Springfield", "", ""
                                            // give "1 Main St\nSpringfield\n".
                                            String note1 = "";

                                            if (g_note[0].trim().length() > 0) {
                                                note1 = g_note[0] + "\n";
                                            }

                                            if (g_note[1].trim().length() > 0) {
                                                note1 = note1 + g_note[1] + "\n";
                                            }

                                            if (g_note[2].trim().length() > 0) {
                                                note1 = note1 + g_note[2] + "\n";
                                            }

                                            if (g_note[3].trim().length() > 0) {
                                                note1 = note1 + g_note[3] + "\n";
                                            }

                                            if (g_note[4].trim().length() > 0) {
                                                note1 = note1 + g_note[4] + "\n";
                                            }

                                            String note2 = "";

                                            if (g_note[5].trim().length() > 0) {
                                                note2 = g_note[5] + "\n";
                                            }

                                            if (g_note[6].trim().length() > 0) {
                                                note2 = note2 + g_note[6] + "\n";
                                            }

                                            if (g_note[7].trim().length() > 0) {
                                                note2 = note2 + g_note[7] + "\n";
                                            }

                                            if (g_note[8].trim().length() > 0) {
                                                note2 = note2 + g_note[8] + "\n";
                                            }

                                            if (g_note[9].trim().length() > 0) {
                                                note2 = note2 + g_note[9] + "\n";
                                            }

                                            String note3 = "";
                                            if (g_note[10].trim().length() > 0) {
                                                note3 = g_note[10] + "\n";
                                            }

                                            if (g_note[11].trim().length() > 0) {
                                                note3 = note3 + g_note[11] + "\n";
                                            }

                                            if (g_note[12].trim().length() > 0) {
                                                note3 = note3 + g_note[12] + "\n";
                                            }

                                            if (g_note[13].trim().length() > 0) {
                                                note3 = note3 + g_note[13] + "\n";
                                            }

                                            if (g_note[14].trim().length() > 0) {
                                                note3 = note3 + g_note[14] + "\n";
                                            }

                                            // Each non-blank block becomes a postal contact
                                            // method: first block home, second work, third other.
                                            if (note1.trim().length() > 0) {
                                                cvals.put(Contacts.ContactMethods.KIND, Contacts.KIND_POSTAL);
                                                cvals.put(Contacts.ContactMethods.DATA, note1);
                                                cvals.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_HOME);
                                                cResolver.insert(tblEmail, cvals);
                                                cvals.clear();
                                            }

                                            if (note2.trim().length() > 0) {
                                                cvals.put(Contacts.ContactMethods.KIND, Contacts.KIND_POSTAL);
                                                cvals.put(Contacts.ContactMethods.DATA, note2);
                                                cvals.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_WORK);
                                                cResolver.insert(tblEmail, cvals);
                                                cvals.clear();
                                            }

                                            if (note3.trim().length() > 0) {
                                                cvals.put(Contacts.ContactMethods.KIND, Contacts.KIND_POSTAL);
                                                cvals.put(Contacts.ContactMethods.DATA, note3);
                                                cvals.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethods.TYPE_OTHER);
                                                cResolver.insert(tblEmail, cvals);
                                                cvals.clear();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (recordType.equals("<Change>")) {
                        try {
                            // Reads the STATUS of the existing row. With no row the cursor is
                            // empty, getInt throws, and the catch skips the change.
                            Cursor ifNotAdd = db.findRow("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(ac.getId()), "SERVERID", contact.getServerId());
                            ifNotAdd.moveToFirst();

                            int iStatus = ifNotAdd.getInt(ifNotAdd.getColumnIndex("STATUS"));
                            ifNotAdd.close();
                            // Updates unless the status is 2, and a status of 1 only when flgWipe
                            // is non-zero: status 0 updates; status 1 with flgWipe 0 skips; status
                            // 1 with flgWipe 1 updates; status 2 always skips.
                            if ((flgWipe != 0 || iStatus != 1) && iStatus != 2) {
                                db.update(contact, false, ac.getId());
                            }
                        } catch (Exception e) {
                        }
                    } else if (recordType.equals("<Delete>")) {
                        try {
                            // Removes the reference row for this server id; any exception from the
                            // delete is swallowed and the walk goes on.
                            db.deleteRow("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(ac.getId()), "SERVERID", contact.getServerId());
                        } catch (Exception ex) {
                        }
                    }
                }

                // The next record starts at this record's end marker; when that marker is the list
                // size, the loop condition ends the walk.
                subLoop = mainLoop;
            }
            contact = null;
        } finally {
            // Runs on every exit, including exceptions, so the database is closed and the cipher
            // cleared together.
            db.close();
            ScheduleManager.clearCipher();
        }

        // The key is stored only when no restore is running and the token read is a value, not a
        // tag; a restore that stopped the walk therefore leaves the stored key unchanged.
        if (!EASSync.flgRestoring && !collectionId.startsWith("<")) {
            FolderSyncStore.getInstance().updateSyncKey(con, "Contacts", collectionId, ac.getId(), null);
        }
    }
}
