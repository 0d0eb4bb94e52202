/*
 * Started after an error dialog, it removes the account by email through SyncManager on its own
 * thread, ignoring failures, then finishes the request-33 activity.
 */
package com.galmeren.eas.mobile.ui.activity;

import com.galmeren.eas.account.SyncManager;

final class AccountResetThread extends Thread {
	final AccountSettingsHandler handler;

	AccountResetThread( AccountSettingsHandler settingsHandler) {
		this.handler = settingsHandler;
	}

	public final void run() {
		try {
			SyncManager.getInstance().removeAccount(UserSelection.appContext, handler.userSelection.easAccount.getEmail());
		} catch (Exception e) {
         //leave blank
		}
		this.handler.userSelection.finishActivity(33);
	}
}
