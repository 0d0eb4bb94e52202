/*
 * Worker thread that runs addToNativeContacts with the given refresh flag, then closes the
 * request-code-9 activity and sends code 4 to uiHandler.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

final class PostLoadThread extends Thread
{
  final ContactList list;

  PostLoadThread(ContactList list, boolean refresh)
  {
    this.list = list;
    this.refresh = refresh;
  }
  final boolean refresh;

  @Override
  public final void run()
  {
    ContactList.addToNativeContacts(list, refresh);
    list.finishActivity(9);
    list.uiHandler.sendEmptyMessage(4);
  }
}
