/*
 * Lets the compose screen add a filter only while the tab with id "tab_native" is selected,
 * compared without regard to case. Switching to any other tab turns canAddFilter off.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.widget.TabHost;

final class ContactComposeTabListener implements TabHost.OnTabChangeListener {

	final ContactCompose compose;
	
	ContactComposeTabListener(final ContactCompose compose) {
        this.compose = compose;
    }

	public final void onTabChanged(final String tabId) {
		
		if (tabId.equalsIgnoreCase("tab_native")) {
			compose.canAddFilter = true;
        } else {
        	compose.canAddFilter = false;
        }
	}

}
