/*
 * Handles result messages for ReadMail by message.what. These cover errors from meeting responses
 * and syncs, a sent response, body fetch results, dialogs, download retries and session cleanup.
 * Several cases end with finishActivity(9), which closes the progress screen opened with request
 * code 9. Codes not listed are ignored.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;

final class ReadMailHandler extends Handler
{
	final ReadMail mail;

	ReadMailHandler(ReadMail readmail)
	{
		super();
		mail = readmail;
	}

	@Override
	public final void handleMessage(Message message)
	{
		String s;
		switch (message.what)
		{
			case 0:
			case 3:
				s = message.getData().getString("errMsg");
				// Only these two errors are retried. provisionRequired is set unless a policy
				// update is already pending; then what 0 resends the meeting response and what 3
				// retries the sync. Any other text is shown in a dialog with ERROR.
				if ("Device Provisioning required".equals(s) || "Synchronization not enabled".equals(s))
				{
					if (!PolicyHandler.policyUpdateRequired)
						mail.provisionRequired = true;
					if (message.getData().getString("errMsg").equals("Device Provisioning required"))
						mail.accountInfo.setProvisionNote("");
					if (message.what == 0)
					{
						mail.sendMeetingResponse();
					}
					else
					if (message.what == 3)
						mail.retrySync();
				} else
				{
					mail.showMessage(message.getData().getString("errMsg"), "ERROR");
				}
				break;
			case 1:
				PingService.accounts = null;
				// Toast duration 1 is Toast.LENGTH_LONG.
				Toast.makeText(mail.getBaseContext(), "Meeting request has been sent", 1).show();
				mail.finish();
				break;
			case 2:
				(new StringBuilder("BEFORE fetchMailBean: ")).append(mail.mailBean);
				// Status "1" outside a restore adds one to fetchCounter, and anything else takes
				// one away. The bean is then refetched by id; with no bean or during a restore,
				// originalBean is put back.
				if (mail.mailBean != null && mail.mailBean.getStatus().equals("1") && !EASSync.flgRestoring)
					ReadMail.fetchCounter++;
				else
					ReadMail.fetchCounter--;
				if (mail.mailBean != null && !EASSync.flgRestoring)
					mail.fetchMailBean(mail.mailBean.getId());
				else
					mail.mailBean = mail.originalBean;
				mail.finishActivity(9);
				break;
			case 4:
				(new AlertDialog.Builder(mail.context)).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.menu_save_email_ids).setMessage(R.string.contact_name).setPositiveButton(android.R.string.ok, new SyncRetryClickListener(this)).create().show();
				break;
			case 5:
				mail.showMessage(mail.dialogTitle, mail.dialogMessage);
				break;
			case 6:
				if (mail.mailBean != null && !EASSync.flgRestoring)
				{
					// Status "0" is stored before the body is reloaded by id.
					mail.mailBean.setStatus("0");
					mail.mailStore.storeMail(mail.mailBean.getId());
					mail.loadMailBody(mail.mailBean.getId());
				} else
				{
					mail.mailBean = mail.originalBean;
				}
				mail.finishActivity(9);
				break;
			case 7:
				try
				{
					// Only the two provisioning-style errors start a new download; other errors
					// and any exception are ignored.
					if (message != null && message.getData() != null && ("Device Provisioning required".equals(message.getData().getString("errMsg")) || "Synchronization not enabled".equals(message.getData().getString("errMsg"))))
					{
						if (!PolicyHandler.policyUpdateRequired)
							mail.provisionRequired = true;
						if (message.getData().getString("errMsg").equals("Device Provisioning required"))
							mail.accountInfo.setProvisionNote("");
						mail.downloadMail();
					}
				}
				catch (Exception exception)
				{
				}
				break;
			case 119:
				// Cleanup and closing the progress screen happen before message 1 is posted to
				// mail.mailHandler.
				Message message1 = new Message();
				mail.cleanupSession();
				mail.finishActivity(9);
				message1.what = 1;
				mail.mailHandler.sendMessage(message1);
				break;
		}
	}
}
