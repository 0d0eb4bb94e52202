/*
 * Runs the mail screen: an EmailBox fragment sits next to a navigation drawer listing the server
 * folders, followed by four local folders. onCreate loads the default account key, the account row
 * and the folder list into static fields, moves the content view into a drawer layout and opens
 * the inbox. Later drawer clicks pass through selectFolder to EmailBox.showFolder. Message
 * selection is a shared static set of position strings; the options menu uses it for bulk delete
 * and move, then asks EmailBox to redraw. A day counter in a purchase table, together with EASSync
 * flags, decides when licence dialogs are requested.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.a.a.a.a.d;
import com.a.a.a.a.k;
import com.a.a.a.a.o;
import com.a.a.a.a.m;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.PurchaseDatabase;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.service.ReadDelete_StatusUpdate;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;

@SuppressWarnings("deprecation")
public class EmailFolders  extends AppCompatActivity implements AdapterView.OnItemClickListener
{
	
	/**
	 * These static fields outlive any single activity instance. onDestroy resets account, folders,
	 * currentFragment and currentFolder, so the next onCreate reloads them.
	 */
	public static Account account = null;
    private static Fragment currentFragment = null;
    public static MailBatch[] folders = null;
    public static FoldersAdapter folderAdapter = null;
    public static int screenWidth = 0, screenHeight = 0;
    Context context;
    private static MailBatch currentFolder = null;
    /**
     * Holds selected message positions as decimal strings. multiDelete parses them back with
     * Integer.parseInt to index EmailBox.selectedFolder.messages.
     */
    static HashSet selectedItems = new HashSet();
    public static EmailFolders instance = null;
    /**
     * Passed to SyncRunner.buildDeviceRequest in checkLicense. The field is private and never
     * reassigned in this class, so it stays -1.
     */
    private static short currentType=-1;
    /**
     * Both flags are reset and then set by updateTrialStatus; checkLicense reads them.
     */
    static boolean needsLicenseCheck=false;
    static boolean licenseExpired=false;
    public static String currentTab="";
    boolean refreshNeeded=false;
    /**
     * Whole days since the first recorded start. It stays -1 until updateTrialStatus reads an
     * existing purchase row.
     */
    int daysElapsed=-1;
    d billingHelper;
    o inAppListener=new SubscriptionQueryListener(this);
    m purchaseListener=new PurchaseCheckListener(this);
    k subscriptionListener=new BillingSetupListener2(this);
    /**
     * Request codes for startActivityForResult; onActivityResult switches on these same values.
     */
    private final int composeRequestCode=1,searchRequestCode=2;
    /**
     * Receives message ids 13 and 14 from checkLicense.
     */
    private Handler handler=new FolderDialogHandler(this);
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    
    public EmailFolders()
    {
    }
    
    // Adds the position to the selection or removes it when already selected; returns true when added.
    static final boolean toggleSelection(int i)
    {
        boolean flag = false;
        if(selectedItems == null)
            selectedItems = new HashSet();
        // HashSet.add returns false for a value already present, so the same call doubles as the
        // membership test. Toggling position 3 twice leaves the set as it was.
        if(selectedItems.add(String.valueOf(i)))
        {
            flag = true;
        } else
        {
            selectedItems.remove(String.valueOf(i));
        }
        selectedItems.size();
        return flag;
    }
    
    static boolean markRefreshNeeded(EmailFolders emailfolders)
    {
        emailfolders.refreshNeeded = true;
        return true;
    }
    
    private void selectFolder(int i)
    {
    	currentFolder = null;
        // On first use (no fragment yet), the requested position is ignored. The inbox is looked
        // up by name, with index 0 as the fallback, and a new EmailBox fragment is committed for
        // it.
        if(currentFragment == null && folders != null && folders.length > 0)
        {
            i = findFolderIndex("Inbox");
            currentFolder = folders[i];
            currentFragment = new EmailBox(context, currentFolder);
            getFragmentManager().beginTransaction().replace(R.id.main_content, currentFragment).commit();
        } else
        {
            // This branch reads folders.length, so folders must already be loaded. With 12 server
            // folders, position 14 gives offset 2, which is "Local - Deleted Items" with tab
            // "tab_personal_deleted".
            if(i < folders.length)
            {
                currentFolder = folders[i];
            } else
            {
                // Positions after the server folders are the local folders.
                currentFolder = null;
                currentFolder = new MailBatch();
                if(i - folders.length == 0)
                {
                    currentFolder.setHint("Local - Drafts");
                    currentTab = "tab_personal_drafts";
                } else
                if(i - folders.length == 1)
                {
                    currentFolder.setHint("Local - Outbox");
                    currentTab = "tab_personal_outbox";
                } else
                if(i - folders.length == 2)
                {
                    currentFolder.setHint("Local - Deleted Items");
                    currentTab = "tab_personal_deleted";
                } else
                if(i - folders.length == 3)
                {
                    currentFolder.setHint("Local - Archives");
                    currentTab = "tab_personal_archive";
                }
            }
            	// Every path other than first use hands the chosen folder to EmailBox.showFolder
            	// rather than creating a new fragment.
            	EmailBox.showFolder(currentFolder);
        }
        // In the first-use branch i was replaced by the inbox index, so the checked drawer row
        // matches the folder actually shown.
        drawerList.setItemChecked(i, true);
        drawerList.setSelection(i);
        drawerLayout.closeDrawer(drawerList);
        // setTitle is overridden below and ignores its argument; it reads currentFolder instead.
        setTitle(currentFolder.getHint());
    }
    
    /**
     * Returns the first folder whose hint matches ignoring case. With no match, or when the lookup
     * throws (for instance on a null folders array), the exception is printed and 0 is returned,
     * so callers get the first folder.
     */
    private static int findFolderIndex(String s)
    {
        try
        {
            int i = folders.length;
            for(int j = 0; j < i; j++)
            {
        	if(folders[j].getHint().equalsIgnoreCase(s))
        	    return j;
            }
        } catch(Exception exception)
        {
        exception.printStackTrace();
        }
        
        return 0;
    }
    
    // Counts the days since the first start; the trial ends after 13 days.
    static void updateTrialStatus(EmailFolders emailfolders)
    {
        int savedDays = 0;
        needsLicenseCheck = false;
        licenseExpired = false;
        PurchaseDatabase purchaseDb = new PurchaseDatabase(emailfolders.getApplicationContext());
        try
        {
            long now = Calendar.getInstance().getTimeInMillis();
            // An empty table means a first start. A row is created with the current time in S_DATE
            // and "0" in NOOFDAYS, and a check is requested without expiry.
            if(purchaseDb.getRowCount("DB_PURCHASE") <= 0)
            {
                needsLicenseCheck = true;
                licenseExpired = false;
                purchaseDb.createTable("DB_PURCHASE");
                purchaseDb.open();
                String[] columns = new String[2];
                String[] values = new String[2];
                columns[0] = "S_DATE";
                values[0] = String.valueOf(now);
                columns[1] = "NOOFDAYS";
                values[1] = "0";
                purchaseDb.insertRow("DB_PURCHASE", columns, values);
            } else
            {
                Cursor c = purchaseDb.fetchAll("DB_PURCHASE");
                long startDate = 0L;
                if(c.moveToFirst())
                {
                    startDate = Long.parseLong(c.getString(c.getColumnIndex("S_DATE")));
                    savedDays = Integer.parseInt(c.getString(c.getColumnIndex("NOOFDAYS")));
                }
                c.close();
                // Elapsed days is the integer quotient of the milliseconds by 86,400,000: a start
                // 3 days and 20 hours ago gives 3. A result of 13 or more marks expiry; otherwise
                // any difference from the stored NOOFDAYS requests a check.
                emailfolders.daysElapsed = (int)((now - startDate) / 86400000L);
                if(emailfolders.daysElapsed >= 13)
                {
                    licenseExpired = true;
                    needsLicenseCheck = true;
                } else if(emailfolders.daysElapsed != savedDays)
                {
                    needsLicenseCheck = true;
                }
                // The stored count is rewritten only when a check or expiry was flagged. A later
                // start on the same day before expiry then finds equal values and requests no
                // check.
                if(needsLicenseCheck || licenseExpired)
                {
                    String[] columns = new String[1];
                    String[] values = new String[1];
                    columns[0] = "NOOFDAYS";
                    values[0] = "" + emailfolders.daysElapsed;
                    purchaseDb.updateRows("DB_PURCHASE", columns, values);
                }
            }
        } catch(Exception exception)
        {
            exception.printStackTrace();
        } finally
        {
            // The finally block closes the database even when parsing the stored strings throws.
            purchaseDb.closeDatabase();
        }
    }
    
    static final boolean hasSelection()
    {
        return selectedItems != null && selectedItems.size() > 0;
    }
    
    static boolean alwaysAllowed()
    {
        return true;
    }

    public final void purchaseProduct(String s, String s1) {
        try {
        if(s == "inapp")
        	billingHelper.a(this, s1, purchaseListener, "");
        else
        	billingHelper.b(this, s1, purchaseListener, "");
        } catch (Exception exception) {
        	// Exceptions from the billing helper are printed, and the method returns normally.
        	exception.printStackTrace();
        }
    }
    
    public final void checkLicense() {
        EASSync.flgDone = true;
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("LICENSE_STATUS",
                getApplicationContext().MODE_PRIVATE);
            // A stored PURCHASE_STATUS of true sets EASSync.flgWaiting, which blocks both branches
            // below.
            if (sharedpreferences.getBoolean("PURCHASE_STATUS", false)) {
                EASSync.flgWaiting = true;
        }
            if (!EASSync.flgWaiting && (licenseExpired || needsLicenseCheck)) {
                // Expiry sends message 13 at most once, guarded by EASSync.flgMenuShown. A pending
                // check without expiry sends 14 only while EASSync.flgBusy is set, then asks
                // SyncRunner to build a device request for currentType; any exception from that is
                // discarded.
                if (licenseExpired) {
            if (!EASSync.flgMenuShown) {
                EASSync.flgMenuShown = true;
                handler.sendEmptyMessage(13);
            }
                } else if (!EASSync.flgWaiting && EASSync.flgBusy) {
            EASSync.flgMenuShown = true;
            handler.sendEmptyMessage(14);
            try {
                SyncRunner.getInstance(this.getApplication());
                SyncRunner.buildDeviceRequest(currentType);
            } catch (SyncException e) {
            } catch (Exception e) {}
        }
        }
    }
    
    public void onActivityResult(int resultCode, int resultId, Intent data)
    {
    	super.onActivityResult(resultCode, resultId, data);
        
        // The first argument is the request code given to startActivityForResult, so case 1
        // follows ComposeEmail and case 2 follows SearchMail. In both cases the activity finishes
        // when PolicyHandler.policyUpdateRequired is set; otherwise EmailBox gets message 1000,
        // which for compose also depends on the HashUtil.key test.
        switch(resultCode)
        {
        case 1:
        	if(PolicyHandler.policyUpdateRequired)
        	    finish();
        	else
        	if(HashUtil.key != null && HashUtil.key.indexOf(31) < 0)
        	   EmailBox.messageHandler.sendEmptyMessage(1000);
        	break;
        case 2:
        	if(PolicyHandler.policyUpdateRequired)
        	    finish();
        	else
            	EmailBox.messageHandler.sendEmptyMessage(1000);
        	break;
        }
    }

    
	protected void onCreate(Bundle bundle)
    {
        getWindow().requestFeature(8);
        super.onCreate(bundle);
        setContentView(R.layout.email_folders);
        context = this;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        
        // The licence thread starts only while EASSync.flgMenuShown is false. The busy and waiting
        // flags are reset before it starts.
        if (!EASSync.flgMenuShown) 
        {
            EASSync.flgBusy = false;
            EASSync.flgWaiting = false;
            Thread t = new Thread(new LicenseCheckRunnable2(this));
            t.start();
        }
            
        // HashUtil.key must be known before the account is read, because the account table name
        // ends with HashUtil.keyHash(). When the key is empty, it is taken from the EMAIL column
        // of the account row whose ISDEFAULT is "1".
        if (HashUtil.key.length() <= 0) {
        	RecordDatabase rdb = null;
    			try {
    			    rdb = new RecordDatabase(context);
    			    Cursor c = rdb.queryByColumn("DB_EAS_ACCOUNTSLIST", "ISDEFAULT",
    				    "1");
    			    if (c != null && c.moveToFirst()) {
    					HashUtil.key = c
    					    .getString(c
    					    .getColumnIndex("EMAIL"));
    			    }
    			    if (c != null)
    			    	c.close();
		    } catch (Exception e) {
			e.printStackTrace();
		    } finally {
			if (rdb != null) {
			    rdb.closeDatabase();
			}
		    }
        }

        // The account is reloaded only when it is absent or has no email. Every column comes from
        // the first row. A missing column or an empty cursor throws; the exception is printed and
        // account is left as the partly filled new object.
        if (account == null || account.getEmail().length() <= 0) {
		    AccountDatabase db = new AccountDatabase(context);
		    Cursor c = null;
		    try {
		    	account = new Account();
		    	c = db.fetchAll("DB_EAS_ACCOUNT"+HashUtil.keyHash());
		    	c.moveToFirst();
		    	account.setServerName(c.getString(c
					.getColumnIndexOrThrow("SERVER_NAME")));
		    	account.setSsl(c.getInt(c
					.getColumnIndexOrThrow("SSL")));
		    	account.setUsername(c.getString(c
		    	    .getColumnIndexOrThrow("USERNAME")));
		    	account.setPassword(c.getString(c
		    	    .getColumnIndexOrThrow("PASSWORD")));
		    	account.setDomain(c.getString(c
		    	    .getColumnIndexOrThrow("DOMAIN")));
		    	account.setServerType(c.getString(c
		    	    .getColumnIndexOrThrow("SERVER_TYPE")));
		    	account.setEmail(c.getString(c
		    	    .getColumnIndexOrThrow("EMAIL")));
		    	account.setPolicy(c.getString(c
			    .getColumnIndexOrThrow("POLICY")));
		        account.setSignature(c.getString(c
				.getColumnIndexOrThrow("SIGNATURE")));
		        account.setIgnoreSsl(c.getInt(c
		    	    .getColumnIndexOrThrow("IGNORE_SSL")));
		        account.setAttachmentEnabled(c.getInt(c
			    .getColumnIndexOrThrow("ATT_ENABLED")));
		        account.setPin(c.getString(c
			    .getColumnIndexOrThrow("PIN")));
		        account.setConfirmPin(c.getString(c
			    .getColumnIndexOrThrow("CONFIRM_PIN")));
		        account.setAccountType(c.getShort(c
			    .getColumnIndexOrThrow("ACCOUNT_TYPE")));
		        c.close();
		    } catch (Exception e) {
			e.printStackTrace();
		    } finally {
			    if (c != null) {
			        c.close();
			    }
			    db.closeDatabase();
		    }
        }
        
        // Folders are loaded only when the static array is empty and are reused until onDestroy
        // clears them. This reads account.getEmail(), so account must be non-null by now.
        if(folders == null)
            folders = MailStore.loadFoldersWithParents(context, account.getEmail());
    	context = this;
        // Moves the activity content into the drawer layout.
        DrawerLayout txv = (DrawerLayout)((LayoutInflater)getSystemService("layout_inflater")).inflate(R.layout.email_folders_decor, null);
        // The decor's first child holds the layout set by setContentView. It is detached and
        // inserted at index 0 of drawer_content, and the inflated drawer layout takes its place in
        // the decor. This must run before the findViewById calls for drawer_layout and drawer
        // below, which only find the views once they are attached.
        ViewGroup viewgroup = (ViewGroup)getWindow().getDecorView();
        View linearlayout = viewgroup.getChildAt(0);
        viewgroup.removeView(linearlayout);
        ((LinearLayout)txv.findViewById(R.id.drawer_content)).addView(linearlayout, 0);
        txv.findViewById(R.id.drawer).setPadding(0, 60, 0, 0);
        viewgroup.addView(txv);
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar();

        // The title comes from this activity's folder, else from EmailBox's selected folder; with
        // neither, it is left unchanged.
        if (currentFolder != null && currentFolder.getHint().length() > 0)
        	getSupportActionBar().setTitle(currentFolder.getHint());
        else if (EmailBox.selectedFolder != null && EmailBox.selectedFolder.getHint().length() > 0)
        	getSupportActionBar().setTitle(EmailBox.selectedFolder.getHint());
        
        folderAdapter = new FoldersAdapter(this);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerList = (ListView)findViewById(R.id.drawer);
        drawerToggle = new DrawerToggle(this, this, drawerLayout);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerList.setAdapter(folderAdapter);
        drawerList.setOnItemClickListener(this);
        // With no saved state, selectFolder takes its first-use branch while currentFragment is
        // still null, and so shows the inbox.
        if(bundle == null)
        	selectFolder(0);
    }
    
    protected Dialog onCreateDialog(final int i) {
    	Dialog dialog;
    	
        // Ids 5 and 6 each have two variants, chosen by ScheduleManager.licensingEnabled: a choice
        // list from R.array.licensing_values, or a plain billing message. Id 5 cannot be cancelled
        // and installs a key listener, with quit as the negative button. Id 6 can be cancelled,
        // and its buy-later button has no listener, so it only dismisses. Id 19 is an
        // indeterminate progress dialog, and other ids go to the superclass.
        switch (i) {
        case 5: // '\005'
        	if (ScheduleManager.licensingEnabled)
        		dialog = new android.app.AlertDialog.Builder(this)
        		.setTitle(R.string.unlicensed_dialog_title)
        		.setSingleChoiceItems(R.array.licensing_values, 0, null)
        		.setPositiveButton(R.string.buylic_button, new ProductChoiceListener(this))
        		.setNegativeButton(R.string.quit_button, new ExitDialogClickListener(this))
        		.setCancelable(false)
        		.setOnKeyListener(new BlockingKeyListener(this))
        		.create();
        	else
        		dialog = new android.app.AlertDialog.Builder(this)
	    		.setTitle(R.string.unlicensed_dialog_title)
	    		.setMessage(R.string.unlicensed_dialog_billingbody)
	    		.setPositiveButton(R.string.buylic_button, new SubscribeClickListener(this))
	    		.setNegativeButton(R.string.quit_button, new ExitAppClickListener(this))
	    		.setCancelable(false)
	    		.setOnKeyListener(new IgnoreKeyListener(this))
	    		.create();
            return dialog;
            
        case 6: // '\006'
        	if (ScheduleManager.licensingEnabled)
        		dialog = new android.app.AlertDialog.Builder(this)
        		.setTitle(R.string.unlicensed_dialog_title)
        		.setSingleChoiceItems(R.array.licensing_values, 0, null)
        		.setPositiveButton(R.string.buylic_button, new SubscriptionPickListener(this))
        		.setNegativeButton(R.string.buylater_button, null)
        		.setCancelable(true)
        		.create();
        	else
        		dialog = new android.app.AlertDialog.Builder(this)
	        	.setTitle(R.string.unlicensed_dialog_title)
	    		.setMessage(R.string.unlicensed_dialog_billingbody)
	    		.setPositiveButton(R.string.buylic_button, new UpgradeDialogClickListener(this))
	    		.setNegativeButton(R.string.buylater_button, null)
	    		.setCancelable(true)
	    		.create();
            return dialog;

        case 19:
    		ProgressDialog progressdialog = new ProgressDialog(this);
               dialog = progressdialog;
               progressdialog.setMessage("Please wait while loading...");
               progressdialog.setIndeterminate(true);
               progressdialog.setCancelable(true);
               return dialog;
            
            default:
        	return super.onCreateDialog(i);            
        }
    }
    
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater xmlParser = this.getMenuInflater();
        xmlParser.inflate(R.menu.email_folders_options, menu);
        try {
        	
        	LayoutInflater layoutInflater = getLayoutInflater();

        	// The existing factory f is handed to TextColorInflaterFactory so the new factory can
        	// fall back on it. A reflection failure is printed, and the menu is still returned
        	// through super.
        	LayoutInflater.Factory f = layoutInflater.getFactory();

        	// Clears the "factory already set" flag so that a new factory can be installed.
        	Field field = LayoutInflater.class.getDeclaredField("mFactorySet");

        	field.setAccessible(true);

        	field.setBoolean(layoutInflater,false);

        	getLayoutInflater().setFactory(new TextColorInflaterFactory(this,f));

        } catch (InflateException e) {

        	e.printStackTrace();

        } catch (Exception e) {

        	e.printStackTrace();

        }
        return super.onCreateOptionsMenu(menu);
    }
    
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing currentFragment makes the next instance's first selectFolder call create a
        // fresh EmailBox.
        currentFragment = null;
        folders = null;
        account = null;
        currentFolder = null;
        if(selectedItems != null)
            selectedItems.clear();
    }
    
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        selectFolder(i);
    }

    
    /**
     * Only KEYCODE_BACK (4) is consumed; other keys go to default handling. Back clears the
     * selection and EmailBox's saved state, then finishes.
     */
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        switch(i)
        {
        case 4:
            // EmailBox gets the redraw message only when there was a selection to clear.
            if(selectedItems != null && selectedItems.size() > 0)
            {
        	selectedItems.clear();
        	EmailBox.messageHandler.sendEmptyMessage(1000);
            }
            EmailBox.savedState = null;
            EmailBox.savedItems = null;
            finish();
            break;        
        }
        return i == 4 || super.onKeyDown(i, keyevent);
    }

	public boolean onOptionsItemSelected(MenuItem item)
    {
    	// The drawer toggle sees the item first, so the home button opens and closes the drawer
    	// instead of reaching the switch.
    	if (drawerToggle.onOptionsItemSelected(item))
    	    return true;
        
        int destType;

         switch (item.getItemId())
        {
        case R.id.refreshIcon:
    	EmailBox.messageHandler.sendEmptyMessage(1002);
    	break;

    case R.id.composeIcon:
    	Intent composeIntent = new Intent(context, ComposeEmail.class);
    	startActivityForResult(composeIntent,composeRequestCode);
    	break;
    	
    case R.id.clearSelection:
    	if(selectedItems != null)
    	    {
    		selectedItems.clear();
    	    }
    	    
    	    EmailBox.messageHandler.sendEmptyMessage(1000);
    	    break;
    	    
    case R.id.multiDelete:
    	    // The case comes from the hint of the folder EmailBox is showing, so
    	    // EmailBox.selectedFolder must be non-null. Inbox gives 0, archives 1, outbox 2,
    	    // drafts 3, deleted items 4, and any other server folder 5; for example, "Local -
    	    // Outbox" gives 2.
    	    String title = EmailBox.selectedFolder.getHint();
    	    if(title.equalsIgnoreCase("Inbox"))
    	    {
    		destType = 0;
    	    }
    	    else if(title.equalsIgnoreCase("tab_personal_archive") || title.equalsIgnoreCase("Local - Archives"))		    
    	    {
    	    	destType = 1;
    	    }
    	    else if(title.equalsIgnoreCase("tab_personal_outbox") || title.equalsIgnoreCase("Local - Outbox"))
    	    {
    	    	destType = 2;
    	    }
    	    else if(title.equalsIgnoreCase("tab_personal_drafts") || title.equalsIgnoreCase("Local - Drafts"))
    	    {
    	    	destType = 3;
    	    } else if(title.equalsIgnoreCase("tab_personal_deleted") || title.equalsIgnoreCase("Local - Deleted Items"))
    	    {
    	    	destType = 4;
    	    } else
    	    {
    	    	destType = 5;
    	    }
    	    if(selectedItems != null)
    	    {
    		Iterator iterator = selectedItems.iterator();
    		for(; destType != -1 && iterator.hasNext(); )
    		{
    		    // Each stored string is a position in EmailBox.selectedFolder.messages. The array
    		    // must therefore not be reloaded until this loop ends.
    		    MailMessage msg = EmailBox.selectedFolder.messages[Integer.parseInt((String)iterator.next())];
    	          switch(destType)
    		    {
    		    	case 0: // '\0'
    		    	// Inbox messages go through MailStore.moveToDeleted with the folder title.
    		    	// When the trimmed date end is "0", PingService.syncCount drops by one; case 4
    		    	// raises it by one under the same condition.
    		    	try
			    	{
			        MailStore.moveToDeleted(context, msg, EmailBox.selectedFolder.getTitle());
			        if(msg.getDateEnd().trim().equals("0"))
				  PingService.syncCount = PingService.syncCount + -1;
			    	}catch (Exception exception1) {
			    	    exception1.printStackTrace();
			    	} break;
    		    	
			    	case 1: // '\001'
			    		try{
    		    	    // Archive items are addressed by getId, while the outbox and drafts cases
    		    	    // pass getName.
    		    	    MailStore.updateFolderItems(context, msg.getId(), "tab_personal_archive", account.getEmail());
			    	}	catch (Exception exception2) {
			    		exception2.printStackTrace();
			    	}
    		    	break;

    		    	case 2: // '\002'
    		    		try{
    		    	    MailStore.updateFolderItems(context, msg.getName(), "tab_personal_outbox", account.getEmail());
    		    		}	catch (Exception exception2) {
				    		exception2.printStackTrace();
    		    	}
    		    	break;
    		    
    		    	case 3: // '\003'
    		    		try{
    		    	    MailStore.updateFolderItems(context, msg.getName(), "tab_personal_drafts", account.getEmail());
    		    		}	catch (Exception exception2) {
				    		exception2.printStackTrace();
    		    	} break;

    		    	case 4: // '\004'
    		    		try{
    		    	    
				    MailStore.clearFolderEntries(context, msg.getId(),"tab_personal_deleted", account.getEmail());
				    if(msg.getDateEnd().trim().equals("0"))
				    	PingService.syncCount = PingService.syncCount + 1;
				}	catch (Exception exception2) {
				    	    exception2.printStackTrace();
    		    	}			    
    		    	break;
    		    
    		    	case 5: // '\005'
    		    		try{
    		    			// Other server folders go through moveToFolder with the account email
    		    			// and the folder title.
    		    			MailStore.moveToFolder(context, msg, account.getEmail(), EmailBox.selectedFolder.getTitle());
    		    		}	catch (Exception exception2) {
				    		exception2.printStackTrace();
    		    	}	    
			    	break;
    		    }
    		}
	    		// After the loop the shown folder's messages are reloaded from their source. The
	    		// inbox also replaces PingService.accounts, other server folders load by title,
	    		// and local folders load from tab_personal. Only the two server-side cases start
	    		// ReadDelete_StatusUpdate.
	    		if(destType == 0)
	    		{
	    			PingService.accounts = null;
	    			PingService.accounts = MailStore.loadMessages(context, EASSync.dateLabel, "tab_inbox", account.getEmail(), "-1");
	    			EmailBox.selectedFolder.messages = PingService.accounts;
	    		}
	    		else if(destType == 5)
	    		{
	    			EmailBox.selectedFolder.messages = MailStore.loadMessages(context, EASSync.dateLabel, "tab_server", account.getEmail(), EmailBox.selectedFolder.getTitle());
	    		}
	    		else
	    		{
	    			EmailBox.selectedFolder.messages = MailStore.loadMessages(context, EASSync.dateLabel, "tab_personal", account.getEmail(), "-1");
	    		}
	    		if(destType == 0 || destType==5)
	    		{	    			
	    			Intent intent = new Intent(context, ReadDelete_StatusUpdate.class);
	    			context.startService(intent);
	    		}
	    		 EmailBox.messageHandler.sendEmptyMessage(1000);
	    		 selectedItems.clear();
    	    }
    	    break;
    	    
    case R.id.moveSelected:
    	if(selectedItems != null && selectedItems.size() > 0)
	    {
	    	// The dialog entries follow the order of folders, so a chosen index i names
	    	// folders[i].
	    	String[] items=new String[folders.length];
			for(int i=0;i<folders.length;i++)
				items[i]=folders[i].getHint();
		    new android.app.AlertDialog.Builder(context)
	        .setTitle("Select Folder")
	        .setSingleChoiceItems(items, -1, new ItemSelectClickListener(this))
	        .setPositiveButton("OK", new CancelClickListener(this))
	        .create()
	        .show();
		}
	    else
	    	new android.app.AlertDialog.Builder(context)
    		.setTitle("Warning!")
    		.setMessage("No item selected to move.")
    		.setPositiveButton("OK", new DismissClickListener(this))
    		.create()
    		.show();
	   
	    break;

    case R.id.serverSearch:
    	Intent intent = new Intent(context, SearchMail.class);
    	startActivityForResult(intent,searchRequestCode);
    	break;

    case R.id.sortEmail:
    	// The sort list opens with the entry at index EASSync.syncRetries already checked.
    	new android.app.AlertDialog.Builder(context)
    		.setTitle(R.string.sort_by_dialog)
    		.setSingleChoiceItems(R.array.sort_mails, EASSync.syncRetries, new FoldersClickListener(this))
    		.setPositiveButton(R.string.ok_button, new SortOrderClickListener2(this))
    		.setNegativeButton(R.string.cancel_button, new DismissDialogClickListener(this))
    		.create()
    		.show();
    	break;
        }
        
        // Every handled item still reaches super.onOptionsItemSelected after the switch.
        return super.onOptionsItemSelected(item);
    }
    
    protected void onPause()
    {
        super.onPause();
        // The selection does not survive leaving the screen. onResume only recreates the set when
        // it is null, so the screen returns with nothing selected.
        if(selectedItems != null)
            selectedItems.clear();
    }
    
    protected void onPostCreate(Bundle bundle)
    {
    	super.onPostCreate(bundle);
    	drawerToggle.syncState();    	
    }
    
    protected void onResume()
    {
    	super.onResume();
        if(selectedItems == null)
            selectedItems = new HashSet();
    }
    
    public void setTitle(CharSequence charsequence)
    {
        try
        {
            // The argument is ignored, and the action bar title follows currentFolder's hint. With
            // currentFolder null the title is left as is, and any exception, such as from a null
            // action bar, is printed.
            if(currentFolder != null)
                getSupportActionBar().setTitle(currentFolder.getHint());
        } catch(Exception exception)
        {
        	exception.printStackTrace();
        }
    }
    
}
