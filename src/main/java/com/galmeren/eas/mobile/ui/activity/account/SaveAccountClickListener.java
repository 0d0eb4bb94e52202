/*
 * Saves the account settings form when the save button is tapped. The button is made unclickable
 * first. The branch is chosen by the screen's action code: 5 saves changes to an existing account.
 * Codes 6 and 31, once the input validates, register the account under its trimmed e-mail, save
 * the sync settings, empty this account's periodic sync table and write fresh schedules, then
 * fetch version info.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.Button;

import com.galmeren.eas.account.SyncManager;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.util.HashUtil;

final class SaveAccountClickListener implements View.OnClickListener
{
	final AccountSettings	settings;
	final Button			saveButton;
	final AccountDatabase	dbHelper;
	
	SaveAccountClickListener(AccountSettings settings, Button saveButton, AccountDatabase dbHelper)
	{
		this.settings = settings;
		this.saveButton = saveButton;
		this.dbHelper = dbHelper;
	}
	
	@Override
	public final void onClick(View v)
	{
		saveButton.setClickable(false);
		switch (settings.action)
		{
		case 5:
			AccountSettings.saveAccountChanges( settings );
			break;
		case 6:
		case 31:
			if (settings.validateInput())
			{
				// The key must be set before keyHash is used below, so the table names resolve
				// under the new account's e-mail address.
				HashUtil.key = settings.account.getEmail().trim();
				SyncManager.getInstance().addAccount(settings.context , HashUtil.key);
				AccountSettings.saveSyncSettings( settings );
				int tableRowCount = 0;
				try
				{
					// If counting fails, tableRowCount stays 0, so the clear is skipped but the
					// schedules are still saved.
					tableRowCount = dbHelper.countTableRows("DB_EAS_PERIODIC_SYNC"+HashUtil.keyHash());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (tableRowCount > 0) {
					dbHelper.clearTable("DB_EAS_PERIODIC_SYNC"+HashUtil.keyHash());
					tableRowCount = 0;
				}

				if(tableRowCount == 0) {
					settings.saveSyncSchedules();
				}

				AccountSettings.fetchVersionInfo( settings );
			}
			break;
		}
	}
}
