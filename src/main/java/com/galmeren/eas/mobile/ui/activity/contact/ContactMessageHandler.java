/*
 * Applies screen updates for the contact list by message code, ignoring codes not listed. Code 1
 * restarts the list screen, 107 ends a sync run and forwards a completion message, 3 and 5 attach
 * an adapter, 4 clears menuHandled, and 6, 8 and 9 refresh the title. Exceptions are printed and
 * swallowed, and the key store is closed in finally on every path.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.galmeren.eas.contacts.ContactLoader;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

final class ContactMessageHandler extends Handler {
	final UniversalContacts contacts;

	ContactMessageHandler(UniversalContacts contacts) {
		this.contacts = contacts;
	}

	@Override
	public final void handleMessage(Message message) {
		Intent intent;
		Bundle bundle;
		SyncKeyStore keyStore = new SyncKeyStore(contacts.appContext);
		Message message1 = new Message();
		Bundle bundle1 = new Bundle();
		try {
			switch (message.what) {
			default:
				break;

			case 1:
				try {
					// The ignored failure covers a receiver that is not registered, so the restart
					// still goes ahead.
					contacts.unregisterReceiver(contacts.screenReceiver);
				} catch (Exception e) {
				}
				contacts.finish();
				UniversalContacts.menuHandled = false;
				ContactLoader.contacts = null;
				intent = new Intent(contacts.appContext,
						ContactList.class);
				bundle = new Bundle();
				bundle.putBoolean("SEARCH", false);
				bundle.putString("QUERY", "");
				intent.putExtras(bundle);
				contacts.startActivityForResult(intent, 9);
				if (!EASSync.flgRestoring) {
					// Duration 1 is Toast.LENGTH_LONG and gravity 1 centres the toast
					// horizontally; no toast is shown while a restore runs.
					Toast toast = Toast.makeText(contacts.getBaseContext(),
							R.string.sync_completed_msg, 1);
					toast.setGravity(1, 0, 0);
					toast.show();
				}
				break;

			case 107:
				contacts.finishActivity(9);
				// Releasing a wake lock that is not held throws; the outer catch swallows that,
				// which skips the completion message and the ping restart.
				contacts.wakeLock.release();
				bundle1.putString("Msg",
						contacts.getString(R.string.sync_completed_msg));
				message1.setData(bundle1);
				message1.what = 1;
				contacts.refreshHandler.sendMessage(message1);
				HashUtil.map.put(HashUtil.key, Boolean.FALSE);
				SyncManager.restartPing(HashUtil.key);
				break;

			case 3:
				contacts.listView.setAdapter(contacts.contactListAdapter);
				break;

			case 4:
				UniversalContacts.menuHandled = false;
				break;

			case 5:
				contacts.contactListAdapter = new UniversalContactsAdapter(
						contacts, contacts.appContext);
				ListView listview = (ListView) contacts
						.findViewById(R.id.listcontacts);
				listview.setCacheColorHint(0);
				// Clearing the child views and detaching the old adapter before setting the new
				// one forces every row to be rebuilt.
				listview.removeAllViewsInLayout();
				listview.setAdapter(null);
				listview.requestLayout();
				listview.setAdapter(contacts.contactListAdapter);
				listview.setTextFilterEnabled(true);
				listview.getParent().requestLayout();
				contacts.finishActivity(9);
				break;

			case 6:
			case 8:
			case 9:
				contacts.labelView.setText(UniversalContacts.title);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			keyStore.close();
		}
	}
}
