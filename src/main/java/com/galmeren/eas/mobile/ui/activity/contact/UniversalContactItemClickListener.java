/*
 * Item-click listener for the universal contact list that loads the tapped contact into
 * ContactList.selectedContact and opens ViewContact for it. It reaches the screen through its
 * loader thread and reads the static contacts array by list position.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

final class UniversalContactItemClickListener implements AdapterView.OnItemClickListener
{
    final UniversalContactsLoadThread loader;
    
    UniversalContactItemClickListener(final UniversalContactsLoadThread universalcontactsloadthread)
    {
        super();
        this.loader = universalcontactsloadthread;
    }
    
    public final void onItemClick(final AdapterView arg0, final View arg1, final int position, final long id)
    {
        // menuHandled is reset on every tap, even when the list is empty.
        UniversalContacts.menuHandled = false;

        // With zero contacts the tap does nothing.
        if(UniversalContacts.contactCount != 0)
        {
            ContactList.selectedContact = null;
            // The position indexes the contacts array directly, with no header offset; the contact
            // id must be numeric or parseInt throws NumberFormatException.
            ContactList.selectedContact = this.loader.contacts.loadContact(Integer.parseInt(UniversalContacts.contacts[position].getId()),
            		UniversalContacts.contacts[position].getAccountEmail());

            final Intent viewIntent = new Intent(this.loader.contacts.appContext, ViewContact.class);
            final Bundle viewBundle = new Bundle();
            viewBundle.putBoolean("SEARCH", false);
            viewBundle.putBoolean("UNIVERSAL", true);
            // ID carries the list position, not the contact id, and request code 2 returns the
            // result to the contacts screen.
            viewBundle.putInt("ID", position);
            viewBundle.putString("EMAIL", UniversalContacts.contacts[position].getAccountEmail());
            viewIntent.putExtras(viewBundle);
            this.loader.contacts.startActivityForResult(viewIntent, 2);
        }
    }
}
