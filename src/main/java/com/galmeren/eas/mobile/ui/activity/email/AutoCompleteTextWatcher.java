/*
 * Forwards text edits to AutoCompleteTextView_Galmeren. Before each change it asks the view to
 * remember its popup state, and after the change it asks the view to filter on the new text, so
 * filtering runs with the state saved just before the edit.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.text.Editable;
import android.text.TextWatcher;

final class AutoCompleteTextWatcher implements TextWatcher {

	final AutoCompleteTextView_Galmeren view;
	
	AutoCompleteTextWatcher(final AutoCompleteTextView_Galmeren view) {
        this.view = view;
    }
	
	public final void afterTextChanged(Editable s) {
    	view.filterOnTextChange();
    }
	
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) { 
    	view.rememberPopupState();
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) { 
    }
}
