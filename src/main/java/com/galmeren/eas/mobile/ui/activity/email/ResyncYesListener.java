/*
 * OK listener for the policy dialog in ResyncNoListener: it finishes the email list activity only
 * if PolicyHandler still reports a required policy update at tap time.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

final class ResyncYesListener
    implements android.content.DialogInterface.OnClickListener
{

    ResyncYesListener(ResyncNoListener listener)
    {
    	owner = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        if(PolicyHandler.policyUpdateRequired)
        	owner.list.finish();
    }
    
    final ResyncNoListener owner;
}
