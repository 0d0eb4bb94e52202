/*
 * Saves the quick message typed in the editor into the DB_EAS_QUICK_MESSAGES table. It either adds
 * a row with the next id or rewrites the row for messageId, then returns RESULT_OK and closes the
 * editor.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.view.View;

import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.email.MailStore;

final class SaveQuickMessageClickListener implements View.OnClickListener {
	final AddEditQuickMessages messagesActivity;
	final String messageName;
	final String messageId;

	SaveQuickMessageClickListener(AddEditQuickMessages messages,
			String messageName, String messageId) {
		this.messagesActivity = messages;
		this.messageName = messageName;
		this.messageId = messageId;
	}

	@Override
	public final void onClick(View view) {
		String sValue[] = null;
		String sHeader[] = null;
		MailDatabase2 g = new MailDatabase2(AddEditQuickMessages.appContext);
		try {
			sHeader = new String[] { "ID", "QUICK_MESSAGES_NAME" };
			sValue = new String[2];
			// Null or whitespace-only text shows a warning titled with messageName and returns
			// early. The finally block still closes the database.
			if (messagesActivity.messageField.getText() == null
					|| messagesActivity.messageField.getText().toString()
							.trim().length() == 0) {
				MailStore.showAlert(messagesActivity, messageName,
						messagesActivity
								.getString(R.string.warning_quick_message));

				return;
			} else {
				// The check trims too, so whitespace-only text is rejected above.
				sValue[1] = messagesActivity.messageField.getText().toString()
						.trim();
			}
			// Action 0 adds a new message, anything else edits the existing one
			if (messagesActivity.action == 0) {
				sValue[0] = String.valueOf(g
						.getNextId("DB_EAS_QUICK_MESSAGES"));
				g.insert("DB_EAS_QUICK_MESSAGES", sHeader,
						sValue);
			} else {
				// Editing keeps messageId as the row id and also uses it in the ID match clause.
				sValue[0] = messageId;
				g.update(
						"DB_EAS_QUICK_MESSAGES",
						sHeader,
						sValue,
						"ID='" + messageId + "'");
			}
			// Reached only after the insert or update returned without throwing. If an exception
			// is thrown, it is printed and the editor stays open.
			messagesActivity.setResult(Activity.RESULT_OK);
			messagesActivity.finish();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			g.close();
		}

	}
}
