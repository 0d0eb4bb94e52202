/*
 * Turns message codes into progress text for ProgressView. Most codes pick a string resource, and
 * some append a live counter read from static fields set elsewhere. Code 5 shows an error dialog
 * built from the errMsg extra, and code 35 disables the cancel button. Every other code, including
 * 5, then passes its text to ProgressView.setProgressText.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.galmeren.eas.contacts.ContactSync;
import com.galmeren.eas.mail.SyncParser;
import com.galmeren.eas.mobile.ui.activity.email.WebViewDisplay;
import com.galmeren.eas.util.ScheduleManager;

final class ProgressHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		// Stays empty for codes that set no text, such as 5, 30 or anything above 35, so those
		// codes clear the label.
		String progressText = "";
		switch (msg.what) {
		case 0:
			progressText = ProgressView.appContext
					.getString(R.string.alert_synchronizing);

			break;
		case 1:
			progressText = ProgressView.appContext
					.getString(R.string.alert_synchronizing_contacts);

			break;
		case 2:
			progressText = ProgressView.appContext
					.getString(R.string.fetching_contacts);

			break;
		case 3:
			// The pieces are joined with no separator, so any spacing has to come from the two
			// resources. A count of 12 gives label_storing + "12" + label_space_contact.
			progressText = ProgressView.appContext
					.getString(R.string.label_storing)
					+ ContactSync.newContactCount
					+ ProgressView.appContext
							.getString(R.string.label_space_contact);

			break;
		case 4:
			progressText = ProgressView.appContext
					.getString(R.string.reading_contacts);

			break;
		case 5:
			Bundle bundle = msg.getData();
			String errMsg = bundle.getString("errMsg");
			ProgressView.showErrorDialog(errMsg);
			break;
		case 6:
			// SyncParser.processedCount is appended straight after the resource text. Codes 7 and
			// 12 show the same resource text.
			progressText = ProgressView.appContext.getString(R.string.syncing_emails)
					+ SyncParser.processedCount;
			break;

		case 7:
			progressText = ProgressView.appContext
					.getString(R.string.retrieving_emails);

			break;
		case 8:
			progressText = ProgressView.appContext.getString(R.string.syncing_calendar);
			break;
		case 9:
			// ScheduleManager.frequency is used as the counter here, as ScheduleManager.hour is
			// for code 24.
			progressText = ProgressView.appContext
					.getString(R.string.label_storing_events)
					+ ScheduleManager.frequency;

			break;
		case 10:
			// Only this case catches a NullPointerException, which is thrown when appContext is
			// null; the text then stays empty.
			try {
				progressText = ProgressView.appContext
						.getString(R.string.updating_policy_info);

			} catch (NullPointerException e) {

			}

			break;
		case 11:
			progressText = ProgressView.appContext
					.getString(R.string.retrieving_email_info);
			break;
		case 12:
			progressText = ProgressView.appContext
					.getString(R.string.retrieving_emails);
			break;
		case 13:
			progressText = ProgressView.appContext
					.getString(R.string.retrieving_search_results);
			break;
		case 14:
			progressText = ProgressView.appContext
					.getString(R.string.requesting_folder_updates);
			break;
		case 15:
			progressText = ProgressView.appContext
					.getString(R.string.replying_metting_inv);
			break;
		case 16:
			progressText = ProgressView.appContext.getString(R.string.searching_email);
			break;
		case 17:
			progressText = ProgressView.appContext
					.getString(R.string.label_updating_events);
			break;
		case 18:
			progressText = ProgressView.appContext.getString(R.string.label_deleting_events);
			break;
		case 19:
			progressText = ProgressView.appContext.getString(R.string.label_reading_Contacts);
			break;
		case 20:
			progressText = ProgressView.appContext.getString(R.string.label_calc_payload);
			break;
		case 21:
			progressText = ProgressView.appContext.getString(R.string.cancel_wait_msg);
			break;
		case 22:
			progressText = ProgressView.appContext.getString(R.string.processing_msg);
			break;
		case 23:
			progressText = ProgressView.appContext.getString(R.string.syncing_tasks);
			break;
		case 24:
			progressText = ProgressView.appContext
					.getString(R.string.label_storing_tasks)
					+ ScheduleManager.hour;

			break;
		case 25:
			progressText = ProgressView.appContext
					.getString(R.string.label_updating_tasks);
			break;
		case 26:
			progressText = ProgressView.appContext
					.getString(R.string.label_deleting_tasks);
			break;
		case 27:
			progressText = ProgressView.appContext.getString(R.string.synckey_error_email);
			break;
		case 28:
			progressText = ProgressView.appContext.getString(R.string.synckey_error_contacts);
			break;
		case 29:
			progressText = ProgressView.appContext.getString(R.string.synckey_error_calendar);
			break;
		case 31:
			// ContactSyncThread fills both counters. With newContactCount 3 and counter 40, the
			// text is label_storing + "3 of 40 " + label_space_contact.
			progressText = ProgressView.appContext
					.getString(R.string.label_storing)
					+ ContactSync.newContactCount
					+ " of "
					+ ScheduleManager.counter
					+ " "
					+ ProgressView.appContext
							.getString(R.string.label_space_contact);

			break;
		case 32:
			// Literal text, not a resource. For example, "Downloading... 2048/8192 bytes" comes
			// from WebViewDisplay.retryCount and attachmentSize.
			progressText = "Downloading... "
					+ WebViewDisplay.retryCount
					+ "/"
					+ WebViewDisplay.attachmentSize
					+ " bytes";

			break;
		case 33:
			progressText = ProgressView.appContext
					.getString(R.string.label_storing)
					+ ProgressView.appContext
							.getString(R.string.label_space_contact);

			break;
		case 34:
			progressText = ProgressView.appContext.getString(R.string.fetching_more_body);
			break;
		case 35:
			// The cast needs appContext to be an Activity whose layout contains btnProgBarCancel;
			// otherwise the cast or setEnabled throws.
			Button btnCancelDownload = (Button) ((Activity) ProgressView.appContext)
					.findViewById(R.id.btnProgBarCancel);
			btnCancelDownload.setEnabled(false);
			break;
		}

		// Code 35 only changes the button, so it is skipped here to keep the current label text.
		if (msg.what != 35)
			ProgressView.setProgressText(progressText);
	}

}
