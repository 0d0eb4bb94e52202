/*
 * Long-click listener that records the pressed row's id as the contacts screen's selected index.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.view.View;
import android.widget.AdapterView;

final class UniversalContactLongClickListener implements AdapterView.OnItemLongClickListener
{
    final UniversalContactsLoadThread loader;
    
    UniversalContactLongClickListener(final UniversalContactsLoadThread universalcontactsloadthread)
    {
        super();
        this.loader = universalcontactsloadthread;
    }
    
    public final boolean onItemLongClick(final AdapterView arg0, final View arg1, final int position, final long id)
    {
    	this.loader.contacts.selectedIndex = (int)id;
    	new StringBuilder("........setOnItemLongClickListener......list pos....").append(this.loader.contacts.selectedIndex);
        // Returning false leaves the long click unconsumed, so the context menu registered on the
        // list can still open.
        return false;
    }
}
