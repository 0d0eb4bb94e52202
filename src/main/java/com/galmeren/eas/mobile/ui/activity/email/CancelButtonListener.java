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
			if(list.wakeLock != null) {
				list.wakeLock.release();
				list.wakeLock = null;
			}
		} catch (Exception ex) {}
		try {
			switch(message.what)
			{
			case 0:
					{
						list.resetSyncState();
						SyncManager.syncEnabled.put(HashUtil.key, Boolean.valueOf(true));
						list.hasError = true;
						HashUtil.map.put(HashUtil.key, Boolean.valueOf(false));
						list.errorMessage = message.getData().getString("errMsg");
				        list.handler.sendEmptyMessage(100);
				        Intent attrIntent = new Intent(list.context, PingService.class);
						attrIntent.setAction("START_SYNC");
						attrIntent.putExtra("EMAIL", HashUtil.key);
						list.context.startService(attrIntent);
						break;
					}
			case 106:
				list.resetSyncState();
				list.hasError = false;
				EmailExpList.restartPending = false;
				SyncManager.syncEnabled.put(HashUtil.key, Boolean.valueOf(true));
				HashUtil.map.put(HashUtil.key, Boolean.valueOf(false));
				Intent attrIntent = new Intent(list.context, PingService.class);
				attrIntent.setAction("START_SYNC");
				attrIntent.putExtra("EMAIL", HashUtil.key);
				list.context.startService(attrIntent);
				list.handler.sendEmptyMessage(1);
				break;
				default:
					break;
			}
		} catch (Exception ex) {
	    	ex.printStackTrace();
	    } finally {
	    	 historydb.close();
	    }
    }

    final EmailExpList list;
}
