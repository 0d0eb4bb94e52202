/*
 * Cancel button of the quick-message editor. It reports RESULT_CANCELED to the starting activity
 * and closes the editor without saving anything.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.view.View;

final class CancelQuickMessageClickListener implements View.OnClickListener {
	final AddEditQuickMessages messagesActivity;

	CancelQuickMessageClickListener(AddEditQuickMessages messages) {
		this.messagesActivity = messages;
	}

	@Override
	public final void onClick(View view) {
		messagesActivity.setResult(Activity.RESULT_CANCELED);
		messagesActivity.finish();
	}
}
