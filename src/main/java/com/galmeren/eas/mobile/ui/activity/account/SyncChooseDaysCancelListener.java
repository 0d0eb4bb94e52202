/*
 * Click handler that ends the day chooser with result 0 (RESULT_CANCELED) and no data intent.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class SyncChooseDaysCancelListener implements View.OnClickListener {
	final SyncChooseDays chooser;

	SyncChooseDaysCancelListener(SyncChooseDays chooseDays) {
		this.chooser = chooseDays;
	}

	public final void onClick(View view) {
		this.chooser.setResult(0, null);
		this.chooser.finish();
	}
}
