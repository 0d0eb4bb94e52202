package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

//Set focus on PIN textbox
final class PinFocusClickListener implements DialogInterface.OnClickListener {
	
	final PinSaveClickListener saveListener; //Reference to the PIN Save Listener

	PinFocusClickListener(PinSaveClickListener pinSaveListener) {
		super();
		saveListener = pinSaveListener;
	}

	/**
	 * After the validation error dialog, focus returns to the PIN field only, not to the confirm
	 * field.
	 */
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		//Set focus to PIN field
		saveListener.pinField.requestFocus();
	}
}
