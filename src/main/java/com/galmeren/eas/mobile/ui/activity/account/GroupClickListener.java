/*
 * Handles a tap on a top-level settings row without children by passing the row's view id, its
 * settings array index, to handleMenuAction.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class GroupClickListener implements View.OnClickListener {

	final SettingsExpListAdapter adapter;
	GroupClickListener(final SettingsExpListAdapter arg){
		this.adapter=arg;
	}
	
        public final void onClick(final View v) {
            this.adapter.activity.handleMenuAction(v.getId());
           
}	}
