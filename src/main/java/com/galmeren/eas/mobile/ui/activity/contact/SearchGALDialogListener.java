/*
 * Dialog button listener for SearchGAL that closes the search screen only while a policy update is
 * required; otherwise the click just dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

final class SearchGALDialogListener implements DialogInterface.OnClickListener
{
    final SearchGAL search;
    
    SearchGALDialogListener(final SearchGAL searchgal)
    {
        super();
        this.search = searchgal;
    }
    
    public final void onClick(final DialogInterface arg0, final int arg1)
    {
        if (PolicyHandler.policyUpdateRequired)
        	this.search.finish();
    }
}
