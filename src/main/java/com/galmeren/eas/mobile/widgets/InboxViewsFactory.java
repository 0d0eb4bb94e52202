package com.galmeren.eas.mobile.widgets;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.eas.mobile.ui.activity.R;

import org.jsoup.Jsoup;

/**
 * Supplies inbox rows for the widget list from the cursor loaded in onDataSetChanged. Only the
 * chosen default account's mail is listed.
 */
@SuppressLint("NewApi")
final class InboxViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	private Context context;
	private int appWidgetId;

    /*
     * Since we reload the cursor in our onDataSetChanged() method. we
     * don't want to re-query it in getCount(),getViewAt(). The Cursor
     * that gets (re)loaded in onDataSetChanged() is stored here so that
     * it can be accessed in the other methods. Since the
     * onDataSetChanged() method is called after the widget is first
     * instantiated, cursor will be initialised when
     * getCount()/getViewAt() is called for the first time.
     */
	private Cursor cursor;
    /**
     * ACCOUNT_TYPE of the account chosen in onDataSetChanged. Its string form selects the preview
     * rule in toPreviewText.
     */
    private Short accountType = (short) 0;

	private String sender="";
	private String subject="";
	private String body="";
	private long date = 0;
	private String formattedDate = "";
	private String readStatus;

	public InboxViewsFactory(Context context, Intent intent) {
		this.context = context;
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	/**
	 * Builds the preview text of an email list item's message body,
	 * truncated at a 90 character limit.
	 */
	private static String toPreviewText(String emailBodyHTML, String accountType) {
		String converted = null;
		// With "2.5" the body is used as stored. A null body, or one that trims to "{no text
		// body}" in any case, gives "".
		if(accountType.equals("2.5")) {
			converted = (emailBodyHTML!= null && (!emailBodyHTML.trim().equalsIgnoreCase("{no text body}"))) ? emailBodyHTML : "";
		} else {
			try {
				converted = Jsoup.parse(emailBodyHTML, "")
						.body()
						.text();
			} catch(StackOverflowError | Exception e) {
				// an unparsable body leaves an empty preview
			}
			// A null result also becomes "", so the length check below never sees null.
			converted = (converted == null) ? "" : converted;
		}
		// Cut to 90 chars and then trimmed. A 120-char body keeps its first 90 chars, fewer if
		// they end in spaces.
		converted = (converted != null && converted.length() > 90)?converted.substring(0, 90).trim():converted;
		return converted;
	}

	@Override
	public int getCount() {
		// Zero without a cursor, which makes the empty view show.
		return (cursor != null) ? cursor.getCount() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the host show its default loading view.
		return null;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		/*
         * Update the list item view here. Use the cursor (which should
         * currently be positioned at the correct row)
         */
		if(cursor.moveToPosition(position)){
			sender=ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("sFROM")));
			// Example: "\"Support Desk\" <mailbox>" keeps the text before the first '<', quotes
			// become spaces, and trimming gives Support Desk. A value without '<' is kept whole.
			sender=(sender.indexOf("<")>=0)?sender.substring(0, sender.indexOf("<")):sender;
			sender=sender.replace('\"', ' ');
			sender=sender.trim();

			subject=ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("sSUBJECT")));
			body=cursor.getString(cursor.getColumnIndexOrThrow("END_TIME"));
			body = toPreviewText(body, accountType.toString());
			readStatus=cursor.getString(cursor.getColumnIndexOrThrow("READ_STATUS"));
			date = cursor.getLong(cursor.getColumnIndexOrThrow("DATE"));
			formattedDate = TimeZoneHelper.getInstance(context).formatDateTimeShort(date);
		}
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.list_widget_item);
		// Set the text on your list view item
		if(readStatus.equalsIgnoreCase("0")){
			// READ_STATUS "0" (any case) colours the sender bgreen1. Any other value gives gray.
			rv.setTextColor(R.id.widget_from, context.getResources().getColor(R.color.bgreen1));
		}
		else{
			rv.setTextColor(R.id.widget_from, context.getResources().getColor(R.color.gray));
		}

        //Set all the UI elements of the widget
		rv.setTextViewText(R.id.widget_from, sender);
		rv.setTextViewText(R.id.widget_subject, subject);
		rv.setTextViewText(R.id.widget_body, body);
		rv.setTextViewText(R.id.widget_date, formattedDate);

        /*
         * We send data along the fill-in intent - in this case the
         * current position so that the provider can figure out which
         * item was clicked
         */
		Intent fillInIntent = new Intent();
		Bundle b=new Bundle();
		// ListWidgetProvider reads ITEMID back as the clicked position.
		b.putInt("ITEMID", position);
		fillInIntent.putExtras(b);
		rv.setOnClickFillInIntent(R.id.listItem, fillInIntent);

		return rv;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onCreate() {
	}

	@SuppressLint("NewApi") @SuppressWarnings("finally")
	@Override
	public void onDataSetChanged() {
		final RecordDatabase database=new RecordDatabase(context);
		final String[] columns={"EMAIL","ISDEFAULT", "ACCOUNT_TYPE"};
        String email;
		Cursor cur=null;
		int def=0;
        // Reset so a removed account never leaves its mail listed.
        HashUtil.key = "";
		try{
			cur=database.queryRecords("DB_EAS_ACCOUNTSLIST", columns);
			if(cur.moveToFirst()){
				do{
					email=cur.getString(cur.getColumnIndex("EMAIL"));
					def=cur.getInt(cur.getColumnIndex("ISDEFAULT"));
					// Rows with char 31 at index 1 or later are skipped. accountType changes only
					// together with HashUtil.key, so both come from the same row.
					if(email.indexOf((char)31) > 0){
						continue;
					}
                    accountType = cur.getShort(cur.getColumnIndex("ACCOUNT_TYPE"));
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
			if(cur != null) {
				cur.close();
			}
			database.close();
		}
		if(HashUtil.key.length() > 0 && HashUtil.key.indexOf((char)31) <= 0) {
            MailDatabase2 dbHelper = null;
            try {
                dbHelper = new MailDatabase2(context);
                // Only Inbox mail of the account in HashUtil.key is loaded.
                Cursor previous = cursor;
                cursor = dbHelper.queryMails("Inbox", "DATE", HashUtil.key);
                if(previous != null && previous != cursor) {
                    previous.close();
                }
                if(cursor!=null) System.out.println("Count: "+cursor.getCount());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(dbHelper != null) {
                    dbHelper.close();
                }
            }
		} else {
            // clear the widget
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            RemoteViews rv = new RemoteViews(context.getPackageName(),
                    R.layout.list_widget_layout);
            ComponentName cn = new ComponentName(context,
                    ListWidgetProvider.class);

            rv.setTextViewText(R.id.widgetEmail,"");
            rv.setEmptyView(R.id.widget_inbox_list, R.id.empty_view);
            // Closing and clearing the cursor makes getCount return 0 on the next refresh.
            if(cursor != null) {
                cursor.close();
                cursor = null;
            }
            // Updates every ListWidgetProvider instance at once and blanks the account label.
            mgr.updateAppWidget(cn, rv);
        }
	}

	@Override
	public void onDestroy() {
		// The last loaded cursor is released when the factory goes away.
		if (cursor != null) {
			cursor.close();
		}
	}
}
