package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

/**
 * Retry button of an AccountSettings dialog. It only fetches the version info again for the owner.
 */
final class AccountSettingsRetryListener implements android.content.DialogInterface.OnClickListener {
    AccountSettingsRetryListener(AccountSettings accountsettings1) {
        owner = accountsettings1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    	AccountSettings.fetchVersionInfo(owner);
    }

    final AccountSettings owner;
}
