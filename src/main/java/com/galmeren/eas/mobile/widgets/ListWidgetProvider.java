/*
 * Handles the inbox list widget's broadcasts and builds its layout. onUpdate binds each widget's
 * list to ListWidgetService, whose InboxViewsFactory fills the rows, and routes row taps and the
 * compose button back here as broadcasts. onReceive turns those broadcasts into ReadMail or
 * ComposeEmail launches. Both paths first run loadDefaultAccount, which leaves the chosen email in
 * the static HashUtil.key. A launch happens only when that key is non-empty and has no char 31
 * after index 0.
 */
package com.galmeren.eas.mobile.widgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.email.ComposeEmail;
import com.galmeren.eas.mobile.ui.activity.email.EmailFolders;
import com.galmeren.eas.mobile.ui.activity.email.ReadMail;

@SuppressLint("NewApi")
public class ListWidgetProvider extends AppWidgetProvider {

    /**
     * Action of the list-row template broadcast; the fill-in intent from
     * InboxViewsFactory.getViewAt adds the row position as ITEMID.
     */
    public static String clickListViewAction = "com.galmeren.eas.mobile.widget.CLICK_LISTVIEW";
    public static String composeClickAction = "com.galmeren.eas.mobile.widget.CLICK_COMPOSE_BTN";

    /**
     * Static, so the HandlerThread and its Handler are created once, by the first instance
     * constructed, and shared by later ones.
     */
    private static HandlerThread workerThread;
    private static Handler workerHandler;

    public ListWidgetProvider() {
        if (workerThread == null) {
        workerThread = new HandlerThread(
                "InboxDataProviderObserver-worker");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        }
	}

    /**
     * Rows whose EMAIL holds char 31 after index 0 are skipped, every other row overwrites
     * HashUtil.key, and the first row with ISDEFAULT 1 stops the scan. So rows A(0), B(1), C(0)
     * give B, A(0), C(0) give C, and an empty table leaves the empty string.
     */
    @SuppressWarnings("finally")
    private static void loadDefaultAccount(Context context) {
        RecordDatabase database=new RecordDatabase(context);
        final String[] columns={"EMAIL","ISDEFAULT"};
        Cursor cur=null;
        int def=0;
        // Reset first so that a stale key from an earlier search, including one made by
        // InboxViewsFactory, is not kept when no row qualifies.
        HashUtil.key = "";
        try{
            String email;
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
            // A failure such as a null EMAIL ends the scan here, and the key stays at the last row
            // it reached.
            e.printStackTrace();
        }
        finally{
            if(cur!=null){
                cur.close();
            }
            database.close();
        }
    }

    @Override
    public void onEnabled(Context context) {
        System.out.println("ListWidgetProvider.onEnabled()");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Reloaded on every broadcast so the checks below reflect the accounts as they are now.
        loadDefaultAccount(context);

        if (action.equals(clickListViewAction)){
            // -1 marks a missing extra and is rejected by the id >= 0 test; otherwise the row
            // position is passed on as MAILID.
            int id = intent.getIntExtra("ITEMID", -1);
            if(HashUtil.key.length() > 0 && HashUtil.key.indexOf((char)31) <= 0 && id >= 0) {

                Intent intentClick = new Intent(context, ReadMail.class);
                Bundle data=new Bundle();
                data.putString("FOLDER","tab_inbox");
                data.putString("FOLDER_PATH",context.getResources().getString(R.string.label_inbox));

                data.putString("MAILID",String.valueOf(id));
                data.putBoolean("FROM_WIDGET",true);

                EmailFolders.currentTab = "tab_inbox";
                intentClick.putExtras(data);
                // Needed because the activity is started from a receiver's context.
                intentClick.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                EASSync.flgMenuShown = false;
                context.startActivity(intentClick);
            }
        }
        else if (action.equalsIgnoreCase(composeClickAction)){
            if(HashUtil.key.length() > 0 && HashUtil.key.indexOf((char)31) <= 0) {
                Intent intentClick = new Intent(context, ComposeEmail.class);
                intentClick.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                EASSync.flgMenuShown = false;
                context.startActivity(intentClick);
            }
        }

        // AppWidgetProvider dispatch to onUpdate and the other callbacks runs only on Honeycomb or
        // later with a usable key. An enable broadcast without one gets the second toast instead,
        // and other actions get nothing.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB && HashUtil.key.length() > 0 && HashUtil.key.indexOf((char)31) <= 0 ) {
            super.onReceive(context,intent);
        }
        else if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
            Toast.makeText(context, "Email List widget is not supported by this device.", Toast.LENGTH_SHORT).show();
        }
        else if(action.equalsIgnoreCase(AppWidgetManager.ACTION_APPWIDGET_ENABLED)){
            Toast.makeText(context, "IMAP/POP accounts doesn't support Scroll Widget.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUpdate(Context context,AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
        for (int i = 0; i < appWidgetIds.length; ++i) {
            Intent intent = new Intent(context, ListWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetIds[i]);

            RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.list_widget_layout);
            // Binds the list to ListWidgetService, which hands this intent, carrying the widget
            // id, to a new InboxViewsFactory.
            rv.setRemoteAdapter(appWidgetIds[i], R.id.widget_inbox_list,intent);
            rv.setEmptyView(R.id.widget_inbox_list, R.id.empty_view);

            // Runs once per widget id, so the header shows the freshly chosen email, which may be
            // empty.
            loadDefaultAccount(context);
            rv.setTextViewText(R.id.widgetEmail, HashUtil.key);
            
            Intent intentList = new Intent(context,ListWidgetProvider.class);

            intentList.setAction(ListWidgetProvider.clickListViewAction);
            intentList.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetIds[i]);
            // Intent.filterEquals ignores extras, so this data URI, built from the intent itself,
            // keeps each widget's PendingIntent distinct despite the shared request code 0.
            intentList.setData(Uri.parse(intentList.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context ,0, intentList,PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setPendingIntentTemplate(R.id.widget_inbox_list, pendingIntent);
            
            // Carries no data or widget id, so every widget shares one compose PendingIntent.
            Intent intentCompose = new Intent(context, ListWidgetProvider.class);
            intentCompose.setAction(ListWidgetProvider.composeClickAction);
            pendingIntent = PendingIntent.getBroadcast(context ,
                    0, intentCompose,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.composeBtn,pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
        }
            super.onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }
}
