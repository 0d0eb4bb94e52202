/*
 * Activity for picking contacts, with two tabs: a phone tab whose auto-complete field suggests the
 * email addresses held in the device contacts, and a directory tab whose filter field and Go/Clear
 * buttons drive a directory search. searchCorporateDirectory runs that search for filterText and
 * reports to resultHandler. The ACTION extra picks the options menu: "compose_email" builds
 * comma-separated To/Cc/Bcc lists and returns them as ADD_TO, ADD_CC and ADD_BCC, while
 * "email_filters" returns the field's text as ADD_FILTER. A remote-wipe broadcast receiver is
 * registered in onResume and unregistered in onStop.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.Application;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Contacts;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.eas.sync2.SyncRunner;

import java.util.ArrayList;

public class ContactCompose extends TabActivity  {

	ArrayList contactEmails = null;
	String filterText = "";
	private boolean wasFinishing;

	private String toRecipients = "";
	private String ccRecipients = "";
	private String bccRecipients = "";
	
	String action = "";
	boolean canAddFilter = true;
	boolean needsRefresh = false;
	
	Context context;
	com.galmeren.eas.account.Account syncHelper = new com.galmeren.eas.account.Account();
	Handler syncHandler = new ProgressForwardHandler(this);
	Handler resultHandler = new ComposeResultHandler(this);
	Application application;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// Window features must be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);		
		action = getIntent().getStringExtra("ACTION");
		filterText = "";

		super.onCreate(savedInstanceState);

		application = getApplication();
		context = this;
		
		setContentView(R.layout.contactsearch);
		
		final TabHost tabHost = getTabHost();
		
		tabHost.addTab(tabHost
				.newTabSpec("tab_native")
				.setIndicator(getString(R.string.phone_label))
				.setContent(R.id.frameNative));
		
		tabHost.addTab(tabHost
				.newTabSpec("tab_corp")
				.setIndicator(getString(R.string.corp_directory_label))
				.setContent(R.id.frameCorpDir));
		
		tabHost.setCurrentTab(0);
		
		tabHost.setOnTabChangedListener(new ContactComposeTabListener(this));
		
		// Contact-method rows with kind 1 are read in person order, and only their data column is
		// kept, so duplicate addresses stay in the list; an empty result leaves the suggestions
		// empty.
		Cursor cursor = managedQuery(Contacts.ContactMethods.CONTENT_URI, new String[]{"person","kind","data"}, "kind=1", null , "person ASC");

		contactEmails = new ArrayList();
		if(cursor.moveToFirst()){
			int emailIdx = cursor.getColumnIndex("data");
			do{
				String to = cursor.getString(emailIdx);
				contactEmails.add(to);
			}while(cursor.moveToNext());		
		}
		
		if(cursor != null){
			// The cursor is released from activity management before closing, so the activity does
			// not later requery or close it again.
			stopManagingCursor(cursor);
			cursor.close();
		}
		
		// This same view id is read again by appendRecipient and by the add-filter menu item.
		AutoCompleteTextView toAddress = (AutoCompleteTextView) findViewById(R.id.txtVwContNative);
	
			ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, contactEmails.toArray());
			
			toAddress.setAdapter(adapter);
			registerForContextMenu(toAddress);
		
		findViewById(R.id.txtVwContNative);
		
		EditText txtCorpFilter = (EditText) findViewById(R.id.txtVwContCorpDir);
		
		Button btnGo = (Button) findViewById(R.id.btnContCorpGo);
		btnGo.setOnClickListener(new SearchClickListener(this, txtCorpFilter));

		Button btnClear = (Button) findViewById(R.id.btnContCorpClear);
		btnClear.setOnClickListener(new ClearSearchClickListener(this, txtCorpFilter));

	}

	/**
	 * Runs the search for {@link #filterText} under a wake lock and reports the
	 * outcome to {@link #resultHandler}: what 1 on success, what 0 with an
	 * "errMsg" on failure.
	 */
	void searchCorporateDirectory() {
		Message message = new Message();
		Bundle bundle = new Bundle();
		// A partial wake lock keeps the CPU running through the sync; each of the three outcomes
		// below releases it before notifying resultHandler.
		PowerManager.WakeLock lock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		lock.acquire();
		try {
			// needsRefresh is one-shot: settings are synced once before the next search, then the
			// flag is cleared.
			if(needsRefresh) {
				needsRefresh = false;
				SyncRunner.getInstanceForKey(application, syncHelper.getSettings());
				SyncRunner.syncSettings(syncHelper, syncHandler);
			}
			// When a policy update is pending, the search is skipped and a failure (what 0) with a
			// fixed errMsg is sent instead.
			if(PolicyHandler.policyUpdateRequired) {
				finishActivity(9);
				lock.release();
				bundle.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				message.setData(bundle);
				message.what = 0;
				resultHandler.sendMessage(message);
			}else {
				SyncRunner.getInstanceForKey(application, syncHelper.getSettings());
				SyncRunner.runContactSync(application.getApplicationContext(), syncHelper, filterText);
				finishActivity(9);
				lock.release();
				// flgRestoring (cancel pressed) holds back one success message and is always reset
				// afterwards.
				if(!EASSync.flgRestoring) {
					resultHandler.sendEmptyMessage(1);
				}
				EASSync.flgRestoring = false;
			}
		} catch(SyncException ex) {
			finishActivity(9);
			lock.release();
			bundle.putString("errMsg", ex.getMessage());
			message.setData(bundle);
			message.what = 0;
			resultHandler.sendMessage(message);
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 0 is handled: its result data becomes this activity's result and the
		// activity closes.
		switch(requestCode) {
		case 0:		
			setResult(RESULT_OK, data);
			finish();

			break;
		}
	}

	@Override
	protected void onDestroy() {
		// monthSet is reset only when the activity was not finishing at its last pause.
		if(!wasFinishing) {
			ScheduleManager.monthSet = false;
		}

		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		
		// The menu is rebuilt each time it opens: ids 0–3 for compose, 4 for filters while
		// canAddFilter holds; any other action leaves it empty.
		if(action.equalsIgnoreCase("compose_email") == true) {
			menu.add(Menu.NONE, 0, Menu.NONE, R.string.to_menu).setIcon(R.drawable.ic_menu_add_cc_bcc);
			menu.add(Menu.NONE, 1, Menu.NONE, R.string.cc_menu).setIcon(R.drawable.ic_menu_add_cc_bcc);
			menu.add(Menu.NONE, 2, Menu.NONE, R.string.bcc_menu).setIcon(R.drawable.ic_menu_add_cc_bcc);
			menu.add(Menu.NONE, 3, Menu.NONE, R.string.done_menu).setIcon(R.drawable.ic_menu_mark);
		}else if(action.equalsIgnoreCase("email_filters") == true) {
			if(canAddFilter) {
				menu.add(Menu.NONE, 4, Menu.NONE, R.string.caldayview_addnew).setIcon(android.R.drawable.ic_menu_add);
			}else {
				menu.clear();
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		switch(item.getItemId()) {
		case 0:
			appendRecipient(1);
			return true;

		case 1:
			appendRecipient(2);
			return true;

		case 2:
			appendRecipient(3);
			return true;
			
		// Done returns all three accumulated lists, which may be empty strings.
		case 3:
			intent = new Intent();
			intent.putExtra("ADD_TO", toRecipients);
			intent.putExtra("ADD_CC", ccRecipients);
			intent.putExtra("ADD_BCC", bccRecipients);

			setResult(RESULT_OK, intent);
			finish();

			return true;
			
		case 4:
			AutoCompleteTextView filter = (AutoCompleteTextView) findViewById(R.id.txtVwContNative);
			String filterValue = filter.getText().toString();
			
			intent = new Intent();
			intent.putExtra("ADD_FILTER", filterValue);

			setResult(RESULT_OK, intent);
			finish();

			return true;
		}

		return super.onContextItemSelected(item);
	}


	/**
	 * Type 1 appends to To, 2 to Cc, 3 to Bcc; e.g. To "a@x" plus "b@y" gives "a@x, b@y", and an
	 * empty list gets no leading comma. The field is then cleared.
	 */
	private void appendRecipient(int type) {
		AutoCompleteTextView atv = (AutoCompleteTextView) findViewById(R.id.txtVwContNative);
		String newRecipient = atv.getText().toString();

		switch(type) {
		case 1:
			toRecipients = ((toRecipients.length() == 0) ? "" : toRecipients + ", ") + newRecipient;
			break;

		case 2:
			ccRecipients = ((ccRecipients.length() == 0) ? "" : ccRecipients + ", ") + newRecipient;
			break;

		case 3:
			bccRecipients = ((bccRecipients.length() == 0) ? "" : bccRecipients + ", ") + newRecipient;
			break;
		}
		
		atv.setText("");
	}

	@Override
	protected void onPause() {
		// Recorded here because onDestroy needs to know whether this pause came from finishing.
		wasFinishing = isFinishing();
		super.onPause();
	}

	private BroadcastReceiver wipeReceiver = new FinishReceiver2(this);
	
	@Override
	protected void onResume() {
		super.onResume();
		
		registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		try {
			// The receiver may not be registered at this point, so the exception is swallowed.
			unregisterReceiver(wipeReceiver);
		} catch(Exception ex) {}
	}

}
