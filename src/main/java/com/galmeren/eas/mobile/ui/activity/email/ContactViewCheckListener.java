/*
 * Copies a check box's state into ContactView.checked on every change, after requesting a new
 * layout of the button and logging the new value.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.util.Log;
import android.widget.CompoundButton;

final class ContactViewCheckListener implements
		CompoundButton.OnCheckedChangeListener {

	final ContactView view;
	
	ContactViewCheckListener(final ContactView view) {
        this.view = view;
    }

	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		buttonView.requestLayout();
		Log.d("CHECKLISTENER","arg1:"+isChecked);				
		view.checked = isChecked;

	}

}
