/*
 * Clears the compose screen's search filter by emptying compose.filterText and then writing that
 * value into the field, so the stored filter and the visible text agree.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;
import android.widget.EditText;

final class ClearSearchClickListener implements View.OnClickListener {

	final ContactCompose compose;
	final EditText text;
	
	ClearSearchClickListener(final ContactCompose compose, final EditText text) {
        this.compose = compose;
        this.text = text;
    }

	public final void onClick(View arg0) {
        compose.filterText = "";
        text.setText(compose.filterText);
    }
}
