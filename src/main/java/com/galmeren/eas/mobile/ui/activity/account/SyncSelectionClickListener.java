/*
 * Handles OK on the sync-collection dialog. It reads the checked positions, builds a
 * comma-separated list of collection names and a matching display string, and sets the activity's
 * enabled flag when anything is chosen. With nothing chosen it shows a warning that reopens the
 * dialog; otherwise it stores the list and the account key in the account's settings table and
 * restarts the ping service.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

final class SyncSelectionClickListener implements DialogInterface.OnClickListener {
	
	final SettingsExpList activity;
	
	SyncSelectionClickListener(final SettingsExpList act){
		this.activity=act;
	}
	
		
		public final void onClick(final DialogInterface dialog, final int whichButton) {
			// The database is opened before the try block, so the finally clause closes it on
			// every path.
			final AccountDatabase dbEasAccount = new AccountDatabase(
					this.activity.context);
			try {
								
				// Reset first; any checked collection sets it back to true, and it stays false
				// only when nothing is chosen.
				this.activity.enabled = false;
				 // Get Checked Items
				final AlertDialog dialog1 = (AlertDialog) dialog;
				final ListView list = dialog1.getListView();
				final SparseBooleanArray checkedItems = list
						.getCheckedItemPositions();
				this.activity.log = "";
				String email = "";
				// Position 0 means all collections and overrides the other checks, which are then
				// not read.
				if (checkedItems.get(0)) {
					this.activity.log = "EMAIL,CONTACT,CALENDAR,TASKS";
					email = this.activity.getString(R.string.fullsync_all);
					this.activity.enabled = true;
				} else {
					// Positions 1 to 4 add EMAIL, CONTACT, CALENDAR and TASKS in that order, each
					// after a comma when the list is not empty; e.g. positions 2 and 4 give
					// "CONTACT,TASKS".
					if (checkedItems.get(1)) {
						this.activity.log = "EMAIL";
						email = this.activity.getString(R.string.email_title);
						this.activity.enabled = true;
					}
					if (checkedItems.get(2)) {
						if (this.activity.log.trim().length() > 0) {
							this.activity.log += ",CONTACT";
						} else {
							this.activity.log += "CONTACT";
						}
						if (email.length() != 0) {
							email += ",";
						}
						email += this.activity.getString(R.string.contact_title);
						this.activity.enabled = true;
					}
					if (checkedItems.get(3)) {
						if (this.activity.log.trim().length() > 0) {
							this.activity.log += ",CALENDAR";
						} else {
							this.activity.log += "CALENDAR";
						}
						if (email.length() != 0) {
							email += ",";
						}
						email += this.activity
								.getString(R.string.menu_calendar_label);
						this.activity.enabled = true;
					}
					if (checkedItems.get(4)) {
						if (this.activity.log.trim().length() == 0) {
							this.activity.log += "TASKS";
						} else {
							this.activity.log += ",TASKS";
						}
						if (email.length() != 0) {
							email += ",";
						}
						email += this.activity
								.getString(R.string.menu_tasks_label);
						this.activity.enabled = true;
					}
				}
				// With no collection chosen, nothing is saved and the ping service is not
				// restarted.
				if(!this.activity.enabled) {
					
					final String message = this.activity
						.getString(R.string.select_one_collection);
					new AlertDialog.Builder(this.activity.context)
					.setTitle(R.string.what_sync)
					.setMessage(
							message)
					.setIcon(
							android.R.drawable.ic_dialog_alert)
					.setNeutralButton(
							android.R.string.ok,
							new ShowDialogClickListener(this))
					.create().show();
					
				}
				else {				
				// Two columns are written: COLLECTION holds the built list and EMAIL holds the
				// account key.
				final String[] vals = new String[2];
				final String[] keys = new String[2];
				keys[0] = "COLLECTION";
				vals[0] = this.activity.log;
				keys[1] = "EMAIL";
				vals[1] = HashUtil.key;
				// The ping service gets the new list before the ping is restarted below.
				PingService.collection=this.activity.log;
				// The table name ends with a hash of the account key, so each account has its own
				// settings table.
				final String settings = "DB_EAS_SETTINGS"
						+ HashUtil.keyHash();
				// An empty table gets a new row; otherwise the existing row is updated.
				if (dbEasAccount.countRecords(settings) == 0) {
					dbEasAccount.insertRecord(settings,keys, vals);

				} else {
					dbEasAccount.updateRecord(settings, keys, vals);
				}
				// Restart the ping service
				SyncManager
						.restartPing(HashUtil.key);

				}
			}
				catch (final Exception e) {
					
					// Even after a failure the ping service is restarted, so it keeps running with
					// whatever settings it has.
					e.printStackTrace();
					SyncManager
							.restartPing(HashUtil.key);
				} finally {
					dbEasAccount.close();
				}
			
}	}
