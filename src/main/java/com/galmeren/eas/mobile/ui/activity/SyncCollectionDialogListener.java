/*
 * Dialog button handler that turns the checked rows of the collection choice list into a
 * comma-separated list in grid.log and a matching display string. If no row is checked, it shows
 * an alert whose OK button reopens dialog 2 through ShowSelectionDialogListener. Otherwise it
 * saves the list under COLLECTION and HashUtil.key under EMAIL in the settings table, then starts
 * a full sync. The database is opened on entry and closed in finally, even when a step throws.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.util.HashUtil;

final class SyncCollectionDialogListener implements DialogInterface.OnClickListener
{
	final MenuGrid grid;
	
	SyncCollectionDialogListener(MenuGrid grid)
	{
		this.grid = grid;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		AccountDatabase gdb = new AccountDatabase(this.grid.context);
		try {
			// allCollections serves as the "at least one row checked" flag: it is reset here and
			// set to true by each checked branch.
			this.grid.allCollections = false;
			AlertDialog alert = (AlertDialog) dialog;
			ListView checkList = alert.getListView();
			SparseBooleanArray checked = checkList.getCheckedItemPositions();
			this.grid.log = "";
			String syncCollectionDetail = "";

			// Row 0 means all collections. When it is checked, rows 1 to 4 are not read at all.
			if (checked.get(0)) {
				this.grid.log = "EMAIL,CONTACT,CALENDAR,TASKS";
				syncCollectionDetail = this.grid.getString(R.string.fullsync_all);
				this.grid.allCollections = true;
			} else {
				if (checked.get(1)) {
					// Row 1 assigns log rather than appending, which works because log was reset
					// to empty just above.
					this.grid.log = "EMAIL";
					syncCollectionDetail = this.grid.getString(R.string.email_title);
					this.grid.allCollections = true;
				}
				if (checked.get(2)) {
					// A leading comma goes to appendLog only when log already holds text. The
					// display string follows the same rule: with rows 2 and 4 checked, it becomes
					// the contact title, a comma, then the tasks label.
					if (this.grid.log.trim().length() > 0) {
						this.grid.appendLog(",CONTACT");
					} else {
						this.grid.appendLog("CONTACT");
					}
					if (syncCollectionDetail.length() != 0) {
						syncCollectionDetail = syncCollectionDetail + ",";
					}
					syncCollectionDetail = syncCollectionDetail + this.grid.getString(R.string.contact_title);
					this.grid.allCollections = true;
				}
				if (checked.get(3)) {
					if (this.grid.log.trim().length() > 0) {
						this.grid.appendLog(",CALENDAR");
					} else {
						this.grid.appendLog("CALENDAR");
					}
					if (syncCollectionDetail.length() != 0) {
						syncCollectionDetail = syncCollectionDetail + ",";
					}
					syncCollectionDetail = syncCollectionDetail + this.grid.getString(R.string.menu_calendar_label);
					this.grid.allCollections = true;
				}
				if (checked.get(4)) {
					// This branch tests for an empty log first, the reverse of the branches above,
					// with the same effect.
					if (this.grid.log.trim().length() == 0) {
						this.grid.appendLog("TASKS");
					} else {
						this.grid.appendLog(",TASKS");
					}
					if (syncCollectionDetail.length() != 0) {
						syncCollectionDetail = syncCollectionDetail + ",";
					}
					syncCollectionDetail = syncCollectionDetail + this.grid.getString(R.string.menu_tasks_label);
					this.grid.allCollections = true;
				}
			}

			// With nothing checked, nothing is written and no sync starts; the alert's OK button
			// leads back to the choice dialog.
			if (!this.grid.allCollections) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this.grid.context);
				builder.setTitle(R.string.what_sync)
				.setMessage(R.string.select_one_collection)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNeutralButton(android.R.string.ok, new ShowSelectionDialogListener(this))
				.create()
				.show();
			} else {
				String[] colFields = new String[2];
				String[] colValues = new String[2];
				
				colFields[0] = "COLLECTION";
				colValues[0] = this.grid.log;
				
				colFields[1] = "EMAIL";
				colValues[1] = HashUtil.key;
				
				// An empty settings table gets a new record; otherwise the same two fields are
				// written with updateRecord.
				if (gdb.countRows("DB_EAS_SETTINGS" + HashUtil.keyHash()) == 0) {
					gdb.insertRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(), colFields, colValues);
				} else {
					gdb.updateRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(), colFields, colValues);
				}
				
				// This flag is cleared before the sync starts.
				EASSync.flgOnPause = false;
				new StringBuilder(".. sync.................mSyncCollection.........").append(this.grid.log);
				// This runs only after the settings write returns. If any step throws, the
				// exception is printed and no sync starts.
				this.grid.startFullSync();
			}
		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			gdb.close();
		}
	}
}
