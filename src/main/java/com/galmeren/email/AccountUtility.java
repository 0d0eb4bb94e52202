package com.galmeren.email;

import android.content.Context;

/**
 * The duplicate-account check under the name the MDM setup uses.
 */
public class AccountUtility {
    private AccountUtility() {
    }

    public static String findDuplicateAccount(Context context, long excludeId, String host, String user) {
        return AccountHelper.findDuplicateAccount(context, excludeId, host, user);
    }
}
