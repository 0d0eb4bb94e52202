/*
 * Reopens the activity's dialog 2 when the user confirms the nothing-selected warning, so the
 * choice can be made again.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class ShowDialogClickListener implements DialogInterface.OnClickListener {
	
	final SyncSelectionClickListener parent;
	
	ShowDialogClickListener(final SyncSelectionClickListener listener){
		this.parent=listener;
	}
	
	 
		public final void onClick(final DialogInterface dialog, final int whichButton) {
			// Reaches the activity through the SyncSelectionClickListener that built this
			// listener.
			this.parent.activity.showDialog(2);
}	}
