/*
 * Dialog button listener that does nothing when clicked, so the button only closes the dialog that
 * SearchResultHandler shows for an empty search.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener
{
    final SearchResultHandler handler;
    
    NoOpDialogListener(final SearchResultHandler searchresulthandler)
    {
        super();
        this.handler = searchresulthandler;
    }
    
    public final void onClick(final DialogInterface arg0, final int arg1)
    {
        
    }
}
