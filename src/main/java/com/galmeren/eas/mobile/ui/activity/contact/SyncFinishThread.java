/*
 * Thread that finishes a contact sync. It reloads contacts with HashUtil.key, sends 33 to
 * syncHandler and runs addToNativeContacts. It then closes the request-code-9 activity and sends 4
 * to uiHandler, in that order.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import com.galmeren.eas.contacts.ContactLoader;
import com.galmeren.eas.util.HashUtil;

final class SyncFinishThread extends Thread
{
  final ContactList list;
  final boolean refresh;

  SyncFinishThread(ContactList list, boolean refresh)
  {
    this.list = list;
    this.refresh = refresh;
  }

  public final void run()
  {
    // The load runs first so that addToNativeContacts copies freshly loaded contacts.
    ContactLoader.loadContacts(list.context, HashUtil.key);
    list.syncHandler.sendEmptyMessage(33);
    ContactList.addToNativeContacts(list, refresh);
    list.finishActivity(9);
    list.uiHandler.sendEmptyMessage(4);
  }
}
