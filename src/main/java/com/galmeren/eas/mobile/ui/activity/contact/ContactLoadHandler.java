/*
 * Rebuilds the contact list's display on this handler's thread whenever any message arrives,
 * whatever its code. A failure is passed to the list's uiHandler as a what 0 message carrying the
 * exception text under errMsg.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ContactLoadHandler extends Handler
{
  final ContactList list;

  ContactLoadHandler(ContactList list)
  {
    this.list = list;
  }

  public final void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    try
    {
      ContactList.buildDisplayList(list, false);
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
