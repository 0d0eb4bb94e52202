/*
 * Dismisses UserSelection's dialog 2 on any button press; MdmResponseParser shows dialog 2 when it
 * finds a duplicate account.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

final class DismissDialogListener2 implements DialogInterface.OnClickListener {
	final UserSelection userSelection;

   DismissDialogListener2( UserSelection selection) {
	   this.userSelection = selection;
   }

   public final void onClick( DialogInterface dialog, int which) {
	   this.userSelection.dismissDialog(2);
   }
}
