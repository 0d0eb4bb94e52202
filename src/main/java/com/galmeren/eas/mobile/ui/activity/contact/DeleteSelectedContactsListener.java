/*
 * Confirm handler that deletes every checked search result and then the item at position. A
 * contact with a blank server id has its row removed from the reference table whose name ends in
 * HashUtil.keyHash(); any other contact gets status 2 and is written back with HashUtil.key. It
 * then shows ProgressView under request 9 and starts ContactSearchRestartThread.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;
import android.content.Intent;

import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

final class DeleteSelectedContactsListener implements DialogInterface.OnClickListener
{
	final ContactSearchResults results;
	final int position;

	DeleteSelectedContactsListener(ContactSearchResults results, int position)
	{
		super();
		this.results = results;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		ContactReferenceDatabase contactReferenceDatabase = new ContactReferenceDatabase(results.appContext);
		try {
			ScheduleManager.initCipher();
			// results.selected is indexed in step with ContactList.cachedContacts, so
			// cachedContacts must be at least as long.
			int mSize = results.selected.length;
			new StringBuilder("** mSelectedItemId ").append(results.selectedIndex);
			for (int i = 0; i < mSize; i++) {
				if (results.selected[i]) {
					// A null server id throws here; that item is skipped and the pass continues.
					try {
					if (ContactList.cachedContacts[i].getServerId().trim().length() == 0) {
						contactReferenceDatabase.deleteRow(
								"DB_EAS_CONTACT_REFERENCE" + HashUtil.keyHash(),
								"_id",
								ContactList.cachedContacts[i].getId());
					} else {
						ContactList.cachedContacts[i].setStatus(2);
						contactReferenceDatabase.update(ContactList.cachedContacts[i], true,
								HashUtil.key);
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The item at position is handled whether or not it was checked in selected; any
			// exception here is swallowed without output.
			try {
				if (ContactList.cachedContacts[this.position].getServerId().trim().length() == 0) {
					contactReferenceDatabase.deleteRow(
							"DB_EAS_CONTACT_REFERENCE" + HashUtil.keyHash(),
							"_id",
							ContactList.cachedContacts[this.position].getId());
				} else {
					ContactList.cachedContacts[this.position].setStatus(2);
					contactReferenceDatabase.update(ContactList.cachedContacts[this.position], true,
							HashUtil.key);
				}
			}
			catch (Exception e) {
			}

			// ProgressView is started under request code 9, which ContactSearchRestartThread
			// closes with finishActivity(9) once the reload is done.
			Intent i1 = new Intent(this.results.appContext, ProgressView.class);
			i1.putExtra("PROGRESSBAR_LABEL", results.getString(R.string.status_loading_contacts));
			this.results.startActivityForResult(i1, 9);
			new ContactSearchRestartThread(this).start();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			// Runs on both return paths: the database is closed and the cipher cleared even while
			// the restart thread is still working.
			contactReferenceDatabase.close();
			ScheduleManager.clearCipher();
		}
	}
}
