/*
 * Dialog button handler that does nothing, so pressing the button only dismisses the dialog the
 * way AlertDialog buttons do.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class EmptyDialogClickListener2 implements DialogInterface.OnClickListener {
	
	final SettingsExpList activity;
	
	EmptyDialogClickListener2(final SettingsExpList act){
		this.activity=act;
	}
	
	 
		public final void onClick(final DialogInterface dialog,
				final int whichButton) {
		}
}
