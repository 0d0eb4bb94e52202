package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.PurchaseDatabase;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mobile.ui.activity.AutoCompleteCommaSeparatedView;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.mobile.ui.activity.account.QuickMessagesView;
import com.galmeren.eas.mobile.ui.activity.contact.GALContactList;
import com.galmeren.eas.mobile.ui.activity.contact.SearchGAL;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.regex.Pattern;

import javax.crypto.NoSuchPaddingException;

public class ComposeEmail extends AppCompatActivity {
	/**
	 * Set to the newest instance in onCreate; loadRecentContacts, the search intents and
	 * PopulateAdapterTask all use it as their context.
	 */
	static Context appContext = null;
	static MailMessage pendingMail = null;
	/**
	 * Only the first entry is used, so the attachment picker opened from the menu offers images.
	 */
	private static final String[] attachmentMimeTypes = { "image/*", "video/*"};
	/**
	 * Replaced with a fresh list by loadContacts; loadRecentContacts only appends, so it needs a
	 * list here already.
	 */
	ArrayList recentContacts = null;
	/**
	 * Rebuilt by loadGalSuggestions from the GAL search results; it is left null when reading any
	 * result fails.
	 */
	public static ArrayList galSuggestions;
	/**
	 * Read by onPrepareDialog for the send-options dialog: 1 preselects the second choice, any
	 * other value the first.
	 */
	int replyMode=0;	
	Application application;
	    
    private ComposeAttachment attachment = null;
    private String replyLabel="Reply";
    private String replyAllLabel="Reply All";
    private String forwardLabel="Forward";
    
    Account account=null;
    
    /**
     * Values 4 and 5 are handled as well: both refill every field from the stored message, and 4
     * also picks the command from the message's stored send type.
     */
    short composeType=-1; // 0: REPLY, 1: REPLY ALL, 2: FORWARD, -1: COMPOSE NEW MAIL 3 for GAL Address Auto Complete Edit
    /**
     * Replaced by SmartReply or SmartForward in onCreate, depending on composeType and, for type
     * 4, on the stored send type.
     */
    String command="SendMail";
    /**
     * Uses 1 for high, 3 for normal and 5 for low: onCreate sets it from the source message's
     * importance, buildMail copies it into the mail and onPrepareDialog maps it to a list
     * position.
     */
    int priority=3;
    MailMessage mailBean=null;
    /**
     * Holds the header built in onCreate for replies and forwards; for types 4 and 5 it is
     * replaced by the quoted text stored with the message, and saveDraft appends it to the body of
     * a forward on a 2.5 server.
     */
    String quotedText="";
    ArrayList attachments=null;
    /**
     * When true, startSync clears it and pushes the account settings again before enqueuing its
     * request.
     */
    boolean accountChanged=false;
    /**
     * These three references decide, by which one has focus, whether a directory search fills To,
     * Cc or Bcc.
     */
    AutoCompleteCommaSeparatedView defaultFocusView = null;
	private AutoCompleteCommaSeparatedView  ccFocusView = null;
	private AutoCompleteCommaSeparatedView  bccFocusView = null;
    AutoCompleteCommaSeparatedView toView,ccView,bccView;
    /**
     * Set to false by every branch of onCreate that sets it; saveDraft updates an existing draft
     * for type 4 only when it is true.
     */
    boolean isDraft=false;

    EditText subjectField=null;
    EditText bodyField=null;
    /**
     * The source sender as it was before extractAddresses rewrote it; the exit paths put it back
     * into mailBean so the shared copy shows the full original value again.
     */
    String originalTo="";
    /**
     * Wall-clock time in milliseconds of the last onPause; onResume subtracts it from the current
     * time to measure how long the screen was away.
     */
    private long pausedAt=0L;
    /**
     * When true, onResume applies only the inactivity-time rule for the PIN prompt and then clears
     * the flag.
     */
    boolean returningFromPause=false;
	ArrayAdapter addressAdapter;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is added, so this comes before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
    	super.onCreate(savedInstanceState);
    	
    	// Clearing the pause flag here keeps the first onResume after creation from running the
    	// PIN timeout check.
    	EASSync.flgOnPause=false;
        setContentView(R.layout.compose_email);

		// The license check runs on its own thread and only while the license menu has not been
		// shown; busy and waiting are reset first so checkLicense starts from a known state.
		if (EASSync.flgMenuShown == false) {
			EASSync.flgBusy=false;
			EASSync.flgWaiting=false;
			new Thread(new ComposeLicenseCheckRunnable(this)).start();
		}
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar();
		getSupportActionBar().setTitle("Compose");
        // Created before any result can reach attachFile, which sums the sizes in this list.
        attachments = new ArrayList();
		appContext=this;
		application=getApplication();

		// The cipher has to be ready before the inbox branch below and loadContacts decrypt stored
		// values; a failure is only logged.
		try{
	        ScheduleManager.initCipher();
		} catch(Exception e) { e.printStackTrace(); }
	    // The account comes from the first row of a table whose name ends in the key hash; with no
	    // row, the getString calls throw and the exception leaves onCreate, though the finally
	    // block still closes the helper.
	    AccountDatabase aDbHelper = new AccountDatabase(this);
	    try {
		    account=new Account();
		    Cursor c = aDbHelper.query("DB_EAS_ACCOUNT"+HashUtil.keyHash());
		    c.moveToFirst();
		    account.setServerName(c.getString(c.getColumnIndexOrThrow("SERVER_NAME")));
		    account.setSsl(c.getInt(c.getColumnIndexOrThrow("SSL")));
		    account.setUsername(c.getString(c.getColumnIndexOrThrow("USERNAME")));
		    account.setPassword(c.getString(c.getColumnIndexOrThrow("PASSWORD")));
		    account.setDomain(c.getString(c.getColumnIndexOrThrow("DOMAIN")));
		    account.setServerType(c.getString(c.getColumnIndexOrThrow("SERVER_TYPE")));
		    account.setPolicy(c.getString(c.getColumnIndexOrThrow("POLICY")));
		    account.setSignature(c.getString(c.getColumnIndexOrThrow("SIGNATURE")));
		    account.setEmail(c.getString(c.getColumnIndexOrThrow("EMAIL")));
		    account.setIgnoreSsl(c.getInt(c.getColumnIndexOrThrow("IGNORE_SSL")));
		    account.setPin(c.getString(c.getColumnIndexOrThrow("PIN")));
		    account.setConfirmPin(c.getString(c.getColumnIndexOrThrow("CONFIRM_PIN")));
		    account.setAccountType(c.getShort(c.getColumnIndexOrThrow("ACCOUNT_TYPE")));
		    c.close();
	    } finally {
	        aDbHelper.close();
	    }
		
		toView=(AutoCompleteCommaSeparatedView)findViewById(R.id.txtComposeTo);
		ccView=(AutoCompleteCommaSeparatedView)findViewById(R.id.txtComposeCc);
		bccView=(AutoCompleteCommaSeparatedView)findViewById(R.id.txtComposeBcc);

		// Fills the address suggestions in the background; an exception from starting the task is
		// only logged.
		try { (new PopulateAdapterTask(this)).execute(appContext); } catch(Exception e) { e.printStackTrace(); }
	
		defaultFocusView=toView;		
		toView.setSingleLine();
		// The tags use the same keys, ADD_TO, ADD_CC and ADD_BCC, that the directory search
		// returns in its result bundle.
		toView.setTag("ADD_TO");
		toView.setTextColor(Color.BLACK);
		bodyField=(EditText)findViewById(R.id.txtComposeMail);
		subjectField=(EditText)findViewById(R.id.txtComposeSubject);
		ccFocusView = ccView;
		ccView.setTextColor(Color.BLACK);
		ccView.setTag("ADD_CC");
		ccView.setSingleLine();
		
		bccFocusView = bccView;
		bccView.setSingleLine();
		bccView.setTextColor(Color.BLACK);
		bccView.setTag("ADD_BCC");
		// One watcher instance is shared by all five fields, so it sees edits to the recipients,
		// subject and body alike.
		final ComposeRecipientTextWatcher recipientWatcher = new ComposeRecipientTextWatcher(this);
		toView.addTextChangedListener(recipientWatcher);
		ccView.addTextChangedListener(recipientWatcher);
		bccView.addTextChangedListener(recipientWatcher);
		bodyField.addTextChangedListener(recipientWatcher);
		subjectField.addTextChangedListener(recipientWatcher);

		// A missing extra gives -1, the branch for a blank new mail.
		composeType=(short)getIntent().getIntExtra("COMPOSE_TYPE",-1);
		Bundle extras = getIntent().getExtras();
		// A missing extras bundle or a non-numeric value both end in the catch, leaving -1 to mean
		// no local database row.
		try {
			localDbId=Integer.parseInt(extras.getString("LOCALDB_ID"));
		} catch(Exception e) {
			localDbId=-1;
		}
		String address = "";
		// Only source-based types come here; MAILID is an index into the message array of the tab
		// that opened this screen, and a missing or non-numeric value throws out of onCreate.
		if (composeType!=-1 && composeType!=3) { // reply, reply all, forward etc. (not for a new mail or a GAL address)
			int mailno=Integer.parseInt(extras.getString("MAILID"));
		
			// The array is chosen by the current tab: search results come from SearchMailList and
			// are marked as coming from search, every other tab uses EmailBox.store.
			if(EmailFolders.currentTab.equalsIgnoreCase("SEARCH_MAIL")){
				new StringBuilder(" isFromSearch ").append(SearchMailList.mailItems[mailno].getFromSearch());
				mailBean= MailStore.copyMessage(SearchMailList.mailItems[mailno]) ;
				mailBean.setFromSearch(1);
			}else if(EmailFolders.currentTab.startsWith("tab_personal")){
				mailBean= MailStore.copyMessage(EmailBox.store.items[mailno]) ;
				if(localDbId!=-1) mailBean.setLocalId(""+localDbId);
				// Importance 2 gives priority 1 and importance 0 gives priority 5; any other value
				// keeps the default 3.
				if(mailBean.getImportance()==2)priority=1;
				if(mailBean.getImportance()==0)priority=5;
				if(mailBean.getAttachmentNames().length()>0) { }
			}else if(EmailFolders.currentTab.equalsIgnoreCase("tab_server")){
				priority=3;
				mailBean= MailStore.copyMessage(EmailBox.store.items[mailno]) ;
			}else if(EmailFolders.currentTab.startsWith("tab_inbox")){
				// For the inbox the full body is kept encrypted in a per-account mail table whose
				// name ends in a hash of the account address.
				mailBean= MailStore.copyMessage(EmailBox.store.items[mailno]);
                MailDatabase2 mailDbHelper = new MailDatabase2(getApplicationContext());
                try {
                	// Any failure while reading or decrypting is swallowed, leaving bodyMore as it
                	// came from the list copy.
                	String keyValue = "" + HashUtil.hashOf(account.getEmail());
                    Cursor c = mailDbHelper.queryByMailId("DB_EAS_EMAIL" + keyValue, "MAILID", mailBean.getMailId());
                    if ( c.moveToFirst() ) {
                    	mailBean.setBodyMore(ScheduleManager.decrypt(c.getString(c.getColumnIndexOrThrow("BODY_MORE"))));
                    }
                    c.close();
                } catch(Exception e) { } finally {
                    mailDbHelper.close();
                }
				priority=3;
				mailBean.getAttachmentNames().length();
			}else{
				mailBean= MailStore.copyMessage(EmailBox.store.items[mailno]);
			}
			// Saved before the address fields are reduced below, so the full sender can be
			// restored when leaving.
			originalTo=mailBean.getFrom();			
			// Type 4 keeps the address fields as stored; the others are reduced to bare addresses,
			// and Bcc is left untouched for them.
			if(composeType==4) {
				mailBean.setTo(mailBean.getTo());
				mailBean.setFrom(mailBean.getFrom());
				mailBean.setCc(mailBean.getCc());
				mailBean.setBcc(mailBean.getBcc());
			}else{
				mailBean.setTo(ComposeEmail.extractAddresses(mailBean.getTo()));
				mailBean.setFrom(ComposeEmail.extractAddresses(mailBean.getFrom()));
				mailBean.setCc(ComposeEmail.extractAddresses(mailBean.getCc()));
			}
			
			// Search results carry their date as text that is converted for display; other
			// messages are formatted from their stored time value.
			String dateSent="";
			if(EmailFolders.currentTab.equalsIgnoreCase("SEARCH_MAIL")){
				if(mailBean.getDateText().trim().length()>0){
					dateSent=TimeZoneHelper.getInstance(getApplication()).toDisplayTime(mailBean.getDateText());
				}
			}else{
		        dateSent=TimeZoneHelper.getInstance(getApplication()).formatDisplay(mailBean.getDate(),true);
	        }
	        quotedText="\n\n-----Original Message-----\nFrom: "+mailBean.getFrom()+"\nTo: "+mailBean.getTo();
	        if(mailBean.getCc().trim().length()>0) quotedText+="\nCc: "+mailBean.getCc();
	        quotedText+="\nSubject: "+mailBean.getSubject();
	        if(dateSent.length()>0)quotedText+="\nDate: "+dateSent;
	        // Only types 0 to 2 and 4 or 5 reach here, so this branch serves 4 and 5 by taking the
	        // stored quoted text, while replies and forwards store the new header and record their
	        // type as the send type.
	        if(composeType<0||composeType>=3){
	        	quotedText=mailBean.getQuotedText();
	        }else{
		        mailBean.setQuotedText(quotedText);
		        mailBean.setTypeOfSend(composeType);
	        }
		}else if(composeType==3) {
			address = extras.getString("GAL_ADDRESS");
		}
		switch(composeType){

			// For a GAL address the signature goes two lines below the empty body, and the subject
			// ends up with focus because it asks last.
			case 3:
				bodyField.setText("");

				if(account.getSignature()!=null && account.getSignature().length()>0) {
					bodyField.setText("\n\n"+account.getSignature());
					bodyField.requestFocus();
					bodyField.setSelection (0, 0);
				}
				subjectField.setText("");
				toView.setText(address);
				subjectField.requestFocus();
				break;
			// A reopened draft shows the Cc and Bcc rows only when they have text; focus goes to
			// the first empty one of To and subject, else to the end of the body.
			case 5:
				toView.setText(mailBean.getTo());
				int toLength=toView.length();
				if(mailBean.getCc()!=null && mailBean.getCc().length()>0) {
						LinearLayout ccLayout = (LinearLayout) findViewById(R.id.ccLayout);
						ccLayout.setVisibility(View.VISIBLE);
						findViewById(R.id.ccDivider).setVisibility(View.VISIBLE);
				}
				if(mailBean.getBcc()!=null && mailBean.getBcc().length()>0) {
						LinearLayout bccLayout = (LinearLayout) findViewById(R.id.bccLayout);
						bccLayout.setVisibility(View.VISIBLE);
						findViewById(R.id.bccDivider).setVisibility(View.VISIBLE);
				}
				ccView.setText(mailBean.getCc());
				bccView.setText(mailBean.getBcc());
				subjectField.setText(mailBean.getSubject());
				bodyField.setText(mailBean.getBody());
				if(toLength==0) toView.requestFocus();
				else if(subjectField.length()==0) subjectField.requestFocus();
				else{ 
			    	bodyField.requestFocus();
			    	bodyField.setSelection( bodyField.length(), bodyField.length() );
				}	
				isDraft =false;
				break;

			// Focus is chosen before the signature is written, so the later setText only replaces
			// the body text.
			case -1:
				bodyField.setText("");
				
				if ( toView.length() == 0 ) {
			    	toView.requestFocus();
				} else if ( subjectField.length() == 0 ) {
			    	subjectField.requestFocus();
				} else {
			    	bodyField.requestFocus();
			    	bodyField.setSelection( bodyField.length(), bodyField.length() );
				}

				if(account.getSignature()!=null && account.getSignature().length()>0) bodyField.setText("\n\n"+account.getSignature());
				isDraft =false;
				break;
		    // The subject keeps an existing prefix checked without regard to case, so Re: Lunch
		    // stays as is while Lunch becomes RE: Lunch.
		    case 0:
		    	command="SmartReply";
				toView.setText(mailBean.getFrom());
				String subject = mailBean.getSubject();
				if (subject != null && subject.toLowerCase().startsWith("re:")) {
					subjectField.setText(subject);
				} else {
					subjectField.setText("RE: " + subject);
				}
				bodyField.setText("");
		    	bodyField.requestFocus();
			    bodyField.setSelection( bodyField.length(), bodyField.length() );

			    if(account.getSignature()!=null && account.getSignature().length()>0) bodyField.setText("\n\n"+account.getSignature());
		    	break;
		    // Send types 0 and 1 give SmartReply; 2 gives SmartForward, except on a server
		    // reporting 2.5 where SmartReply is used; any other type keeps SendMail, and an
		    // exception leaves the command unchanged.
		    case 4:
		    	try {
		    		new StringBuilder("mailBean.getTypeOfSend()").append(mailBean.getTypeOfSend());
			    	switch(mailBean.getTypeOfSend()){
			    	case 0:case 1:
			    		command="SmartReply";
			    		break;
			    	case 2:
			    		if(account.getServerVersion().equals("2.5")){
			    			command="SmartReply";
			    		}else{
			    			command="SmartForward";
			    		}
			    		break;
			    	}
			    	new StringBuilder("command ").append(command);
		    	} catch(Exception e) { e.printStackTrace(); }
		    	
				toView.setText(mailBean.getTo());
				int toLengthCase4=toView.length();
				if(mailBean.getCc()!=null && mailBean.getCc().length()>0) {
						LinearLayout ccLayout = (LinearLayout) findViewById(R.id.ccLayout);
						ccLayout.setVisibility(View.VISIBLE);
						findViewById(R.id.ccDivider).setVisibility(View.VISIBLE);
				}
				if(mailBean.getBcc()!=null && mailBean.getBcc().length()>0) {
						LinearLayout bccLayout = (LinearLayout) findViewById(R.id.bccLayout);
						bccLayout.setVisibility(View.VISIBLE);
						findViewById(R.id.bccDivider).setVisibility(View.VISIBLE);
				}
				ccView.setText(mailBean.getCc());
				bccView.setText(mailBean.getBcc());
				subjectField.setText(mailBean.getSubject());
				bodyField.setText(mailBean.getBody());
				if(toLengthCase4==0) toView.requestFocus();
				else if(subjectField.length()==0) subjectField.requestFocus();
				else{ 
			    	bodyField.requestFocus();
			    	bodyField.setSelection( bodyField.length(), bodyField.length() );
				}
				isDraft =false;
		    	break;
		    case 1:
		    	command="SmartReply";

		    	String mTo="";
		    	String[] mToAddresses=mailBean.getTo().split("[,;]");
		    	// Pieces are compared to the account address exactly but ignoring case, and a
		    	// piece is skipped when it already occurs as a substring of the list being built.
		    	for(int itoAdd=0;itoAdd<mToAddresses.length;itoAdd++){	    		 
		    		if(!mToAddresses[itoAdd].equalsIgnoreCase(account.getEmail())&& mTo.indexOf(mToAddresses[itoAdd])==-1) mTo=((mTo.length()==0)?"":mTo+",")+mToAddresses[itoAdd];
		    	}
		    	// The sender is appended only when that same substring test does not find it in
		    	// the new To.
		    	if(mTo.indexOf(mailBean.getFrom())==-1) mTo=((mTo.length()==0)?"":mTo+",")+mailBean.getFrom();
		    	toView.setText(mTo);
		    	bodyField.setText("");
		    	bodyField.requestFocus();
			    bodyField.setSelection( bodyField.length(), bodyField.length() );
				
			    if(account.getSignature()!=null && account.getSignature().length()>0) { bodyField.setText("\n\n"+account.getSignature()); }
			    
				subject = mailBean.getSubject();
				if (subject != null && subject.toLowerCase().startsWith("re:")) {
					subjectField.setText(subject);
				} else {
					subjectField.setText("RE: " + subject);
				}
		    	// The Cc row is shown only when the source had Cc addresses, even if all of them
		    	// were filtered out.
		    	if(mailBean.getCc().length()>0){
		    		String[] mCcAddresses=mailBean.getCc().split("[,;]");
		    		String mCc="";
		    		for(int iCcAdd=0;iCcAdd<mCcAddresses.length;iCcAdd++){
		    			// Cc keeps only addresses other than the account's own and not already in
		    			// the new To or earlier in Cc, by the same substring test.
		    			if(!mCcAddresses[iCcAdd].equalsIgnoreCase(account.getEmail()) && mCc.indexOf(mCcAddresses[iCcAdd])==-1 && mTo.indexOf(mCcAddresses[iCcAdd])==-1) mCc=((mCc.length()==0)?"":mCc+",")+mCcAddresses[iCcAdd];
		    		}
		    		
					ccView.setText(mCc);
					LinearLayout ccLayout = (LinearLayout) findViewById(R.id.ccLayout);
					ccLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.ccDivider).setVisibility(View.VISIBLE);
					
		    	}
		    	break;
		    // A forward leaves To empty and keeps a subject already starting with fw: or fwd: in
		    // any case; other subjects get FW: in front.
		    case 2:
		    	command="SmartForward";
		    	bodyField.setText("");
			    if(account.getSignature()!=null && account.getSignature().length()>0) bodyField.setText("\n\n"+account.getSignature());
				
			    subject = mailBean.getSubject();
				if (subject != null && (subject.toLowerCase().startsWith("fw:")||subject.toLowerCase().startsWith("fwd:"))) {
					subjectField.setText(subject);
				} else {
					subjectField.setText("FW: " + subject);
				}
				break;
		}

		toView.setVisibility(View.VISIBLE);

	}

	/**
	 * Checks one address piece of a recipient list; the Send menu calls it for every piece split
	 * on commas and semicolons.
	 */
	public static boolean isValidEmail(String address) {
		address = address.trim();
		if (address.length()==0) return true;
		// The anchors with find() require the whole string to match; top-level domains must be at
		// least 2 letters.
		Pattern pattern = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");
		return pattern.matcher(address).find();
	}
    /**
     * Reads the picked content fully into memory and adds a row for it to the attachment table,
     * unless the file alone or the running total would exceed the limit.
     */
    private void attachFile(Uri selectedImageUri) {
       	new StringBuilder("URI path:::").append(selectedImageUri.getPath());
   		ContentResolver cr = this.getContentResolver();
       	String mime = cr.getType(selectedImageUri);
		if (mime == null) mime = "";
		// Sum of the attachments already accepted, checked later against the same limit as the new
		// one.
		long totalAttachmentSize=0;
		if(attachments!=null){
			int attachmentCount=attachments.size();
			for(int i=0;i<attachmentCount;i++){
				totalAttachmentSize+=((ComposeAttachment)attachments.get(i)).size;
			}
		}
        attachment = null;
		// The name is cleared, so the content resolver query below always runs to look up the
		// display name and size.
		attachment = new ComposeAttachment(this);
		attachment.fileName = null;			
		attachment.uri = selectedImageUri;
		attachment.mimeType = mime;
		// The provider's display name and size columns are preferred; when the provider gives no
		// name, the last path segment of the URI is used.
		if (attachment.size == -1 || attachment.fileName == null) {
            String[] proj = { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };
            Cursor cursor = cr.query(selectedImageUri, proj, null, null, null);
            if (cursor != null ) {
            	try {
                    if (cursor.moveToFirst()) {
                    	if (attachment.fileName == null) attachment.fileName = cursor.getString(0);
    					if (attachment.size == -1) attachment.size = cursor.getInt(1);
                    }
            	} finally {
            		cursor.close();
            	}
            }
    	}
		if (attachment.fileName == null) {
			attachment.fileName = selectedImageUri.getLastPathSegment();
		}
	    InputStream bis =null;
	    try {
            bis = getContentResolver().openInputStream(selectedImageUri); 
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            // Copies the stream in 8 KB chunks; the byte count read then replaces any size the
            // provider reported.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = bis.read(buffer)) != -1) dataStream.write(buffer, 0, count);
			attachment.data = dataStream.toByteArray();
			int dataSize = attachment.data.length;
			attachment.size = dataSize;
			totalAttachmentSize+=attachment.size;
			// limit of 5 MB per attachment and in total
			if(attachment.size>5242880L){
				Toast.makeText(ComposeEmail.this, R.string.warning_file_large, Toast.LENGTH_LONG).show();
				return;
			}
			// For example, 3,000,000 bytes already attached plus a new 2,500,000-byte file gives
			// 5,500,000, above 5,242,880, so the reached-limit toast shows and the file is not
			// added.
			if(totalAttachmentSize>5242880L){
				Toast.makeText(ComposeEmail.this, R.string.warning_file_reachedlimit, Toast.LENGTH_LONG).show();
				return;
			}
			TableLayout attachmentList = (TableLayout) findViewById(R.id.tabLayoutAttachmentList);
			if(attachmentList.getVisibility()==View.GONE) attachmentList.setVisibility(View.VISIBLE);
			TableRow attachmentRow = new TableRow(this);
			TableRow.LayoutParams attachmentRowButtonParams=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
			ImageView attachmentIcon = new ImageView(this);
			attachmentIcon.setImageResource(R.drawable.attachment);
			TableRow.LayoutParams labelTextViewParams=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
			labelTextViewParams.width=200;
			TextView labelTextView=new TextView(this);
			labelTextView.setFocusable(true);
		    labelTextView.setText(attachment.fileName);
		    labelTextView.setTextColor(Color.BLACK);
	        labelTextView.setTextSize(17);
	        labelTextView.setMaxLines(1);
	        labelTextView.setHorizontallyScrolling(true);
	        labelTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);		        
	        attachmentIcon.setPadding(10, 10, 0, 0);
	        labelTextView.setMarqueeRepeatLimit(-1);
			TextView removeButton=new TextView(this);
			// The URI as tag lets the click listener tell which attachment row the remove label
			// belongs to.
			removeButton.setTag(attachment.uri);
		    removeButton.setText(R.string.attachment_remove);
		    removeButton.setPadding(0, 10, 10, 0);
		    removeButton.setTextColor(Color.RED);
		    removeButton.setTextSize(13);
		    removeButton.setOnClickListener(new RemoveRecipientListener(this));
			attachmentRow.addView(attachmentIcon);
			attachmentRow.addView(labelTextView,labelTextViewParams);
			attachmentRow.addView(removeButton,attachmentRowButtonParams);
			attachmentList.addView(attachmentRow);
			attachmentList.requestLayout();
			// The attachment enters the list only after its row is built, so a failure above
			// leaves the list unchanged.
			attachments.add(attachment);
	    } catch (FileNotFoundException fe) {
	    	this.showErrorDialog(getString(R.string.warning_missing_att_info));
	    } catch (IOException e) {
	    	this.showErrorDialog(getString(R.string.warning_error_attaching));
	    } catch (OutOfMemoryError e) {
	    	attachment = null;
	    	System.gc();
	    	this.showErrorDialog(getString(R.string.warning_file_large));
	    } finally {
	    	try {
		    	if ( bis != null ) bis.close(); 
	    	} catch (IOException e) { }
	    	// The field is cleared on every path; the attachment object stays reachable only
	    	// through the list.
	    	attachment = null;
	    }
    }
 
    /**
     * Records one recipient address in the recent contacts table, creating the table first when it
     * does not exist.
     */
    public static void saveRecentContact(String input, Context context) {
        MailDatabase2 aDbHelper = new MailDatabase2(context);
        String[] colHeadings = {"ID", "RECENT_NAME", "RECENT_CONTACTS"};

        try {
        	// A failure while checking or creating the table is ignored; the query below then
        	// fails into its own catch.
        	if (!aDbHelper.tableExists("DB_EAS_RECENT_CONTACTS")) aDbHelper.execSql("create table DB_EAS_RECENT_CONTACTS(ID INTEGER(3), RECENT_NAME TEXT, RECENT_CONTACTS TEXT)");
        } catch (Exception ex){ }

        String mRecentContacts = "";
	    String mRecentNames = "";
        try {
            
	        Cursor c= aDbHelper.queryRecentContacts("DB_EAS_RECENT_CONTACTS", input);
	        // A row is inserted only when the query for this input returns none, so repeated sends
	        // do not duplicate an address.
	        if (!c.moveToFirst()) { // any existing entry for the same input?
	        	int idCount=aDbHelper.countTableRows("DB_EAS_RECENT_CONTACTS");
	        	mRecentContacts = input;
	        	mRecentNames = " ";

	        	// The ID is the current row count, for example 4 when four rows exist, and the
	        	// name column gets a single space.
	        	String[] insertVals = {String.valueOf(idCount), mRecentNames,mRecentContacts};
	        	aDbHelper.insertValues("DB_EAS_RECENT_CONTACTS", colHeadings, insertVals);
	        }
	        if (c!=null) {
		    	c.close();
	        }
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
        	aDbHelper.close();
        }

    }

    /**
     * Shows a one-button alert titled like the send dialogs; attachFile uses it for read failures.
     */
    private void showErrorDialog(String message) {
    	Dialog dialog = new AlertDialog.Builder(this)
    	.setTitle(R.string.title_send_mail).setIcon(android.R.drawable.ic_dialog_alert)
    	.setMessage(message)
    	.setPositiveButton(android.R.string.ok, null)
    	.create();
		dialog.show();
    }
    static boolean isEnabled() {
		return true;
    }
    /**
     * Both flags are recomputed by updateTrialStatus and read by checkLicense.
     */
    static boolean trialNotice=false;
    static boolean trialExpired=false;
    static String pendingSyncData="";
	/**
	 * Passed unchanged to SyncRunner.buildDeviceRequest from checkLicense.
	 */
	private static short syncCode=-1;
	Handler syncHandler = new SyncResultHandler(this);
	AsyncTask asyncTask;
	/**
	 * Reduces an address header to bare addresses joined by commas, with one entry per piece even
	 * when a piece yields nothing.
	 */
	private static String extractAddresses(String addressString) {
		String emailId="";
		addressString=addressString.replaceAll("\".*?\"","");		
		String[] addresses=addressString.split("[,;]");
		for(int i=0;i<addresses.length;i++){
			emailId+=(emailId.length()>0)?"," : "";
			String mailAddress="";
			if(addresses[i].indexOf("<")>=0) mailAddress=addresses[i].substring(addresses[i].indexOf("<")+1);
			if(mailAddress.indexOf(">")>=0) mailAddress=mailAddress.substring(0, mailAddress.indexOf(">"));
			if(addresses[i].indexOf("<")==-1 && addresses[i].indexOf(">")==-1 && addresses[i].indexOf("@")>=0) mailAddress=addresses[i];			
			emailId+=mailAddress;		
		}
		return emailId;
		
	}

	// Counts the days since the first start and updates the trial flags
	static void updateTrialStatus(ComposeEmail email) {
		int storedDays = 0;
		trialNotice = false;
		trialExpired = false;
		PurchaseDatabase purchaseDb = new PurchaseDatabase(email.getApplicationContext());
		try {
			long now = Calendar.getInstance().getTimeInMillis();
			if (purchaseDb.countRows("DB_PURCHASE") <= 0) {
				trialNotice = true;
				trialExpired = false;
				purchaseDb.createTable("DB_PURCHASE");
				purchaseDb.open();
				String[] colHeadings = new String[2];
				String[] insertVals = new String[2];
				colHeadings[0] = "S_DATE";
				insertVals[0] = String.valueOf(now);
				colHeadings[1] = "NOOFDAYS";
				insertVals[1] = "0";
				purchaseDb.insertValues("DB_PURCHASE", colHeadings, insertVals);
			} else {
				Cursor c = purchaseDb.query("DB_PURCHASE");
				long startDate = 0L;
				if (c.moveToFirst()) {
					startDate = Long.parseLong(c.getString(c.getColumnIndex("S_DATE")));
					storedDays = Integer.parseInt(c.getString(c.getColumnIndex("NOOFDAYS")));
				}
				c.close();
				// Whole days are floored: a start 14.5 days ago gives 14, which reaches the limit
				// of 13 and marks the trial expired.
				email.trialDays = (int) ((now - startDate) / 86400000L);
				// Below the limit, the notice is raised only when the day count differs from the
				// stored one, for example stored 3 and now 4, so it appears once per new day.
				if (email.trialDays >= 13) {
					trialExpired = true;
					trialNotice = true;
				} else if (email.trialDays != storedDays) {
					trialNotice = true;
				}
				if (trialNotice || trialExpired) {
					String[] colHeadings = new String[1];
					String[] updateVals = new String[1];
					colHeadings[0] = "NOOFDAYS";
					updateVals[0] = "" + email.trialDays;
					purchaseDb.updateValues("DB_PURCHASE", colHeadings, updateVals);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			purchaseDb.close();
		}
	}

	static void checkEasSync() {
		if (EASSync.flgRestoring) {
			return;
		} 
	}

	// Builds "name <address>" suggestions from the GAL search results
	static void loadGalSuggestions() {
		if (GALContactList.galResults != null) {
			int resultCount = GALContactList.galResults.length;
			galSuggestions = null;
			galSuggestions = new ArrayList();
			for (int i = 0; i < resultCount; i++) {
				StringBuffer displayName = new StringBuffer();
				try {
					if (GALContactList.galResults[i].getFirstName().length() > 0) {
						displayName.append(GALContactList.galResults[i].getFirstName() + " ");
					}
					if (GALContactList.galResults[i].getMiddleName().length() > 0) {
						displayName.append(GALContactList.galResults[i].getMiddleName() + " ");
					}
					if (GALContactList.galResults[i].getLastName().length() > 0) {
						displayName.append(GALContactList.galResults[i].getLastName());
					}
					if (GALContactList.galResults[i].getEmail1().length() > 0) {
						String suggestion = displayName.toString() + " <" + GALContactList.galResults[i].getEmail1() + ">";
						galSuggestions.add(suggestion);
					}
					if (GALContactList.galResults[i].getEmail2().length() > 0) {
						String suggestion = displayName.toString() + " <" + GALContactList.galResults[i].getEmail2() + ">";
						galSuggestions.add(suggestion);
					}
					if (GALContactList.galResults[i].getEmail3().length() > 0) {
						String suggestion = displayName.toString() + " <" + GALContactList.galResults[i].getEmail3() + ">";
						galSuggestions.add(suggestion);
					}
				} catch (NullPointerException e) {
					// After one failure, both fields are null, so every remaining iteration throws
					// into this catch as well and the suggestions stay null.
					GALContactList.galResults = null;
					galSuggestions = null;
				}
			}
		}
	}

	static void afterGalSearch() {
	}

	boolean isLeaving = false;
	/**
	 * Starts SendMailTask and returns at once; the Send menu finishes the screen right after this
	 * call.
	 */
	final void sendInBackground() {
        (new SendMailTask(this)).execute();
		
	}
	/**
	 * Builds the mail from what is on screen now, with reference data such as ids, send type and
	 * quoted text copied from the source message when there is one.
	 */
	final MailMessage buildMail(){
		MailMessage mail=new MailMessage();
		try {
			// These ids are the same To, Cc and Bcc views held in the fields; here they are looked
			// up again and cast to the concrete view class.
			AutoCompleteTextView_Galmeren txtComposeTo = (AutoCompleteTextView_Galmeren) findViewById(R.id.txtComposeTo);			
			EditText txtComposeMail = (EditText) findViewById(R.id.txtComposeMail);
			String mailBody=txtComposeMail.getText().toString();
			
			EditText txtComposeSubject = (EditText) findViewById(R.id.txtComposeSubject);
			AutoCompleteTextView_Galmeren txtComposeCc = (AutoCompleteTextView_Galmeren) findViewById(R.id.txtComposeCc);
			AutoCompleteTextView_Galmeren txtComposeBcc = (AutoCompleteTextView_Galmeren) findViewById(R.id.txtComposeBcc);			
			mail.setTo(txtComposeTo.getText().toString());
			mail.setCc(txtComposeCc.getText().toString());
			mail.setBcc(txtComposeBcc.getText().toString());
			mail.setSubject(txtComposeSubject.getText().toString());
			if(mailBean!=null){
				mail.setFrom(mailBean.getFrom());
				mail.setReferenceId(mailBean.getReferenceId());
				mail.setMailId(mailBean.getMailId());				
				mail.setTypeOfSend(mailBean.getTypeOfSend());
				mail.setLocalId(mailBean.getLocalId());
				mail.setFromSearch(mailBean.getFromSearch());
				mail.setAttachmentNames(mailBean.getAttachmentNames());
				mail.setAttachmentPath(mailBean.getAttachmentPath());
				mail.setDate(mailBean.getDate());
				mail.setQuotedText(mailBean.getQuotedText());
				// For account type 15, when the source lists an .ics attachment and its text body
				// is the placeholder {no text body}, the full body is carried over, converted from
				// HTML to plain text when it contains an html tag.
				if(account.getAccountType()==15 && mailBean.getAttachmentNames().indexOf(".ics")>0 && mailBean.getTextBody().trim().equalsIgnoreCase("{no text body}")){
					if(mailBean.getBodyMore().toLowerCase().indexOf("<html")>=0){
						try{
							mail.setBodyMore(Html.fromHtml(mailBean.getBodyMore()).toString());
						}catch(Exception e){
							mail.setBodyMore(mailBean.getBodyMore());
						}
					}else{
						mail.setBodyMore(mailBean.getBodyMore());
					}
				}
				// The body fields are set only when non-empty; any exception in this method is
				// swallowed, so a partly filled mail can be returned.
				try { if(mailBean.getTextBody().length()>0) mail.setTextBody(mailBean.getTextBody()); } catch (Exception ex){}
			}
			try { if(mailBody.length()>0) mail.setBody(mailBody); } catch (Exception ex){}
			mail.setImportance(priority);
			
		} catch (Exception e) {
		}
		return mail;

	}

	static ArrayList clearAttachments(ComposeEmail email) {
		email.attachments = null;
		return null;
	}

	static short setDraftComposeType(ComposeEmail email) {
		email.composeType = 5;
		return 5;
	}

	/**
	 * Sends a sync request for the account through its command worker and reports failures to
	 * messageHandler as an errMsg bundle.
	 */
	static void startSync(ComposeEmail email) {
		try {
			SyncCommand request = new SyncCommand();
			request.account = email.account;
			request.replyHandler = email.messageHandler;
			request.context = email.application.getApplicationContext();
			request.appContext = email.application;
			request.callback = email.syncHandler;
			// While a policy update is pending, no request is queued; the fixed message goes out
			// instead, the same way as a SyncException below.
			if (PolicyHandler.policyUpdateRequired) {
				email.finishActivity(33);
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				message.setData(bundle);
				message.what = 6;
				email.messageHandler.sendMessage(message);
			} else {
				// A changed account first gets its SyncRunner instance and a settings sync before
				// the request is queued.
				if (email.accountChanged) {
					email.accountChanged = false;
					SyncRunner.getInstanceForKey(email.application, email.account.getEmail());
					SyncRunner.syncSettings(email.account, email.syncHandler);
				}
				// The request carries pendingSyncData as its folder id and goes to the worker
				// looked up by the account address.
				request.command = 115;
				request.folderId = pendingSyncData;
				CommandWorker.getWorker(email.account.getEmail()).enqueue(request);
			}
		} catch (SyncException e) {
			email.finishActivity(33);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", e.getMessage());
			message.setData(bundle);
			message.what = 6;
			email.messageHandler.sendMessage(message);
		}
	}

	// Collects address suggestions from the phone contacts and the synced contacts
	static void loadContacts(ComposeEmail email) {
		// The list is replaced on every call; phone entries come first, then the synced contacts,
		// and exact duplicate strings are skipped.
		ContactReferenceDatabase contactDb = new ContactReferenceDatabase(email);
		try {
			Cursor cursor = email.managedQuery(Contacts.ContactMethods.CONTENT_URI,
					new String[]{"person", "name", "kind", "data"}, "kind=1", null, "person ASC");
			// Each phone entry is the contact name and the address value joined by one space.
			email.recentContacts = new ArrayList();
			if (cursor.moveToFirst()) {
				int dataColumn = cursor.getColumnIndex("data");
				do {
					String entry = cursor.getString(cursor.getColumnIndex("name")) + " " + cursor.getString(dataColumn);
					if (!email.recentContacts.contains(entry)) {
						email.recentContacts.add(entry);
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				email.stopManagingCursor(cursor);
				cursor.close();
			}
			Cursor contacts = contactDb.query("DB_EAS_CONTACT_REFERENCE" + HashUtil.keyHash());
			if (contacts.moveToFirst()) {
				do {
					String email1 = ScheduleManager.decrypt(contacts.getString(contacts.getColumnIndex("EMAIL1"))).trim();
					String fullName = contacts.getString(contacts.getColumnIndex("FNAME")).trim() + " "
							+ contacts.getString(contacts.getColumnIndex("MNAME")).trim() + " "
							+ contacts.getString(contacts.getColumnIndex("LNAME")).trim();
					String entry1 = fullName.trim() + " " + email1;
					if (email1.length() > 0 && !email.recentContacts.contains(entry1)) {
						email.recentContacts.add(entry1);
					}
					String email2 = ScheduleManager.decrypt(contacts.getString(contacts.getColumnIndex("EMAIL2"))).trim();
					String entry2 = fullName.trim() + " " + email2;
					if (email2.length() > 0 && !email.recentContacts.contains(entry2)) {
						email.recentContacts.add(entry2);
					}
					String email3 = ScheduleManager.decrypt(contacts.getString(contacts.getColumnIndex("EMAIL3"))).trim();
					String entry3 = fullName.trim() + " " + email3;
					if (email3.length() > 0 && !email.recentContacts.contains(entry3)) {
						email.recentContacts.add(entry3);
					}
				} while (contacts.moveToNext());
			}
			if (contacts != null) {
				contacts.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			contactDb.close();
		}
	}

	// Stores the current mail as a draft; returns false when there was nothing to store
	static boolean saveDraft(ComposeEmail email) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException {
		boolean saved = false;
		// With no pending content and both subject and body empty, nothing is stored and the
		// screen simply finishes.
		if (!email.isStuffed && email.subjectField.getText().length() <= 0 && email.bodyField.getText().length() <= 0) {
			if (!email.isStuffed || email.subjectField.getText().toString().equals("") || email.bodyField.getText().toString().equals("")) {
				email.finish();
			}
		} else {
			// Records the current time both as the store's sent time text and as the mail's time
			// value.
			MailMessage mail = email.buildMail();
			Calendar now = Calendar.getInstance();
			MailStore.setSentTime(TimeZoneHelper.getInstance(email).formatTime(now.getTimeInMillis(), true));
			mail.setTimeMillis(now.getTimeInMillis());
			if (email.mailBean != null && email.mailBean.getLocalId() != null) {
				mail.setLocalId(email.mailBean.getLocalId());
			}
			// Only on a 2.5 server forward does the draft body get the quoted header and the
			// original body appended to the typed text; other drafts keep the typed body.
			if (email.composeType < 3 && email.mailBean != null && email.mailBean.getBody() != null && email.mailBean.getBody().trim().length() >= 0) {
				if (email.account.getServerVersion().equals("2.5") && email.composeType == 2) {
					mail.setBody(mail.getBody() + "\n\n" + email.quotedText + "\n\n" + email.mailBean.getBody());
				} else {
					mail.setBody(mail.getBody());
				}
			}
			// Importance is normalized for storage: 1 becomes 2 for any type, 5 becomes 0, and 3
			// stays 3, whether the mail is new or a reply.
			if (mail.getImportance() == 1 && email.composeType != -1) {
				mail.setImportance(2);
			}
			email.findViewById(R.id.txtComposeMail);
			if (email.composeType != 4) {
				// The draft records only the most recently picked URI as its attachment path,
				// however many attachments are listed.
				if (email.attachments.size() > 0) {
					mail.setAttachmentPath("" + email.attachmentUri);
				}
				if (mail.getImportance() == 5 || mail.getImportance() == 0) {
					mail.setImportance(0);
				}
				if (mail.getImportance() == 1) {
					if (email.composeType == -1) {
						mail.setImportance(2);
					} else {
						mail.setImportance(1);
					}
				}
				// Anything other than type 4 is stored as a new local mail in the drafts folder;
				// dispatchMessage runs the handler for message 4 on this thread before the method
				// continues.
				MailStore.insertLocalEmail(email, mail, "tab_personal_drafts", "", HashUtil.key);
				Message message = new Message();
				message.setData(new Bundle());
				message.what = 4;
				email.messageHandler.dispatchMessage(message);
				mail.setImportance(3);
			} else {
				// Type 4 updates the existing stored draft only when isDraft is set; otherwise the
				// screen just finishes.
				if (email.isDraft && mail.getImportance() == 5) {
					mail.setImportance(0);
				}
				if (email.isDraft) {
					mail.setFolder("tab_personal_drafts");
					MailStore.updateLocalEmail(email, mail, HashUtil.key);
					Message message = new Message();
					message.setData(new Bundle());
					message.what = 4;
					email.messageHandler.dispatchMessage(message);
				} else {
					email.finish();
				}
			}
			// Set whenever there was content, including the type 4 path that finishes without
			// writing.
			saved = true;
		}
		return saved;
	}

	/**
	 * The inapp type goes through one helper call and every other type through the other; an
	 * exception from either is only logged.
	 */
	public final void purchase(String purchaseType, String sku) {
		try {
			if ("inapp".equals(purchaseType)) {
				billingHelper.a(this, sku, purchaseListener, "");
			} else {
				billingHelper.b(this, sku, purchaseListener, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decides whether the license handler must be told to show a message; a stored purchase sets
	 * flgWaiting, which suppresses both messages.
	 */
	public final void checkLicense() {
		EASSync.flgDone = true;
		Context context = getApplicationContext();
		if (context.getSharedPreferences("LICENSE_STATUS", 0).getBoolean("PURCHASE_STATUS", false)) {
			EASSync.flgWaiting = true;
		}
		// An expired trial sends message 13 only once, guarded by flgMenuShown; a plain notice
		// sends 14 only while the busy flag is set, then asks SyncRunner for a device request.
		if (!EASSync.flgWaiting && (trialExpired || trialNotice)) {
			if (trialExpired) {
				if (!EASSync.flgMenuShown) {
					EASSync.flgMenuShown = true;
					licenseHandler.sendEmptyMessage(13);
				}
			} else if (!EASSync.flgWaiting && EASSync.flgBusy) {
				EASSync.flgMenuShown = true;
				licenseHandler.sendEmptyMessage(14);
				try {
					SyncRunner.getInstance(getApplication());
					SyncRunner.buildDeviceRequest(syncCode);
				} catch (SyncException e) {
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Appends every stored recent address to recentContacts; a null list or missing table ends in
	 * the catch with nothing added.
	 */
	public final void loadRecentContacts() {
		MailDatabase2 aDbHelper = new MailDatabase2(appContext);
		try {
			Cursor c = aDbHelper.query("DB_EAS_RECENT_CONTACTS");
			if (c.moveToFirst()) {
				do {
					recentContacts.add(c.getString(c.getColumnIndexOrThrow("RECENT_CONTACTS")));
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			aDbHelper.close();
		}
	}

	@Override
   protected Dialog onCreateDialog(int id) {
	    Dialog dialog=null;

	    switch(id) {
	    case 0:
	        dialog = new AlertDialog.Builder(this)
	            .setTitle(R.string.mail_priority)
	            .setSingleChoiceItems(R.array.priority, 1, null)
	            .setPositiveButton(R.string.ok_button, new SendModeClickListener(this))
	            .setNegativeButton(R.string.cancel_button, new DialogDismissListener(this))
	            .create();
	    	break;
	    case 1:
	    	int sendModes;
	    	// The send-options list depends on the type: reply and reply-all share one array,
	    	// forward uses another.
	    	if(composeType==0||composeType==1){
	    		sendModes = R.array.send_option_reply;
	    	}else if(composeType==2){
	    		sendModes = R.array.send_option_forward;
	    	}else{
	    		break;
	    	}            
            dialog =new AlertDialog.Builder(this)
                .setTitle(R.string.mail_send_options)
                .setSingleChoiceItems(sendModes,0,new CloseDialogListener(this))
                .setPositiveButton(R.string.set_button, new ReplyModeClickListener(this))
                .setNegativeButton(R.string.cancel_button,null)
                .create();
                break;
	    case 5:
	    	// Both license dialogs pick their content from ScheduleManager.licensingEnabled; this
	    	// one cannot be cancelled and catches keys through BlockKeyListener.
	    	dialog=(ScheduleManager.licensingEnabled?
	    		new AlertDialog.Builder(this)
	            .setTitle(R.string.unlicensed_dialog_title)									
	            .setSingleChoiceItems(R.array.licensing_values, 0, null)
	            .setPositiveButton(R.string.buylic_button,new SubscriptionDialogListener(this))
	            .setNegativeButton(R.string.quit_button, new FinishOnClickListener(this))
		            .setCancelable(false)
			            .setOnKeyListener(new BlockKeyListener(this))
			            .create():
           new AlertDialog.Builder(this)
            .setTitle(R.string.unlicensed_dialog_title)									
            .setMessage(R.string.unlicensed_dialog_billingbody)
            .setPositiveButton(R.string.buylic_button,new InAppDialogListener(this))
            .setNegativeButton(R.string.quit_button, new FinishOnClickListener(this))
	            .setCancelable(false)
		            .setOnKeyListener(new BlockKeyListener(this))
		            .create()
	    	);	        
	    	break;
	    case 6:
	    	// Unlike dialog 5, this one can be cancelled and offers a buy-later button that simply
	    	// closes it.
	    	dialog=(ScheduleManager.licensingEnabled?
	    	new AlertDialog.Builder(this)
	        .setTitle(R.string.unlicensed_dialog_title)									
	        .setSingleChoiceItems(R.array.licensing_values, 0, null)
	        .setPositiveButton(R.string.buylic_button,new SubscriptionDialogWithLogListener(this))
	        .setNegativeButton(R.string.buylater_button, null)
            .setCancelable(true)
	            .create():
	    	new AlertDialog.Builder(this)
	    		.setTitle(R.string.unlicensed_dialog_title)									
	    		.setMessage(R.string.unlicensed_dialog_billingbody)
	    		.setPositiveButton(R.string.buylic_button,new InAppDialogWithLogListener(this))
	    		.setNegativeButton(R.string.buylater_button, null)
	            .setCancelable(true)
		            .create()	    		
	    	);	        
	    	break;
        case 19:
	    ProgressDialog progressDialog = new android.app.ProgressDialog(this);
        progressDialog.setMessage("Searching the Global Address List");
       progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
	    dialog = progressDialog;
            break;
        case 2:
        	dialog = new AlertDialog.Builder(this)
        		.setTitle(R.string.comp_mail)
        		.setPositiveButton(R.string.ok_button, null)
        		.setMessage(R.string.email_address_warning)
        		.create();
        	break;        	
        case 3:
    		dialog = new AlertDialog.Builder(this)
    			.setView(this.getLayoutInflater().inflate(R.layout.gal_autoedit,null))
    			.setPositiveButton(R.string.search_string, new NoOpClickListener2(this))
    			.setNegativeButton(R.string.clear_label, new NoOpClickListener2(ComposeEmail.this))
    			.setCancelable(false)
		            .setOnKeyListener(new BackKeyDismissListener(this))
		            .create();
    		break;
	    }
	
	    return dialog ;
  }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		try {
				EASSync.flgOnPause = false;
				// While a policy update is pending, every result closes the screen; the receiver
				// may already be unregistered, so that failure is ignored.
				if(PolicyHandler.policyUpdateRequired){
					try {
						unregisterReceiver(screenReceiver);
					} catch (Exception ex) {
					}
					finish();
				}else{
					switch (requestCode) {
					case 1:
						if (resultCode == RESULT_OK) {
							Uri selectedImageUri = data.getData();
							if(selectedImageUri!=null){
								String fileSelectedImageUri=null;
								String imagePath=selectedImageUri.toString();
								if(imagePath.toLowerCase().startsWith("file://")){
									File selectedFile = new File(URI.create(imagePath));
									fileSelectedImageUri=selectedFile.getAbsolutePath();
								}
							}
						}
						break;
					// Quick message text replaces the current selection of the subject or body;
					// the bounds are ordered first because a selection can run backwards.
					case 2:
						if (data != null) {
							Bundle bundle = data.getExtras();
							if (data != null && data.getExtras() != null) {
								EditText subjectEditText = (EditText) this.findViewById(R.id.txtComposeSubject);
								if (bundle.getString("ADD_QUICKMSG_SUB") != null) {
									int start = subjectEditText.getSelectionStart();
									int end = subjectEditText.getSelectionEnd();
									String originalMessage = subjectEditText.getText().toString();
									int ns;
									int ne;
									if (start <= end){
										 ns = start;
										 ne = end;
									}
									else {
										ns = end;
										ne = start;
									}
									String insertedString = bundle.getString("ADD_QUICKMSG_SUB");
									// For example, subject Hello world with 6 to 11 selected and
									// inserted text team becomes Hello team, with the cursor at
									// 10.
									subjectEditText.setText(originalMessage.substring(0, ns)+insertedString+ originalMessage.substring(ne));
									subjectEditText.setSelection(ns+insertedString.length());
									subjectEditText.requestFocus();
								}

								if (bundle.getString("ADD_QUICKMSG_BODY") != null) {
									EditText bodyText = (EditText) this.findViewById(R.id.txtComposeMail);
									String originalMessage=bodyText.getText().toString();
									String insertedString = bundle.getString("ADD_QUICKMSG_BODY");
									int start = bodyText.getSelectionStart();
									int end = bodyText.getSelectionEnd();
									int ns;
									int ne;
									if (start <= end){
										 ns = start;
										 ne = end;
									}
									else {
										ns = end;
										ne = start;
									}
									bodyText.setText(originalMessage.substring(0, ns)+insertedString+ originalMessage.substring(ne));
									bodyText.setSelection(ns+insertedString.length());
									bodyText.requestFocus();
								}
							}
						}
						break;
					// The URI is kept in attachmentUri before attaching, since saveDraft later
					// stores it as the attachment path.
					case 3:
						if (data != null) {
							attachFile(attachmentUri = data.getData());
						}
						break;
					case 9:
						break;
					// The PIN entry screen started from onResume returns here; the screen closes
					// when a policy update became pending meanwhile.
					case 25:
						if (PolicyHandler.policyUpdateRequired) {
							unregisterReceiver(screenReceiver);
							finish();
						}
						break;
					case 0:
						if (data != null) {
							Bundle bundle = data.getExtras();
							AutoCompleteTextView_Galmeren toEmailAddresses = (AutoCompleteTextView_Galmeren) this.findViewById(R.id.txtComposeTo);
							String tmptoEmailAddresses = bundle.getString("ADD_TO");
							if (tmptoEmailAddresses != null && tmptoEmailAddresses.trim().length() > 0) {
								String temp = toEmailAddresses.getText().toString();
								if (!temp.endsWith(";") && !temp.endsWith(",") && temp.length() != 0)
									temp += ",";
								toEmailAddresses.setText(temp + tmptoEmailAddresses.trim());
							}
							Spannable mSpan = toEmailAddresses.getText();
							Selection.setSelection(mSpan, mSpan.length());

							if (bundle.getString("ADD_CC") != null && bundle.getString("ADD_CC").trim().length() > 0) {
								AutoCompleteTextView_Galmeren ccEmailAddresses = (AutoCompleteTextView_Galmeren) this.findViewById(R.id.txtComposeCc);
								String temp = ccEmailAddresses.getText().toString();
								
								if (!temp.endsWith(";") && !temp.endsWith(",") && temp.length() != 0)
									temp += ",";
								ccEmailAddresses.setText(temp + bundle.getString("ADD_CC"));
								ccEmailAddresses.setVisibility(View.VISIBLE);
								Spannable bcSpan = ccEmailAddresses.getText();
								Selection.setSelection(bcSpan, bcSpan.length());
							}
							if (bundle.getString("ADD_BCC") != null && bundle.getString("ADD_BCC").trim().length() > 0) {
								AutoCompleteTextView_Galmeren bccEmailAddresses = (AutoCompleteTextView_Galmeren) this.findViewById(R.id.txtComposeBcc);
								String temp = bccEmailAddresses.getText().toString();
								if (!temp.endsWith(";") && !temp.endsWith(",") && temp.length() != 0)
									temp += ",";
								bccEmailAddresses.setText(temp + bundle.getString("ADD_BCC"));
								bccEmailAddresses.setVisibility(View.VISIBLE);
								Spannable bcSpan = bccEmailAddresses.getText();
								Selection.setSelection(bcSpan, bcSpan.length());
							}
						}
                    break;
			
					// Any request code not listed finishes the screen; every exception in this
					// method is swallowed.
					default :
						finish();
						break;
					}
				}
			
		} catch (Exception e) { }
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onStop, so the remote wipe broadcast is heard only
		// while the screen is started.
		registerReceiver(remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		try {
			// Unregistering first keeps the screen receiver from being registered twice; it throws
			// when nothing is registered, which is ignored.
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);
		IntentFilter filter2 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter2);
		// The PIN check runs only when onPause ran before this resume.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			AccountDatabase aDbHelper = new AccountDatabase(this);
			Cursor c = null;
			try {
				c = aDbHelper.query("DB_EAS_ACCOUNT"+HashUtil.keyHash());
			    c.moveToFirst();
			    String lastLogin=c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
				int rememberPin=c.getInt(c.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTime=c.getInt(c.getColumnIndexOrThrow("INACTIVE_TIME"));
				String type=c.getString(c.getColumnIndexOrThrow("SERVER_TYPE"));
				long pauseTime=0L;
				// The inactivity value counts minutes on a 2.5 server and seconds otherwise: 5
				// there and 300 elsewhere both give 300000 ms; without it, REMEMBER_PIN 1, 3 or 5
				// counts minutes, so 3 gives 180000 ms.
				if(inactiveTime>0) {
					if("2.5".equals(type)) pauseTime=inactiveTime*60*1000;
					else pauseTime=inactiveTime*1000;
				} else if (rememberPin==1||rememberPin==3||rememberPin==5) {
					pauseTime=rememberPin*60*1000;
				}
				c.close();
				Calendar cal=Calendar.getInstance();
				long screenTimeout = cal.getTimeInMillis() - pausedAt;
				// Otherwise the prompt also comes for REMEMBER_PIN 0 every time, and for 24 when
				// the stored last login differs from today's day of the month, such as 16 against
				// 17.
				if (returningFromPause) {
					returningFromPause=false;
					if ((inactiveTime>0 && screenTimeout>=pauseTime)||(inactiveTime==-1 && screenTimeout>=pauseTime && (rememberPin==1||rememberPin==3||rememberPin==5))) {
						EASSync.flgPinEntry = true;
						if(EASSync.deviceWipe==-1) EASSync.deviceWipe=3;
						EASSync.passwordExpiration=1; 
						startActivityForResult(new Intent(this, PausePinEntry.class), 25);
					}
				} else if(rememberPin==0||(rememberPin==24 && !lastLogin.equals(String.valueOf(cal.get(Calendar.DATE))))||((screenTimeout>=pauseTime )&& (rememberPin==1||rememberPin==3||rememberPin==5))){
					EASSync.flgPinEntry = true;
					if(EASSync.deviceWipe==-1) EASSync.deviceWipe=3;
					EASSync.passwordExpiration=1; 
					startActivityForResult(new Intent(this, PausePinEntry.class), 25);
				}
			} catch (Exception e) { e.printStackTrace(); }
			finally {
			    if (c != null) c.close();
			    aDbHelper.close();
			}
		} 

	}
    /**
     * Every unregister of this receiver sits in a try block because unregistering a receiver that
     * is not registered throws.
     */
    BroadcastReceiver screenReceiver = new ScreenReceiver(this);
    BroadcastReceiver remoteWipeReceiver = new FinishReceiver(this);
	private Handler licenseHandler = new DialogHandler(this);
    /**
     * Receives message 4 from saveDraft and message 6 with an errMsg bundle from startSync.
     */
    public Handler messageHandler = new ComposeResultHandler2(this);
    Timer timer=null;
	com.a.a.a.a.k billingHandler = new BillingListener(this);
	com.a.a.a.a.m purchaseListener = new BillingSetupListener(this);
	com.a.a.a.a.o billingCallback = new PurchaseQueryListener(this);
	com.a.a.a.a.d billingHelper;
	/**
	 * Row id from the LOCALDB_ID extra, or -1; a personal-tab source message gets it as its local
	 * id.
	 */
	int localDbId=-1;
	boolean isSlided=false;
	
	/**
	 * When true, saveDraft stores the mail even with an empty subject and body.
	 */
	boolean isStuffed=false;

	/**
	 * Last URI returned by the attachment picker.
	 */
	Uri attachmentUri=null;
	private int lastSelection=-1;
	int trialDays=-1;
	/**
	 * Match the ids of the two license dialogs built in onCreateDialog.
	 */
	private final int licenseDialogId=5;
	private final int licenseErrorDialogId=6;

	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	     getMenuInflater().inflate(R.menu.compose_menu, menu);
     	 if(ccView.getVisibility()==View.VISIBLE) menu.findItem(R.id.menuToggleCC).setTitle("Toggle CC"); else menu.findItem(R.id.menuToggleCC).setTitle("Toggle CC");
     	 if(bccView.getVisibility()==View.VISIBLE) menu.findItem(R.id.menuToggleBCC).setTitle("Toggle BCC"); else menu.findItem(R.id.menuToggleBCC).setTitle("Toggle BCC");
         // Outlook Web Access search is offered only when the account reports server version 2.5.
         if(!account.getServerVersion().equals("2.5")){
        	  menu.findItem(R.id.menuSearchOWA).setVisible(false);
         }
	     return true;
	 }

	/**
	 * Captured in onPause, because onDestroy needs to know whether the screen was closed on
	 * purpose.
	 */
	private boolean finishing;

	@Override
	protected void onDestroy() {
		// ScheduleManager.monthSet is cleared only when the screen is destroyed without finishing,
		// for example by the system.
		if (!finishing) ScheduleManager.monthSet=false;
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception ex) {
		}
		Intent intent = getIntent();
		// The extra is added to the intent that started this screen before the cipher is cleared.
		intent.putExtra("SLIDED", true);
		try{
			ScheduleManager.clearCipher();
		}catch(Exception e){e.printStackTrace();}
		super.onDestroy();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back restores the full sender into mailBean and repopulates the suggestions, then lets
		// the default handling close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isLeaving = true;
			try {
				unregisterReceiver(screenReceiver);
				if(originalTo!=null && mailBean!=null)mailBean.setFrom(originalTo);
			} catch (Exception e) {	}
			(new PopulateAdapterTask(this)).execute(appContext);
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		// The directory search fills Cc or Bcc when that field has focus; otherwise To gets focus
		// and receives the result under request code 0.
		case R.id.menuCorpDir:
			Intent i = new Intent(appContext, SearchGAL.class);
			i.putExtra("ACTION", "compose_email"); 
			new StringBuilder("FOCUS::").append(defaultFocusView.isFocused()).append(" CC:").append(ccFocusView.isFocused()).append(" BCC:").append(bccFocusView.isFocused());
			String action_specific="ADD_TO";
			if (ccFocusView.isFocused()) {
				action_specific = "ADD_CC";
			} else if (bccFocusView.isFocused()) {
				action_specific = "ADD_BCC";
			} else {
				defaultFocusView.requestFocus();
			}
			i.putExtra("ACTION_SPECIFIC", action_specific);
			startActivityForResult(i, 0);
			break;
	    case R.id.menuSearchOWA:
			Intent i_gaw = new Intent(appContext, SearchGAL.class);
			i_gaw.putExtra("CLASS", "OWA"); 
			i_gaw.putExtra("ACTION", "compose_email"); 
			action_specific="ADD_TO";
			if (ccFocusView.isFocused()) {
				action_specific = "ADD_CC";
			} else if (bccFocusView.isFocused()) {
				action_specific = "ADD_BCC";
			} else {
				defaultFocusView.requestFocus();
			}
			i_gaw.putExtra("ACTION_SPECIFIC", action_specific);
			startActivityForResult(i_gaw, 0);
			break;
	    case R.id.menuQuickMessages:
			// Pick mode: the chosen text comes back with request code 2, into the body when it has
			// focus, otherwise into the subject.
			Intent quick = new Intent(appContext, QuickMessagesView.class);
			quick.putExtra("ACTION", 1);
			quick.putExtra("ACTION_FOCUS", bodyField.isFocused() ? 1 : 0);
			startActivityForResult(quick, 2);
			break;
	    case R.id.menuAttach:
	    	
	    	// Account types 14 and 16 ignore the attach item.
	    	short accountType=account.getAccountType();
	    	if(accountType==14||accountType==16) break;
	        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	        intent.addCategory(Intent.CATEGORY_OPENABLE);
	        intent.setType( attachmentMimeTypes[0] ); 
	        startActivityForResult(Intent.createChooser(intent, null), 3);
	        break;
		case R.id.menuPriority:
			// Shows the priority dialog, which onPrepareDialog sets to the current priority each
			// time.
			showDialog(0);
			this.setResult(RESULT_OK);	
			break;
			
	    // The home button runs the same steps as Back, then finishes explicitly.
	    case android.R.id.home:
			isLeaving = true;
			try {
				unregisterReceiver(screenReceiver);
				if(originalTo!=null && mailBean!=null)mailBean.setFrom(originalTo);
			} catch (Exception e) { 	}
			(new PopulateAdapterTask(this)).execute(appContext);
			finish();
	    	break;
		case R.id.menuDiscard:
			 new AlertDialog.Builder(this)
	         .setIcon(android.R.drawable.ic_dialog_alert)
	         .setTitle(R.string.title_send_mail)
	         .setMessage(R.string.discard)
	         .setPositiveButton("Yes", new ExitDialogListener(this))
	         .setNegativeButton("No",null)
	         .create().show();	
         break;
		// Only marks the screen as leaving, repopulates suggestions and restores the sender; the
		// receiver is unregistered last, so a failure there skips nothing else.
		case R.id.menuSaveDrafts:	
			try {
				isLeaving = true;
				(new PopulateAdapterTask(this)).execute(appContext);
				if(originalTo!=null && mailBean!=null)mailBean.setFrom(originalTo);
				unregisterReceiver(screenReceiver);
			} catch (Exception e) { e.printStackTrace(); }
            break;
	    case R.id.menuSend:        	
            // Each recipient list is validated in turn and its addresses are recorded before the
            // next list is checked, so a later invalid list still leaves the earlier ones saved as
            // recent contacts.
            boolean isValid=false;            
            String toAddress=toView.getText().toString().trim();
            String[] mTo=toAddress.split("[,;]");
            if(toAddress.length()>0){
            	for(int idx=0;idx<mTo.length;idx++) {
            		if(!ComposeEmail.isValidEmail(mTo[idx])){            			
            			showDialog(2);
            			return true;
            		}
            		isValid=true;
            	}    
            }
            // Splitting an empty string gives one empty piece, so this check skips saving when the
            // field is blank.
            if(mTo!=null && mTo[0].length()>0) {
	    		for(int idx=0;idx<mTo.length;idx++) saveRecentContact(mTo[idx],appContext);
            }
          	String ccAddress=ccView.getText().toString().trim();
          	String[] mCc=ccAddress.split("[,;]");
            if(ccAddress.length()>0){
            	for(int idx=0;idx<mCc.length;idx++) {
            		if(!ComposeEmail.isValidEmail(mCc[idx])){            			            			
            			showDialog(2);
            			return true;
            		}
            		isValid=true;
            	}
            }      
			if(mCc!=null && mCc[0].length()>0) {
	    		for(int idx=0;idx<mCc.length;idx++) saveRecentContact(mCc[idx],appContext);
           	}
        	String bccAddress=bccView.getText().toString().trim();
        	String[] mBcc=bccAddress.split("[,;]");
            if(bccAddress.length()>0){
            	for(int idx=0;idx<mBcc.length;idx++) {
            		if(!isValidEmail(mBcc[idx])){            			
            			showDialog(2);
            			return true;
            		}
            		isValid=true;
            	}
            }
			if(mBcc!=null && mBcc[0].length()>0) {
	    		for(int idx=0;idx<mBcc.length;idx++) saveRecentContact(mBcc[idx],appContext);
           	}
            // No valid non-empty recipient in any list means nothing can be sent; the warning's
            // listener moves focus to the subject.
            if(isValid==false){            	
            	new AlertDialog.Builder(this).setTitle(R.string.comp_mail).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.address_warning).setPositiveButton(android.R.string.ok, new FocusSubjectListener(this)).create().show();
            	break;
            }        
			EditText txtComposeMail = (EditText) findViewById(R.id.txtComposeMail);
			String mailBody=txtComposeMail.getText().toString();
			EditText txtComposeSubject = (EditText) findViewById(R.id.txtComposeSubject);
            // With a blank subject and body, the user is asked first; otherwise the mail is sent
            // right away.
            if(mailBody.trim().length()==0 &&txtComposeSubject.getText().toString().trim().length()== 0)  {
            	Dialog dialog = new AlertDialog.Builder(this)
        			.setIcon(android.R.drawable.ic_dialog_alert)
        			.setTitle(R.string.comp_mail)
        			.setMessage(R.string.email_body_warning)
        			.setPositiveButton("Yes", new SaveAndFinishListener(this))
        			.setNegativeButton("No", new NoOpClickListener2(this)).create();
            	dialog.show();
            } else{                  
				// The receiver is released before the send task starts, and mailBean gets its full
				// sender back before the screen finishes.
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception e) {
				}
            	sendInBackground();
				if(originalTo!=null && mailBean!=null)mailBean.setFrom(originalTo);
            	finish();
            }	
           
	        break;

		// Hiding or showing the Cc row also toggles its divider; showing it moves focus into the
		// Cc field.
		case R.id.menuToggleCC:
			LinearLayout ccLayout = (LinearLayout) findViewById(R.id.ccLayout);

			if (ccLayout.getVisibility() == View.VISIBLE) {
				ccLayout.setVisibility(View.GONE);
				View ccDiv = findViewById(R.id.ccDivider);
				ccDiv.setVisibility(View.GONE);
			} else {
				ccLayout.setVisibility(View.VISIBLE);
				View ccDiv = findViewById(R.id.ccDivider);
				ccDiv.setVisibility(View.VISIBLE);
				EditText txtComposeCc = (EditText) findViewById(R.id.txtComposeCc);
				txtComposeCc.requestFocus();
			}
			break;

		case R.id.menuToggleBCC:
			LinearLayout bccLayout = (LinearLayout) findViewById(R.id.bccLayout);
			if (bccLayout.getVisibility() == View.VISIBLE) {
				bccLayout.setVisibility(View.GONE);
				View bccDiv = findViewById(R.id.bccDivider);
				bccDiv.setVisibility(View.GONE);
			} else {
				bccLayout.setVisibility(View.VISIBLE);
				View bccDiv = findViewById(R.id.bccDivider);
				bccDiv.setVisibility(View.VISIBLE);
				EditText txtComposeBcc = (EditText) findViewById(R.id.txtComposeBcc);
				txtComposeBcc.requestFocus();
			}
			break;
		default:
	    	return super.onContextItemSelected(item);
		}
		return true; 
	}

 	@Override
    protected void onPause() {
        super.onPause();
        // Stored for onDestroy, since only here is it known whether the pause comes from
        // finishing.
        finishing = this.isFinishing();
    		
		EASSync.flgOnPause = true;
		
		Calendar cal=Calendar.getInstance();
		cal.setTime(cal.getTime());
		pausedAt=cal.getTimeInMillis();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		// Priority 5 selects the third item, 1 the first, any other value the second; the last
		// setItemChecked decides because single-choice lists keep one checked item.
		case 0:
			ListView listPriority = ((AlertDialog) dialog).getListView();
			new StringBuilder(" mPriority ").append(priority);
			boolean[] checkedItems={false,false,false,false};
			int itemToCheck=2;
			// The fourth item is always cleared, so it is never preselected.
			if(priority==5){
				checkedItems[2]=true;
			}
			else if(priority==1){
				checkedItems[0]=true;
				itemToCheck=0;
			}
			else {
				checkedItems[1]=true;
				itemToCheck=1;
			}
			for(int j=0;j<listPriority.getCount();j++) listPriority.setItemChecked(j, checkedItems[j]);
			listPriority.setItemChecked(3,false);
			listPriority.setItemChecked(itemToCheck,true);
			break;
		// Reply mode 1 preselects the second option, any other value the first, with the final
		// call overriding the earlier check of the third item.
		case 1:
			boolean[] checkedItem={false,false,false};
            ListView list = ((AlertDialog) dialog).getListView();
            list.setClickable(true);
            int replyListItem;
            if(replyMode==1){
            	checkedItem[1]=true;
            	replyListItem=1;
            }else{
            	checkedItem[0]=true;
            	replyListItem=0;
            }
	       for(int j=0;j<list.getCount();j++) list.setItemChecked(j, checkedItem[j]);
	        list.setItemChecked(2,true);
            list.setItemChecked(replyListItem,true);
            break;		
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Releases the receiver registered in onResume; a missing registration is ignored.
			unregisterReceiver(remoteWipeReceiver);
		} catch (Exception ex) {
		}
	}
}
