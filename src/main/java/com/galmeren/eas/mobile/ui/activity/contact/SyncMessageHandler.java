/*
 * Handles sync progress messages for ContactList, choosing the work by message.what. Code 0
 * carries an error text under errMsg: provisioning or disabled-sync errors restart sync, and other
 * errors are stored and shown. Code 1 restarts the list activity. Codes 2 to 5 refresh adapters or
 * the selection flag, and 107 ends a sync and posts code 1 to uiHandler. A SyncKeyStore is opened
 * for every message and closed in finally.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.contacts.ContactLoader;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

final class SyncMessageHandler extends Handler {
    final ContactList contactList;

    SyncMessageHandler(ContactList contactList) {
        this.contactList = contactList;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        // Opened for every message, though only the error case writes to it; the finally block
        // closes it on every path.
        SyncKeyStore keyStore = new SyncKeyStore(this.contactList.context);
        // Used only by case 107 to build the completion message.
        Message syncCompleted = new Message();
        Bundle bundle = new Bundle();
        try {
            // Codes with no case fall out of the switch and do nothing.
            int i = message.what;
            switch (i) {
                case 0:
                    try {
                        if (message.getData() != null && message.getData().getString("errMsg") != null && (message.getData().getString("errMsg").equals("Device Provisioning required") || message.getData().getString("errMsg").equals("Synchronization not enabled"))) {
                            // syncPending is raised only when no policy update is pending;
                            // startSync below runs either way.
                            if (!PolicyHandler.policyUpdateRequired) {
                                this.contactList.syncPending = true;
                            }
                            if (message.getData().getString("errMsg").equals("Device Provisioning required")) {
                                // Only the provisioning error empties the stored policy key before
                                // sync restarts; a disabled-sync error keeps it.
                                this.contactList.account.setPolicyKey("");
                            }
                            this.contactList.startSync();
                            break;
                        } else {
                            // Any other error marks sync as enabled for this account and sets its
                            // HashUtil.map entry to false.
                            SyncManager.syncEnabled.put(this.contactList.account.getName(), true);
                            HashUtil.map.put(this.contactList.account.getName(), false);
                            // Any non-null error except the long datawipe text is written to the
                            // Contacts sync keys under ERROR.
                            if (!(message.getData() == null || message.getData().getString("errMsg") == null || message.getData().getString("errMsg").equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization."))) {
                                keyStore.updateSyncKeysByName("Contacts", new String[]{"ERROR"}, new String[]{message.getData().getString("errMsg")}, this.contactList.account.getName());
                            }
                            ContactList contactList2 = this.contactList;
                            String gErrMsg = message.getData().getString("errMsg");
                            // While EASSync.flgRestoring is true the dialog is skipped, but the
                            // error has already been recorded above.
                            if (!EASSync.flgRestoring) {
                                // ErrorDialogExitListener closes the activity only when a policy
                                // update is required, so for other errors the list stays open.
                                new AlertDialog.Builder(contactList2).setTitle("ERROR").setMessage(gErrMsg).setIcon(17301543).setPositiveButton(17039370, new ErrorDialogExitListener(contactList2)).create().show();
                            }
                            break;
                        }
                    } catch (NullPointerException e) {
                        // A NullPointerException in this case closes the request-code-9 activity
                        // and ends the case, so it never reaches the outer catch.
                        this.contactList.finishActivity(9);
                        e.printStackTrace();
                        break;
                    }
                case 1:
                    try {
                        // Unregistering fails when the receiver is not registered; that is
                        // swallowed so the restart still happens.
                        this.contactList.unregisterReceiver(this.contactList.wipeReceiver);
                    } catch (Exception e2) {
                    }
                    this.contactList.finish();
                    ContactList.suppressSelection = false;
                    // This path clears ContactLoader.contacts, while DeleteContactsClickListener
                    // clears ContactList.contacts before the same restart.
                    ContactLoader.contacts = null;
                    Intent intent = new Intent(this.contactList.context, ContactList.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putBoolean("SEARCH", false);
                    bundle2.putString("QUERY", "");
                    intent.putExtras(bundle2);
                    // The new list starts in non-search mode with an empty query, under request
                    // code 9.
                    this.contactList.startActivityForResult(intent, 9);
                    // The toast appears only outside a restore; the return in the other branch
                    // still runs the finally block that closes keyStore.
                    if (!EASSync.flgRestoring) {
                        Toast gToast = Toast.makeText(this.contactList.getBaseContext(), R.string.sync_completed_msg, 1);
                        gToast.setGravity(1, 0, 0);
                        gToast.show();
                        break;
                    } else {
                        return;
                    }
                case 2:
                    // Refreshes the adapter field only; listAdapter and the list view are left as
                    // they are.
                    this.contactList.adapter.notifyDataSetChanged();
                    break;
                case 3:
                    // Besides notifying, this reattaches listAdapter to the list view.
                    this.contactList.listAdapter.notifyDataSetChanged();
                    this.contactList.listView.setAdapter(this.contactList.listAdapter);
                    break;
                case 4:
                    ContactList.suppressSelection = false;
                    break;
                case 5:
                    // A fresh adapter is built from displayNames, displayPhones and
                    // displaySubtitles instead of notifying the old one.
                    this.contactList.listAdapter = null;
                    this.contactList.listAdapter = new ContactListAdapter(this.contactList, this.contactList.context, this.contactList.displayNames, this.contactList.displayPhones, this.contactList.displaySubtitles);
                    ListView listView = (ListView) this.contactList.findViewById(R.id.listcontacts);
                    listView.setCacheColorHint(0);
                    try {
                        // Clearing the list view is best effort: a failure is printed and the new
                        // adapter is still attached below.
                        listView.removeAllViewsInLayout();
                        listView.setAdapter(null);
                        listView.requestLayout();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    listView.setAdapter(this.contactList.listAdapter);
                    listView.setTextFilterEnabled(true);
                    // Registered again on every rebuild so the context menu stays on the list
                    // view.
                    this.contactList.registerForContextMenu(listView);
                    listView.getParent().requestLayout();
                    // Closes the activity started with request code 9, if one is running.
                    this.contactList.finishActivity(9);
                    break;
                case 107:
                    this.contactList.finishActivity(9);
                    // If release throws, the outer catch prints it and the rest of this case is
                    // skipped, so code 1 is never posted.
                    this.contactList.wakeLock.release();
                    bundle.putString("Msg", this.contactList.getString(R.string.sync_completed_msg));
                    syncCompleted.setData(bundle);
                    syncCompleted.what = 1;
                    // uiHandler receives what 1 with the completion text under Msg.
                    this.contactList.uiHandler.sendMessage(syncCompleted);
                    // HashUtil.key is a shared static; its map entry is set to false before
                    // restartPing is called with the same key.
                    HashUtil.map.put(HashUtil.key, false);
                    SyncManager.restartPing(HashUtil.key);
                    break;
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        } finally {
            keyStore.close();
        }
    }
}
