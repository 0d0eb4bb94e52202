package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mail.SyncParser;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

final class ResyncNoListener extends Handler
{

    ResyncNoListener(EmailExpList emailexplist)
    {
       list = emailexplist;
    }

    @Override
    public final void handleMessage(Message message)
    {
        SyncKeyStore historydb = null;
        int pos = 0;
		try {
			switch(message.what) {
			case 0:
				if(EmailExpList.groupIndex == 0)
					SyncManager.unusedFlag = true;
				try {
					if(EmailExpList.adapter != null)
						EmailExpList.adapter.notifyDataSetChanged();
					pos = list.expandableList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(EmailExpList.groupIndex)); 
					if (list.pendingPosition != -1)
						{
							list.expandableList.setSelection((int)list.pendingPosition);
							list.expandableList.requestFocus();
							EmailExpList.access$3300(list);
						} else {
							list.expandableList.setSelectionFromTop(pos, 0);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace(); }
				break;
			case 101:
				if (EmailExpList.adapter != null)
				EmailExpList.adapter.notifyDataSetChanged();
				break;
			case 14:
				TextView label = (TextView)list.findViewById(R.id.main_text);
				if (label != null) label.setText(R.string.requesting_folder_updates);				
				break;
			case 11:
				label = (TextView)list.findViewById(R.id.main_text);
				if (label != null) label.setText(R.string.retrieving_email_info);
		  		break;
	  		case 12: 
		  		label = (TextView)list.findViewById(R.id.main_text);
	  			if (label != null) label.setText(R.string.retrieving_emails);
	  			break;
	  		case 6:
	  			label = (TextView)list.findViewById(R.id.main_text);
	  			if (label != null) label.setText(list.getString(R.string.syncing_emails)+(int)SyncParser.processedCount);
		  		break;
	  		case 7:   			
		  		label = (TextView)list.findViewById(R.id.main_text);
		  		if (label != null) label.setText(R.string.retrieving_emails);
		  		break;	
	  		case 1:
				if (list.hasError) {
					if (list.errorMessage.equals("Device Provisioning required") || 
							list.errorMessage.equals("Synchronization not enabled")) {
						if (!PolicyHandler.policyUpdateRequired) {
							list.provisionRequired = true;
						}
						if (list.errorMessage.equals("Device Provisioning required")) {
							EmailExpList.accountHandler.setSyncKey("");
						}
						list.restartSync();
						return;
					}	
		  			//Show Message
					list.showErrorDialog(R.string.error_label, list.errorMessage);
					return;
				} else {
					EmailExpList.access$1700(list);
					list.finishSync();
			        Toast toast = Toast.makeText(list.getBaseContext(), "Email Synchronization completed successfully", 1);
			        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
			        toast.show();
				}
				break;
			case 100:
				if (list.hasError) {
					list.hasError = false;
					if (list.errorMessage.equals("Device Provisioning required") || 
							list.errorMessage.equals("Synchronization not enabled")) {
						if (!PolicyHandler.policyUpdateRequired) {
							list.provisionRequired = true;
						}
						if (list.errorMessage.equals("Device Provisioning required")) {
							EmailExpList.accountHandler.setSyncKey("");
						}	
						list.restartSync();
						return;
					}	
					SyncManager.syncEnabled.put(HashUtil.key, Boolean.valueOf(true));
					HashUtil.map.put(HashUtil.key, Boolean.valueOf(false));
					list.retryPending = true;
					String sErrMsg = message.getData().getString("errMsg");
					try {
						if(sErrMsg.equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.")) {
		  					// no error entry is stored for this message
		  		  		} else {
			  				String keyName[] = {"ERROR"};
			  				String keyValue[] = {message.getData().getString("errMsg")};							
			  				historydb = new SyncKeyStore(list.context);
			  				historydb.updateSyncKeysByName("Inbox", keyName, keyValue, EmailExpList.accountHandler.getSyncKey());
						}
					} catch(Exception e) {

					}
					list.showErrorDialog(R.string.error_label, list.errorMessage);
				} else {
					if (PolicyHandler.policyUpdateRequired) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(list.context)
			            .setTitle(R.string.error_label)
			            .setMessage(list.errorMessage)
			            .setPositiveButton(android.R.string.ok, new ResyncYesListener(this));
						AlertDialog yesNoDialog = alertDialogBuilder.create();
						yesNoDialog.show(); 
					} else {
				        Toast toast = Toast.makeText(list.getBaseContext(), "Email Synchronization completed successfully", 1);
				        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				        toast.show();
					}
				}
                break;   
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

		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			if (historydb != null) 
				historydb.close();
		}
	}

	final EmailExpList list;
}
