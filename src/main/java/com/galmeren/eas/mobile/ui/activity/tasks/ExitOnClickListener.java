package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

/**
 * OK of TaskExpList's error alert: closes the list only while a policy update is required.
 */
final class ExitOnClickListener implements DialogInterface.OnClickListener {
	final TaskExpList list;

	ExitOnClickListener(TaskExpList list) {
		this.list = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (PolicyHandler.policyUpdateRequired) {
			list.finish();
		}
	}
}
