/*
 * Dialog button listener that restarts the universal contacts task with true, whichever button was
 * pressed.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class UniversalContactsDialogListener implements DialogInterface.OnClickListener
{
    final UniversalContacts contacts;
    
    UniversalContactsDialogListener(final UniversalContacts universalcontacts)
    {
        super();
        this.contacts = universalcontacts;
    }
    
    public final void onClick(final DialogInterface arg0, final int arg1)
    {
        this.contacts.startContactTask(true);
    }
}
