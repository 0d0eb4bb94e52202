package com.galmeren.eas.mobile.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mail.MimeParser;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Shows one mail of a list. The intent names the list (FOLDER: tab_inbox, tab_server, a local
 * tab or SEARCH_MAIL) and the mail's position in it (MAILID, as a string). The body the sync
 * stored is shown at once; "Full" fetches the rest of it (ItemOperations, or Sync on 2.5), or the
 * whole MIME mail when its attachments are small. A meeting request shows Accept / Decline /
 * Reply. Reply and forward open ComposeEmail on the same position.
 *
 * Handlers: mailHandler (ReadMailHandler) gets the results of the background work, with "errMsg"
 * for failures; progressHandler forwards progress to the ProgressView screen (request code 9).
 */
public class ReadMail extends Activity {

	/** Compose type closeMail opens: 0 reply, 1 reply all, 2 forward, 3 new mail to the sender. */
	static int state = 0;
	/** Meeting response sent by sendMeetingResponse (1 accept, 2 decline). */
	static int responseType = 0;
	/** Position of the mail shown in its list. */
	static int mailIndex = 0;
	/** Number of bodies fetched while the screen was open. */
	static int fetchCounter = 0;
	/** Set when a mail was read or changed here, so the lists redraw. */
	static boolean changed = false;
	static int changedCount = 0;

	Context context;
	Account account;
	Account accountInfo;
	/** The mail shown, and the copy the fetches work on. */
	MailMessage mail;
	MailMessage mailBean;
	MailMessage originalBean;
	String folder = "";
	String attachmentDetails = "";
	boolean hasSizeInfo = false;
	String sizeReport = "";

	boolean isMeeting = false;
	long meetingStartTime = 0;
	long inviteTime = 0;
	long inviteDeadline = 0;

	boolean provisionRequired = false;
	String dialogTitle = "";
	String dialogMessage = "";
	AlertDialog dialog;
	AlertDialog confirmDialog;
	ImageView flagView;
	WebView bodyView;

	BroadcastReceiver finishReceiver;
	BroadcastReceiver screenReceiver;
	Handler mailHandler;
	Handler messageHandler;
	Handler progressHandler;
	StoredMail mailStore;

	/** Contact group the "save address" action files new phone contacts under. */
	int groupId = 1;
	String contactAddress = "";
	boolean addToPhoneContacts = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.readmail);
		mailHandler = new ReadMailHandler(this);
		messageHandler = mailHandler;
		progressHandler = new ProgressForwardHandler3(this);
		finishReceiver = new ReadMailFinishReceiver(this);
		screenReceiver = finishReceiver;
		registerReceiver(finishReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));

		account = EmailFolders.account;
		// Opened from the widget before the mail screens ran: the default account is read here.
		if (account == null && HashUtil.key.length() > 0) {
			account = loadAccount();
			EmailFolders.account = account;
		}
		accountInfo = account;
		mailStore = new StoredMail();
		flagView = (ImageView) findViewById(R.id.readMailFlag);
		bodyView = (WebView) findViewById(R.id.readMailBody);
		bodyView.setWebViewClient(new MailtoWebViewClient(this));

		findViewById(R.id.showDetailsButton).setOnClickListener(new DetailsToggleListener(this));
		findViewById(R.id.readMailAttachments).setOnClickListener(new AttachmentClickListener2(this));
		findViewById(R.id.readMailAccept).setOnClickListener(new MeetingAcceptClickListener(this));
		findViewById(R.id.readMailDecline).setOnClickListener(new MeetingDeclineClickListener(this));
		findViewById(R.id.readMailReply).setOnClickListener(new ReplyClickListener(this));
		findViewById(R.id.readMailPrevious).setOnClickListener(new PreviousMailClickListener(this));
		findViewById(R.id.readMailNext).setOnClickListener(new NextMailClickListener(this));
		findViewById(R.id.readMailOption1).setOnClickListener(new ReadMailOption1ClickListener(this));
		findViewById(R.id.readMailOption2).setOnClickListener(new ReadMailOption2ClickListener(this));
		findViewById(R.id.readMailRefresh).setOnClickListener(new ReadMailRefreshClickListener(this));

		Bundle extras = getIntent().getExtras();
		folder = extras.getString("FOLDER");
		((TextView) findViewById(R.id.readMailFolder)).setText(extras.getString("FOLDER_PATH"));
		mailIndex = Integer.parseInt(extras.getString("MAILID"));
		responseType = 0;
		loadMail();
		if (mail == null) {
			finish();
			return;
		}
		showMail();
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/** The account row of HashUtil.key, with the columns EmailFolders reads. */
	private Account loadAccount() {
		Account loaded = new Account();
		AccountDatabase db = new AccountDatabase(this);
		Cursor c = null;
		try {
			c = db.fetchAll("DB_EAS_ACCOUNT" + HashUtil.keyHash());
			if (c.moveToFirst()) {
				loaded.setServerName(c.getString(c.getColumnIndexOrThrow("SERVER_NAME")));
				loaded.setSsl(c.getInt(c.getColumnIndexOrThrow("SSL")));
				loaded.setUsername(c.getString(c.getColumnIndexOrThrow("USERNAME")));
				loaded.setPassword(c.getString(c.getColumnIndexOrThrow("PASSWORD")));
				loaded.setDomain(c.getString(c.getColumnIndexOrThrow("DOMAIN")));
				loaded.setServerType(c.getString(c.getColumnIndexOrThrow("SERVER_TYPE")));
				loaded.setEmail(c.getString(c.getColumnIndexOrThrow("EMAIL")));
				loaded.setPolicy(c.getString(c.getColumnIndexOrThrow("POLICY")));
				loaded.setIgnoreSsl(c.getInt(c.getColumnIndexOrThrow("IGNORE_SSL")));
				loaded.setAccountType(c.getShort(c.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			db.closeDatabase();
		}
		return loaded;
	}

	/** The list the mail was opened from. */
	private MailMessage[] currentList() {
		if (folder.equals("SEARCH_MAIL")) {
			return SearchMailList.mailItems;
		}
		if ((getIntent().getBooleanExtra("FROM_WIDGET", false)
				|| (EmailBox.currentBox == null || EmailBox.currentBox.items == null)
						&& folder.equals("tab_inbox")) && account != null) {
			return MailStore.loadMessages(this, "DATE", "tab_inbox", account.getAccountId(), "-1");
		}
		if (EmailBox.currentBox != null) {
			return EmailBox.currentBox.items;
		}
		// Opened from the legacy EmailExpList: its open group's rows.
		return EmailExpList.mailList;
	}

	/** Picks the mail at mailIndex of its list. */
	final void loadMail() {
		MailMessage[] list = currentList();
		if (list == null || mailIndex < 0 || mailIndex >= list.length) {
			mail = null;
			return;
		}
		mail = list[mailIndex];
		mailBean = mail;
		originalBean = MailStore.copyMessage(mail);
		attachmentDetails = mail.getAttachmentNames();
		hasSizeInfo = attachmentDetails.trim().length() > 0;
		sizeReport = attachmentDetails;
		isMeeting = mail.getMessageClass().startsWith("IPM.Schedule.Meeting.Request");
		// inviteTime/inviteDeadline hold now. The listeners compare meetingStartTime with them: a
		// meeting that starts after now is answered without asking; a past one asks first.
		meetingStartTime = meetingStart(mail.getSender());
		inviteTime = System.currentTimeMillis();
		inviteDeadline = inviteTime;
	}

	/** Start of a meeting in the form the server sends (2025-01-01T10:00:00.000Z); 0 if none. */
	private static long meetingStart(String value) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			return format.parse(value.trim()).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Fills the screen from mail and marks it read. */
	final void showMail() {
		((TextView) findViewById(R.id.readMailFrom)).setText(mail.getFrom());
		((TextView) findViewById(R.id.readMailSubject)).setText(mail.getSubject());
		if (mail.getDate() > 0) {
			((TextView) findViewById(R.id.readMailDate)).setText(DateFormat.getDateTimeInstance()
					.format(new Date(mail.getDate())));
		}
		if (mail.getFlagStatus() == 2) {
			flagView.setImageResource(R.drawable.flag);
			flagView.setVisibility(View.VISIBLE);
		} else if (mail.getFlagStatus() == 1) {
			flagView.setImageResource(R.drawable.flag_complete);
			flagView.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.readMailAttachments).setVisibility(hasSizeInfo ? View.VISIBLE : View.GONE);
		findViewById(R.id.readMailMeeting).setVisibility(isMeeting ? View.VISIBLE : View.GONE);
		showBody(mail.getBodyMore().length() > 0 ? mail.getBodyMore() : mail.getBody());

		// An unread server mail is marked read here; ReadDelete_StatusUpdate pushes the change.
		if (mail.getReadFlag().trim().equals("0") && account != null
				&& (folder.equals("tab_inbox") || folder.equals("tab_server"))) {
			MailStore.toggleReadStatus(this, mail);
			changed = true;
			changedCount++;
			startService(new Intent(this, com.galmeren.eas.mobile.service.ReadDelete_StatusUpdate.class));
		}
	}

	private void showBody(String body) {
		if (body.toLowerCase().indexOf("<html") >= 0 || body.toLowerCase().indexOf("<div") >= 0) {
			bodyView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
		} else {
			bodyView.loadDataWithBaseURL(null, android.text.TextUtils.htmlEncode(body)
					.replaceAll("\n", "<br>"), "text/html", "utf-8", null);
		}
	}

	/** Shows the body stored for the mail (BODY_MORE of the account's mail table). */
	final void loadMailBody(String mailId) {
		String body = mailStore.readBody(mailId);
		if (body != null && body.length() > 0) {
			mail.setBodyMore(body);
		}
		showBody(mail.getBodyMore().length() > 0 ? mail.getBodyMore() : mail.getBody());
	}

	/** Takes the mail again from its list after a sync. */
	final void fetchMailBean(String mailId) {
		MailMessage[] list = currentList();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].getId().equals(mailId)) {
					mail = list[i];
					mailBean = mail;
					showMail();
					return;
				}
			}
		}
		mailBean = originalBean;
	}

	/** Collection the mail belongs to: its own, else the Inbox. */
	private String collectionId() {
		if (mail.getCollectionId().length() > 0) {
			return mail.getCollectionId();
		}
		MailBatch inbox = MailStore.findInboxFolder(this, account.getAccountId());
		return inbox == null ? "" : inbox.getServerId();
	}

	/** Fetches the rest of a truncated body (runs on a worker thread). */
	final void fetchMoreBody() {
		try {
			SyncRunner.getInstanceForKey(getApplication(), account.getSettings());
			MailMessage fetched = SyncRunner.fetchFolder(this, account, collectionId(),
					mail.getServerId(), "0", "2");
			if (fetched != null && mailBean != null) {
				mailBean.setBodyMore(fetched.getCategory());
				fetchCounter++;
			}
			mailHandler.sendEmptyMessage(6);
		} catch (SyncException e) {
			sendError(3, e.getMessage());
		}
	}

	/** Fetches the whole mail as MIME and shows its text parts (runs on a worker thread). */
	final void downloadMail() {
		try {
			SyncRunner.getInstanceForKey(getApplication(), account.getSettings());
			MailMessage fetched = SyncRunner.fetchFolder(this, account, collectionId(),
					mail.getServerId(), "2", "4");
			if (fetched != null && mailBean != null) {
				String text = new MimeParser().parseMessage();
				mailBean.setBodyMore(text != null ? text : fetched.getCategory());
				fetchCounter++;
			}
			mailHandler.sendEmptyMessage(6);
		} catch (SyncException e) {
			sendError(7, e.getMessage());
		}
	}

	final void sendError(int what, String text) {
		Message message = new Message();
		message.what = what;
		Bundle data = new Bundle();
		data.putString("errMsg", text == null ? "" : text);
		message.setData(data);
		mailHandler.sendMessage(message);
	}

	/** "Full": fetches the body, or the whole mail, behind the progress screen. */
	final void reloadMail() {
		Intent intent = new Intent(this, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_more_body));
		startActivityForResult(intent, 9);
		new SyncSizeCheckTask(this).execute();
	}

	/** After provisioning was asked for: runs the account setup, then the body fetch again. */
	final void retrySync() {
		new RetrySyncThread(this).start();
	}

	/** Sends the meeting response in responseType and mails the organiser. */
	final void sendMeetingResponse() {
		Intent intent = new Intent(this, ProgressView.class);
		startActivityForResult(intent, 9);
		new MeetingResponseThread(this).start();
	}

	/** Ends the work of a sent response before the screen closes. */
	final void cleanupSession() {
		changed = true;
		changedCount++;
	}

	/** Bottom buttons: 1 reply, 2 forward. */
	final void selectOption(int option) {
		state = option == 1 ? 0 : 2;
		closeMail(this);
	}

	/** Opens ComposeEmail on this mail with the compose type in state, and closes the screen. */
	static void closeMail(ReadMail readMail) {
		Intent intent = new Intent(readMail, ComposeEmail.class);
		Bundle bundle = new Bundle();
		bundle.putInt("COMPOSE_TYPE", state);
		bundle.putString("MAILID", String.valueOf(mailIndex));
		if (state == 3) {
			bundle.putString("GAL_ADDRESS", readMail.mail.getFrom());
		}
		intent.putExtras(bundle);
		readMail.startActivity(intent);
		readMail.finish();
	}

	final void showMessage(String text, String title) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(text)
				.setPositiveButton(R.string.ok_button, new ReadMailFinishClickListener(this)).show();
	}

	/** Asks for the contact's name; ContactSaveListener stores the address. */
	final void showAddContactDialog(String address, boolean isNew) {
		new AlertDialog.Builder(this).setTitle(R.string.menu_save_email_ids)
				.setView(getLayoutInflater().inflate(R.layout.gal_autoedit, null))
				.setPositiveButton(R.string.ok_button, new ContactSaveListener(this, isNew, address))
				.setNegativeButton(R.string.cancel_button, new ReadMailNoopListener(this)).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "Reply").setIcon(R.drawable.ic_menu_reply);
		menu.add(0, 2, 0, "Reply all").setIcon(R.drawable.ic_menu_replyall);
		menu.add(0, 3, 0, "Forward");
		menu.add(0, 4, 0, "Delete");
		menu.add(0, 5, 0, "Flag").setIcon(R.drawable.ic_menu_set_flag);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
		case 2:
		case 3:
			state = item.getItemId() - 1;
			closeMail(this);
			return true;
		case 4:
			new AlertDialog.Builder(this).setMessage("Delete this mail?")
					.setPositiveButton(R.string.ok_button, new ReadMailDeleteListener(this))
					.setNegativeButton(R.string.cancel_button, new ReadMailCloseListener(this)).show();
			return true;
		case 5:
			new AlertDialog.Builder(this).setTitle("Flag")
					.setSingleChoiceItems(R.array.flag, -1, new ReadMailIgnoreListener(this))
					.setPositiveButton(R.string.ok_button, new FlagChoiceAndUpdateListener())
					.setNegativeButton(R.string.cancel_button, new ReadMailCloseListener(this)).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** The flag dialog's OK: takes the chosen flag, then shows and stores it. */
	final class FlagChoiceAndUpdateListener implements android.content.DialogInterface.OnClickListener {
		public void onClick(android.content.DialogInterface dialogInterface, int which) {
			new FlagChoiceListener(ReadMail.this).onClick(dialogInterface, which);
			new FlagUpdateListener(ReadMail.this).onClick(dialogInterface, which);
			startService(new Intent(ReadMail.this, com.galmeren.eas.mobile.service.ReadDelete_StatusUpdate.class));
		}
	}

	/** The stored copy of the mail: its body column and whether the server truncated it. */
	final class StoredMail {

		private String table() {
			return "DB_EAS_EMAIL" + HashUtil.hashOf(account.getAccountId());
		}

		/** "1" when the stored body is truncated. */
		final String getMode() {
			return mailBean == null ? "0" : mailBean.getBodyTruncated().trim();
		}

		/** Writes the fetched body into BODY_MORE and marks the body complete. */
		final void storeMail(String mailId) {
			MailDatabase2 db = new MailDatabase2(context);
			try {
				ScheduleManager.initCipher();
				db.updateWhere("MAILID", mailId, table(), new String[] { "BODY_MORE", "TRUNCATED" },
						new String[] { ScheduleManager.encrypt(mailBean.getBodyMore()), "0" });
				mailBean.setBodyTruncated("0");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
				ScheduleManager.clearCipher();
			}
		}

		final String readBody(String mailId) {
			MailDatabase2 db = new MailDatabase2(context);
			try {
				ScheduleManager.initCipher();
				Cursor cursor = db.queryByMailId(table(), "MAILID", mailId);
				try {
					if (cursor.moveToFirst()) {
						return ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("BODY_MORE")));
					}
				} finally {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
				ScheduleManager.clearCipher();
			}
			return null;
		}
	}
}
