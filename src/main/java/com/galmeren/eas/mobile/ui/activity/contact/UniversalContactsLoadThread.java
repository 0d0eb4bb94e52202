/*
 * Background thread that loads the universal contacts, builds the list adapter and wires the
 * list's click listeners, signalling the screen's refreshHandler at each stage. It waits until
 * SyncManager stops syncing contacts, then calls loadContacts with the SEARCH extra. A failure is
 * reported as message 0 with the error text under "errMsg".
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.os.Bundle;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync.SyncManager;

final class UniversalContactsLoadThread extends Thread
{
    final UniversalContacts contacts;
    
    UniversalContactsLoadThread(final UniversalContacts universalcontacts)
    {
        super();
        this.contacts = universalcontacts;
    }
    
    public final void run()
    {
        // wait until the contact sync has finished
        while(SyncManager.syncingContacts)
        {
        	
        }
        try
        {
            // Both extras are read from the intent that started the screen; SEARCH defaults to
            // false.
            final boolean flgSearch = this.contacts.getIntent().getBooleanExtra("SEARCH", false);
            final String query = this.contacts.getIntent().getStringExtra("QUERY");
            // displayNames is read for the adapter only after loadContacts has returned.
            UniversalContacts.loadContacts(this.contacts, flgSearch);
            UniversalContacts.subtitle = UniversalContacts.searchQuery;
            // Message 7 is sent after the subtitle is set and before the adapter exists; message 2
            // follows once the adapter is built.
            this.contacts.refreshHandler.sendEmptyMessage(7);
            // toArray copies displayNames at this moment, so names added later do not show in this
            // adapter.
            this.contacts.adapter = new ArrayAdapter(this.contacts.appContext, android.R.layout.simple_dropdown_item_1line, UniversalContacts.displayNames.toArray());
            this.contacts.refreshHandler.sendEmptyMessage(2);
            this.contacts.listView = (ListView)this.contacts.findViewById(R.id.listcontacts);
            this.contacts.listView.setCacheColorHint(0);
            this.contacts.listView.setOnItemClickListener(new UniversalContactItemClickListener(this));
            this.contacts.listView.setOnItemLongClickListener(new UniversalContactLongClickListener(this));
            // When a search found exactly one contact, the empty check and the context menu are
            // skipped.
            if(UniversalContacts.contactCount != 1 || !this.contacts.getIntent().getBooleanExtra("SEARCH", false))
            {
                // An empty contactListAdapter returns early, so message 3 is not sent and activity
                // 9 is not closed.
                if(this.contacts.contactListAdapter.getCount() == 0)
                    return;
                this.contacts.refreshHandler.sendEmptyMessage(3);
                this.contacts.registerForContextMenu(this.contacts.listView);
            }
            // The activity started with request code 9 is closed once loading ends normally.
            this.contacts.finishActivity(9);
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
            final Message message = new Message();
            final Bundle data = new Bundle();
            // ex.getMessage() may be null, in which case errMsg is stored as null.
            data.putString("errMsg", ex.getMessage());
            message.setData(data);
            message.what = 0;
            this.contacts.refreshHandler.sendMessage(message);
        }
    }
}
