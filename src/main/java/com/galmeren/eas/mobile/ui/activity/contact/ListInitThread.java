/*
 * Background thread that prepares the contact list. It loads the account if none is set and forces
 * a contact reload. It rebuilds the display list and sends codes 7 and 2 to uiHandler. Any failure
 * goes to uiHandler as a what 0 message with errMsg.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import com.galmeren.eas.mobile.ui.activity.R;

final class ListInitThread extends Thread
{
  final ContactList list;

  ListInitThread(ContactList list) {
    this.list = list;
  }
  public final void run() {
    if (list.account == null) {
      list.loadAccount();
    }

    // Cleared first so that buildDisplayList reloads the contacts.
    ContactList.contacts = null;
    try
    {
      ContactList.buildDisplayList(list, false);
      // Stores the current searchQuery in lastError once the build has succeeded.
      ContactList.lastError = ContactList.searchQuery;

      list.uiHandler.sendEmptyMessage(7);
      list.uiHandler.sendEmptyMessage(2);

      list.listView = ((ListView)list.findViewById(R.id.listcontacts));
      list.listView.setCacheColorHint(0);

      // With an empty adapter, no context menu is registered and the request-code-9 activity is
      // left open.
      if (list.listAdapter.getCount() != 0) {
        list.registerForContextMenu(list.listView);

        list.finishActivity(9);
      }
    } catch (Exception e) {
      e.printStackTrace();

      Message uiMsg = new Message();
      Bundle msgBndl = new Bundle();
      msgBndl.putString("errMsg", e.getMessage());
      uiMsg.setData(msgBndl);
      uiMsg.what = 0;

      list.uiHandler.sendMessage(uiMsg);
    }
  }
}
