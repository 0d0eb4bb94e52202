/*
 * Main handler for the email list screen, dispatching on message.what. Codes 14, 11, 12, 6 and 7
 * set progress text on the main_text label, 0 and 101 refresh the group adapter, and 0 also
 * restores the list position. Codes 1 and 100 use syncFailed and syncMessage to choose between a
 * fresh inbox sync, an error dialog and a success toast, while 106 clears the failure state and
 * restarts PingService. Any exception is printed and swallowed.
 */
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
        // Opened only on the error path of case 100; otherwise it stays null, hence the null check
        // in finally.
        SyncKeyStore historydb = null;
        int pos = 0;
		try {
			switch(message.what) {
			case 0:
				// Only an expanded group 0 sets the static SyncManager.unusedFlag; it is never
				// cleared here.
				if(EmailExpList.expandedGroup == 0)
					SyncManager.unusedFlag = true;
				try {
					if(EmailExpList.groupAdapter != null)
						EmailExpList.groupAdapter.notifyDataSetChanged();
					// Flat position of the expanded group's header: with group 0 open showing 3
					// children and group 2 expanded, the headers of groups 0 and 1 plus three
					// children precede it, giving 5.
					pos = list.mExpandableList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(EmailExpList.expandedGroup)); 
					// A pending selection takes priority over scrolling to the group; -1 means
					// none and is restored after use so it applies once.
					if (list.nextSelectedPosition != -1)
						{
							list.mExpandableList.setSelection((int)list.nextSelectedPosition);
							list.mExpandableList.requestFocus();
							list.nextSelectedPosition = -1;
						} else {
							list.mExpandableList.setSelectionFromTop(pos, 0);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace(); }
				break;
			case 101:
				if (EmailExpList.groupAdapter != null)
				EmailExpList.groupAdapter.notifyDataSetChanged();
				break;
			case 14:
				// Label updates are skipped when main_text is absent from the current layout and
				// findViewById returns null.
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
	  			// Appends the processed count, cast to int, to the syncing_emails text.
	  			if (label != null) label.setText(list.getString(R.string.syncing_emails)+(int)SyncParser.processedCount);
		  		break;
	  		case 7:   			
		  		label = (TextView)list.findViewById(R.id.main_text);
		  		if (label != null) label.setText(R.string.retrieving_emails);
		  		break;	
	  		case 1:
				// On failure, the two listed messages start a fresh inbox sync instead of an error
				// dialog; any other failure shows syncMessage in an error dialog.
				if (list.syncFailed) {
					if (list.syncMessage.equals("Device Provisioning required") || 
							list.syncMessage.equals("Synchronization not enabled")) {
						if (!PolicyHandler.policyUpdateRequired) {
							list.needsSettingsSync = true;
						}
						if (list.syncMessage.equals("Device Provisioning required")) {
							// A provisioning error also resets the account's sync key before
							// syncInbox runs.
							EmailExpList.account.setSyncKey("");
						}
						list.syncInbox();
						return;
					}	
		  			//Show Message
					list.showErrorDialog(R.string.error_label, list.syncMessage);
					return;
				} else {
					list.releaseWakeLock();
					list.refreshList();
			        // A duration of 1 is Toast.LENGTH_LONG.
			        Toast toast = Toast.makeText(list.getBaseContext(), "Email Synchronization completed successfully", 1);
			        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
			        toast.show();
				}
				break;
			case 100:
				// syncFailed is cleared first, so a later 100 with no new failure takes the
				// success branch.
				if (list.syncFailed) {
					list.syncFailed = false;
					if (list.syncMessage.equals("Device Provisioning required") || 
							list.syncMessage.equals("Synchronization not enabled")) {
						if (!PolicyHandler.policyUpdateRequired) {
							list.needsSettingsSync = true;
						}
						if (list.syncMessage.equals("Device Provisioning required")) {
							EmailExpList.account.setSyncKey("");
						}	
						list.syncInbox();
						return;
					}	
					SyncManager.syncEnabled.put(HashUtil.key, Boolean.valueOf(true));
					HashUtil.map.put(HashUtil.key, Boolean.valueOf(false));
					list.reloadPending = true;
					String sErrMsg = message.getData().getString("errMsg");
					try {
						// The exact datawipe text is not recorded; any other errMsg is saved as
						// the ERROR key of the account's Inbox entry. A null errMsg throws here
						// and the empty catch swallows it.
						if(sErrMsg.equals("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.")) {
		  					// no error entry is stored for this message
		  		  		} else {
			  				String keyName[] = {"ERROR"};
			  				String keyValue[] = {message.getData().getString("errMsg")};							
			  				historydb = new SyncKeyStore(list.context);
			  				historydb.updateSyncKeysByName("Inbox", keyName, keyValue, EmailExpList.account.getAccountId());
						}
					} catch(Exception e) {

					}
					list.showErrorDialog(R.string.error_label, list.syncMessage);
				} else {
					// On success with a policy update pending, an OK dialog is shown whose
					// listener finishes the list activity; otherwise a success toast appears.
					if (PolicyHandler.policyUpdateRequired) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(list.context)
			            .setTitle(R.string.error_label)
			            .setMessage(list.syncMessage)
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
			// Clears the failure flags, re-enables sync, restarts PingService with START_SYNC for
			// HashUtil.key and posts 1 to list.mHandler.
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

		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			if (historydb != null) 
				historydb.close();
		}
	}

	final EmailExpList list;
}
