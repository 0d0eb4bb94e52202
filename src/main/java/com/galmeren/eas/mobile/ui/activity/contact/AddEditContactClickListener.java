/*
 * Click handler that ignores which view was tapped and asks its AddEditContact screen to show the
 * discard dialog; it holds no other state.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.view.View;

final class AddEditContactClickListener implements View.OnClickListener
{
    final AddEditContact contact;
    
    AddEditContactClickListener(final AddEditContact addeditcontact)
    {
        super();
        this.contact = addeditcontact;
    }
    
    public final void onClick(final View arg0)
    {
        this.contact.showDiscardDialog();
    }
}
