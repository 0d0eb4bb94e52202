/*
 * Runs the activity's applySyncSettings on a separate thread instead of the caller's.
 */
package com.galmeren.eas.mobile.ui.activity.account;

final class SettingsRefreshThread extends Thread {

	final SettingsExpList activity;
	
	SettingsRefreshThread(final SettingsExpList act){
		this.activity=act;
	}
	
	 
		public final void run() {
			activity.applySyncSettings();
            
		}
	}
