/*
 * Handles a dialog button that clears the pin-entry flag and cancels all notifications this app
 * has shown. It then stops the PingService ringtone if it is playing and resets the owner's
 * account.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.NotificationManager;
import android.content.DialogInterface;

import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;

final class CancelNotificationsListener implements android.content.DialogInterface.OnClickListener
{
	CancelNotificationsListener(SettingsExpList settingsexplist1)
    {
        owner = settingsexplist1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Any exception from these steps, including one from resetAccount, is swallowed, so the
        // click never throws.
        try
        {
            EASSync.flgPinEntry = false;
            ((NotificationManager)owner.getSystemService("notification")).cancelAll();
            try
            {
                // The inner try keeps a ringtone failure, such as a null PingService.ringtone,
                // from skipping resetAccount.
                if(PingService.ringtone.isPlaying())
                	PingService.ringtone.stop();
            }
            catch(Exception exception) { }
            owner.resetAccount();
        }
        catch(Exception exception1) { }
    }

    final SettingsExpList owner;
}
