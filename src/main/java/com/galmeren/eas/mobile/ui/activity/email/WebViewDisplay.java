/*
 * Activity that either shows a web page given by the URL extra or opens an email attachment named
 * by the ATT_NAME and ATT_REF extras. For an attachment, onCreate looks for a stored copy through
 * AttachmentProvider. If there is none and the extension is on an allowed list, it opens
 * ProgressView with request code 9 and starts a WebViewDisplayLoadThread; downloadAttachment
 * reports its outcome to resultHandler. A stored copy is instead written to the app's external
 * "rs" folder and handed to a viewer with ACTION_VIEW. The lifecycle methods register the screen
 * and remote-wipe receivers, and after a pause they may require a PIN through PausePinEntry.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobile.provider.AttachmentProvider;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.email.provider.StringCipher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.apache.commons.io.IOUtils;

public class WebViewDisplay extends Activity {
	
	ImageView displayImage = null; 
	/**
	 * True once a URL extra has been loaded; onRestart then closes the activity with RESULT_OK.
	 */
	boolean urlMode = false;
	/**
	 * Set for an unsupported extension, for a name that resolves outside the rs folder, and for a
	 * SyncException during download.
	 */
	boolean formatError = false;
	/**
	 * When set, the next downloadAttachment first re-syncs the account settings and then clears
	 * the flag.
	 */
	boolean resetPending = false;
	/**
	 * Holds the return value of runCommandOnAccount from the most recent download.
	 */
	boolean downloadDone = false;
    String mailId = "";
    /**
     * Wall-clock milliseconds recorded in onPause; onResume subtracts this value to get the time
     * spent away.
     */
    private long pauseTime = 0;
    /**
     * Chooses which inactivity rule onResume applies, and is cleared once it has been used.
     */
    boolean fromBackground = false;
    
    /**
     * Captured from isFinishing() in onPause; onDestroy clears monthSet only when no finish had
     * been requested.
     */
    private boolean finishing;

	public static Application application;

	public static int retryCount = 0;

	/**
	 * These are static so the download code can read them without an instance reference; each
	 * onCreate that has attachment extras overwrites them.
	 */
	static String attachmentName = "";
	static String attachmentRef = "";
	public static int attachmentSize = 0;
	/**
	 * Cleared before each download, and set when the progress screen returns while a restore is
	 * flagged.
	 */
	static boolean closeOnResult = false;
	
	static String errorTitle = "";
	
	/**
	 * Reset in onCreate, and set when copying the stored attachment or starting its viewer fails.
	 */
	public static boolean launchFailed = false;
	
	
	
	private BroadcastReceiver screenReceiver;
	BroadcastReceiver remoteWipeReceiver;
	Handler syncHandler;
	Handler resultHandler;

	{
    	// The instance initializer builds the receivers and handlers bound to this activity when
    	// it is constructed, so every lifecycle callback can use them.
    	screenReceiver = new ScreenReceiver(this);
    	remoteWipeReceiver = new WebViewDisplayFinishReceiver(this);
    	syncHandler = new WebViewDisplayProgressHandler(this);
    	resultHandler = new WebViewDisplayMessageHandler(this);
    }

	// Fetches the attachment from the server while holding a wake lock and reports the outcome to resultHandler.
	static void downloadAttachment(WebViewDisplay display) {
		// A partial wake lock keeps the CPU running if the screen turns off during the network
		// call; it is released on each of the three reporting paths below.
		PowerManager.WakeLock wakeLock = ((PowerManager) display.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wakeLock.acquire();
		try {
			EASSync.flgRestoring = false;
			// A reset requested through markResetPending is handled once: the flag is cleared,
			// then the account settings are synced with progress sent to syncHandler.
			if (display.resetPending) {
				display.resetPending = false;
				SyncRunner.getInstanceForKey(application, EmailFolders.account.getSettings());
				SyncRunner.syncSettings(EmailFolders.account, display.syncHandler);
			}
			new StringBuilder("PolicyHandler.policyUpdateRequired:").append(PolicyHandler.policyUpdateRequired);
			Message msg = new Message();
			Bundle data = new Bundle();
			// While a policy update is pending, no download runs: finishActivity(9) closes the
			// progress screen and resultHandler gets what 0 with an error text in errMsg.
			if (PolicyHandler.policyUpdateRequired) {
				display.finishActivity(9);
				wakeLock.release();
				data.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msg.setData(data);
				msg.what = 0;
				display.resultHandler.sendMessage(msg);
			} else {
				display.syncHandler.sendEmptyMessage(22);
				SyncRunner.getInstanceForKey(application, EmailFolders.account.getSettings());
				// The extension is everything after the first dot, trimmed, so "report.final.pdf"
				// gives "final.pdf". A name with no dot gives the whole name, because indexOf
				// returns -1 and the substring starts at 0.
				String extStr = attachmentName.substring(attachmentName.indexOf(".") + 1, attachmentName.length()).trim();
				display.downloadDone = SyncRunner.runCommandOnAccount(EmailFolders.account, extStr, attachmentRef,
						attachmentSize, display.mailId, "GetAttachment");
				display.finishActivity(9);
				wakeLock.release();
				msg.setData(data);
				// what 1 only means the command ran; whether it succeeded is kept in downloadDone,
				// not in the message.
				msg.what = 1;
				display.resultHandler.sendMessage(msg);
			}
		} catch (SyncException ex) {
			// A SyncException marks a format error and sends what 0 with the exception text as
			// errMsg.
			display.formatError = true;
			display.finishActivity(9);
			wakeLock.release();
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("errMsg", ex.getMessage());
			msg.setData(data);
			msg.what = 0;
			display.resultHandler.sendMessage(msg);
		}
	}

	/**
	 * Asks for a settings re-sync before the next download; it always returns true.
	 */
	static boolean markResetPending(WebViewDisplay display) {
		display.resetPending = true;
		return true;
	}

	/**
	 * Sets formatError and always returns true.
	 */
	static boolean markFormatError(WebViewDisplay display) {
		display.formatError = true;
		return true;
	}

    /**
     * ProgressView is opened with request code 9 so that downloadAttachment can close it with
     * finishActivity(9) and onActivityResult can react when it returns.
     */
    final void showProgressAndDownload() {
        
		closeOnResult = false;
		
    	Intent progressIntent = new Intent(WebViewDisplay.this, ProgressView.class);
		String msg = WebViewDisplay.this.getString(R.string.processing_msg);
        progressIntent.putExtra("PROGRESSBAR_LABEL", msg);
        WebViewDisplay.this.startActivityForResult(progressIntent,9);
        
        WebViewDisplayLoadThread download = new WebViewDisplayLoadThread(this);
		download.start();
		
	}
	
    /**
     * The dialog is shown only while the activity is not finishing. The errorTitle parameter hides
     * the static field of the same name.
     */
    final void showErrorDialog(String message, String errorTitle) {
		final AlertDialog error = new AlertDialog.Builder(this) 
		.setTitle(errorTitle) 
		.setIcon(android.R.drawable.ic_dialog_alert) 
		.setMessage(message).setPositiveButton(android.R.string.ok, new WebViewDismissListener(this)) 
		.setOnKeyListener(new WebViewBackKeyListener(this))
		.create();
		if (!isFinishing()) {
		  error.show(); 
		}	
    }

	/**
	 * Any result first clears flgOnPause, and a pending policy update ends the activity at once.
	 * Request 9 (the progress screen) ends it only while a restore is flagged, and sets
	 * closeOnResult; requests 1 and 2 always end it. Exceptions are swallowed.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			
			EASSync.flgOnPause = false;
			
			if(PolicyHandler.policyUpdateRequired){
				unregisterReceiver(screenReceiver);
			    WebViewDisplay.this.finish();
			    return;
			}
    		
			switch (requestCode) {			
			case 9:
				if(EASSync.flgRestoring == false){
					break;
				}
				
				closeOnResult = true;
				WebViewDisplay.this.finish();
				break;
			case 1:
				WebViewDisplay.this.finish();	
				break;
			case 2:
				WebViewDisplay.this.finish();	
			}
				
		} catch (Exception ex) {
		}
		
	}

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// requestFeature has to be called before setContentView, or it throws.
    	this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    	EASSync.flgOnPause = false;

    	launchFailed = false;
    	
    	errorTitle = this.getString(R.string.error_label);
    	// Read by downloadAttachment and MailStore.saveAttachment on the worker thread.
    	WebViewDisplay.application = this.getApplication();
        setContentView(R.layout.webviewdisplay);

        // This is the default value; the stored-copy branch replaces it with that copy's URI.
        attachmentUri = AttachmentProvider.CONTENT_URI;

    	new StringBuilder(" on create 1  ").append(getIntent().getStringExtra("URL"));

        WebView myWebView = (WebView) findViewById(R.id.web_display);
        displayImage = (ImageView)findViewById(R.id.img_display);

        urlMode = false;
        // In URL mode the page loads in the WebView and the image view is hidden.
        if (getIntent().getStringExtra("URL") != null) {
            myWebView.loadUrl(getIntent().getStringExtra("URL"));
            urlMode = true;
            displayImage.setVisibility(View.GONE);
        }
        
        
        if(getIntent().getStringExtra("ATT_NAME")!=null && getIntent().getStringExtra("ATT_REF")!=null){
			// During a restore, finish() is requested but the rest of onCreate still runs in this
			// call.
			if(EASSync.flgRestoring == true){
				EASSync.flgRestoring  =false;
				WebViewDisplay.this.finish();
			}
			
        	mailId = getIntent().getStringExtra("MAILID");
        	attachmentName = getIntent().getStringExtra("ATT_NAME");
        	attachmentRef = getIntent().getStringExtra("ATT_REF");
           	attachmentSize = getIntent().getIntExtra("ATT_SIZE", 0);
           	
           	
        	myWebView.setVisibility(View.GONE);

        	// Uses the same extension rule as downloadAttachment, and serves as the key for
        	// finding a stored copy of this mail's attachment.
        	String extStr = attachmentName.substring(attachmentName.indexOf(".")+1, attachmentName.length()).trim();	        
            Cursor cur = AttachmentProvider.queryByMailIdAndName(mailId,extStr);

            new StringBuilder("wv display cur.getCount():").append(cur.getCount());
        	// With no stored copy, only the listed extensions are downloaded and any other shows
        	// the format error. The test is on the end of the lower-cased name, so "Scan.PDF"
        	// qualifies.
        	if(cur.getCount()==0){
    			if(attachmentName.toLowerCase().endsWith(".png")
    					|| attachmentName.toLowerCase().endsWith(".jpg")
    					|| attachmentName.toLowerCase().endsWith(".jpeg")
    					|| attachmentName.toLowerCase().endsWith(".bmp")
    					|| attachmentName.toLowerCase().endsWith(".bmp")
    					|| attachmentName.toLowerCase().endsWith(".gif")
    					|| attachmentName.toLowerCase().endsWith(".gif")
    					|| attachmentName.toLowerCase().endsWith(".doc")
    					|| attachmentName.toLowerCase().endsWith(".docx")
    					|| attachmentName.toLowerCase().endsWith(".xml")
    					|| attachmentName.toLowerCase().endsWith(".docm")
    					|| attachmentName.toLowerCase().endsWith(".dotm")
    					|| attachmentName.toLowerCase().endsWith(".txt")
    					|| attachmentName.toLowerCase().endsWith(".xls")
    					|| attachmentName.toLowerCase().endsWith(".xlsx")
    					|| attachmentName.toLowerCase().endsWith(".xslm")
    					|| attachmentName.toLowerCase().endsWith(".pdf")
    					|| attachmentName.toLowerCase().endsWith(".pdfx")
    					|| attachmentName.toLowerCase().endsWith(".ppt")
    					|| attachmentName.toLowerCase().endsWith(".pptx")
    					|| attachmentName.toLowerCase().endsWith(".pptm")
    					|| attachmentName.toLowerCase().endsWith(".ics"))
    			{				 
		        	// Exceptions from starting the download are dropped.
		        	try{
		        		showProgressAndDownload();
		        	}
		        	catch(Exception ex){}			    	    
    			} else{

    				formatError = true;
	    			showErrorDialog(getString(R.string.error_attachment_format), errorTitle);
    			}       		
        	} else {

	            // When a stored copy exists, the ID from its first row builds the content URI to
	            // read it from.
	            cur.moveToFirst();
	            String id = cur.getString(cur.getColumnIndex("ID"));
	            attachmentUri = AttachmentProvider.buildAttachmentUri(id);

	            new StringBuilder("______uri___________: ").append(attachmentUri.toString());
	            StringCipher cipher = new StringCipher();
	    		try {
	    			cipher.initCtrCipher();
	    		} catch (Exception e1) {
	    			e1.printStackTrace();
	    		}
	    		
				File file2 = new File(getExternalFilesDir(null)+"/rs/");
				if(!file2.exists()){
					boolean isDir = file2.mkdirs();
					new StringBuilder("is directory created ").append(isDir);
		        	try{
		        		attachmentFile(new File(getExternalFilesDir(null)+"/rs"), attachmentName).delete();
		        	}
		        	catch(Exception ex){}
				}
				File file;
				// attachmentFile rejects a name that resolves outside the rs folder; such a name
				// shows the format error and onCreate stops here.
				try {
					file = attachmentFile(new File(getExternalFilesDir(null)+"/rs"), attachmentName);
				} catch (IOException e) {
					e.printStackTrace();
					formatError = true;
					showErrorDialog(getString(R.string.error_attachment_format), errorTitle);
					cur.close();
					return;
				}
	            Log.d("Legacyconversio ", "attachingment is string " + attachmentUri.toString());
	            Log.d("Legacyconversio ", "attachingment is string " + file.getName());
				
	    		InputStream attachmentIn = null;
	    		OutputStream attachmentOut = null;
	    		// The stored content is copied to a plain file. closeQuietly in finally closes
	    		// both streams on every path, and a failure sets launchFailed and stops onCreate.
	    		try {
	    			attachmentIn = getContentResolver().openInputStream(attachmentUri);
	    			attachmentOut = new FileOutputStream(file);
	    			IOUtils.copy(attachmentIn, attachmentOut);
	    		} catch (FileNotFoundException e) {
	    			e.printStackTrace();
	    			launchFailed = true;
	    			cur.close();
	    			return;
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    			launchFailed = true;
	    			cur.close();
	    			return;
	    		} finally {
	    			IOUtils.closeQuietly(attachmentIn);
	    			IOUtils.closeQuietly(attachmentOut);
	    		}
	            
	            // The viewer gets a file URI with read permission and a MIME type derived from the
	            // name; request code 2 makes onActivityResult finish this activity when the viewer
	            // returns.
	            final Uri uri = Uri.fromFile(file);
	            
		        try {
		        	final Intent viewAttachmentIntent = new Intent();
		        	viewAttachmentIntent.setAction(Intent.ACTION_VIEW);
		            viewAttachmentIntent.setDataAndType(uri, MailStore.getMimeType(attachmentName));
		            viewAttachmentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			        
        	    	startActivityForResult(viewAttachmentIntent,2);
		            
		        } catch (ActivityNotFoundException e) {
		        	// Having no app for the type, or any other failure, only sets launchFailed.
		        	new StringBuilder("ActivityNotFoundException: ").append(attachmentUri);
		        	e.printStackTrace();
		        	launchFailed = true;
		        } catch (Exception e) {
		        	new StringBuilder(" Exception: ").append(attachmentUri);
		        	e.printStackTrace();
		        	launchFailed = true;
		        }

        	}
            cur.close();
        }
    }

	/**
	 * Resolves name inside dir and compares canonical paths: "a.pdf" passes, while "../x.pdf"
	 * resolves to dir's parent and throws IOException. The trailing separator in the prefix also
	 * stops a sibling folder such as "rs2" from matching "rs".
	 */
	private static File attachmentFile(File dir, String name) throws IOException {
		File file = new File(dir, name);
		if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
			throw new IOException("Invalid attachment name: " + name);
		}
		return file;
	}

	/**
	 * The screen receiver may already have been unregistered by Back or onActivityResult, so the
	 * exception is ignored; the field is set to null afterwards.
	 */
	@Override
	protected void onDestroy() {
		if(!finishing){
	          ScheduleManager.monthSet = false;
		}

		try{
			unregisterReceiver(screenReceiver);
		}
		catch(Exception ex){
		
		}
	
		super.onDestroy();
    	screenReceiver = null;    	
	}

	/**
	 * Back unregisters the screen receiver on key press; onKeyUp then finishes the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode) {

        case KeyEvent.KEYCODE_BACK:
        	
        	try{
        		unregisterReceiver(screenReceiver);
        	}
        	catch(Exception ex){
        	}

        	break;

        }
        return super.onKeyDown(keyCode, event);
    } 
	
	/**
	 * Back takes effect on key release: finish() is called, and then the default handling still
	 * runs.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event)
    {


        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        }
        return super.onKeyUp(keyCode, event);
    }

	/**
	 * Records whether the activity is finishing, sets flgOnPause so that onResume runs the PIN
	 * check, and stores the pause time.
	 */
	protected void onPause() {
		super.onPause();
		finishing = isFinishing();
		
    	EASSync.flgOnPause = true;
    	Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTime = cal.getTimeInMillis();

	}	
	
	/**
	 * In URL mode, coming back to this screen closes it with RESULT_OK instead of showing the page
	 * again.
	 */
	protected void onRestart() {
		super.onRestart();
		
		if(urlMode==true){
			setResult(RESULT_OK);
			finish();
		}
		
	}

	protected void onResume() {
		super.onResume();
		// Registered on each resume and unregistered in onStop, so remote-wipe broadcasts are
		// handled only between those two calls.
		registerReceiver(remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		// Unregistering first avoids a duplicate registration on each resume; the same receiver is
		// then registered for both screen-on and screen-off.
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		IntentFilter iF = new IntentFilter(Intent.ACTION_SCREEN_ON);
  		registerReceiver(screenReceiver, iF);
  		iF = new IntentFilter(Intent.ACTION_SCREEN_OFF);
  		registerReceiver(screenReceiver, iF);
		
		// The PIN check runs only after a pause recorded by onPause, and clearing the flag makes
		// it run once per pause.
		if(EASSync.flgOnPause == true){
			EASSync.flgOnPause = false;
			AccountDatabase adb = new AccountDatabase(this);
			Cursor curAccount = null;
			try {
				// The account table name ends in a key hash, and only its first row is read.
				String tblName = "DB_EAS_ACCOUNT" + HashUtil.keyHash();
				curAccount = adb.queryAccountTable(tblName);
				curAccount.moveToFirst();
				String lastLogin = curAccount.getString(curAccount.getColumnIndexOrThrow("LAST_LOGIN"));
				int remPin = curAccount.getInt(curAccount.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTm = curAccount.getInt(curAccount.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = curAccount.getString(curAccount.getColumnIndexOrThrow("SERVER_TYPE"));
				long elapsedTime = 0;
				// A positive INACTIVE_TIME counts minutes for server type "2.5" and seconds
				// otherwise, so 5 gives 300000 or 5000 ms. Otherwise a REMEMBER_PIN of 1, 3 or 5
				// counts minutes, so 3 gives 180000 ms; any other value leaves 0.
				if (inactiveTm > 0) {
					if ("2.5".equals(serverType)) {
						elapsedTime = inactiveTm * 60 * 1000;
					} else {
						elapsedTime = inactiveTm * 1000;
					}
				} else {
					if (remPin == 1 || remPin == 3 || remPin == 5) {
						elapsedTime = remPin * 60 * 1000;
					}
				}
				curAccount.close();

				Calendar cal = Calendar.getInstance();
				long timeAtFGBG = cal.getTimeInMillis();
				long timePassed = timeAtFGBG - pauseTime;

				// Coming back from the background, a PIN is required when the positive inactivity
				// time has passed, or when INACTIVE_TIME is -1 and the REMEMBER_PIN minutes have
				// passed.
				if (fromBackground) {
					fromBackground = false;
					if ((inactiveTm > 0 && timePassed >= elapsedTime)
							|| (inactiveTm == -1 && timePassed >= elapsedTime && (remPin == 1 || remPin == 3 || remPin == 5))) {
						// Before PausePinEntry is opened with request code 25, the shared flags
						// are set, and a deviceWipe of -1 is replaced by 3.
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1) {
							EASSync.deviceWipe = 3;
						}
						EASSync.passwordExpiration = 1;
						Intent i = new Intent(this, PausePinEntry.class);
						startActivityForResult(i, 25);
					}
				} else {
					// Otherwise a PIN is required when REMEMBER_PIN is 0, when it is 24 and
					// LAST_LOGIN differs from today's day of the month, or when its 1, 3 or 5
					// minutes have passed.
					if (remPin == 0
							|| (remPin == 24 && !lastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))))
							|| (timePassed >= elapsedTime && (remPin == 1 || remPin == 3 || remPin == 5))) {
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1) {
							EASSync.deviceWipe = 3;
						}
						EASSync.passwordExpiration = 1;
						Intent i = new Intent(this, PausePinEntry.class);
						startActivityForResult(i, 25);
					}
				}
			} catch (Exception ex) {
				// Database errors are only printed; finally closes the cursor and the database in
				// every case.
				ex.printStackTrace();
			} finally {
				if (curAccount != null) {
					curAccount.close();
				}
				adb.close();				
			}
			
		}
		
    }


	/**
	 * Undoes the registration made in onResume; the exception thrown for a receiver that is not
	 * registered is ignored.
	 */
	protected void onStop() {
		super.onStop();

		try{
			unregisterReceiver(remoteWipeReceiver);
		}
		catch(Exception ex){
			
		}
	}



	/**
	 * Content URI of the stored attachment copy once one is found; onCreate first sets it to
	 * AttachmentProvider.CONTENT_URI.
	 */
	Uri attachmentUri;

}
