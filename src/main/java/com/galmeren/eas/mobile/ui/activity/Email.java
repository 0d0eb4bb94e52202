/*
 * Sets up app-wide state when the mail client starts and holds static helpers that other classes
 * call. At startup, onCreate reads the debug and sync flags from preferences, points the temp
 * directory at the app cache and then runs the app initializer. updateComponentStates counts
 * account rows and turns the compose screen, the shortcut picker and the mail service on or off to
 * match. Run times stored per key serve a five-minute staleness check under the map's own lock. A
 * separate in-progress flag uses the class lock.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;

import com.galmeren.email.activity.AccountShortcutPicker;
import com.galmeren.email.activity.MessageCompose;
import com.galmeren.email.provider.EmailContent;
import com.galmeren.email.service.MailService;

import java.io.File;
import java.util.HashMap;

/**
 * Application class holding global state for the mail client.
 */
public class Email extends Application {
    /**
     * Overwritten in onCreate from the stored preferences, so any value set before startup does
     * not last.
     */
    public static boolean DEBUG = false;

    public static boolean ENABLE_SYNC = false;

    /**
     * These arrays are shared static instances; final fixes only the reference, so every caller
     * sees the same array contents.
     */
    public static final String[] allMimeTypes = new String[] { "*/*" };
    public static final String[] imageVideoMimeTypes = new String[] { "image/*", "video/*" };
    public static final String[] wildcardMimeTypes = new String[] { "*/*" };
    public static final String[] emptyMimeTypes = new String[0];
    public static final String[] imageMimeTypes = new String[] { "image/*" };
    public static final String[] emptyStrings = new String[0];

    /**
     * Maps each key to the wall-clock millis of its last recordRunTime call; every read and write
     * synchronizes on this map.
     */
    private static HashMap<Long, Long> lastRunTimes = new HashMap<Long, Long>();
    /**
     * Read and written only through the static synchronized methods, so it is guarded by the class
     * monitor rather than by the lastRunTimes lock.
     */
    private static boolean inProgress = false;
    
    /**
     * Nine drawables that getIndicatorIcon cycles through by index.
     */
    private static final int indicatorIcons[] = {

    	R.drawable.appointment_indicator_leftside_1,
    	R.drawable.appointment_indicator_leftside_2,
    	R.drawable.appointment_indicator_leftside_3,
    	R.drawable.appointment_indicator_leftside_4,
    	R.drawable.appointment_indicator_leftside_5,
    	R.drawable.appointment_indicator_leftside_6,
    	R.drawable.appointment_indicator_leftside_7,
    	R.drawable.appointment_indicator_leftside_8,
    	R.drawable.appointment_indicator_leftside_9,
    	
    };
    
    private static final int indicatorColors[] = {
    	    	
    	7450279,
    	6428953,
    	1590831,
    	12553810,
    	8057,
    	11055042,
    	7038148,
    	7570265,
    	10309796,
    	    	
    };
    
    /**
     * Maps a 1-based index onto the nine icons and wraps around: index 1 gives (0 % 9) = slot 0,
     * index 10 gives 9 % 9 = slot 0 again, and index 0 gives -1 % 9 = -1, which Math.abs turns
     * into slot 1; the long is cast to int after subtracting, so very large values are truncated
     * before the modulo.
     */
    public static int getIndicatorIcon(long index) {
    	
    	// always starting from one
    	return indicatorIcons[Math.abs((int)(index - 1) % indicatorIcons.length)];
    	
    }
    
    /**
     * Stays null until onCreate sets it to the application cache directory.
     */
    private static File sTempDirectory = null;

    /**
     * Throws instead of returning null, so any caller running before Application.onCreate, or a
     * unit test that never set it, fails fast.
     */
    public static File getTempDirectory() {
        if (sTempDirectory == null) {
            throw new RuntimeException("TempDirectory not set.  " +
                    "If in a unit test, call Email.setTempDirectory(context) in setUp().");
        }
        return sTempDirectory;
    }

    /**
     * Returns whether at least one account row exists; the cursor is closed in the finally block
     * even if the query or count throws.
     */
    public static boolean updateComponentStates(Context context) {
        Cursor c = null;
        boolean hasAccounts = false;
        try {
            ContentResolver cr = context.getContentResolver();
            c = cr.query(EmailContent.Account.CONTENT_URI, EmailContent.Account.CONTENT_PROJECTION, null, null, null);
            hasAccounts = c.getCount() > 0;
            PackageManager pm = context.getPackageManager();
            // With no accounts, reschedule runs while the service is still enabled, before the
            // calls below disable it.
            if (!hasAccounts && (pm.getComponentEnabledSetting(new ComponentName(context,
                    MailService.class)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)) {
                MailService.reschedule(context);
            }
            // DONT_KILL_APP keeps the running process alive while each component's enabled state
            // changes.
            pm.setComponentEnabledSetting(new ComponentName(context, MessageCompose.class),
                    hasAccounts ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(context, AccountShortcutPicker.class),
                    hasAccounts ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(context, MailService.class),
                    hasAccounts ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
            // Re-reads the setting after it was just written, so with accounts present reschedule
            // runs only once the service is actually enabled.
            if (hasAccounts && (pm.getComponentEnabledSetting(new ComponentName(context,
                    MailService.class)) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)) {
                MailService.reschedule(context);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return hasAccounts;
    }

    public static void noOp() {}

    /**
     * Record a value (current time) in a global storage for some key.
     */
    public static void recordRunTime(long key) {
        synchronized(lastRunTimes) {
            Long now = System.currentTimeMillis();
            lastRunTimes.put(key, now);
        }
    }

    public static synchronized void clearInProgress() {
        inProgress = false;
    }

    /**
     * Return true if the time since "key" was recorded is "too long", or if there is no record
     * of when "key" was recorded.
     * "too long" is currently 5 minutes.
     */
    public static boolean needsRefresh(long key) {
        synchronized(lastRunTimes) {
            if (!lastRunTimes.containsKey(key)) {
                return true;
            }
            Long lastTime = lastRunTimes.get(key);
            long now = System.currentTimeMillis();
            // 300 * 1000L is 300000 ms, and the L keeps the product long; a key recorded at 1000
            // is stale at 301001 (diff 300001) but not at 301000 (diff exactly 300000).
            if ((now - lastTime) > 300 * 1000L) {
                return true;
            }
            return false;
        }
    }

    public static synchronized boolean isInProgress() {
        return inProgress;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Email ", "onCreate");
        // Flags and the temp directory are set before initialize() runs, so code it starts can
        // already read DEBUG, ENABLE_SYNC and getTempDirectory().
        com.galmeren.email.Preferences preferences = com.galmeren.email.Preferences.getPreferences(getApplicationContext());
        DEBUG = preferences.isDebugEnabled();
        ENABLE_SYNC = preferences.isSyncEnabled();
        sTempDirectory = getCacheDir();

        com.galmeren.email.AppInitializer.getInstance(this).initialize();
    }
}
