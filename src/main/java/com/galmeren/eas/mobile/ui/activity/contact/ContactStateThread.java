package com.galmeren.eas.mobile.ui.activity.contact;

import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

/**
 * Background step that changes the per-account flags for the list's account, then updates the
 * activity state.
 */
final class ContactStateThread extends Thread
{
  final ContactList list;

  ContactStateThread(ContactList list) {
    this.list = list;
  }

  public final void run()
  {
    // All three maps are keyed by the same account id and are written before runContactSync
    // runs.
    SyncManager.syncEnabled.put(list.account.getAccountId(), Boolean.valueOf(false));
    HashUtil.map.put(list.account.getAccountId(), Boolean.valueOf(true));
    SyncScheduler.syncFlags.put(list.account.getAccountId(), Boolean.valueOf(false));
    ContactList.runContactSync(list);
  }
}
