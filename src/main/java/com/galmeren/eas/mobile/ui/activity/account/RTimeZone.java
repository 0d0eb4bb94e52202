package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.SelectionStore;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

/**
 * Chooses the time zone the calendar works in. The list is TIMEZONE_NAME; the chosen index is
 * kept as SELECTEDID in DB_TIMEZONE, which TimeZoneHelper.ensureTimeZoneData reads. Without a
 * stored choice the device zone is preselected. A zone other than the device's is accepted with a
 * warning that both should be the same.
 */
public class RTimeZone extends Activity {
	Context context;
	ListView listView;
	private boolean finishing;
	final Handler handler = new Handler();
	BroadcastReceiver wipeReceiver = new TimeZoneReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.flgOnPause = false;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rtimezone);
		context = this;
		String[] names = getResources().getStringArray(R.array.TIMEZONE_NAME);
		// Only the part before the zone ids is shown.
		String[] labels = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			int cut = names[i].indexOf(" - ");
			labels[i] = cut > 0 ? names[i].substring(0, cut) : names[i];
		}
		listView = (ListView) findViewById(R.id.listTimeZones);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		int selected = storedIndex();
		if (selected < 0)
			selected = TimeZoneHelper.getInstance(this).getTimeZoneIndex();
		if (selected >= 0) {
			listView.setItemChecked(selected, true);
			listView.setSelection(selected);
		}
		listView.setOnItemClickListener(new TimeZoneItemClickListener(this));
	}

	/** The stored choice, or -1 when there is none yet. */
	private int storedIndex() {
		SelectionStore store = new SelectionStore(this);
		try {
			return store.getSelectedId("DB_TIMEZONE");
		} catch (Exception e) {
			return -1;
		} finally {
			store.close();
		}
	}

	/** Stores the choice and reloads the zone rules and the calendar cache with it. */
	final void saveIndex(int index) {
		SelectionStore store = new SelectionStore(this);
		try {
			store.execSql("create table if not exists DB_TIMEZONE(SELECTEDID INTEGER)");
			store.clearTable("DB_TIMEZONE");
			store.insertValues("DB_TIMEZONE", new String[] { "SELECTEDID" }, new String[] { String.valueOf(index) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			store.close();
		}
		ScheduleManager.scheduleText = "";
		TimeZoneHelper.getInstance(this).ensureTimeZoneData();
		CalendarCache.cache = null;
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
