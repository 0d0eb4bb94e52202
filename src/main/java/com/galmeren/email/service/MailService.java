package com.galmeren.email.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.SystemClock;

import com.galmeren.eas.mobile.ui.activity.Email;
import com.galmeren.email.Controller;
import com.galmeren.email.mail.CertificateValidationException2;
import com.galmeren.email.mail.Store;
import com.galmeren.email.provider.EmailContent;

/**
 * Keeps the IMAP/POP accounts in sync: checks their mail when the alarm set by reschedule fires
 * (or when an IMAP IDLE connection reports a change) and holds IDLE connections open.
 */
public class MailService extends Service {
    public static final String ACTION_IDLE = "com.galmeren.email.intent.action.MAIL_SERVICE_IDLE";
    public static final String ACTION_WAKEUP = "com.galmeren.email.intent.action.MAIL_SERVICE_WAKEUP";
    public static final String ACTION_RESCHEDULE = "com.galmeren.email.intent.action.MAIL_SERVICE_RESCHEDULE";
    public static final String EXTRA_ACCOUNT = "com.galmeren.email.intent.extra.ACCOUNT";

    private static final String[] INTERVAL_PROJECTION = new String[] {"_id", "syncInterval"};

    /**
     * Sets the alarm for the next mail check at the shortest interval of the accounts, or cancels
     * it when no account checks on a timer.
     */
    public static void reschedule(Context context) {
        int shortest = -1;
        Cursor cursor = context.getContentResolver().query(EmailContent.Account.CONTENT_URI,
                INTERVAL_PROJECTION, null, null, null);
        try {
            while (cursor.moveToNext()) {
                int interval = cursor.getInt(1);
                if (interval > 0 && (shortest < 0 || interval < shortest)) {
                    shortest = interval;
                }
            }
        } finally {
            cursor.close();
        }
        Intent intent = new Intent(context, MailService.class);
        intent.setAction(ACTION_WAKEUP);
        PendingIntent pending = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Background checks can be turned off in the mail preferences (Email.ENABLE_SYNC)
        if (shortest > 0 && Email.ENABLE_SYNC) {
            alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + shortest * 60L * 1000L, pending);
        } else {
            alarms.cancel(pending);
        }
    }

    /**
     * Opens the IMAP IDLE connection of each account set to push (check interval -2).
     */
    public static void startIdleForPushAccounts(Context context) {
        Cursor cursor = context.getContentResolver().query(EmailContent.Account.CONTENT_URI,
                INTERVAL_PROJECTION, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (cursor.getInt(1) == -2) {
                    Intent intent = new Intent(context, MailService.class);
                    intent.setAction(ACTION_IDLE);
                    intent.putExtra(EXTRA_ACCOUNT, cursor.getLong(0));
                    context.startService(intent);
                }
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        final String action = intent != null ? intent.getAction() : null;
        final long accountId = intent != null ? intent.getLongExtra(EXTRA_ACCOUNT, -1L) : -1L;
        new Thread("MailService") {
            @Override
            public void run() {
                try {
                    if (ACTION_IDLE.equals(action)) {
                        startIdle(accountId);
                    } else if (ACTION_WAKEUP.equals(action)) {
                        checkMail(accountId);
                    }
                    reschedule(MailService.this);
                } finally {
                    stopSelf(startId);
                }
            }
        }.start();
        return START_NOT_STICKY;
    }

    private void startIdle(long accountId) {
        EmailContent.Account account = EmailContent.Account.loadById(this, accountId);
        if (account == null) {
            return;
        }
        try {
            Store.getInstance(account.getStoreUri(this), this, null).sendIDle(accountId);
        } catch (CertificateValidationException2 e) {
            // no IDLE on this server; the timed checks go on
            e.printStackTrace();
        }
    }

    /**
     * Checks one account, or every account with a check interval when accountId is -1.
     */
    private void checkMail(long accountId) {
        Controller controller = Controller.getInstance(this);
        if (accountId != -1L) {
            controller.synchronizeAccount(accountId, null);
            return;
        }
        Cursor cursor = getContentResolver().query(EmailContent.Account.CONTENT_URI,
                INTERVAL_PROJECTION, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if (cursor.getInt(1) > 0) {
                    controller.synchronizeAccount(cursor.getLong(0), null);
                }
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
