/*
 * Asks for the account password before the app continues. onCreate reads the account's email and
 * stored password from the account table, decrypts the password with the backup key and hands it
 * to the OK button's listener, always closing the database and calling ScheduleManager.clearCipher
 * afterwards. The back key is swallowed, and a return from request code 25 finishes the screen.
 * startAccountReset opens the reset progress screen and starts AccountSaveThread2, and showAlert
 * shows a security alert on this activity.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.email.provider.StringCipher;

/**
 * Internal password entry screen.  
 *
 */
public class PasswordEntry extends Activity 
{		
	private boolean finishingOnPause;
	Context context;
	boolean unusedFlag = false;
	/**
	 * This is registered in onResume and unregistered in onStop.
	 */
	BroadcastReceiver wipeReceiver = new PasswordEntrySyncReceiver(this);
	
	// shows the reset progress screen and starts the reset in a background thread
	static void startAccountReset(PasswordEntry entry)
	{
		// flgAllowed is cleared before the reset thread starts. The progress screen gets its
		// label, has its button disabled and is started under request code 9, which
		// onActivityResult does not handle.
		EASSync.flgAllowed = false;
		Intent progressIntent = new Intent(entry, ProgressView.class);
		progressIntent.putExtra("PROGRESSBAR_LABEL", entry.getString(R.string.account_reset_info));
		progressIntent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		entry.startActivityForResult(progressIntent, 9);
		new AccountSaveThread2(entry).start();
	}
	
	final void showAlert(String message) 
	{
									 
	    new AlertDialog.Builder(PasswordEntry.this)
	    .setTitle(R.string.security_label)
	    .setMessage(message)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setPositiveButton(android.R.string.ok,new PasswordEntryDialogListener(this))
	    .create().show();
	}
	

    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {        
        super.onActivityResult(requestCode, resultCode, data);       
        switch (requestCode) 
        {
	        // Only request code 25 finishes this screen.
	        case 25:
	        {
	        	finish();
	        	break;
	        }
        }
    }	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pinentry);
        AccountDatabase db = new AccountDatabase(context);
        try
        {
        	TextView title = (TextView) findViewById(R.id.lblSecurityTitle);
        	title.setText(R.string.pass_string);       
 		   	Cursor ssCursor = db.queryTable("DB_EAS_ACCOUNT"+ HashUtil.keyHash());
 		   	ssCursor.moveToFirst();
 		   	String sEmail = ssCursor.getString(ssCursor.getColumnIndexOrThrow("EMAIL"));
 		   	// If initBackupKey fails, the error is printed and decrypt still runs with the cipher
 		   	// as it is.
 		   	StringCipher cipher = new StringCipher();
 		   	try {
				cipher.initBackupKey();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
 		   	String sPass = cipher.decrypt(ssCursor.getString(ssCursor.getColumnIndexOrThrow("PASSWORD"))); 		
 		   	cipher.clear();

 		   	ssCursor.close();
 		   	TextView pinEntry = (TextView) findViewById(R.id.txtPinLabel);
 		   	// The label is built from the stored email instead of a string resource.
 		   	pinEntry.setText("Enter your " + sEmail + " Account Password");
 		   	TextView confirm = (TextView) findViewById(R.id.txtPin);
 		   	confirm.setText(R.string.pass_lbl);
 		   	Button btnPinOk = (Button) findViewById(R.id.BtnPinDlg);
 		   	// The decrypted password and this activity are passed to the OK button's click
 		   	// listener.
 		   	btnPinOk.setOnClickListener(new PinVerifyClickListener (PasswordEntry.this, sPass));
        }
        finally 
        {
			db.close();
			ScheduleManager.clearCipher();
        }
        
    }    

    protected void onDestroy() 
    {           
		if (!finishingOnPause) 
		{
			ScheduleManager.monthSet = false;
        }
		super.onDestroy();
    }
    

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	switch(keyCode)
        {
    		// Returning true consumes the back key, so the user cannot leave this screen with it.
    		case KeyEvent.KEYCODE_BACK:
    		{
    			return true;
    	    }
        }
    	return super.onKeyDown(keyCode, event);
    }
    
	protected void onPause() 
	{	
		// isFinishing is recorded before super.onPause; onDestroy resets ScheduleManager.monthSet
		// only when it was false.
		finishingOnPause = this.isFinishing();
		super.onPause();
	}
	
    protected void onResume() 
    {
        super.onResume();        
        registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));		

    }
	
    protected void onStop()
    {
    	super.onStop();    	
    	try 
		{
			unregisterReceiver(wipeReceiver);
        } catch (Exception e) 
        {
        }   	
    }    
}
