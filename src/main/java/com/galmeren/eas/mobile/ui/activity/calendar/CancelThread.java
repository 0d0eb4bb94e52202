package com.galmeren.eas.mobile.ui.activity.calendar;

import com.galmeren.eas.sync2.SyncRunner;

/**
 * After a meeting was removed on the phone (cancelEvent): mails the cancellation (kind 3) to its
 * attendees and syncs the calendar, which sends the deletion.
 */
final class CancelThread extends Thread {
	final CalendarEventAddEdit owner;

	CancelThread(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void run() {
		try {
			if (!owner.originalEvent.getAttendees().equals(""))
				SyncRunner.sendMeetingRequest(owner.account, owner.originalEvent, 3, owner.originalEvent.getAttendees());
		} catch (Exception e) {
			e.printStackTrace();
		}
		owner.runSync();
	}
}
