package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

/**
 * The quick (canned) messages. Opened from the menu (ACTION 0) the list manages them: a tap
 * edits a message, a long tap deletes it and Add writes a new one. Opened from compose (any other
 * ACTION) a tap returns the message as ADD_QUICKMSG_SUB or ADD_QUICKMSG_BODY, as ACTION_FOCUS
 * asks.
 */
public class QuickMessagesView extends Activity {
	Context context;
	int action = 0;
	ListView listView;
	private boolean finishing;
	BroadcastReceiver wipeReceiver = new QuickMessagesReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.flgOnPause = false;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_quickmessages);
		context = this;
		action = getIntent().getIntExtra("ACTION", 0);
		TextView title = (TextView) findViewById(R.id.lblViewQuickMsgs);
		title.setText(R.string.menu_quickmsgs_label);
		listView = (ListView) findViewById(R.id.listQuickMessages);
		listView.setCacheColorHint(0);
		Button addButton = (Button) findViewById(R.id.btnadd);
		if (action == 0) {
			findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
			addButton.setVisibility(View.VISIBLE);
			addButton.setText(R.string.label_new_quick_message);
			addButton.setOnClickListener(new QuickMessageAddClickListener(this));
			listView.setOnItemClickListener(new QuickMessageEditClickListener(this));
			listView.setOnItemLongClickListener(new QuickMessageDeleteLongClickListener(this));
		} else {
			listView.setOnItemClickListener(new QuickMessagePickClickListener(this));
		}
		loadMessages();
	}

	/**
	 * Builds one row per stored message. Each row's id is unique in this activity, and its text
	 * view carries the message ID as tag, as the click listeners expect.
	 */
	final void loadMessages() {
		QuickMessagesAdapter adapter = new QuickMessagesAdapter(this);
		MailDatabase2 db = new MailDatabase2(this);
		try {
			db.createQuickMessagesTable(this);
			Cursor cursor = db.queryTable("DB_EAS_QUICK_MESSAGES");
			int row = 0;
			if (cursor.moveToFirst()) {
				do {
					LinearLayout layout = new LinearLayout(this);
					layout.setId(1000 + row);
					layout.setMinimumHeight(60);
					TextView text = new TextView(this);
					text.setTag(cursor.getString(cursor.getColumnIndexOrThrow("ID")));
					text.setText(cursor.getString(cursor.getColumnIndexOrThrow("QUICK_MESSAGES_NAME")));
					text.setTextSize(20);
					text.setPadding(10, 15, 10, 15);
					layout.addView(text);
					adapter.addItem(layout);
					row++;
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		listView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EASSync.flgOnPause = false;
		if (PolicyHandler.policyUpdateRequired) {
			finish();
			return;
		}
		switch (requestCode) {
		// A message was added or edited.
		case 1:
			loadMessages();
			break;
		// The list reopened after a delete has closed; its result is passed on.
		case 2:
			setResult(resultCode, data);
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		finishing = isFinishing();
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(wipeReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		if (!finishing)
			ScheduleManager.monthSet = false;
		super.onDestroy();
	}
}
