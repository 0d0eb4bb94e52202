/*
 * Runs a one-tap Tasks widget. onUpdate gives every widget the common layout titled Tasks and
 * shows the chosen account email. It also makes the whole widget send a click broadcast back to
 * this provider. On that action, onReceive searches the accounts again and opens TasksFolders with
 * TaskExpList.currentTab set to "tab_today", but only when some account qualified. Both methods
 * leave the chosen email in the static HashUtil.key.
 */
package com.galmeren.eas.mobile.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;

import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.tasks.TaskExpList;
import com.galmeren.eas.mobile.ui.activity.tasks.TasksFolders;
import com.galmeren.eas.util.HashUtil;

public class TasksViewWidget extends AppWidgetProvider {
    public static String clickAction = "com.galmeren.eas.mobile.widget.ONCLICK";

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Matches EmailViewWidget.clickAction, the action onUpdate puts on this widget's click
        // broadcast.
        if (action.equals(EmailViewWidget.clickAction)){
            //If a user is logged in, open the tasks on widget click
            boolean isLoggedIn = false;
            try{
                final RecordDatabase database = new RecordDatabase(context);
                final String[] columns = {"EMAIL", "ISDEFAULT"};
                HashUtil.key = "";
                Cursor cur = null;
                try{
                    String email;
                    cur = database.queryRecords("DB_EAS_ACCOUNTSLIST", columns);
                    int def = 0;
                    if (cur.moveToFirst()) {
                        do {
                            email = cur.getString(cur.getColumnIndex("EMAIL"));
                            def = cur.getInt(cur.getColumnIndex("ISDEFAULT"));
                            // Unlike onUpdate, an empty EMAIL is skipped too. Each accepted row
                            // marks the user logged in, and the first default row ends the search,
                            // so isLoggedIn is true as soon as any row qualifies.
                            if(email.length() > 0 && email.indexOf((char)31) <= 0){
                                HashUtil.key = email;
                                isLoggedIn = true;
                                if(def == 1){
                                    break;
                                }
                            }
                        } while (cur.moveToNext());

                    }
                }
                catch(Exception e){
                    // A failed query or a null EMAIL stops the scan, but a row already accepted
                    // still counts.
                    e.printStackTrace();
                }
                finally{
                    if (cur != null) {
                        cur.close();
                    }
                    database.close();
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }

            if(isLoggedIn){
                Intent intentList = new Intent(context, TasksFolders.class);
                TaskExpList.currentTab = "tab_today";
                // Needed to start an activity from a receiver's context.
                intentList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                EASSync.flgMenuShown = false;
                context.startActivity(intentList);
            }
        }

		// Called for every action, so update, enable and delete broadcasts still reach onUpdate
		// and the other callbacks.
		super.onReceive(context, intent);
	}


	/**
	 * Builds each widget in turn; the account query runs once per widget id.
	 */
	@Override
	public void onUpdate(Context context,AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		String email = "";

		for (int i = 0; i < appWidgetIds.length; ++i) {
			RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.common_widget_layout);
			Intent intent = new Intent(context, TasksViewWidget.class);
			intent.setAction(EmailViewWidget.clickAction);
			// Request code 0 and an intent without data or extras make this one PendingIntent
			// shared by every widget id; FLAG_UPDATE_CURRENT keeps it current.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context ,0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.fullWidget, pendingIntent);
			rv.setTextViewText(R.id.widgetTitle, "Tasks");
			rv.setImageViewResource(R.id.widgetIcon, R.drawable.tasks_30x30);

			//Load the default account from database
			final RecordDatabase database=new RecordDatabase(context);
			final String[] columns={"EMAIL","ISDEFAULT"};
			Cursor cur = null;
			int def=0;
			// Rows with char 31 after index 0 are skipped, and any other row becomes HashUtil.key.
			// The first row with ISDEFAULT 1 stops the scan. With no qualifying row, the key keeps
			// the value it had before this loop.
			try{
				cur=database.queryRecords("DB_EAS_ACCOUNTSLIST", columns);
				if(cur.moveToFirst()){
					do{
						email=cur.getString(cur.getColumnIndex("EMAIL"));
						def=cur.getInt(cur.getColumnIndex("ISDEFAULT"));
						if(email.indexOf((char)31) > 0){
							continue;
						}
						HashUtil.key = email;
						if(def==1){
							break;
						}
					}while(cur.moveToNext());
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if (cur != null) {
					cur.close();
				}
				database.close();
			}
			// A key holding char 31 after index 0 is shown as an empty header instead.
			if(HashUtil.key.indexOf((char)31) <= 0){
				rv.setTextViewText(R.id.widgetEmail, HashUtil.key);
			}
			else{
				rv.setTextViewText(R.id.widgetEmail, "");
			}

			appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
