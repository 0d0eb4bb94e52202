package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.sync2.SyncRunner;

/**
 * Class which implements Runnable interface to make EAS post to find license
 * record exist or not.
 */
final class ScreenStateReceiver implements Runnable {

	final LicenseCheckClickListener listener;

	/**
	 * Constructor of the class
	 * 
	 * @param listener
	 */
	ScreenStateReceiver(final LicenseCheckClickListener listener) {

		this.listener = listener;
	}

	/**
	 * Runnable method which posts the email address, and based on the response
	 * code it proceeds
	 */
	@Override
	public final void run() {
		try {
			String status;
			/* Initialize sync manager */
			SyncRunner.getInstance(this.listener.owner.getApplicationContext());
			/* Posting this email address to server */
			status = SyncRunner
					.convertString(listener.owner.licenseKey);
			if (status != null) {

				/* Check whether the server found a license record */
				if (status.contains("OK|RECORD EXIST")) {
					SharedPreferences.Editor localEditor =  this.listener.owner.getApplicationContext().getSharedPreferences("LICENSE_STATUS", Context.MODE_PRIVATE).edit();
					localEditor.putBoolean("PURCHASE_STATUS", true);
					localEditor.commit();
					/* Sending authorised flag to callback */
					this.listener.owner.licenseCallback.sendEmptyMessage(1);
				} else {
					/* Sending unauthorised flag to callback */
					this.listener.owner.licenseCallback.sendEmptyMessage(0);
				}
			} else {
				/* Sending unauthorised flag to callback */
				this.listener.owner.licenseCallback.sendEmptyMessage(0);
			}
		} catch (SyncException se) {
			se.printStackTrace();
		}
	}
}
