/*
 * Item-click listener for the GAL result list that records the tapped row as the selected index
 * and asks the list screen to open it.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.view.View;
import android.widget.AdapterView;

final class GALItemClickListener implements AdapterView.OnItemClickListener
{
    final GALContactList list;
    
    GALItemClickListener(final GALContactList galcontactlist)
    {
        super();
        this.list = galcontactlist;
    }
    
    public final void onItemClick(final AdapterView arg0, final View arg1, final int position, final long id)
    {
        try
        {
            // List positions are one ahead of the selection index: position 1 selects index 0, and
            // position 0 gives -1.
            this.list.selectedPosition = position - 1;
            // Any exception from openSelected is caught and ignored, so a failed open leaves the
            // list as it was.
            this.list.openSelected();
        }
        catch (Exception _ex)
        {
            
        }
        
    }
}
