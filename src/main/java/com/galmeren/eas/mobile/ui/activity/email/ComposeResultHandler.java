/*
 * Receives the outcome of a directory search on the compose screen. It first closes the progress
 * screen that was started with request code 33, then branches on what. Code 0 is an error:
 * provisioning and sync-not-enabled errors start a retry through a new AccountLoaderThread, and
 * any other error shows an alert. Code 1 is success: a single empty result shows a no-results
 * alert, and anything else opens GALContactList.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.contact.GALContactList;
import com.galmeren.eas.account.PolicyHandler;

final class ComposeResultHandler extends Handler {

	final ContactCompose compose;
	
	ComposeResultHandler(final ContactCompose compose) {
        this.compose = compose;
    }

	public final void handleMessage(Message msg) {
        compose.finishActivity(33);
        switch (msg.what) {
        case 0:
        	if ("Device Provisioning required".equals(
				msg.getData().getString("errMsg"))
				|| "Synchronization not enabled".equals(
						msg.getData().getString("errMsg"))) {
				// needsRefresh is set only when no policy update is pending.
				if(!PolicyHandler.policyUpdateRequired){
					compose.needsRefresh = true;
				}
				
				if (msg.getData().getString("errMsg").equals(
						"Device Provisioning required")) {
					// The policy key is emptied only in the provisioning case, so the retry runs
					// with an empty key.
					compose.syncHelper.setPolicyKey("");
				}
				// run again on the search's own thread, as the Go button starts it
				new AccountLoaderThread(compose).start();
			}
			else
			{
				new AlertDialog.Builder(compose)
				.setTitle(R.string.search_label)
				.setIcon(
						android.R.drawable.ic_dialog_alert)
				.setMessage(msg.getData().getString("errMsg"))
				.setPositiveButton(
						android.R.string.ok, new FinishOnOkListener(compose))
				.create().show();
			}
        	break;
		case 1:
			// A null galResults counts as zero results, which falls through to opening the contact
			// list.
			int resSize = GALContactList.galResults == null ? 0 : GALContactList.galResults.length;
			// a single result with no text at all means nothing was found
			if (resSize == 1
					&& (GALContactList.galResults[0].getDisplayName()
							+ GALContactList.galResults[0].getFirstName() + GALContactList.galResults[0].getLastName()
							+ GALContactList.galResults[0].getEmailAddress() + GALContactList.galResults[0].getPhone() + GALContactList.galResults[0].getCompany()).trim().length() == 0) {
				new AlertDialog.Builder(compose)
				.setTitle(R.string.search_label)
				.setMessage(R.string.no_result_found)
				.setPositiveButton(android.R.string.ok,null)
				.create().show();
			} else {
				final Intent contactList = new Intent(compose, GALContactList.class);
				// compose.action is passed on unchanged as the ACTION extra.
				contactList.putExtra("ACTION", compose.action);
				compose.startActivityForResult(contactList, 0);
			}
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
