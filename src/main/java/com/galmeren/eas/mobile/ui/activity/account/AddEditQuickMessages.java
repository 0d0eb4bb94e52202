/*
 * Shows a title and an editable field for creating or editing one quick message, filled from the
 * starting Intent, and passes the message id and the title to a save listener. The ACTION extra
 * picks the new or edit label. onPause records the pause time and sets EASSync.flgOnPause.
 * onResume registers the wipe and screen receivers and, when that flag is set, derives an idle
 * time from the account's PIN settings and may start PausePinEntry with request code 25.
 * onActivityResult closes the screen when a policy update is pending.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;

/*************************************************************************************************************************************************
    ***********<b>Class used to display the UI which is used for adding and editing quick messages in the configured email client.</b>*************
    **************************************************************************************************************************************************/
	public class AddEditQuickMessages extends Activity
	{
        /**
         * Read from the ACTION extra: 0 selects the new-message labels and 1 the edit label. It is
         * 0 when the extra is missing.
         */
        int action;
        /*************************
        ***Save and Cancel buttons*
		**************************/
		Button okButton;
		Button cancelButton;
		/*************************************
        ***Large text box to display the title
		**************************************/
		TextView titleView;
		/*************************************************************************************************************************************************************
        *********This text box will be the editable text box in edit view and a hint will be displayed in the other case.****************
        **************************************************************************************************************************************************************/
		EditText messageField;
		/**
		 * Copied from isFinishing in onPause and read in onDestroy, so it tells whether the last
		 * pause came from the screen being closed.
		 */
		private boolean finishing;
		/*****************************************************************************************************************************************
		***Long variable used to store the time at which the application is sent on background.This value is used to calculate the idle time.***
		******************************************************************************************************************************************/
		long lastPauseTime=0;
	    /**********************************************************************************************************************
		***Flag used to check whether the PIN has to be verified or not when the application is brought to the foreground.***
		***********************************************************************************************************************/
		boolean checkPinOnResume=false;
		/*******************************************************
		***Broadcast receiver to listen to the remote wipe.*****
		********************************************************/
		BroadcastReceiver screenReceiver=new QuickMessageScreenReceiver(this);
		BroadcastReceiver wipeReceiver=new AddEditQuickMessagesReceiver(this);
		/**
		 * Static reference to the most recently created instance, assigned in onCreate.
		 */
		static Context appContext=null;
		/*************************************************************************************************************************************************************
		************<b>Method used to perform the actions that need to be carried out after returning from a child activity.</b>*************
		**************************************************************************************************************************************************************/
		@Override
		protected void onActivityResult(int requestCode, int resultCode,Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			try
			{
			// Cleared before anything else. On return from a child activity, onActivityResult runs
			// before onResume, so this stops onResume from repeating the PIN check right after
			// PausePinEntry comes back.
			EASSync.flgOnPause=false;
			// When a policy update is pending, the screen receiver is dropped and the activity
			// closes, whatever the request code. The exception is ignored when the receiver is not
			// registered.
			if(PolicyHandler.policyUpdateRequired)
			{
				try
				{
				unregisterReceiver(screenReceiver);
				}
				catch (Exception e) 
				{
					
				}
				finish();
			}
			/***************************************************************************************************************
			********************Cases for return from activity when requesting for the policies**************************
			****************************************************************************************************************/
			else
			{
				switch(requestCode)
				{
		
				case 25:
				{
					if(PolicyHandler.policyUpdateRequired)
					{
						try
						{
							unregisterReceiver(screenReceiver);
						}
						catch (Exception e) 
						{
							
						}
						finish();
					}
				}
				}
			}
			}catch (Exception e) 
			{
				
			}
			
		}
		/******************************************************************************************************************************************************************************
		 ***********************<b>Method used to perform the initial set up of the quick message list when the class is first called.</b>********************
		*******************************************************************************************************************************************************************************/
		
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			EASSync.flgOnPause=false;
		    // The no-title feature must be requested before setContentView, or the platform
		    // throws.
		    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		    setContentView(R.layout.add_edit_quickmessage);
          appContext=this;
		    action = getIntent().getIntExtra("ACTION",0);
		    
			String title;
			// When SELECTED_MSG is missing, setText receives null and the field stays empty, so
			// the hint set below for new messages shows.
			String index = getIntent().getStringExtra("SELECTED_ID");
			String message = getIntent().getStringExtra("SELECTED_MSG");
			titleView = (TextView) findViewById(R.id.lblAddEditQuikMsg);
			messageField = (EditText)findViewById(R.id.editTxtQuickMsg);
			messageField.setText(message);
			// The ternary treats every action other than 0 as an edit, while the if below sets the
			// title view only for 0 and 1. For any other value, the listener gets the edit label
			// and the view keeps the layout's text.
			title = action == 0 ? getString(R.string.label_new_quick_message)
			: getString(R.string.label_edit_quick_message);
			
			if (action == 0) {
					titleView.setText(R.string.label_new_quick_message);
					messageField.setHint(R.string.new_quick_message);
			} else if (action == 1) {
				titleView.setText(R.string.label_edit_quick_message);
			}
 			okButton = (Button) findViewById(R.id.btnQuikMsgOK);
			// The save listener receives the computed title and the SELECTED_ID extra, which is
			// null when no id was passed.
			okButton.setOnClickListener(new SaveQuickMessageClickListener(this,title,index));
			cancelButton = (Button) findViewById(R.id.btnQuikMsgCancel);
			cancelButton.setOnClickListener(new CancelQuickMessageClickListener(this));
		}
		/*****************************************************************************************************************************************************************************************************************
		 ****************************<b>Method used to take care of the actions to be performed when the system or application decides to destroy this activity.</b>************************
		*******************************************************************************************************************************************************************************************************************/
		@Override
		protected void onDestroy() 
		{
			// finishing is false when the system destroys the screen without a close request, and
			// only in that case is ScheduleManager.monthSet reset.
			if(!finishing)
			{
				ScheduleManager.monthSet=false;
	      	}
          try
          {
          	// onResume registers this receiver, so it is unregistered again here. If the back key
          	// or a policy close already removed it, the exception is ignored.
          	unregisterReceiver(screenReceiver);
	      }
	      catch(Exception ex)
	      {}
			super.onDestroy();
		}
		  @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			switch (keyCode) 
		    {
		      // The back key drops the screen receiver before the default handling closes the
		      // activity. Other keys pass straight through.
		      case KeyEvent.KEYCODE_BACK:
			  try
			  {
				  unregisterReceiver(screenReceiver);
			  }
			  catch(Exception ex)
			  {
				  
			  }
			  break;
		    }
			return super.onKeyDown(keyCode, event);
		  }
		/****************************************************************************************************************************************************
		*****************************<b>Method invoked when the application is sent on background or paused</b>***************************
		************************************************************************************************************************************************************/
		@Override
		protected void onPause() 
		{
			super.onPause();
			// isFinishing is sampled here because onDestroy needs to know whether this pause came
			// from closing the screen.
			finishing=isFinishing();
			// Marks that a pause happened, so the next onResume runs the PIN check.
			EASSync.flgOnPause=true;
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(calendar.getTime());
			// onResume compares this against the current time to get the idle span.
			lastPauseTime=calendar.getTimeInMillis();
		}
		
		/****************************************************************************************************************************************************
		*****************************<b>Method invoked when the activity is brought to foreground after paused.</b>***********************************
		************************************************************************************************************************************************************/
		@Override
		protected void onResume() 
		{
			super.onResume();
			IntentFilter filter = new IntentFilter("com.galmeren.eas.remotewipe");
			registerReceiver(wipeReceiver, filter);
			// The screen receiver is removed first so that repeated resumes do not add to earlier
			// registrations, and the exception when it is not yet registered is ignored. It is
			// then registered for both the screen-on and screen-off actions.
			try { unregisterReceiver(screenReceiver); } catch (Exception e) { }
			IntentFilter iFilter = new IntentFilter("android.intent.action.SCREEN_ON");
			registerReceiver(screenReceiver, iFilter);
			iFilter=new IntentFilter("android.intent.action.SCREEN_OFF");
			registerReceiver(screenReceiver, iFilter);
			if(EASSync.flgOnPause)
			{
				// Cleared at once, so the check runs once per pause.
				EASSync.flgOnPause=false;
				AccountDatabase db=new AccountDatabase (this);
				try 
				{

					// The table name comes from HashUtil.keyHash(). With no row the getters throw,
					// the catch prints the error, and no PIN screen starts.
					Cursor cursor=db.queryTable("DB_EAS_ACCOUNT"+HashUtil.keyHash());
					cursor.moveToFirst();
					String date=cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
					int rememberPin=cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
					int inactiveTime=cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
					String protocolVersion=cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));
					long idleTime=0;
					// Idle time in milliseconds. A positive INACTIVE_TIME counts minutes when
					// SERVER_TYPE is '2.5' and seconds otherwise, so 5 gives 300,000 ms or 5,000
					// ms. Otherwise rememberPin 1, 3 or 5 counts minutes, so 3 gives 180,000 ms.
					// Any other case leaves 0, which any non-negative diff reaches.
					if(inactiveTime>0)
					{
						if("2.5".equals(protocolVersion))
						{
							idleTime=inactiveTime*60*1000;
						}
						else
						{
							idleTime=inactiveTime*1000;
						}
					}
					else
					{
						
						if(rememberPin==1||rememberPin==3||rememberPin==5)
						{
							idleTime=rememberPin*60*1000;
						}
					}
					cursor.close();
					Calendar calendar=Calendar.getInstance();
			  		long currentTime=calendar.getTimeInMillis();
			  		// lastPauseTime is 0 before the first onPause, so diff then equals the current
			  		// epoch time and passes every idle test.
			  		long diff=currentTime-lastPauseTime;
					// Same test as the first branch of AccountsList.checkPin, but using the idle
					// time computed above. The flag is cleared so it applies to one resume only.
					if(checkPinOnResume)
					{
						checkPinOnResume=false;
						if((inactiveTime>0&&diff>=idleTime)||(inactiveTime==-1&&diff>=idleTime&&(rememberPin==1||rememberPin==3||rememberPin==5)))
						{
							EASSync.flgPinEntry=true;
							if(EASSync.deviceWipe==-1)
						         {
						           EASSync.deviceWipe=3;
						         }
							EASSync.passwordExpiration=1;
							Intent intent=new Intent(this,PausePinEntry.class);
					    startActivityForResult(intent, 25);
						}
					}
					else
					{
				  	// rememberPin 0 always asks for the PIN. A value of 24 asks when LAST_LOGIN
				  	// differs from today's day of month as text. Values 1, 3 and 5 ask once diff
				  	// reaches the idle time computed above.
				  	if(rememberPin==0||(rememberPin==24&&!date.equals(String.valueOf(calendar.get(Calendar.DATE))))||(diff>=idleTime&&(rememberPin==1||rememberPin==3||rememberPin==5)))
					  	{
					  		EASSync.flgPinEntry=true;
					  		if(EASSync.deviceWipe==-1)
					         {
					           EASSync.deviceWipe=3;
					         }
								EASSync.passwordExpiration=1;
						  	Intent intent=new Intent(this,PausePinEntry.class);
					  		// Request code 25 leads to onActivityResult, which closes this screen
					  		// if a policy update has become pending.
					  		startActivityForResult(intent, 25);
					  	}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					db.closeDatabase();
				}
			}
		}
		/******************************************************************************************************************************************************************
		****************************<b>Method invoked when the activity is completely invisible to the user for eg:During remote wipe or when power is turned off.</b>***************************
		******************************************************************************************************************************************************************/
		@Override
		protected void onStop() {
			super.onStop();
			try
			{
				// Paired with the registration in onResume. A stop without that registration only
				// raises an exception, which is ignored.
				unregisterReceiver(wipeReceiver);
			}
			catch(Exception ex){}
		}
		
	}
