/*
 * Runs an Inbox email sync for the owning SyncController on a background thread and then derives
 * the calendar cache date. It marks the account busy in three shared flag maps, swaps in a fresh
 * partial wake lock and resyncs settings if asked. It then either reports the policy-update error
 * or queues an Inbox SyncCommand on the CommandWorker for HashUtil.key. Afterwards, whatever the
 * outcome so far, it reads the Calendar INIT_SYNC value and writes one month before it into
 * ScheduleManager.daySelection, as DayViewClickListener does. Failures reach the client through
 * owner.messageHandler with what 0.
 */
package com.galmeren.eas.sync2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;

final class EmailSyncThread extends Thread {
	final SyncController owner;

	EmailSyncThread(SyncController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			// Disable any secondary sync requests
			SyncManager.syncEnabled.put(owner.account.getId(), Boolean.FALSE);
			// All three maps are keyed by account id, and nothing in this class sets them back.
			HashUtil.map.put(owner.account.getId(), true);
			SyncScheduler.syncFlags.put(owner.account.getId(), Boolean.FALSE);
			// Disable sleep and get new wakelock
			owner.releaseWakeLock();
			owner.wakeLock = null;
			owner.wakeLock = ((PowerManager) owner.activity.getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
			owner.wakeLock.acquire();
			EASSync.flgOnPause = false;
			try {
				// The settings sync runs once per raised flag; the flag is cleared first, so a
				// failure inside syncSettings does not trigger it again on the next run.
				if (owner.syncing) {
					owner.syncing = false;
					SyncRunner.getInstance(owner.activity.getApplication());
					SyncRunner.syncSettings(owner.account, owner.syncHandler);
				}
				Message msg = new Message();
				Bundle bundle = new Bundle();
				if (PolicyHandler.policyUpdateRequired) {
					// Close the progress view activity
					owner.activity.finishActivity(9);
					owner.releaseWakeLock();
					bundle.putString("errMsg", "Device performed a datawipe. You must "
							+ "first remove the partnership by accessing your web account to " + "proceed. At least "
							+ "one collection must be selected for synchronization.");
					msg.setData(bundle);
					msg.what = 0;
					// Notify client
					owner.messageHandler.sendMessage(msg);
				} else {
					// Queue an Inbox sync request
					MailBatch batch = new MailBatch();
					batch.setHint("Inbox");
					SyncCommand syncReq = new SyncCommand();
					syncReq.account = owner.account;
					syncReq.replyHandler = owner.messageHandler;
					syncReq.context = owner.activity.getApplicationContext();
					syncReq.appContext = owner.activity.getApplication();
					// Command code 145 with folderId Inbox is what the worker receives; replies go
					// to messageHandler and results to syncHandler.
					syncReq.command = 145;
					syncReq.folderId = "Inbox";
					syncReq.syncKey = batch.getTitle();
					syncReq.callback = owner.syncHandler;
					// The command runs later on the worker. On this path the thread does not
					// release the wake lock and goes straight on to the date derivation.
					CommandWorker worker = CommandWorker.getWorker(HashUtil.key);
					worker.enqueue(syncReq);
				}
			} catch (SyncException e) {
				// Close the progress view activity
				owner.activity.finishActivity(9);
				owner.releaseWakeLock();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("errMsg", e.getMessage());
				msg.setData(bundle);
				msg.what = 0;
				// Notify client
				owner.messageHandler.sendMessage(msg);
				// Restart ping service
				Intent intent = new Intent(owner.appContext, PingService.class);
				intent.setAction("START_SYNC");
				owner.appContext.startService(intent);
			}
			// This store is opened even after a policy-update or failure report, so daySelection
			// is refreshed on every run that gets this far.
			SyncKeyStore sk = new SyncKeyStore(owner.activity.getApplicationContext());
			try {
				Cursor c = sk.getSyncKeys(HashUtil.key);
				// The last Calendar row wins. With none, initSyncDate keeps its earlier value,
				// which is null after a previous derivation and so skips the block.
				if (c.moveToFirst()) {
					do {
						String coll = c.getString(c.getColumnIndexOrThrow("COLLECTION_NAME"));
						if (coll.equals("Calendar")) {
							owner.initSyncDate = c.getString(c.getColumnIndexOrThrow("INIT_SYNC"));
						}
					} while (c.moveToNext());
				}
				c.close();
				StringBuilder sbuf = new StringBuilder();
				sbuf.append("GMT initSyncDate:" + owner.initSyncDate);
				// The local value must begin with yyyyMMdd. For example, a year Y with month 01
				// and day 31 gives month index 0, and stepping back one month gives year Y-1 with
				// month 12 and day 31.
				if (owner.initSyncDate != null && !owner.initSyncDate.equals("")) {
					owner.initSyncDate = TimeZoneHelper.getInstance(owner.appContext).formatTimeWithBase(
							TimeZoneHelper.getInstance(owner.appContext).parseMillis(owner.initSyncDate), false,
							owner.initSyncDate);
					StringBuilder sbuf2 = new StringBuilder();
					sbuf2.append("Local initSyncDate:" + owner.initSyncDate);
					owner.syncCalendar = Calendar.getInstance();
					owner.year = Integer.parseInt(owner.initSyncDate.substring(0, 4));
					owner.month = Integer.parseInt(owner.initSyncDate.substring(4, 6));
					owner.month = owner.month - 1;
					owner.day = Integer.parseInt(owner.initSyncDate.substring(6, 8));
					owner.syncCalendar.set(owner.year, owner.month, owner.day);
					// Calendar.add clamps the day to the end of a shorter month, so day 31 of
					// month 03 steps back to the last day of February.
					owner.syncCalendar.add(Calendar.MONTH, -1);
					ScheduleManager.daySelection = "";
					ScheduleManager.daySelection += owner.syncCalendar.get(Calendar.YEAR);
					owner.month = owner.syncCalendar.get(Calendar.MONTH);
					owner.month = owner.month + 1; // calendar month is zero-based
					if (owner.month < 10) {
						ScheduleManager.daySelection += "0";
					}
					ScheduleManager.daySelection += owner.month;
					owner.day = owner.syncCalendar.get(Calendar.DATE);
					if (owner.day < 10) {
						ScheduleManager.daySelection += "0";
					}
					ScheduleManager.daySelection += owner.day;
					ScheduleManager.daySelection += "T000000Z";
					StringBuilder sbuf3 = new StringBuilder();
					sbuf3.append("StringUtil.iCalendarCacheDate::" + ScheduleManager.daySelection);
					owner.initSyncDate = null;
					owner.syncCalendar = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				sk.closeDatabase();
			}
		} catch (Exception e) {
			// Failures outside the inner handlers, such as wake lock setup, close the progress
			// view and report what 0. Unlike the SyncException path, this one does not restart
			// PingService.
			e.printStackTrace();
			owner.activity.finishActivity(9);
			owner.releaseWakeLock();
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", e.getMessage());
			msg.setData(bundle);
			msg.what = 0;
			// Notify client
			owner.messageHandler.sendMessage(msg);
		}
	}

}
