/*
 * Shows a list of help topics from a string-array resource and, when the stored purchase flag is
 * not set, reveals the license controls and starts a license check on a background thread. The
 * lifecycle methods share static flags with EASSync. onPause records the pause time and sets
 * flgOnPause, and onResume uses that flag together with the first account row to decide whether to
 * launch PausePinEntry with request code 25. A pending PolicyHandler policy update makes
 * onActivityResult finish the activity. The screen on/off and remote-wipe receivers are registered
 * in onResume and removed on exit paths, with unregister failures swallowed.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;

public class Help extends Activity{ 
	com.a.a.a.a.d licenseChecker;

	@Override
	protected void onDestroy() {
		// finishing holds isFinishing() from the last onPause. If the activity is destroyed
		// without having been finishing then, such as on a configuration change,
		// ScheduleManager.monthSet is cleared.
		if (!finishing)
			ScheduleManager.monthSet = false;
		try {
			// unregisterReceiver throws if the receiver is not registered, for instance after the
			// back key already removed it. The empty catch lets teardown continue.
			unregisterReceiver(screenStateReceiver);
		} catch (Exception ex) { }
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// The child activity's launch paused this one and set flgOnPause. onActivityResult
			// runs before onResume, so clearing the flag here keeps that return from being treated
			// as a resume from the background.
			EASSync.flgOnPause = false;
			if (PolicyHandler.policyUpdateRequired) {
				try {
					unregisterReceiver(screenStateReceiver);
				} catch (Exception ex) { }
	            finish();
	            return;
	        }

			// 25 is the request code onResume uses to launch PausePinEntry.
			switch (requestCode) {
			case 25:
				if (PolicyHandler.policyUpdateRequired) {
					try {
						unregisterReceiver(screenStateReceiver);
					} catch (Exception ex) { }
		            finish();
				}
				break;
			}
		} catch (Exception ex) {	}
	}

	private boolean finishing;
	private long pauseTimeMillis = 0;
	boolean pinCheckPending = false;

	private ScheduleManager sessionState = new ScheduleManager();

	/**
	 * The dialog is not cancelable, so the user has to choose buy or cancel. Key presses go to
	 * HelpDialogKeyListener.
	 */
	static void showUnlicensedDialog(Help help) {
		new AlertDialog.Builder(help)
			.setTitle(R.string.unlicensed_dialog_title)
			.setSingleChoiceItems(R.array.licensing_values, 0, null)
			.setPositiveButton(R.string.buylic_button, new HelpBuyLicenseListener(help))
			.setNegativeButton(R.string.cancel_button, new HelpCancelLicenseListener(help))
			.setCancelable(false)
			.setOnKeyListener(new HelpDialogKeyListener(help))
			.create().show();
	}

	/**
	 * Plain message dialog; the OK button is handled by HelpDismissListener.
	 */
	final void showDialog(String message, String title) {
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message).setPositiveButton(android.R.string.ok, new HelpDismissListener(this))
			.create().show();
	}
	
	Context activityContext = null;
	
	@SuppressWarnings("unchecked")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EASSync.flgOnPause = false;
        // requestFeature must run before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.help);

		activityContext = this;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	// getShort returns 0 when the key is missing from a non-null bundle. The field keeps
        	// -1 only when the intent carries no extras at all.
        	configuredAccountType = bundle.getShort("CONFIGURED_ACCOUNT_TYPE");
        }

		ListView lv = (ListView) findViewById(R.id.listViewHelpList);
		// A cache colour hint of 0 (transparent) lets the list background show while scrolling.
		lv.setCacheColorHint(0);
		
		HelpListAdapter rlfHelp = new HelpListAdapter(this);
		Resources res = getResources();
		String[] helpList = res.getStringArray(R.array.help_list);
		// Each row gets its array index as its view id, so entry 0 has id 0, entry 1 has id 1, and
		// so on.
		for (int i=0; i<helpList.length; i++)
			rlfHelp.addItem(new HelpListItemView(this.getApplication(), helpList[i], i));
		
		lv.setAdapter(rlfHelp);
		lv.setOnItemClickListener(new HelpItemClickListener(this));
		
		Context ctx = getApplicationContext();
		// Mode 0 is private mode. A missing PURCHASE_STATUS reads as false, so the license
		// controls show until the flag is stored as true.
		SharedPreferences licenseStatus = getApplicationContext().getSharedPreferences("LICENSE_STATUS", 0);
		if (licenseStatus.getBoolean("PURCHASE_STATUS", false) == false) {
			findViewById(R.id.licenseLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.validateLicense).setVisibility(View.VISIBLE);
			findViewById(R.id.buyLicense).setVisibility(View.VISIBLE);
			new Thread(new LicenseCheckRunnable(this)).start();
			((Button)findViewById(R.id.buyLicense)).setOnClickListener(new HelpRefreshClickListener(this));
			((Button)findViewById(R.id.validateLicense)).setOnClickListener(new HelpLicenseClickListener(this));
		}
    }
	
	Account appSettings = new Account();
	short configuredAccountType = -1;
	com.a.a.a.a.o deviceLimiterCallback = new PurchaseLicenseListener(this);
	com.a.a.a.a.m licenseCheckerCallback = new EveryWeekdayClickListener(this);

	com.a.a.a.a.k licenseResultListener = new HelpPurchaseListener(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// stopped is reset on every key press and set true only for the back key.
		SyncRunner.stopped = false;
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				try{
					SyncRunner.stopped = true;
					unregisterReceiver(screenStateReceiver);
				}catch(Exception ex){ }
				break;         
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Captured here because onDestroy reads it, and isFinishing() is evaluated at pause time.
		finishing = isFinishing();
		EASSync.flgOnPause = true;

		Calendar iTimeNow = Calendar.getInstance();
		iTimeNow.setTime(iTimeNow.getTime());
		// Wall-clock time of the pause, in epoch milliseconds. onResume subtracts it to get the
		// time spent away.
		pauseTimeMillis = iTimeNow.getTimeInMillis();
	}

	BroadcastReceiver screenStateReceiver = new HelpScreenReceiver(this);
	BroadcastReceiver remoteWipeReceiver = new HelpFinishReceiver(this);

	@Override
	protected void onResume() {
		super.onResume();
		
		registerReceiver(remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));

        try {
        	// Unregistering first keeps the receiver from being registered twice across repeated
        	// resumes. It is then registered twice, with separate screen-on and screen-off
        	// filters.
        	unregisterReceiver(screenStateReceiver);
        } catch (Exception ex) { }
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    	registerReceiver(screenStateReceiver, screenStateFilter);
    	
    	screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    	registerReceiver(screenStateReceiver, screenStateFilter);

		// Ask for the PIN again when the activity was paused long enough
		if (EASSync.flgOnPause) {
			// Cleared right away so that a later resume without a pause does not run the check
			// again.
			EASSync.flgOnPause = false;
			
			AccountDatabase atd = new AccountDatabase(this);
			Cursor c = null;
			try {
	    		// The table name carries the key-hash suffix, and only the first row is read.
	    		c = atd.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
	    		c.moveToFirst();
	    		String lastLogin = c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
				int passwordExpirationDays = c.getInt(c.getColumnIndexOrThrow("REMEMBER_PIN"));
				int minInactivityTimePIN = c.getInt(c.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = c.getString(c.getColumnIndexOrThrow("SERVER_TYPE"));
				
				long interval = 0;
				// The values are multiplied as int and then widened. INACTIVE_TIME 5 gives 300000
				// ms on server type "2.5" and 5000 ms otherwise. With no inactivity time,
				// REMEMBER_PIN 3 gives 180000 ms. Any other value leaves the interval at 0.
				if (minInactivityTimePIN > 0) {
					if ("2.5".equals(serverType))
						interval = minInactivityTimePIN * 60 * 1000;
					else
						interval = minInactivityTimePIN * 1000;
				} else {
					if (passwordExpirationDays == 1 || passwordExpirationDays == 3 || passwordExpirationDays == 5)
						interval = passwordExpirationDays * 60 * 1000;
				}
				
				if (c != null)
					c.close();
				
				Calendar c1 = Calendar.getInstance();
				long diff = c1.getTimeInMillis() - pauseTimeMillis;
				
				// The pending flag is consumed here. In this branch only the inactivity timeout is
				// checked, or INACTIVE_TIME -1 combined with a REMEMBER_PIN of 1, 3 or 5 minutes.
				if (pinCheckPending) {
					pinCheckPending = false;
					if ((minInactivityTimePIN > 0 && diff >= interval) 
						|| ((minInactivityTimePIN == -1 && diff >= interval) && (passwordExpirationDays == 1 || passwordExpirationDays == 3 || passwordExpirationDays == 5))) {
						
	                    EASSync.flgPinEntry = true;
						// deviceWipe is set to 3 only when it is still -1. An existing value is
						// kept.
						if (EASSync.deviceWipe == -1)
							EASSync.deviceWipe = 3;
						EASSync.passwordExpiration = 1;
						Intent i = new Intent(this, PausePinEntry.class);
						startActivityForResult(i, 25);
					}
				} else {
					// REMEMBER_PIN 0 asks on every resume. A value of 24 asks when LAST_LOGIN
					// differs from today's day of month, for example "14" when today is the 15th.
					// Values 1, 3 and 5 ask once the pause has lasted the interval.
					if (passwordExpirationDays == 0 
						|| (passwordExpirationDays == 24 && !lastLogin.equals(String.valueOf(c1.get(Calendar.DAY_OF_MONTH))))
						|| (diff >= interval && (passwordExpirationDays == 1 || passwordExpirationDays == 3 || passwordExpirationDays == 5))) {
					
	                    EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1)
							EASSync.deviceWipe = 3;
						EASSync.passwordExpiration = 1;
						Intent i = new Intent(this, PausePinEntry.class);
						startActivityForResult(i, 25);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor may already be closed after the read above; the isClosed check avoids
				// closing it a second time.
				if (c != null && !c.isClosed())
					c.close();
				atd.close();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			this.unregisterReceiver(remoteWipeReceiver);
		} catch (Exception ex) { }
	}

	/**
	 * One help row: an expander icon followed by the topic text. The text is stored as the row's
	 * tag and the list index as its id.
	 */
	public class HelpListItemView extends LinearLayout{

		public HelpListItemView(Context context, String iText, int tag_id) {
	        super(context);
	        
			this.setOrientation(HORIZONTAL);
			
			ImageView iTextIV = new ImageView(context);
			iTextIV.setImageResource(R.drawable.expander_ic_minimized);
			this.addView(iTextIV);
			
			TextView iTextTV = new TextView(context);
			iTextTV.setText(iText);
			iTextTV.setTextColor( Color.BLACK );
			iTextTV.setTextSize(21);
			
			// FILL_PARENT width lets the text take the rest of the row beside the icon.
			LinearLayout.LayoutParams layoutParamsTV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			layoutParamsTV.leftMargin = 10;

			layoutParamsTV.topMargin = 15;
			layoutParamsTV.bottomMargin = 15;
			this.addView(iTextTV, layoutParamsTV);
			
			this.setMinimumHeight(60);
			
			this.setId(tag_id);
			
			this.setTag(iText);
			this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
	}
}
