package com.galmeren.email.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Handles, off the main thread, the broadcasts EmailBroadcastReceiver gets: after a boot (or any
 * other system event it is declared for) the mail checks are scheduled again and the push
 * accounts' IDLE connections reopened.
 */
public class EmailBroadcastProcessorService extends IntentService {
    private static final String EXTRA_BROADCAST_INTENT = "com.galmeren.email.intent.extra.BROADCAST_INTENT";

    public EmailBroadcastProcessorService() {
        super("EmailBroadcastProcessorService");
    }

    public static void process(Context context, Intent broadcastIntent) {
        Intent intent = new Intent(context, EmailBroadcastProcessorService.class);
        intent.putExtra(EXTRA_BROADCAST_INTENT, broadcastIntent);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getParcelableExtra(EXTRA_BROADCAST_INTENT) == null) {
            return;
        }
        MailService.reschedule(this);
        MailService.startIdleForPushAccounts(this);
    }
}
