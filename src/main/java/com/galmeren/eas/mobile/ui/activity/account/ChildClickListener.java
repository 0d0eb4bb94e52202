/*
 * Handles a tap on a child row: it records the row's view id (the child position plus 10000, set
 * by the adapter) in the adapter and passes the row's tag label to the activity's sub-item
 * handler.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

 final class ChildClickListener implements View.OnClickListener {

	final SettingsExpListAdapter adapter;
	
	ChildClickListener(final SettingsExpListAdapter arg){
		this.adapter=arg;
	}
	
	
        public final void onClick(final View v) {
    	
    		// The id is stored before handleSubItem runs, so the activity can already read which
    		// child was tapped.
    		this.adapter.selectedChildId=v.getId();
    		
        	this.adapter.activity.handleSubItem(
					(String) v.getTag());
           
}	}
