/*
 * Confirm handler that cancels every notification the app posted and stops the PingService
 * ringtone if it is playing. It then sets SyncParser.processedCount to 0, calls
 * EmailPreferences.normalizeCollections and starts a sync.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.NotificationManager;
import android.content.DialogInterface;

import com.galmeren.eas.mail.SyncParser;
import com.galmeren.eas.mobile.service.PingService;

final class ResetNotificationsListener implements android.content.DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialoginterface, int i) {
        ((NotificationManager) activity.getSystemService("notification")).cancelAll();
        // Any failure here, such as a ringtone not yet created, is ignored so the counter reset
        // and sync still run.
        try {
            if (PingService.ringtone.isPlaying())
                PingService.ringtone.stop();
        } catch (Exception exception) { }
        SyncParser.processedCount = 0;
        EmailPreferences.normalizeCollections();
        activity.startSync();
    }

    final EmailPreferences activity;

    ResetNotificationsListener(EmailPreferences emailpreferences) {
        this.activity = emailpreferences;
    }
}
