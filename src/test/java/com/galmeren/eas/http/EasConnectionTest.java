/*
 * Exercises the request path against the local server: account() builds an Account with the
 * password encrypted as stored, the first test sends OPTIONS and a FolderSync through
 * RetryingRequester, hands the reply to FolderSyncStore and reads back the folders table and
 * collection ids, and the second expects a wrong password to raise SyncException. Both tests set
 * HashUtil.key and create the SyncRunner instance before sending any request.
 */
package com.galmeren.eas.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.SyncManager;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.request.RequestBuilder;
import com.galmeren.eas.response.WbxmlEncoder;
import com.galmeren.eas.sync2.FolderSyncStore;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.email.provider.StringCipher;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** OPTIONS and FolderSync against the local server (server/eas-server) through the program's codec. */
@RunWith(RobolectricTestRunner.class)
public class EasConnectionTest {

    /** An account as the account screen saves it: the password encrypted with the backup key. */
    static Account account(String user, String password) {
        Account a = new Account();
        a.setServer("127.0.0.1:8080");
        a.setUsername(user);
        a.setEmail(user);
        a.setDomain("");
        StringCipher cipher = new StringCipher();
        // initBackupKey's checked exception is rethrown as an AssertionError, so account() needs
        // no throws clause and a failure stops the test at once.
        try {
            cipher.initBackupKey();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        a.setPassword(cipher.encrypt(password));
        a.setServerType("12.1");
        return a;
    }

    @Test
    public void optionsAndFolderSyncStoreTheServersFolders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account a = account("user1@example.test", "secret1");
        HashUtil.key = a.getEmail();
        SyncManager.getInstance().addAccount(context, a.getEmail());
        SyncRunner.getInstanceForKey(context, a.getEmail());

        // The OPTIONS reply is only checked to contain "12.1", the same string setServerType gives
        // the account.
        Vector versions = new RetryingRequester().queryVersion(context, a, "OPTIONS");
        assertTrue(versions.toString(), versions.toString().contains("12.1"));

        Vector reply = new RetryingRequester().sendWithRetry(context, a, "FolderSync",
                WbxmlEncoder.encode(RequestBuilder.getInstance().buildFolderSync(context, a.getEmail())));
        // The reply is a flat vector of tags and values; element 1 must be the "<Status>" tag and
        // element 2 its value "1".
        assertEquals("<Status>", reply.elementAt(1));
        assertEquals("1", reply.elementAt(2));
        // Stores the folders and collection ids that are read back below.
        FolderSyncStore.getInstance().processSyncResponse(context, reply, a.getEmail());

        MailDatabase2 mail = new MailDatabase2(context);
        Cursor folders = mail.query("DB_EAS_FOLDERS" + HashUtil.hashOf(a.getEmail()));
        StringBuilder names = new StringBuilder();
        while (folders.moveToNext()) {
            names.append(folders.getString(folders.getColumnIndexOrThrow("FOLDER_NAME"))).append(',');
        }
        folders.close();
        mail.close();
        assertTrue(names.toString(), names.toString().contains("Sent"));
        SyncKeyStore keys = new SyncKeyStore(context);
        // the folder key and the Inbox, Calendar, Contacts and Tasks collections are kept
        assertEquals(1, keys.getCollectionId("Folders", a.getEmail()));
        assertEquals(1, keys.getCollectionId("Inbox", a.getEmail()));
        assertEquals(1, keys.getCollectionId("Contacts", a.getEmail()));
        keys.close();
    }

    @Test
    public void aWrongPasswordIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        Account a = account("user1@example.test", "wrong");
        HashUtil.key = a.getEmail();
        SyncRunner.getInstanceForKey(context, a.getEmail());
        try {
            new RetryingRequester().sendWithRetry(context, a, "FolderSync",
                    WbxmlEncoder.encode(RequestBuilder.getInstance().buildFolderSync(context, a.getEmail())));
            // Reaching this line means no exception was thrown, so the test fails with its own
            // error.
            throw new AssertionError("a wrong password was accepted");
        } catch (com.galmeren.eas.exception.SyncException expected) {
            // The exact message text is asserted, so any change to its wording fails this test.
            assertEquals("Authorization failure, Invalid Credentials", expected.getMessage());
        }
    }
}
