package com.galmeren.eas.mobile.ui.activity;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;

/**
 * Device administrator of the app, used to apply the server's lock policy to the device (MDM
 * set-up, UserSelection request 141).
 */
public class DeviceLock extends DeviceAdminReceiver {

	/**
	 * Asks the user to make the app a device administrator, then sets a five-minute maximum time
	 * to lock (DeviceLockFinishTask) and closes.
	 */
	public static class Controller extends Activity {
		DevicePolicyManager policyManager;
		ComponentName adminComponent;
		Timer lockTimer;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			policyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
			adminComponent = new ComponentName(this, DeviceLock.class);
			if (policyManager.isAdminActive(adminComponent)) {
				lockTimer = new Timer();
				lockTimer.schedule(new DeviceLockFinishTask(this), 0);
			} else {
				Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
				startActivityForResult(intent, 1);
			}
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (policyManager.isAdminActive(adminComponent)) {
				lockTimer = new Timer();
				lockTimer.schedule(new DeviceLockFinishTask(this), 0);
			} else {
				finish();
			}
		}
	}
}
