/*
 * Grid screen that lists the email providers a user can pick for a new account. On creation it
 * copies the ACTION extra into a bundle of provider arguments and wires an adapter and listeners
 * that receive this activity. It then counts the stored accounts, and if there are none it shows
 * the license dialog. The result of account setup, request code 7, is passed back to the caller.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;
import android.widget.GridView;

import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.mobile.ui.activity.account.AccountSaveSuccess;
import com.galmeren.email.activity.setup.AccountSetupBasics;

public class ProviderList extends Activity
{
	/**
	 * Static and shared across instances; -1 means no provider is selected.
	 */
	public static short selectedProvider = -1;
	
	/**
	 * Seven display names, in the order the grid presents them.
	 */
	static final String[] providerNames = new String[] {"Exchange 2003, 2007, 2010" , "Hotmail, Windows Live",
																"GMail" ,"Yahoo", "IBM Lotus Notes", "Zimbra",
																"Other Email"};
	int selectedIndex = -1;
	final Bundle providerArgs = new Bundle();
	/**
	 * Stays -1 until onCreate reads the ACTION extra.
	 */
	private int actionType = -1;
	/**
	 * Stays -1 if the account query throws, which the check below treats the same as having no
	 * accounts.
	 */
	private int accountCount = -1;
	
	BroadcastReceiver accountReceiver = new ProviderFinishReceiver(this);
	
	// Starts the new account setup with request code 7
	static void startNewAccountSetup(ProviderList list) {
		AccountSetupBasics.actionNewAccount(list, 7);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		  super.onActivityResult(requestCode, resultCode, data);
		  switch (requestCode) {
		  

		    case 7:

		     // On OK the result goes to the caller and the screen closes. On CANCELED the screen
		     // closes only when AccountSaveSuccess.paused was set, and that flag is reset here so
		     // a later cancel leaves the screen open.
		     if (resultCode == RESULT_OK) {

		    	 setResult(RESULT_OK);
		    	 finish();
		    }
		    	else if (resultCode == RESULT_CANCELED) {

		       setResult(RESULT_CANCELED);

		       if (AccountSaveSuccess.paused) {
		    	   AccountSaveSuccess.paused = false;
		  		
		    	   finish();  	   
		       } 
		    }
		   break;

		   }
		}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.prividerlistmenu);
		
		// The launching intent must carry extras; a missing ACTION key yields 0 from getInt.
		actionType = getIntent().getExtras().getInt("ACTION");
    	providerArgs.putInt("ACTION", actionType);
    	providerArgs.putBoolean("provider", true);
    	
		GridView listView = (GridView) findViewById(R.id.ListView01);
		listView.setAdapter(new ProviderAdapter(this, this)); 
        
        listView.setDrawSelectorOnTop(false);
        listView.setFocusable(true);
        
        listView.setOnItemSelectedListener(new ProviderSelectedListener(this));
        listView.setOnKeyListener(new ProviderKeyListener(this));
        
        // The cursor and the database helper are closed in the finally block, whether or not the
        // query succeeds.
        RecordDatabase mDao = new RecordDatabase(this);
        String Colprojection[] = { "EMAIL", "ISDEFAULT" };
        Cursor tmpAccount = null;
        
        try
        {
        	tmpAccount = mDao.queryRecords("DB_EAS_ACCOUNTSLIST", Colprojection);
        	accountCount = tmpAccount.getCount();
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        finally
        {
        	if (tmpAccount != null) {
        		tmpAccount.close();
        	}
        	mDao.close();
        }
        
        // Zero accounts or a failed count shows the license dialog; "Decline" is wired to the
        // positive button and "Accept" to the negative one.
        if (accountCount <= 0) {
            
            AlertDialog alertDialogD1 = new AlertDialog.Builder(this)
            .setTitle(R.string.license_title)
            .setMessage(R.string.license)
            .setPositiveButton("Decline", new ProviderDismissFinishListener(this))
            .setNegativeButton("Accept", new ProviderDismissListener(this)).create();

            	alertDialogD1.show(); 
        }
        

	}
	
}
