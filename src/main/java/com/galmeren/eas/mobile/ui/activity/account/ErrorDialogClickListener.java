/*
 * Handles OK on a sync error dialog: it closes the settings activity only when PolicyHandler
 * reports that a policy update is required.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
	
	final SettingsExpList activity;
	
	ErrorDialogClickListener(final SettingsExpList act){
		this.activity=act;
	}
	
	 
		public final void onClick(final DialogInterface dialog,
				final int whichButton) {
			// Otherwise the dialog just dismisses and the user stays on the settings screen.
			if (PolicyHandler.policyUpdateRequired) {
				activity.finish();
			}
}	}
