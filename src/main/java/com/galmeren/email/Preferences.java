/*
 * Reads two flags from one private SharedPreferences file through a process-wide singleton.
 */
package com.galmeren.email;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Application-wide settings of the mail stack, kept in the SharedPreferences file
 * "AndroidMail.Main".
 */
public class Preferences {
    private static final String PREFERENCES_FILE = "AndroidMail.Main";
    private static final String ENABLE_DEBUG_LOGGING = "enableDebugLogging";
    private static final String ENABLE_SYNC = "enableSync";

    private static Preferences sPreferences;
    private final SharedPreferences mSharedPreferences;

    private Preferences(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used to open the file; later calls return the same instance
     * whatever context they pass.
     */
    public static synchronized Preferences getPreferences(Context context) {
        if (sPreferences == null) {
            sPreferences = new Preferences(context);
        }
        return sPreferences;
    }

    public boolean isDebugEnabled() {
        // Debug logging is off until the key is written as true.
        return mSharedPreferences.getBoolean(ENABLE_DEBUG_LOGGING, false);
    }

    /** Background mail checks are on unless turned off. */
    public boolean isSyncEnabled() {
        return mSharedPreferences.getBoolean(ENABLE_SYNC, true);
    }
}
