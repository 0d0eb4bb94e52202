/*
 * Drives the contact editor, the account's command worker and the directory search screen under
 * Robolectric, then checks the local contact table and a fresh setup of the same account to see
 * what the server kept. account() rebuilds the account's stored rows and sync runner for a new
 * device id, run() queues a command and pumps the main looper until its reply arrives, and row()
 * reads back one contact's server id, status and last name. Every test shares the static
 * HashUtil.key, SyncRunner.deviceId and USER, so account() is called before run() or row(). First
 * names and device ids carry System.nanoTime() so repeated runs against the same server do not
 * collide.
 */
package com.galmeren.eas.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.SyncManager;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.http.RetryingRequester;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.contact.AddEditContact;
import com.galmeren.eas.mobile.ui.activity.contact.ContactList;
import com.galmeren.eas.mobile.ui.activity.contact.GALContactList;
import com.galmeren.eas.mobile.ui.activity.contact.SearchGAL;
import com.galmeren.eas.request.RequestBuilder;
import com.galmeren.eas.response.WbxmlEncoder;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.email.provider.StringCipher;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Contacts jobs (MAP jobs 29-30) against the local server (server/eas-server): a contact saved
 * on the edit screen reaches the server, one added by another device arrives, an edit and a
 * delete reach the server, and the corporate directory finds user2.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    /**
     * The one login used by every test; row() builds the contact table name from it through
     * HashUtil.hashOf.
     */
    static final String USER = "user1@example.test";

    /**
     * The account as the account screens leave it (account row, tables, settings row with the
     * contacts collection), on a device of its own so parallel runs keep apart; returns it with
     * the password encrypted as the sync path reads it.
     */
    static Account account(Application app, String device) throws Exception {
        Account a = new Account();
        a.setServer("127.0.0.1:8080");
        a.setUsername(USER);
        a.setEmail(USER);
        a.setDomain("");
        a.setPassword("secret1");
        a.setServerType("12.1");
        a.setAccountType((short) 13);
        // Set ahead of every call below, before the settings table name is built from
        // HashUtil.keyHash().
        HashUtil.key = USER;
        SyncManager.getInstance().addAccount(app, USER);
        PolicyHandler.saveAccount(a, app);
        AccountDatabase db = new AccountDatabase(app);
        // The settings row lists the collections to sync, with a contact filter of "0" and the
        // account email.
        db.insertRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(), new String[] {"COLLECTION", "CONTACT_FILTERS", "EMAIL"},
                new String[] {"EMAIL,CONTACT,CALENDAR,TASK", "0", USER});
        db.close();
        // Any runner left under this key by an earlier test or an earlier setup is removed before
        // a new one is created.
        SyncRunner.removeInstance(USER);
        SyncRunner.getInstanceForKey(app, USER);
        // deviceId is static, so it applies to every later request until changed; the tests switch
        // it to pose as another device of the same user.
        SyncRunner.deviceId = device;
        StringCipher cipher = new StringCipher();
        cipher.initBackupKey();
        a.setPassword(cipher.encrypt("secret1"));
        return a;
    }

    /** Queues a command on the account's worker as the screens do and waits for its reply. */
    static Message run(Application app, Account a, int command, String folderId) throws InterruptedException {
        // A one-element array lets the anonymous handler hand the reply back to this method.
        final Message[] reply = new Message[1];
        SyncCommand request = new SyncCommand();
        request.account = a;
        request.context = app;
        request.appContext = app;
        request.command = command;
        request.folderId = folderId;
        // The handler is bound to the main looper, so its message is only delivered when the wait
        // loop below idles that looper.
        request.replyHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // Message.obtain takes a copy, since the message passed in may be recycled once
                // handleMessage returns.
                reply[0] = Message.obtain(m);
            }
        };
        CommandWorker.getWorker(a.getEmail()).enqueue(request);
        // Waits at most 900 rounds of 100 ms, about 90 seconds, idling the main looper each round
        // so a posted reply gets handled.
        for (int i = 0; i < 900 && reply[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        // A timeout fails the test with the command code in the message instead of returning null.
        assertTrue("no reply to command " + command, reply[0] != null);
        return reply[0];
    }

    /** { SERVERID, STATUS, LNAME } of the local contact with this first name, or null. */
    static String[] row(Application app, String firstName) {
        ContactReferenceDatabase db = new ContactReferenceDatabase(app);
        try {
            // The contact table name uses hashOf(USER), and the query matches on FNAME; only the
            // first matching row is read.
            Cursor c = db.query("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(USER), "FNAME", firstName);
            // Null when no row matches, which the tests use to tell a contact that is gone or has
            // not yet arrived.
            String[] r = c.moveToFirst() ? new String[] {c.getString(c.getColumnIndexOrThrow("SERVERID")),
                    c.getString(c.getColumnIndexOrThrow("STATUS")), c.getString(c.getColumnIndexOrThrow("LNAME"))} : null;
            c.close();
            return r;
        } finally {
            db.close();
        }
    }

    /**
     * Saves a contact through the editor, syncs it, then sets the account up again as another
     * device and expects the same server id, last name, email and IM address to come back.
     */
    @Test
    public void aContactSavedOnTheEditScreenReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account a = account(app, "ContactsA" + System.nanoTime());
        String first = "Ann" + System.nanoTime();

        AddEditContact screen = Robolectric.buildActivity(AddEditContact.class, new Intent()).setup().get();
        // each field says which contact field it is
        android.view.ViewGroup form = (android.view.ViewGroup) screen.findViewById(R.id.txtFName).getParent();
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof EditText) {
                assertTrue("field " + i + " has a hint", ((EditText) form.getChildAt(i)).getHint() != null);
            }
        }
        // Both hints joined with a space must read "First name Last name".
        assertEquals("First name Last name", ((EditText) screen.findViewById(R.id.txtFName)).getHint() + " "
                + ((EditText) screen.findViewById(R.id.txtLName)).getHint());
        // Universal Contacts paints its rows white: the screen gets the dark theme
        assertTrue(com.galmeren.eas.calendar.CalendarJobsTest.dark(app,
                com.galmeren.eas.mobile.ui.activity.contact.UniversalContacts.class));
        ((EditText) screen.findViewById(R.id.txtFName)).setText(first);
        ((EditText) screen.findViewById(R.id.txtLName)).setText("Saved");
        ((EditText) screen.findViewById(R.id.txtEmail1)).setText("ann@example.test");
        ((EditText) screen.findViewById(R.id.txtIM)).setText("ann.im@example.test");
        // AddEditContact gives this button the save listener
        screen.findViewById(R.id.btnCalEditReset).performClick();
        // Right after the save the row exists locally with status "0".
        assertEquals("0", row(app, first)[1]);

        // The reply's what must echo the command code that was queued.
        assertEquals(107, run(app, a, 107, null).what);
        String[] sent = row(app, first);
        // After the sync the row's status is "3" and it holds a non-blank server id.
        assertEquals("3", sent[1]);
        assertTrue(sent[0], sent[0] != null && sent[0].trim().length() > 0);

        // the same account removed and set up again on another device: the contact comes from the server
        SyncManager.getInstance().removeAccount(app, USER);
        a = account(app, "ContactsB" + System.nanoTime());
        assertEquals(null, row(app, first));
        assertEquals(107, run(app, a, 107, null).what);
        String[] back = row(app, first);
        assertTrue("not on the server", back != null);
        // The same server id shows the download is the contact saved above, not a second copy.
        assertEquals(sent[0], back[0]);
        assertEquals("Saved", back[2]);
        // loadContacts fills the static ContactLoader.contacts list read below; the assertions
        // only run for a record whose first name matches.
        ContactLoader.loadContacts(app, USER);
        for (ContactRecord r : ContactLoader.contacts) {
            if (first.equals(r.getFirstName())) {
                assertEquals("ann@example.test", r.getEmail1());
                assertEquals("ann.im@example.test", r.getImAddress());
            }
        }
    }

    /**
     * Another device of the same user adds a contact through raw Sync requests, and the original
     * device's next sync must bring it down with the server id the server gave the other device.
     */
    @Test
    public void aContactAddedByAnotherDeviceArrives() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String device = "ContactsA" + System.nanoTime();
        Account a = account(app, device);
        // The original device syncs once before the other device adds anything.
        assertEquals(107, run(app, a, 107, null).what);

        // another device of user1 adds a contact through the program's codec and requester
        String first = "Bob" + System.nanoTime();
        // Switching the static device id makes the raw requests below come from a different
        // device.
        SyncRunner.deviceId = "ContactsB" + System.nanoTime();
        // The folder hierarchy is synced for the new device before the contact collection's
        // initial Sync; this reply is not checked.
        new RetryingRequester().sendWithRetry(app, a, "FolderSync", WbxmlEncoder.encode(
                "\u001DFolderSync xmlns=\"FolderHierarchy:\"\u001E\u001DSyncKey\u001E0\u001D/SyncKey\u001E\u001D/FolderSync\u001E"));
        Vector init = new RetryingRequester().sendWithRetry(app, a, "Sync",
                WbxmlEncoder.encode(RequestBuilder.getInstance().buildContactInitSync(app, a)));
        // The reply vector holds each tag followed by its value, so the element after "<SyncKey>"
        // is the key and the one after "<CollectionId>" the collection id.
        String key = init.elementAt(init.indexOf("<SyncKey>") + 1).toString();
        String id = init.elementAt(init.indexOf("<CollectionId>") + 1).toString();
        // The Add uses that key and collection id, a ClientId of 1, and only a first and last
        // name.
        Vector added = new RetryingRequester().sendWithRetry(app, a, "Sync", WbxmlEncoder.encode(
                "\u001DSync xmlns=\"AirSync:\" xmlns:C=\"Contacts:\"\u001E\u001DCollections\u001E\u001DCollection\u001E"
                + "\u001DSyncKey\u001E" + key + "\u001D/SyncKey\u001E\u001DCollectionId\u001E" + id + "\u001D/CollectionId\u001E"
                + "\u001DCommands\u001E\u001DAdd\u001E\u001DClientId\u001E1\u001D/ClientId\u001E\u001DApplicationData\u001E"
                + "\u001DC:FirstName\u001E" + first + "\u001D/C:FirstName\u001E\u001DC:LastName\u001EElsewhere\u001D/C:LastName\u001E"
                + "\u001D/ApplicationData\u001E\u001D/Add\u001E\u001D/Commands\u001E\u001D/Collection\u001E\u001D/Collections\u001E\u001D/Sync\u001E"));
        // Success is judged by a "<ServerId>" tag in the reply; its value is compared with the
        // original device's row below.
        assertTrue(added.toString(), added.contains("<ServerId>"));

        // Back to the original device id before its own sync.
        SyncRunner.deviceId = device;
        assertEquals(null, row(app, first));
        assertEquals(107, run(app, a, 107, null).what);
        String[] got = row(app, first);
        assertTrue("did not arrive", got != null);
        assertEquals(added.elementAt(added.indexOf("<ServerId>") + 1), got[0]);
        assertEquals("Elsewhere", got[2]);
        // sent without notes: the server's empty <Data/> reads as empty notes
        ContactLoader.loadContacts(app, USER);
        for (ContactRecord r : ContactLoader.contacts) {
            if (first.equals(r.getFirstName())) {
                assertEquals("", r.getNotes());
            }
        }
    }

    /**
     * Types user2 into the directory search opened as the compose screen opens it, presses done,
     * waits for GALContactList to be started and checks the rows in its "GALContacts" extra.
     */
    @Test
    public void theDirectorySearchFindsUser2() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        account(app, "ContactsG" + System.nanoTime());
        // Clears static results that an earlier test may have left.
        GALContactList.galResults = null;

        // as the compose screen opens it ("Search corp dir"): the hits are listed by address
        SearchGAL screen = Robolectric.buildActivity(SearchGAL.class,
                new Intent().putExtra("ACTION", "compose_email")).setup().get();
        ((EditText) screen.findViewById(R.id.txtContactSearch)).setText("user2");
        screen.findViewById(R.id.btnContactDone).performClick();
        Intent list = null;
        // Waits at most 600 rounds of 100 ms, about 60 seconds, idling the main looper and taking
        // each started activity; any activity other than GALContactList is passed over.
        for (int i = 0; i < 600 && list == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            if (next != null && GALContactList.class.getName().equals(next.getComponent().getClassName())) {
                list = next;
            }
        }
        assertTrue("no result list", list != null);
        // Each row is expected to carry the address inside angle brackets.
        ArrayList<String> rows = list.getStringArrayListExtra("GALContacts");
        assertTrue(String.valueOf(rows), rows.toString().contains("<user2@example.test>"));
    }

    /**
     * Saves and syncs a contact, edits it through the editor opened with its ID, checks the edit
     * on a fresh setup, then marks it deleted, syncs, and checks on another fresh setup that the
     * server no longer returns it.
     */
    @Test
    public void anEditAndADeleteReachTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account a = account(app, "ContactsE" + System.nanoTime());
        String first = "Cid" + System.nanoTime();
        AddEditContact screen = Robolectric.buildActivity(AddEditContact.class, new Intent()).setup().get();
        ((EditText) screen.findViewById(R.id.txtFName)).setText(first);
        ((EditText) screen.findViewById(R.id.txtLName)).setText("Before");
        ((EditText) screen.findViewById(R.id.txtEmail1)).setText("cid@example.test");
        screen.findViewById(R.id.btnCalEditReset).performClick();
        assertEquals(107, run(app, a, 107, null).what);

        // edited as the list opens the editor: the selected contact, its id in the intent
        ContactLoader.loadContacts(app, USER);
        // The editor gets the record as the list hands it over: through the static
        // ContactList.selectedContact and an integer "ID" extra.
        for (ContactRecord r : ContactLoader.contacts) {
            if (first.equals(r.getFirstName())) {
                ContactList.selectedContact = r;
            }
        }
        screen = Robolectric.buildActivity(AddEditContact.class,
                new Intent().putExtra("ID", Integer.parseInt(ContactList.selectedContact.getId()))).setup().get();
        ((EditText) screen.findViewById(R.id.txtLName)).setText("After");
        ((EditText) screen.findViewById(R.id.txtEmail1)).setText("");
        screen.findViewById(R.id.btnCalEditReset).performClick();
        // An edit leaves status "1" locally, and the sync brings it to "3".
        assertEquals("1", row(app, first)[1]);
        assertEquals(107, run(app, a, 107, null).what);
        assertEquals("3", row(app, first)[1]);

        SyncManager.getInstance().removeAccount(app, USER);
        a = account(app, "ContactsF" + System.nanoTime());
        assertEquals(107, run(app, a, 107, null).what);
        assertEquals("After", row(app, first)[2]);

        // deleted as the list's delete does: status 2 on the row, then the sync
        ContactLoader.loadContacts(app, USER);
        for (ContactRecord r : ContactLoader.contacts) {
            if (first.equals(r.getFirstName())) {
                assertEquals("the cleared address stayed", "", r.getEmail1());
                // Status 2 is written to the row through update(r, true, USER); the next sync must
                // remove the row locally.
                r.setStatus(2);
                ContactReferenceDatabase db = new ContactReferenceDatabase(app);
                db.update(r, true, USER);
                db.close();
            }
        }
        assertEquals("2", row(app, first)[1]);
        assertEquals(107, run(app, a, 107, null).what);
        assertEquals(null, row(app, first));

        SyncManager.getInstance().removeAccount(app, USER);
        a = account(app, "ContactsH" + System.nanoTime());
        assertEquals(107, run(app, a, 107, null).what);
        // After another fresh setup, a null row means the server no longer holds the contact.
        assertEquals("still on the server", null, row(app, first));
    }
}
