/*
 * Removes one account on a background thread and then refreshes the home-screen widgets. A key
 * with char 31 after its first position is treated as a mail account whose numeric id follows the
 * separator. For that kind of key, the mail store and the provider row are deleted and policies
 * are recomputed. Any other key has its ping alarm and sync schedule cancelled and is removed
 * through the account SyncManager. Afterwards the default account is reloaded and every widget
 * label is rewritten from HashUtil.key.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.SyncManager;
import com.galmeren.eas.mobile.service.Schedulereceiver;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.widgets.CalendarViewWidget;
import com.galmeren.eas.mobile.widgets.ContactsViewWidget;
import com.galmeren.eas.mobile.widgets.EmailViewWidget;
import com.galmeren.eas.mobile.widgets.ListWidgetProvider;
import com.galmeren.eas.mobile.widgets.TasksViewWidget;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.email.MailCleaner;
import com.galmeren.email.SecurityPolicy;
import com.galmeren.email.mail.CertificateValidationException2;
import com.galmeren.email.mail.Store;
import com.galmeren.email.provider.EmailContent;

final class AccountRemovalThread extends Thread {
	final AccountsList accountsList;
	final String accountKey;
	
	AccountRemovalThread(AccountsList list, String accountKey) {
		this.accountsList = list;
		this.accountKey = accountKey;
	}

	@Override
	public final void run() {
	
		// Keys containing char 31 carry the id of a mail account after the separator
		if(accountKey.indexOf(31)>0){
			new StringBuilder(" deleteing other account ").append(accountKey);
			// For a key such as name, char 31, 42, the id is 42. A non-numeric suffix throws
			// NumberFormatException out of run.
			long accountId = Long.parseLong(accountKey.substring(accountKey.indexOf(31)+1));
			accountsList.account = EmailContent.Account.loadById(accountsList, accountId);
			NotificationManager mNotificationManager = (NotificationManager) accountsList.getSystemService(Context.NOTIFICATION_SERVICE); 
			mNotificationManager.cancel(1);		
			try {
					// Only CertificateValidationException2 is caught here. Any other exception
					// ends run before the provider row is deleted.
					Store.getInstance(accountsList.account.getStoreUri(accountsList),
					accountsList.getApplication(), null).delete();
			} catch (CertificateValidationException2 e) {
				e.printStackTrace();
			}
			// Drops the cached store kept for this URI once the store has been deleted.
			Store.removeInstance(accountsList.account.getStoreUri(accountsList));
		
			Uri uri = ContentUris.withAppendedId(EmailContent.Account.CONTENT_URI,
					accountsList.account.id);
			accountsList.getContentResolver().delete(uri, null, null);
			MailCleaner.clean(accountsList);
			SecurityPolicy.getInstance(accountsList).updatePolicies();
			
		}else{
			// Any exception in this branch is logged, and the widget updates below still run.
			try {
			Intent i = new Intent(accountsList.application, Schedulereceiver.class);
			i.setAction("CALL_PING");
			i.setType(accountKey);
			i.addCategory(accountKey);
			// AlarmManager.cancel matches on the intent's action, type, categories and component,
			// so this intent must be built the same way as the one that scheduled the ping.
			PendingIntent pendingIntentCP = PendingIntent.getBroadcast(accountsList.application, 0, i, 0); 
			AlarmManager alarmManager = (AlarmManager) accountsList.application.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntentCP);
			SyncScheduler.getInstance(accountsList.application, accountKey).cancelAlarm(accountKey);
			com.galmeren.eas.sync.SyncManager.clearSyncState();
			SyncManager.getInstance().removeAccount(accountsList.context, accountKey);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Request code 9 is the code AccountItemClickListener uses to start the menu grid, so this
		// closes that screen.
		accountsList.finishActivity(9);
		
		// notifyAppWidgetViewDataChanged exists only from API 11 on, so older devices skip the
		// inbox list refresh.
		if(android.os.Build.VERSION.SDK_INT>=11){
			try{
			AppWidgetManager manager1 = AppWidgetManager.getInstance(accountsList.context);
			manager1.notifyAppWidgetViewDataChanged(manager1
					.getAppWidgetIds(new ComponentName(accountsList.context,
							ListWidgetProvider.class)), R.id.widget_inbox_list);		
		
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		AccountsList.loadDefaultAccount(accountsList.context);
		RemoteViews updateViews = new RemoteViews(accountsList.context.getPackageName(), R.layout.common_widget_layout);
		// The email widget shows one of three things: the part of the key before char 31, the
		// whole plain key, or empty text when no key is set.
		if(HashUtil.key!=null){
			if(HashUtil.key.indexOf(31)>0){
				updateViews.setTextViewText(R.id.widgetEmail, HashUtil.key.substring(0, HashUtil.key.indexOf(31)));
			}else{
				updateViews.setTextViewText(R.id.widgetEmail, HashUtil.key);
			}
		}else{
			updateViews.setTextViewText(R.id.widgetEmail, "");
		}
		AppWidgetManager manager = AppWidgetManager.getInstance(accountsList.context);
		manager.updateAppWidget(manager
				.getAppWidgetIds(new ComponentName(accountsList.context,
						EmailViewWidget.class)), updateViews);
		updateViews = new RemoteViews(accountsList.context.getPackageName(), R.layout.common_widget_layout);
		// The contacts, calendar and tasks widgets share one view. It is blank for a mail-account
		// key and otherwise shows the key itself, which can be null.
		if(HashUtil.key!=null && HashUtil.key.indexOf(31)>0){
			updateViews.setTextViewText(R.id.widgetEmail, "");
		}else{
			updateViews.setTextViewText(R.id.widgetEmail, HashUtil.key);
		}
		AppWidgetManager.getInstance(accountsList.context).updateAppWidget(manager
				.getAppWidgetIds(new ComponentName(accountsList.context,
						ContactsViewWidget.class)), updateViews);
		AppWidgetManager.getInstance(accountsList.context).updateAppWidget(manager
				.getAppWidgetIds(new ComponentName(accountsList.context,
						CalendarViewWidget.class)), updateViews);
		AppWidgetManager.getInstance(accountsList.context).updateAppWidget(manager
				.getAppWidgetIds(new ComponentName(accountsList.context,
						TasksViewWidget.class)), updateViews);
		// noAccountsFlag is static on AccountsList. When it is set, the schedule and policy flags
		// are reset and the list screen closes.
		if(AccountsList.noAccountsFlag){
			ScheduleManager.monthSet=false;
	    	PolicyHandler.policyUpdateRequired=true;
	        accountsList.finish();
	        EASSync.flgOnPause=false;
		}
	}
}
