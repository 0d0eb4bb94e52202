/*
 * On OK in the search error alert, finishes the compose screen only while
 * PolicyHandler.policyUpdateRequired is set, and leaves the flag itself unchanged.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

final class FinishOnOkListener implements DialogInterface.OnClickListener {

	final ContactCompose compose;
	
	FinishOnOkListener(final ContactCompose compose) {
        this.compose = compose;
    }

	public final void onClick(DialogInterface arg0, int arg1) {
		if(PolicyHandler.policyUpdateRequired){
			compose.finish();
		}
	}
}
