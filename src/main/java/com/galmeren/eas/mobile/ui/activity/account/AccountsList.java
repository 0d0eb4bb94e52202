/*
 * Lists the rows of DB_EAS_ACCOUNTSLIST and lets the user add an account, delete one or make one
 * the default. loadAccounts builds a LinearLayout row for each shown account and tags it with the
 * full EMAIL value. The context menu and the options menu read that tag to call resetAccount or
 * updateDefaultAccount, and each of these rewrites the table and then calls loadAccounts again.
 * The MDMUSER preferences decide whether adding is allowed and whether only rows matching an
 * administrator email are shown. The static helpers put the current account key into HashUtil.key
 * and decide, from lastPauseTime and the account's PIN settings, whether to start PausePinEntry.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.ProviderList;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.email.provider.EmailContent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/***********************************************************************************************************************************************************
 *****<b>Description : Class used to display the list of configured accounts. Accounts can only be added while fewer than 3 are configured <b></b>*****
 **********************************************************************************************************************************************************/
public class AccountsList extends Activity
{
	/********************************************************************************************************************************************************
	***Class variables used to define the actions that can be performed on the accounts which include adding,editing,removing and setting as default***
	*******************************************************************************************************************************************************/
	private final int menuAddId=Menu.FIRST+0;
	/**
	 * Item ids are Menu.FIRST plus an offset, so each option gets a distinct id. The same ids are
	 * used by the context menu and the options menu, so one switch value means the same action in
	 * both.
	 */
	private final int menuEditId=Menu.FIRST+1;
	private final int menuDeleteId=Menu.FIRST+2;
	private final int menuSetDefaultId=Menu.FIRST+3;
	/**
	 * Rebuilt from scratch on every loadAccounts call, so it only ever holds the rows of the
	 * latest query.
	 */
	private LinearLayoutListAdapter adapter;
	private ListView listView=null;
	private List accountList=null;
	/**
	 * Number of rows in DB_EAS_ACCOUNTSLIST at the last loadAccounts, including rows hidden by the
	 * administrator filter. It stays -1 until the first load, and values below 3 unlock the add
	 * button and the context menu's add option.
	 */
	private int accountCount=-1;
	/**
	 * Static, so it outlives this instance. updateDefaultAccount sets it to true when a deletion
	 * leaves the table empty, and nothing in this class clears it.
	 */
	static boolean noAccountsFlag=false;
	EmailContent.Account account;
	/**
	 * Static and written by onCreateContextMenu, then read by onContextItemSelected, so it holds
	 * the full EMAIL tag of the row that was long-pressed.
	 */
	private static String selectedEmail=null;
	private static String selectedAccountTag=null;
	private HashMap accountsPrefs;
	Context context;
	Application application;
	/*****************************************************************************************************************************************
	***Long variable used to store the time at which the application is sent on background.This value is used to calculate the idle time.***
	******************************************************************************************************************************************/
	private long lastPauseTime=0;
	/**********************************************************************************************************************
	***Flag used to check whether the PIN has to be verified or not when the application is brought to the foreground.***
	***********************************************************************************************************************/
	boolean checkPinOnResume=false;
	/*******************************************************
	***Broadcast receiver to listen to the remote wipe.*****
	********************************************************/
	BroadcastReceiver wipeReceiver=new AccountsListReceiver(this);
	BroadcastReceiver pauseReceiver=new PauseReceiver(this);
	/*******************************************************************************************************************************************
	 **********<b>Method used to perform the actions that need to be taken when the application is resumed.</b>*************
	 ******************************************************************************************************************************************/
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Registered here and unregistered in onStop, so the remote wipe broadcast reaches this
		// screen only between those two callbacks.
		IntentFilter filter = new IntentFilter("com.galmeren.eas.remotewipe");
		registerReceiver(wipeReceiver, filter);
	}
	/*********************************************************************************************************************************************
	*****<b>Method used to add an EAS account configuration so that the details can be used while configuring the account</b>*****
	**********************************************************************************************************************************************/
	final void openAddAccount()
	{
		// The MDMUSER flag defaults to true, so adding stays allowed until the administrator
		// preferences set it to false.
		boolean multipleAcc=context.getSharedPreferences("MDMUSER",0).getBoolean("ALLOW_MULTIPLEACC", true);
		if(multipleAcc)
		{
			Intent msgIntent=new Intent(getApplicationContext(),ProviderList.class);
			Bundle b=new Bundle();
			b.putInt("ACTION",31);
			msgIntent.putExtras(b);
			// Request code 7 is handled in onActivityResult, where a RESULT_OK return finishes
			// this list as well.
			startActivityForResult(msgIntent,7);
		}
		else
		{
			// Dialog id 1 is built by onCreateDialog as the administrator-block alert.
			showDialog(1);
		}
	}
	/*************************************************************************************************************************************************
	***********<b>Method used to show the dialog if account addition is blocked by administrator.</b>*************
	**************************************************************************************************************************************************/
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than 1, or an exception while building the alert, reaches the final return
		// of null, so no dialog appears.
		switch (id) {
		case 1:
			try
			{
				return new AlertDialog.Builder(this)
				.setTitle(R.string.Alert)
				.setMessage(R.string.adminblk_ma)
				.setPositiveButton(R.string.ok_button, new DismissDialogClickListener(this))
				.setCancelable(true)
				.create();
			}
			catch (Exception ex)
			{}
			break;
		default:
			break;
		}
		return null;
	}
	/**************************************************************************************************************************************************************
	************<b>Method used to reset the selected account which involves deleting all the existing records of the account.</b>*************
	***************************************************************************************************************************************************************/
	private void resetAccount(String email)
	{
		EASSync.flgRestoring=false;
		// The progress screen starts first and the removal thread second. The list row is then
		// deleted on this thread without waiting for the removal thread to finish.
		Intent progressIntent=new Intent(this,ProgressView.class);
		progressIntent.putExtra("PROGRESSBAR_LABEL",getString(R.string.account_reset_info));
		progressIntent.putExtra("PROGRESSBAR_BUTTON_DISABLE",true);
		startActivityForResult(progressIntent,9);
		new AccountRemovalThread(this, email).start();
		// Passing true makes updateDefaultAccount delete this email's row and move the default
		// flag if needed, then reload the list.
		updateDefaultAccount(email,true);
	}
	/***********************************************************************************************************************************************
	******<b>Method used to mark the selected account as the default account which will be displayed by default when the account is accessed.</b>******
	*************************************************************************************************************************************************/
	private void updateDefaultAccount(String email,boolean isResetDefault)
	{
		RecordDatabase db=new RecordDatabase(context);
		try
		{
			// true means a deletion: the row is removed and the default flag is moved on. false
			// means the given email becomes the default.
			if(isResetDefault)
			{
				String []columns={"EMAIL","ISDEFAULT"};
				String []defaultValue1={"1"};
				String defaultAccount=null;
				boolean deletedDefault=false;

				Cursor cursor=db.queryWhere("DB_EAS_ACCOUNTSLIST","ISDEFAULT","1");
				if (cursor.moveToFirst())
				{
					defaultAccount=cursor.getString(cursor.getColumnIndexOrThrow("EMAIL"));
					if(email.equalsIgnoreCase(defaultAccount))
					{
						deletedDefault=true;
					}
				}
				cursor.close();
				/********************************************************************************************
				*****Check if the account if deleted is the default account or not and mark accordingly*****
				*********************************************************************************************/
				db.deleteWhere("DB_EAS_ACCOUNTSLIST", "EMAIL", email);
				// Only the first row the query returns is considered, and it inherits the default
				// when the deleted account held it. Example: with rows A (default) and B, deleting
				// A sets deletedDefault, so B gets ISDEFAULT 1. Deleting B instead leaves A's flag
				// as it is and updates nothing.
				cursor=db.queryAll("DB_EAS_ACCOUNTSLIST",columns);
				if (cursor.moveToFirst()) 
				{
					String mail=cursor.getString(cursor.getColumnIndexOrThrow("EMAIL"));
					if(deletedDefault)
					{
						db.updateWhere("DB_EAS_ACCOUNTSLIST","EMAIL",mail,new String[]{"ISDEFAULT"},defaultValue1);
						cursor.close();
					}
					else
					{
						cursor.close();
					}
				}
				else
				{
					cursor.close();
					// No rows are left, so the flag records that the last account was removed.
					noAccountsFlag=true;
				}
			}
			else
			{
				String []columns={"ISDEFAULT"};
				String []defaultValue={"0"};
				String []defaultValue1={"1"};
				// All defaults are cleared before the chosen row is set, so only the chosen email
				// ends with ISDEFAULT 1. The reverse order would clear the new default too.
				// Example: if A is the default and B is chosen, A goes from 1 to 0 and then B goes
				// to 1.
				db.updateWhere("DB_EAS_ACCOUNTSLIST", "ISDEFAULT","1", columns, defaultValue);
				db.updateWhere("DB_EAS_ACCOUNTSLIST","EMAIL",email,columns,defaultValue1);
			}
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		finally
		{
			db.closeDatabase();
		}
		// Runs after the database is closed, even when the update threw, so the list shows
		// whatever the table now holds.
		loadAccounts();
	}
	/************************************************************************************************************************************************
	********************<b>Method used to list all the account configurations after fetching all the existing accounts.</b>*****************
	**************************************************************************************************************************************************/
	@SuppressWarnings("unchecked")
	void loadAccounts()
	{
		accountsPrefs = (HashMap<String, ?>) getSharedPreferences("ACCOUNTS",0).getAll();
		/*************************************************************************************************
		**Fetch the MDM user details to check if the user is allowed to add multiple account or not.******
		**************************************************************************************************/
		SharedPreferences mdmPreferences=context.getSharedPreferences("MDMUSER",0);
		// When no administrator email is stored, or multiple accounts are allowed, every row is
		// shown. Otherwise only rows whose EMAIL contains the administrator email are shown.
		boolean multipleAccount=mdmPreferences.getBoolean("ALLOW_MULTIPLEACC", true);
		String mdmUserMail=mdmPreferences.getString("EMAIL", null);
		adapter = null;
		adapter = new LinearLayoutListAdapter(this);
		RecordDatabase db=new RecordDatabase(context);
		Cursor cursor=null;
		String []accountColumns={"EMAIL","ISDEFAULT"};
		try
		{
			/***************************************************************************
			***Fetch the account details only if admin allows multiple account addition*
			****************************************************************************/
			if((mdmUserMail==null)||multipleAccount)
			{
				cursor = db.queryAll("DB_EAS_ACCOUNTSLIST", accountColumns);
				// Counts every row in the table, and this count drives the add button and the add
				// menu option.
				accountCount=cursor.getCount();
				// Row ids start at 1 and go up by one for each row added, so each layout in the
				// adapter gets a distinct id.
				int id=0;
				if(cursor.moveToFirst())
				{
					do{
						id++;
						LinearLayout layout = new LinearLayout(context);
						TextView textView = new TextView(context);
						LinearLayout.LayoutParams param1= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						String accountKey=cursor.getString(cursor.getColumnIndex("EMAIL"));
						int isDefault=cursor.getInt(cursor.getColumnIndex("ISDEFAULT"));
						String email = accountKey;
						String Name = accountKey;
						int k = email.indexOf(31);
						layout.setTag(email);
						if(k>0){
							Name=email.substring(0, k);
						}
						textView.setText(Name);
						textView.setTextColor(Color.BLACK);
						textView.setMinHeight(40);
						textView.setTextSize(21);
						textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
						textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
						// onCreateContextMenu finds the label by this fixed id inside the pressed
						// row, so the id must match in both branches.
						textView.setId(3012);
						// The default account gets an arrow image added before its label, so the
						// arrow sits to the left in the horizontal row.
						if(isDefault==1)
						{
							LinearLayout.LayoutParams param2= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							param2.topMargin = 6;
							ImageView imgView = new ImageView(context);
							imgView.setBackgroundResource(R.drawable.arrow);

							layout.addView(imgView, param2);
						}
						layout.setMinimumHeight(60);
						layout.addView(textView, param1);
						layout.setId(id);
						layout.setPadding(20, 25, 20, 25);
						adapter.addLayout(layout);
					} while(cursor.moveToNext());
				}	
			}
			/****************************************************************************************************
			***If the administrator only allowed a particular account then show only that account to the user.******
			*****************************************************************************************************/
			else
			{
				cursor = db.queryAll("DB_EAS_ACCOUNTSLIST", accountColumns);
				// Counts all rows, not only the matching ones, so hidden accounts still count
				// toward the limit of 3 checked below.
				accountCount=cursor.getCount();
				int id=0;
				if(cursor.moveToFirst())
				{
					do{
						// The row is kept only when this value contains the administrator email as
						// a substring. A value holding that address followed by code 31 and more
						// text also matches.
						String mail=cursor.getString(cursor.getColumnIndex("EMAIL"));
						/***********************************************************************************
						**Check if the selected mail matches the one set by admin and show it in the list**
						************************************************************************************/
						if(mail.contains(mdmUserMail))
						{
							int isDefault=cursor.getInt(cursor.getColumnIndex("ISDEFAULT"));
							id++;
							LinearLayout layout = new LinearLayout(this);
							TextView textView = new TextView(this);
							LinearLayout.LayoutParams param1= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
							String email = mail;
							String Name = mail;
							// Same label rule as the other branch. Rows here get no default arrow;
							// they get extra text padding and a left margin instead.
							int k = email.indexOf(31);
							layout.setTag(email);

							if(k>0){
								Name=email.substring(0, k);
							}
							textView.setText(Name);
							textView.setTextColor(Color.BLACK);
							textView.setMinHeight(40);
							textView.setTextSize(21);
							textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
							textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
							textView.setId(3012);
							textView.setPadding(20, 10, 20, 10);
							param1.leftMargin = 10;
							layout.setMinimumHeight(60);
							layout.addView(textView, param1);
							layout.setId(id);
							layout.setPadding(20, 25, 20, 25);
							adapter.addLayout(layout);
						}
					} while(cursor.moveToNext());
				}	
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			// Closed here so the cursor is released even when building a row throws. The list
			// below is still refreshed with whatever rows were added.
			if (cursor != null) 
			{
				cursor.close();
			}
			db.closeDatabase();

		}
		if (listView == null) {
			listView = (ListView) findViewById(R.id.listQuickMessages);
		}
		// A new adapter is set on each call, replacing the old rows entirely, and the item click
		// listener is replaced as well.
		listView.setAdapter(adapter);
		listView.setFocusable(true);
		listView.requestFocus();
		listView.setCacheColorHint(0);
		listView.setClickable(true);
		listView.setLongClickable(true);
		listView.setOnItemClickListener(new AccountItemClickListener(this));
		accountsPrefs=null;
		// Fewer than 3 rows in the table make the add area and its button visible.
		if(accountCount<3)
		{
			LinearLayout buttonlayOut=(LinearLayout)findViewById(R.id.buttonLayout);
			buttonlayOut.setVisibility(View.VISIBLE);
			Button addButton=(Button)findViewById(R.id.btnadd);
			addButton.setVisibility(View.VISIBLE);
		}
		// Registering the list for context menus lets a long press reach onCreateContextMenu,
		// which reads the pressed row's tag.
		registerForContextMenu(listView);
	}
	/******************************************************************************************************************************************
	***<b>Method used to store the account to be used as current account: the last listed one, or the first default account without a separator.</b>***
	********************************************************************************************************************************************/
	static void loadDefaultAccount(Context context)
	{
		RecordDatabase db=new RecordDatabase(context);
		String []accountColumns={"EMAIL","ISDEFAULT"};
		// Reset before the scan, so a key from an earlier call does not survive it.
		HashUtil.key="";
		Cursor cursor=null;
		try
		{
			cursor=db.queryAll("DB_EAS_ACCOUNTSLIST", accountColumns);
			if(cursor.moveToFirst())
			{
				do{
					String email=cursor.getString(cursor.getColumnIndex("EMAIL"));
					int isDefault=cursor.getInt(cursor.getColumnIndex("ISDEFAULT"));
					// An indexOf at or below 0 covers both a value without the code 31 character
					// (-1) and a value starting with it (0). Such a row that is also the default
					// stops the scan at once; otherwise each row overwrites the key, so the last
					// row wins. Example: rows A (with code 31, default), B (plain) and C (with
					// code 31) give C, while a plain default row B listed first gives B.
					if(email.indexOf(31)<=0)
					{
						HashUtil.key=email;
						if(isDefault==1)
						{
							return;
						}
					}
					HashUtil.key=email;
				} while(cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null) 
			{
				cursor.close();
			}
			db.closeDatabase();
		}
	}
	/******************************************************************************************************************************************
	***<b>Method used to ask for the PIN again when the idle time or the PIN validity of the current account has expired.</b>***
	********************************************************************************************************************************************/
	static void checkPin(AccountsList list)
	{
		// Reads the PIN settings from the account table whose name is built from
		// HashUtil.keyHash(), which loadDefaultAccount's HashUtil.key assignment precedes when
		// both are used.
		AccountDatabase db=new AccountDatabase(list);
		try
		{
			Cursor cursor=db.queryTable("DB_EAS_ACCOUNT"+HashUtil.keyHash());
			// The result of moveToFirst is not checked. With no row the getters throw, and the
			// catch below skips the PIN check.
			cursor.moveToFirst();
			String date=cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
			int rememberPin=cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			int inactiveTime=cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
			cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));
			// Here rememberPin counts hours: 1 gives 3,600,000 ms and 3 gives 10,800,000 ms.
			long idleTime=rememberPin*60*60*1000;
			cursor.close();
			Calendar calendar=Calendar.getInstance();
			// This is the time since the last onPause. lastPauseTime is 0 before any pause, so
			// diff then equals the current epoch time and passes every idle test.
			long diff=calendar.getTimeInMillis()-list.lastPauseTime;
			// The resume flag is cleared before its test, so it affects only this call and later
			// calls fall to the other branch.
			if(list.checkPinOnResume)
			{
				list.checkPinOnResume=false;
				// In this branch the PIN is asked for when INACTIVE_TIME is positive and the idle
				// span has passed. It is also asked for when INACTIVE_TIME is -1, rememberPin is
				// 1, 3 or 5, and the span has passed.
				if((inactiveTime>0&&diff>=idleTime)||(inactiveTime==-1&&diff>=idleTime&&(rememberPin==1||rememberPin==3||rememberPin==5)))
				{
					// These EASSync values are set before PausePinEntry starts. deviceWipe is
					// changed only when it is -1, so any other stored value is kept. Request code
					// 25 returns to onActivityResult.
					EASSync.flgPinEntry=true;
					if(EASSync.deviceWipe==-1)
					{
						EASSync.deviceWipe=3;
					}
					EASSync.passwordExpiration=1;
					list.startActivityForResult(new Intent(list,PausePinEntry.class), 25);
				}
			}
			else if(rememberPin==0||(rememberPin==24&&!date.equals(String.valueOf(calendar.get(Calendar.DATE))))||(diff>=idleTime&&(rememberPin==1||rememberPin==3||rememberPin==5)))
			{
				// Without the resume flag, rememberPin 0 always asks for the PIN. A value of 24
				// asks when LAST_LOGIN differs from today's day of month as text, for example '14'
				// against '15'. Values 1, 3 and 5 ask once diff reaches that many hours.
				EASSync.flgPinEntry=true;
				if(EASSync.deviceWipe==-1)
				{
					EASSync.deviceWipe=3;
				}
				EASSync.passwordExpiration=1;
				list.startActivityForResult(new Intent(list,PausePinEntry.class), 25);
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
	/******************************************************************************************************************************************
	********************************<b>Method to create the context menu for the account configurations.</b>**************************
	********************************************************************************************************************************************/
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
	{
		menu.clear();
		AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// targetView is the row built by loadAccounts, so it is a LinearLayout holding the label
		// with id 3012.
		LinearLayout layout=(LinearLayout)info.targetView;
		TextView textView=(TextView)layout.findViewById(3012);
		selectedAccountTag=(String)textView.getTag();
		selectedEmail=((TextView)layout.findViewById(3012)).getText().toString();
		// The layout tag holds the full EMAIL value, including any text after code 31, which is
		// the value resetAccount and updateDefaultAccount match on.
		selectedEmail=layout.getTag().toString();
		menu.setHeaderTitle("Accounts Options");
		// The add option follows the same limit as the add button: it is shown only when fewer
		// than 3 rows exist.
		if(accountCount<3)
		{
			menu.add(0,menuAddId,0,R.string.menu_add);
		}
		menu.add(0,menuSetDefaultId,0,R.string.menu_setdefault);
		menu.add(0,menuDeleteId,0,R.string.menu_delete);
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	/************************************************************************************************************************************************
	********<b>Method used to perform the operations that need to be done when any one of the context menu options are selected... </br>*******
	***************************************************************************************************************************************************/
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		// The ids match those added in onCreateContextMenu. Delete and set-default both act on the
		// selectedEmail stored when that menu was built.
		switch (item.getItemId()) 
		{
		case menuAddId:
		{
			openAddAccount();
			break;
		}
		case menuDeleteId:
		{
			// Starts the progress screen and the removal thread, then reloads the list through
			// updateDefaultAccount.
			resetAccount(selectedEmail);
						
			break;
		}
		case menuSetDefaultId:
		{
			updateDefaultAccount(selectedEmail,false);
			break;
		}
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		String currentKey=null;
		String currentEmail=null;
		// The options menu acts on the list's selected row. With no selection both keys stay null,
		// so delete and set-default do nothing.
		LinearLayout selectedView=(LinearLayout)listView.getSelectedView();
		if(selectedView!=null)
		{
			currentKey=(String)((LinearLayout)selectedView).getTag();
			currentEmail=currentKey;
		}
		switch (item.getItemId())
		{
		case menuAddId:
		{
			openAddAccount();
			break;
		}
		case menuDeleteId:
		{
			if(currentKey!=null)
			{
				resetAccount(currentEmail);
			}
			break;
		}
		case menuSetDefaultId:
		{
			if(currentKey!=null)
			{
				updateDefaultAccount(currentEmail,false);
			}
			break;
		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	/*************************************************************************************************************************************************
	***<b>Method invoked when the list needs to be refreshed when a back action from some other activity happens.</b>***
	***************************************************************************************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 7 comes from openAddAccount. A RESULT_OK return makes this list close with
		// the same result. A cancel sets RESULT_CANCELED but closes the list only when
		// AccountSaveSuccess.paused was set, and it clears that flag first.
		switch(requestCode)
		{
		case 7:
		{
			if(resultCode==RESULT_OK)
			{
				setResult(RESULT_OK);
				finish();
			}
			else if(resultCode==RESULT_CANCELED)
			{
				setResult(RESULT_CANCELED);
				if(AccountSaveSuccess.paused)
				{
					AccountSaveSuccess.paused=false;
					finish();
				}
			}
			break;
		}
		case 25:
		{
			// Request code 25 is the PausePinEntry started by checkPin, and the screen closes when
			// a policy update is pending. unregisterReceiver throws IllegalArgumentException for a
			// receiver that is not registered, and that exception is ignored.
			if(PolicyHandler.policyUpdateRequired)
			{
				try
				{
					unregisterReceiver(pauseReceiver);
				}
				catch(IllegalArgumentException ex){}
				finish();
			}
			break;
		}
		default:
			break;
		}
	}
	/****************************************************************************************************************************************************
	*****************************<b>Method invoked when the application is sent on background or paused</b>***************************
	************************************************************************************************************************************************************/
	@Override
	protected void onPause() 
	{
		super.onPause();
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(calendar.getTime());
		// checkPin subtracts this timestamp from the current time to get the idle span.
		lastPauseTime=calendar.getTimeInMillis();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		menu.clear();
		// getSelectedItemPosition is negative when nothing is selected, so the menu is left empty.
		// The menu is cleared and rebuilt each time it is prepared.
		int item = listView.getSelectedItemPosition();
		if (item >= 0) {
			menu.add(0,menuSetDefaultId,0,R.string.menu_setdefault);
			menu.add(0,menuDeleteId,0,R.string.menu_delete);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	/****************************************************************************************************************************************************
	*****************************<b>Method invoked when the application is brought to foreground from background.</b>***************************
	**************************************************************************************************************************************************/
	@Override
	protected void onStart() {
		super.onStart();
	}
	/******************************************************************************************************************************************************************
	****************************<b>Method invoked when the activity is completely invisible to the user for eg:During remote wipe or when power is turned off.</b>***************************
	******************************************************************************************************************************************************************/
	@Override
	protected void onStop() {
		super.onStop();
		try
		{
			// Paired with the registration in onResume. The exception is swallowed so that a stop
			// without a matching registration does not crash.
			unregisterReceiver(wipeReceiver);
		}
		catch(Exception ex){}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// context must be set before loadAccounts, which builds views and the database helper from
		// it.
		context=this;
		application=getApplication();
		Log.d("AccountsList", "MAP "+accountsPrefs);
		// The layout is set before any findViewById call, because the title, the list and the add
		// button all come from it.
		setContentView(R.layout.view_quickmessages);
		TextView title=(TextView)findViewById(R.id.lblViewQuickMsgs);
		title.setText(R.string.accounts_grid);
		title.setTypeface(title.getTypeface(), Typeface.BOLD);
		title.setMinHeight(50);
		title.setTextSize(25);
		listView = (ListView) findViewById(R.id.listQuickMessages);
		Button addButton=(Button)findViewById(R.id.btnadd);
		// The click handler is attached here in every case, but loadAccounts makes the button
		// visible only when fewer than 3 accounts exist.
		addButton.setOnClickListener(new AccountsListRefreshClickListener(this));
		loadAccounts();		
	}
}
