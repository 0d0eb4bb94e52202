/*
 * Turns each sync answer into UI work on TaskExpList. Depending on the code, it closes the
 * progress screen, releases the sync's wake lock, resets the account's entries in
 * SyncManager.syncEnabled and HashUtil.map, and reloads the list. Anything thrown while doing so
 * is printed and dropped.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

/**
 * Answers of TaskExpList's Tasks sync (command 148): 0 an error under "errMsg", 1 a finished
 * message under "Msg", 148 the sync done. The progress screen is request 4.
 */
final class SyncResultHandler extends Handler {
	final TaskExpList list;

	SyncResultHandler(TaskExpList list) {
		this.list = list;
	}

	@Override
	public final void handleMessage(Message message) {
		try {
			switch (message.what) {
				case 0:
					list.finishActivity(4);
					// Release is skipped when no lock exists or it is no longer held.
					if (list.wakeLock != null && list.wakeLock.isHeld()) {
						list.wakeLock.release();
					}
					String errMsg = message.getData().getString("errMsg");
					// Provisioning and sync-disabled answers run the sync again, with the account
					// set up first; the policy key is emptied for the provisioning case.
					if ("Device Provisioning required".equals(errMsg) || "Synchronization not enabled".equals(errMsg)) {
						// syncPending is raised only while no policy update is required; the sync
						// is started again either way.
						if (!PolicyHandler.policyUpdateRequired) {
							list.syncPending = true;
						}
						if (errMsg.equals("Device Provisioning required")) {
							TaskExpList.currentAccount.setPolicyKey("");
						}
						list.startSync();
						break;
					}
					// Any other error switches sync back on for the account and sets its
					// HashUtil.map flag to false before the alert shows.
					SyncManager.syncEnabled.put(TaskExpList.currentAccount.getEmail(), Boolean.valueOf(true));
					HashUtil.map.put(TaskExpList.currentAccount.getEmail(), Boolean.valueOf(false));
					list.showAlert(errMsg, "ERROR");
					break;
				case 1:
					EASSync.flgOnPause = false;
					if (!EASSync.flgRestoring) {
						// Duration 0 is Toast.LENGTH_SHORT, and gravity 1 is
						// Gravity.CENTER_HORIZONTAL.
						Toast toast = Toast.makeText(list.context, message.getData().getString("Msg"), 0);
						toast.setGravity(1, 0, 0);
						toast.show();
					}
					list.refreshList();
					break;
				case 148:
					if (list.wakeLock != null && list.wakeLock.isHeld()) {
						list.wakeLock.release();
					}
					// When the sync is done, the same two flags are reset as on an error, and then
					// PingService is started with START_SYNC for the account named by
					// HashUtil.key.
					SyncManager.syncEnabled.put(TaskExpList.currentAccount.getEmail(), Boolean.valueOf(true));
					HashUtil.map.put(TaskExpList.currentAccount.getEmail(), Boolean.valueOf(false));
					Intent intent = new Intent(list.context, PingService.class);
					intent.setAction("START_SYNC");
					intent.putExtra("EMAIL", HashUtil.key);
					list.context.startService(intent);
					list.finishActivity(4);
					list.refreshList();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
