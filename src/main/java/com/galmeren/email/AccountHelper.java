/*
 * Walks every stored account to find one whose incoming-server URI names the same host and login.
 * The first match wins, and the cursor is closed on every path, including an early return.
 */
package com.galmeren.email;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.email.provider.EmailContent;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Account look-ups shared by the setup screens.
 */
public class AccountHelper {
    private AccountHelper() {
    }

    /**
     * Returns the display name of another account (not excludeId) whose incoming server is host
     * with login user, or null when there is none.
     */
    public static String findDuplicateAccount(Context context, long excludeId, String host, String user) {
        Cursor cursor = context.getContentResolver().query(EmailContent.Account.CONTENT_URI,
                EmailContent.Account.CONTENT_PROJECTION, null, null, null);
        try {
            while (cursor.moveToNext()) {
                EmailContent.Account account = (EmailContent.Account) EmailContent.getContent(cursor,
                        EmailContent.Account.class);
                // An account without a store URI has no server to compare, so it is passed over.
                if (account.id == excludeId || account.getStoreUri(context) == null) {
                    continue;
                }
                try {
                    URI uri = new URI(account.getStoreUri(context));
                    String userInfo = uri.getUserInfo();
                    // The login is the user info before the first colon, so "ann:secret" gives
                    // "ann"; with no user info it is "", which matches only an empty user.
                    String login = userInfo == null ? "" : userInfo.split(":", 2)[0];
                    // The host is compared without regard to case and the login exactly; a null
                    // host never matches.
                    if (host != null && host.equalsIgnoreCase(uri.getHost()) && login.equals(user)) {
                        return account.displayName != null ? account.displayName : account.emailAddress;
                    }
                } catch (URISyntaxException e) {
                    // not comparable
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
