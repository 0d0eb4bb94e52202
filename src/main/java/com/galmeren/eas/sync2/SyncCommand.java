/*
 * Mutable holder for one queued request: command selects the CommandWorker branch, and the other
 * public fields carry that branch's arguments and the Handlers that receive its result.
 */
package com.galmeren.eas.sync2;

import android.content.Context;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.calendar.CalendarEvent;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.reminder.Task;

/**
 * @file SyncCommand.java
 * @brief Data structure to keep the Synchronization related parameters 
 */
public final class SyncCommand {
	public int command = 0;
	public Account account = null;
	public Handler callback = null;
	public String syncKey;
	public String folderId = null;
	public CalendarEvent settings = null;
	public int pageOffset;
	public MailMessage state = null;
	public int pageSize;
	public Task request = null;
	public Context context = null;
    public Context appContext = null;
	/**
	 * Receives the completion Message for most commands; command 146 replies through callback
	 * instead.
	 */
	public Handler replyHandler = null;
}
