package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

import com.galmeren.eas.util.HashUtil;

/** "Invite by mail": checks the invitees, saves the event and sends the invitations */
final class InviteByMailListener implements View.OnClickListener {
	final CalendarEventAddEdit owner;

	InviteByMailListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onClick(View v) {
		try {
			owner.sendInvitation(HashUtil.key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
