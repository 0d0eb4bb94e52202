/*
 * Handler for the email list screen that first drops any held wake lock, then acts on
 * message.what. For 0 it marks the sync as failed, copies the errMsg extra into syncMessage and
 * posts 100 to the list's mHandler. For 106 it clears syncFailed and reloadPending and posts 1.
 * Both cases re-enable sync for HashUtil.key, set its HashUtil.map entry to false and start
 * PingService with START_SYNC for that account.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

final class CancelButtonListener
	extends Handler
{

	CancelButtonListener(EmailExpList emailexplist)
    {
		list = emailexplist;
    }

	@Override
	public final void handleMessage(Message message)
    {
    	SyncKeyStore historydb = new SyncKeyStore(list.context);
		try {
			// The field is nulled after release so later checks treat the lock as gone; an
			// exception here is swallowed so the switch still runs.
			if(list.mWakeLock != null) {
				list.mWakeLock.release();
				list.mWakeLock = null;
			}
		} catch (Exception ex) {}
		try {
			switch(message.what)
			{
			case 0:
					{
						list.releaseWakeLock();
						SyncManager.syncEnabled.put(HashUtil.key, Boolean.valueOf(true));
						list.syncFailed = true;
						HashUtil.map.put(HashUtil.key, Boolean.valueOf(false));
						list.syncMessage = message.getData().getString("errMsg");
				        list.mHandler.sendEmptyMessage(100);
				        Intent attrIntent = new Intent(list.context, PingService.class);
						attrIntent.setAction("START_SYNC");
						attrIntent.putExtra("EMAIL", HashUtil.key);
						list.context.startService(attrIntent);
						break;
					}
			case 106:
				list.releaseWakeLock();
				list.syncFailed = false;
				list.reloadPending = false;
				SyncManager.syncEnabled.put(HashUtil.key, Boolean.valueOf(true));
				HashUtil.map.put(HashUtil.key, Boolean.valueOf(false));
				Intent attrIntent = new Intent(list.context, PingService.class);
				attrIntent.setAction("START_SYNC");
				attrIntent.putExtra("EMAIL", HashUtil.key);
				list.context.startService(attrIntent);
				list.mHandler.sendEmptyMessage(1);
				break;
				default:
					break;
			}
		} catch (Exception ex) {
	    	ex.printStackTrace();
	    } finally {
	    	 // Closed in finally so the store opened at the top is released whether or not a case
	    	 // throws.
	    	 historydb.close();
	    }
    }

    final EmailExpList list;
}
