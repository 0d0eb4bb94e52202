/*
 * Button handler on the introduction screen that opens UserSelection with an ACTION extra of 6,
 * and waits for its result under request code 7.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class OpenUserSelectionListener implements View.OnClickListener
{
	final Introduction introduction;
	final Context context;
	
	OpenUserSelectionListener(Introduction introduction, Context context)
	{
		this.introduction = introduction;
		this.context = context;
	}
	
	public final void onClick(View view) {
		Intent intent = new Intent(this.context, UserSelection.class);
		Bundle bundle = new Bundle();
		bundle.putInt("ACTION", 6);
		intent.putExtras(bundle);
		// The result goes back to Introduction's onActivityResult with request code 7, so that
		// code must match what Introduction checks for.
		this.introduction.startActivityForResult(intent, 7);
	}
}
