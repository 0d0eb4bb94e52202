/*
 * Shows the server's mail folders one tree level per activity instance, and the messages of a
 * chosen folder. onCreate reads the account, then either lists the children of DISPLAY_PARENT_SID
 * (folder mode) or, in message mode, syncs the folder on a LoadThread behind a ProgressView and
 * fills the list through loadHandler and loadMails. Taps, keys and menu entries start new
 * ServerFolder instances for deeper levels, and a ROOT result travels back up that stack. The
 * static account, folderName, mailHeaders and moveMode, along with EmailFolders.folders, are
 * shared by every instance, so each resets or restores them at fixed lifecycle points.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.exception.EasException;
import com.galmeren.eas.mail.SyncParser;
import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.mail.FolderSyncManager;
import com.galmeren.eas.sync2.FolderSyncStore;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;

public class ServerFolder extends Activity {
	/**
	 * Shared by all instances and read elsewhere. loadMails refills it, and message-mode instances
	 * set it to null on destroy or back, which is why onActivityResult case 3 puts this instance's
	 * mails back.
	 */
	static MailMessage mailHeaders[] = null;
	/**
	 * Display name and server id of the folder shown in message mode. They are set in onCreate;
	 * runFolderSync also overwrites folderName, and loadMails copies it into every header.
	 */
	public static String folderName = "",folderSid="";
	/**
	 * Recomputed by every loadMails call, whether or not it reloads.
	 */
	public static boolean isSpecialFolder=false;
	/**
	 * Filled from the account table in each onCreate; being static, every instance sees the values
	 * read last.
	 */
	static final Account account = new Account();
	/**
	 * Static and so shared with other instances; onCreate clears and sets it from the launch
	 * intent, and onResume recomputes it the same way.
	 */
	static boolean moveMode = false;
	/**
	 * isFinishing() as captured in onPause, so onDestroy can tell a finishing destroy from one
	 * started by the system.
	 */
	private boolean finishing;
	Context context;
	Intent launchIntent;
	private final int pageSize = 20;
	/**
	 * True lists child folders of parentSid; false lists the messages of the folder at
	 * folderIndex.
	 */
	private boolean displayFolder = true;
	/**
	 * Server id whose child folders are listed; "0" marks the top level, where folders whose
	 * getText() is "0" appear.
	 */
	private String parentSid = "0";
	/**
	 * Index into EmailFolders.folders; -1 when the launch intent carries no DISPLAY_FOLDER_INDEX.
	 */
	private int folderIndex = 0;
	/**
	 * Written by the sync thread and read on the main thread. needsProvisioning makes the next
	 * runFolderSync call syncSettings first, and syncFailed decides whether loadHandler reloads
	 * from the database.
	 */
	boolean needsProvisioning = false, syncFailed = false;
	String syncError = "";
	private String sortOrder = "DATE";
	/**
	 * This instance's own reference to the last loaded headers; loadMails falls back to it when a
	 * reload throws.
	 */
	MailMessage mails[] = null;
	/**
	 * Slash-separated folder names used for the title and handed to child instances as
	 * FOLDER_PATH.
	 */
	String folderPath = "";
	/**
	 * Row view id chosen by a tap or a long press; -1 until then.
	 */
	int selectedMailId = -1;
	MailBatch currentFolder = null;;
	/**
	 * Menu.FIRST is 1, so these menu ids run from 1 to 5. The compose item uses the literal id 20,
	 * and requestMoveFolder (43) is a request code rather than a menu id.
	 */
	private final int menuReply = Menu.FIRST,
			menuReplyAll = Menu.FIRST + 1,
			menuForward = Menu.FIRST + 2,
			menuSearchSubfolder = Menu.FIRST + 3,
			menuRootFolder = Menu.FIRST + 4,requestMoveFolder=43;
	private TextView titleView = null;
	private boolean slideAnimation = false;
	boolean hasSubfolders = false;
	/**
	 * Wall-clock milliseconds at the last onPause, compared by onResume against the session
	 * timeout.
	 */
	long lastPauseTime = 0;
	/**
	 * Set by screenReceiver when the screen turns off, and consumed by the next PIN check in
	 * onResume.
	 */
	boolean pinCheckPending = false;
	private final String moveAction = "ACTION.MOVE";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared so the onResume that follows creation skips the PIN timeout check, which only
		// runs after a pause has set the flag.
		EASSync.flgOnPause = false;
		moveMode = false;

		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.titlelist);
		this.context = this;
		// get account
		AccountDatabase db = new AccountDatabase(this);
		Cursor result = null;
		try {
			// Only the first row of the account table is read; the table name carries the
			// HashUtil.keyHash() suffix.
			result = db.queryTable("DB_EAS_ACCOUNT"
					+ HashUtil.keyHash());
			result.moveToFirst();
			account.setServerName(result.getString(result
					.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSsl(result.getInt(result.getColumnIndexOrThrow("SSL")));
			account.setUsername(result.getString(result
					.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(result.getString(result
					.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(result.getString(result
					.getColumnIndexOrThrow("DOMAIN")));
			account.setServerType(result.getString(result
					.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setPolicy(result.getString(result
					.getColumnIndexOrThrow("POLICY")));
			account.setSignature(result.getString(result
					.getColumnIndexOrThrow("SIGNATURE")));
			account.setEmail(result.getString(result
					.getColumnIndexOrThrow("EMAIL")));
			account.setIgnoreSsl(result.getInt(result
					.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setPin(result.getString(result
					.getColumnIndexOrThrow("PIN")));
			account.setConfirmPin(result.getString(result
					.getColumnIndexOrThrow("CONFIRM_PIN")));
			account.setAccountType(result.getShort(result
					.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			result.close();
		} finally {
			// Closes the cursor if an exception skipped the close above; the database is closed on
			// every path.
			if (result != null)
				result.close();
			db.close();
		}

		slideAnimation = false;
		launchIntent = getIntent();
		if (launchIntent != null) {
			// A slide launch skips the server sync later in onCreate and loads the stored mails
			// directly.
			if (launchIntent.getBooleanExtra("ACTION_SLIDE", false))
				slideAnimation = true;
			if (launchIntent.getAction() != null
					&& launchIntent.getAction().equals("ACTION.MOVE"))
				moveMode = true;

		}
		findViewById(R.id.listMail).setBackground(
				getResources().getDrawable(R.drawable.background37));

		displayFolder = getIntent().getBooleanExtra("DISPLAY_FOLDER", true);
		parentSid = getIntent().getStringExtra("DISPLAY_PARENT_SID");
		if (getIntent().getStringExtra("FOLDER_PATH") != null
				&& getIntent().getStringExtra("FOLDER_PATH").length() > 0)
			folderPath += getIntent().getStringExtra("FOLDER_PATH");

		// build display
		titleView = (TextView) findViewById(R.id.lblListTitle);
		folderIndex = getIntent().getIntExtra("DISPLAY_FOLDER_INDEX", -1);
		titleView.setGravity(Gravity.LEFT);
		if (parentSid.equals("0"))
			titleView.setText(R.string.server_folder);
		else {
			String folder_path = shortenPath(folderPath).toString();
			titleView.setText(folder_path);
		}
		// The folder array is loaded once and cached statically. Move mode loads it with
		// loadFolderList and other launches with loadFoldersWithParents, so the first instance to
		// load decides the list every later instance uses.
		if (EmailFolders.folders == null) {
			if (moveMode) {
				EmailFolders.folders = MailStore.loadFolderList(this,
						account.getEmail());

			} else
				EmailFolders.folders = MailStore.loadFoldersWithParents(this,
						account.getEmail());
		}
		if (EmailFolders.folders != null) {
			if (displayFolder) {
				ListView l = (ListView) findViewById(R.id.listView);
				l.setAdapter(this.buildFolderAdapter());
				l.setClickable(true);
				l.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.background37));
				l.setCacheColorHint(0);
				// A tap opens a new instance in message mode for the tapped folder. It passes id
				// as the index into EmailFolders.folders and the folder's getTitle() as the new
				// parent id; request code 0 lets a ROOT result come back here.
				l.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> a, View v,
							int position, long id) {
						MailBatch folder = EmailFolders.folders[(int) id];
						Intent activityIntent = new Intent(context,
								ServerFolder.class);
						activityIntent.putExtra("DISPLAY_FOLDER", false);
						activityIntent.putExtra("DISPLAY_PARENT_SID",
								folder.getTitle());
						activityIntent.putExtra("DISPLAY_FOLDER_INDEX",
								(int) id);
						activityIntent.putExtra("FOLDER_PATH",
								shortenPath(folderPath).toString());
						startActivityForResult(activityIntent, 0);
					}
				});
				l.setLongClickable(true);
				l.setOnItemLongClickListener(new OnItemLongClickListener() {

					@SuppressWarnings("rawtypes")
					@Override
					public boolean onItemLongClick(AdapterView parent,
							View v, int position, long id) {
						// Returning false leaves the long press unconsumed, so the context menu
						// registered below still opens.
						return false;
					}

				});
				registerForContextMenu(l);
			} else {

				// show the messages in the current folder
				if (folderIndex >= 0) {

					currentFolder = EmailFolders.folders[folderIndex];
					// A folder whose getText() is "0" sits at the top level, so its own name
					// replaces the path. Otherwise the name is appended: FOLDER_PATH "Inbox" and
					// hint "Work" give "Inbox/Work".
					if (EmailFolders.folders[folderIndex].getText().equals(
							"0")) {
						folderPath = currentFolder.getHint();
						String folder_path = shortenPath(folderPath).toString();
						titleView.setText(folder_path);
					} else {
						folderPath += folderPath.length() == 0 ? ""
								: "/";
						folderPath += currentFolder.getHint();
						String folder_path = shortenPath(folderPath).toString();
						titleView.setText(folder_path);
					}

				}
				MailBatch folder = EmailFolders.folders[folderIndex];
				folderName = folder.getHint();
				folderSid = folder.getTitle();
				// A top-level folder named Inbox (in any case) is not synced here. A ProgressView
				// opens under request 8, and PingThread posts message 0 so loadHandler loads the
				// stored mails.
				if (folderName.equalsIgnoreCase("Inbox")
						&& folder.getText().equalsIgnoreCase("0")) {
					EASSync.flgRestoring = false;
					Intent activityIntent = new Intent(this, ProgressView.class);
					activityIntent
							.putExtra("PROGRESSBAR_LABEL",getString(R.string.loading_mail_msg));
					this.startActivityForResult(activityIntent, 8);
					new PingThread(this).start();
				}
				else if (this.slideAnimation) {
					loadMails(true);
				} else {
					String folderExtra = folder.getExtra();
					// An extra of "0" sends the folder through a server sync first; any other
					// value shows what is already stored.
					if (folderExtra.equals("0")) {
						syncFolder(folderIndex);
					} else {
						folderSid = folder.getTitle();
						loadMails(true);
					}
				}
			}
		}
	}

	private void syncFolder(final int position) {
		// progress dialog
		EASSync.flgRestoring = false;
		Intent activityIntent = new Intent(this, ProgressView.class);
		// Request code 9 ties the ProgressView to the sync. runFolderSync closes it with
		// finishActivity(9) on failure, and onActivityResult case 9 then decides between a retry
		// and an error dialog.
		activityIntent.putExtra("PROGRESSBAR_LABEL",getString(R.string.alert_synchronizing));
		this.startActivityForResult(activityIntent, 9);

		// folder sync
		new LoadThread(this, position).start();
	}

	// Runs on the load thread: syncs the folder at the given index with the server
	void runFolderSync(int position) {
		// A partial wake lock keeps the CPU running while the server is contacted, even if the
		// screen turns off.
		PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wakeLock.acquire();
		SyncKeyStore stateDb = new SyncKeyStore(this);
		try {
			// Set by onActivityResult after a provisioning or sync-disabled error, and cleared
			// before use so a retry runs syncSettings once. Every SyncRunner call here is preceded
			// by getInstanceForKey for the account's email.
			if (needsProvisioning) {
				needsProvisioning = false;
				SyncRunner.getInstanceForKey(getApplication(), account.getEmail());
				SyncRunner.syncSettings(account, syncHandler);
			}
			// With a policy update pending, the sync is skipped and the progress view is closed;
			// onActivityResult then sees the flag and finishes this activity.
			if (PolicyHandler.policyUpdateRequired) {
				finishActivity(9);
				wakeLock.release();
			} else {
				SyncParser.processedCount = 0;
				if (EmailFolders.folders == null)
					EmailFolders.folders = MailStore.loadFoldersWithParents(this,
							account.getEmail());
				MailBatch folder = EmailFolders.folders[position];
				if ((folderName = folder.getHint()).equals("Inbox"))
					folder.setHint(folder.getHint() + "ServerFolder");
				getApplication();
				// Saves the "SFolders" collection entry when none is stored for the account yet,
				// before any folder is synced.
				if (stateDb.getCollectionId("SFolders", account.getEmail()) == 0)
					FolderSyncStore.getInstance().saveCollection(context, "SFolders", "",
							"0", account.getEmail());
				if (folder.getExtra().equals("0")) {
					// While the folder syncs, HashUtil.map is set and SyncManager.syncEnabled cleared
					// for the current account. Afterwards both are reset and PingService is
					// restarted with START_SYNC.
					HashUtil.map.put(HashUtil.key, Boolean.TRUE);
					SyncManager.syncEnabled.put(HashUtil.key, Boolean.FALSE);
					FolderSyncManager.retryLimit = 3;
					SyncRunner.getInstanceForKey(getApplication(), account.getEmail());
					// folderSid was set in onCreate from this same folder.
					SyncRunner.syncEmail(account, folder.getHint(),
							folderSid, syncHandler);
					folder.setHint(folderName);
					syncFailed = false;
					SyncManager.syncEnabled.put(HashUtil.key, Boolean.TRUE);
					HashUtil.map.put(HashUtil.key, Boolean.FALSE);
					Intent serviceIntent = new Intent(context, PingService.class);
					serviceIntent.setAction("START_SYNC");
					serviceIntent.putExtra("EMAIL", HashUtil.key);
					context.startService(serviceIntent);
					// Message 2 makes loadHandler call loadMails(!syncFailed) on the main thread,
					// where the list views may be touched.
					loadHandler.sendEmptyMessage(2);
				} else {
					loadMails(true);
				}
				wakeLock.release();
			}
		} catch (EasException ee) {
			// The message is kept for onActivityResult case 9, which finishActivity(9) triggers;
			// PingService is restarted here as on success.
			syncFailed = true;
			syncError = ee.getMessage();
			finishActivity(9);
			wakeLock.release();
			Intent serviceIntent = new Intent(context, PingService.class);
			serviceIntent.setAction("START_SYNC");
			serviceIntent.putExtra("EMAIL", HashUtil.key);
			context.startService(serviceIntent);
			return;
		} finally {
			// Undoes the Inbox suffix if an exception left it in place.
			if (EmailFolders.folders != null
					&& EmailFolders.folders[position].getHint().equals("InboxServerFolder"))
				EmailFolders.folders[position].setHint("Inbox");
			stateDb.close();
		}
	}

	/**
	 * Removes one repeated neighbouring segment after the first, comparing case-insensitively, in
	 * paths of three to five segments. "A/B/b" gives "A/B"; "A/B/B/C" and "A/B/C/C" both give
	 * "A/B/C"; "A/B/C/D/D" gives "A/B/C/D". Paths of one, two, or six or more segments come back
	 * unchanged, and at most one pair is removed, taking the first match in the order tested.
	 */
	public static String shortenPath(String folderPath) {
		String parts[] = folderPath.split("/");
		if (parts.length == 1)
			;
		else if (parts.length == 2)
			;
		else if (parts.length == 3) {
			if (parts[1].equalsIgnoreCase(parts[2]))
				folderPath = parts[0] + "/" + parts[1];
		} else if (parts.length == 4) {
			if (parts[1].equalsIgnoreCase(parts[2]))
				folderPath = parts[0] + "/" + parts[1] + "/" + parts[3];
			else if (parts[2].equalsIgnoreCase(parts[3]))
				folderPath = parts[0] + "/" + parts[1] + "/" + parts[3];
		} else if (parts.length == 5) {
			if (parts[1].equalsIgnoreCase(parts[2]))
				folderPath = parts[0] + "/" + parts[1] + "/" + parts[3] + "/"
						+ parts[4];
			else if (parts[2].equalsIgnoreCase(parts[3]))
				folderPath = parts[0] + "/" + parts[1] + "/" + parts[3] + "/"
						+ parts[4];
			else if (parts[3].equalsIgnoreCase(parts[4]))
				folderPath = parts[0] + "/" + parts[1] + "/" + parts[2] + "/"
						+ parts[4];

		}
		return folderPath;
	}

	/**
	 * Keeps only the folders whose getText() equals parentSid, ignoring case. Each header gets the
	 * folder's array index as its view id, so a selected row maps back into EmailFolders.folders,
	 * and hasChildFolders decides its icon.
	 */
	private ServerFolderHeaderAdapter buildFolderAdapter() {

		if (EmailFolders.folders == null && EmailFolders.folders == null) {
			if (moveMode) {
				EmailFolders.folders = MailStore.loadFolderList(this,
						account.getEmail());
			} else
				EmailFolders.folders = MailStore.loadFoldersWithParents(this,
						account.getEmail());
		}

		ServerFolderHeaderAdapter se = new ServerFolderHeaderAdapter(this);
		MailBatch[] efolders = EmailFolders.folders;

		// A missing parent id is treated as the top level.
		if (parentSid == null)
			parentSid = "0";

		for (int i = 0; i < efolders.length; ++i)
			if (parentSid.equalsIgnoreCase(efolders[i].getText()))
				se.addHeader(new ServerFolder$FolderHeaderView(this, context, efolders[i],
						i, hasChildFolders(efolders[i].getTitle())));

		return se;
	}

	/**
	 * True when any folder's getText() equals parentId, ignoring case. A null folder array throws
	 * while iterating, and that or any other exception yields false.
	 */
	static boolean hasChildFolders(String parentId) {
		try {
			for (MailBatch folder : EmailFolders.folders)
				if (folder.getText().equalsIgnoreCase(parentId))
					return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * With reload true, reads the folder's stored mails, trims them to 100, and decrypts the text
	 * columns into a fresh mailHeaders array. With false, it rebuilds the list from the arrays
	 * already held. Either way the list ends up with MailHeaderView rows, or with the no-mail text
	 * array when nothing is there.
	 */
	void loadMails(boolean reload) {
		if (reload) {
			MailDatabase2 mail_db = new MailDatabase2(context);
			try {
				// The cipher is set up before any decrypt call and cleared in the finally block,
				// even after a failure.
				ScheduleManager.initCipher();
				// The account email, not a folder name, is passed as the query's last argument.
				String folder_name = account.getEmail();
				Cursor result = mail_db
						.queryMailsSorted(
								folderSid,
								"MAILID,DATE,sFROM,sTO,sCC,sBCC,sSUBJECT,sBODY,READ_STATUS,MAIL_CLASS,ATT_DETAILS,TRUNCATED,MAIL_SIZE,START_TIME,END_TIME,DSKEY,PRIORITY,FROM_SEARCH,FOLDER_NAME,FLAG,COLLECTIONID",
								"DATE", folder_name);

				// Keeps at most 100 rows. With 130 rows, count becomes 30 and the loop deletes the
				// rows at the last 30 cursor positions, walking back from the end and stopping
				// when count reaches 0. The query then runs again so the cursor no longer holds
				// deleted rows.
				int count = result.getCount();
				int maxcount = 100;
				if (count > maxcount) {
					count = count - maxcount;
					if (result.moveToLast()) {
						do {
							--count;
							mail_db
									.deleteRows(
											"DB_EAS_EMAIL"
													+ HashUtil
															.keyHash(),
											"MAILID",
											result
													.getString(result
															.getColumnIndexOrThrow("MAILID")));
							if (count == 0) {
								break;
							}
						} while (result.moveToPrevious());
					}
					result.close();
					result = mail_db
							.queryMailsSorted(
									folderSid,
									"MAILID,DATE,sFROM,sTO,sCC,sBCC,sSUBJECT,sBODY,READ_STATUS,MAIL_CLASS,ATT_DETAILS,TRUNCATED,MAIL_SIZE,START_TIME,END_TIME,DSKEY,PRIORITY,FROM_SEARCH,FOLDER_NAME,FLAG,COLLECTIONID",
									"DATE", folder_name);
				}

				mailHeaders = null;
				// The array is sized from the final cursor. Each row fills one MailMessage: the
				// sBODY, sCC, sFROM, sSUBJECT and sTO columns are decrypted, and the rest are
				// copied as stored.
				mailHeaders = new MailMessage[result.getCount()];

				if (result.moveToFirst()) {

					int pos = 0;
					do {
						mailHeaders[pos] = new MailMessage();
						mailHeaders[pos].setMimeType(result.getString(result
								.getColumnIndexOrThrow("TRUNCATED")));
						mailHeaders[pos]
								.setCount(result.getInt(result
										.getColumnIndexOrThrow("MAIL_SIZE")));
						mailHeaders[pos].setEmail(result.getString(result
								.getColumnIndexOrThrow("ATT_DETAILS")));
						mailHeaders[pos]
								.setStatus(ScheduleManager
										.decrypt(result
												.getString(result
														.getColumnIndexOrThrow("sBODY"))));
						mailHeaders[pos]
								.setDescription(ScheduleManager
										.decrypt(result
												.getString(result
														.getColumnIndexOrThrow("sCC"))));
						mailHeaders[pos]
								.setContact(result.getString(result
										.getColumnIndexOrThrow("COLLECTIONID")));
						mailHeaders[pos]
								.setLastModified(result.getLong(result
										.getColumnIndexOrThrow("DATE")));
						mailHeaders[pos].setCc(result.getString(result
								.getColumnIndexOrThrow("DSKEY")));
						mailHeaders[pos].setBody(result.getString(result
								.getColumnIndexOrThrow("END_TIME")));
						mailHeaders[pos]
								.setLocation(ScheduleManager
										.decrypt(result
												.getString(result
														.getColumnIndexOrThrow("sFROM"))));
						mailHeaders[pos]
								.setSize(result.getInt(result
										.getColumnIndexOrThrow("FROM_SEARCH")));
						mailHeaders[pos].setPriority(result.getString(result
								.getColumnIndexOrThrow("MAIL_CLASS")));
						mailHeaders[pos].setId(result.getString(result
								.getColumnIndexOrThrow("MAILID")));
						mailHeaders[pos]
								.setIndex(result.getInt(result
										.getColumnIndexOrThrow("PRIORITY")));
						mailHeaders[pos]
								.setDateEnd(result.getString(result
										.getColumnIndexOrThrow("READ_STATUS")));
						mailHeaders[pos]
								.setSender(result.getString(result
										.getColumnIndexOrThrow("START_TIME")));
						mailHeaders[pos]
								.setStartTime(ScheduleManager
										.decrypt(result
												.getString(result
														.getColumnIndexOrThrow("sSUBJECT"))));
						mailHeaders[pos]
								.setSummary(ScheduleManager
										.decrypt(result
												.getString(result
														.getColumnIndexOrThrow("sTO"))));
						// Every header carries the current folder's display name.
						mailHeaders[pos].setSenderName(folderName);
						pos++;
					} while (result.moveToNext());

				}
				this.mails = mailHeaders;
				result.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Falls back to the earlier headers, or an empty array, so the list build below
				// never sees null.
				mailHeaders = mails != null ? mails : new MailMessage[0];
				this.mails = mailHeaders;
			} finally {
				mail_db.close();
				ScheduleManager.clearCipher();
			}
		}
		// Only a top-level folder (getText() "0") whose link is "5" or "3" counts; folder mode,
		// where currentFolder may be null, yields false.
		if(currentFolder!=null && currentFolder.getText().equalsIgnoreCase("0") && (currentFolder.getLink().equalsIgnoreCase("5") || currentFolder.getLink().equalsIgnoreCase("3"))){
			isSpecialFolder=true;
		}else{
			isSpecialFolder=false;
		}
		MailHeaderAdapter ma = new MailHeaderAdapter();
		// This local shadows the pageSize field, so every header is added with no paging.
		int pageSize = mailHeaders.length;
		for (int i = 0; i < pageSize; ++i)
			ma.addHeader(new MailHeaderView(this, mails[i], i, account.getPolicy()));

		ListView l = (ListView) findViewById(R.id.listView);
		l.setBackground(getResources().getDrawable(
				R.drawable.background37));
		l.setCacheColorHint(0);
		if (pageSize == 0)
			l.setAdapter(new ArrayAdapter<String>(this.context,
					android.R.layout.simple_list_item_1, this.context
							.getResources().getStringArray(
									R.array.no_mail_list)));
		else {
			l.setAdapter(ma);
			l.setClickable(true);
			l.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v,
						int position, long id) {
					// The tapped row's view id becomes the MAILID that openMail sends.
					selectedMailId = v.getId();
					openMail();
				}
			});

			l.setLongClickable(true);
			registerForContextMenu(l);
			if (this.titleView != null) {
				// Adds the count to the title, e.g. "Inbox/Work  (12)"; openMail strips it off
				// again.
				String totalMail = shortenPath(titleView.getText().toString()) + "  ("
						+ pageSize + ")";
				this.titleView.setText(totalMail);
			}
		}
	}

	/**
	 * MAILID comes from selectedMailId, which a tap on a row or onCreateContextMenu sets; until
	 * then it is -1.
	 */
	final void openMail() {

		TextView tv = (TextView) findViewById(R.id.lblListTitle);
		Intent activityIntent = new Intent(context, ReadMail.class);
		Bundle b = new Bundle();
		b.putString("FOLDER", "tab_server");
		String s = tv.getText().toString();
		// "Inbox/Work  (12)" becomes "Inbox/Work" before being passed to ReadMail as FOLDER_PATH.
		if (s.indexOf("  (") >= 0)
			s = s.substring(0, s.indexOf("  ("));
		b.putString("FOLDER_PATH", s);
		b.putString("MAILID", String.valueOf(selectedMailId));
		activityIntent.putExtras(b);
		this.startActivityForResult(activityIntent, 2);
	}

	final void showErrorDialog(String msg) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.error_label)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// The search key dismisses the dialog as well as the OK button.
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							dialog.dismiss();
							return true;
						}
						return false;
					}
				}).create().show();
	}

	final void showSyncDialog(String msg) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.folder_sync_label)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Handles request codes 0 (child folder), 3 (subfolder list) and 9 (sync progress); other
		// codes only clear flgOnPause. Any exception inside is swallowed.
		super.onActivityResult(requestCode, resultCode, data);
		try {
			EASSync.flgOnPause = false;
			// A pending policy update closes every level as its child returns.
			if (PolicyHandler.policyUpdateRequired) {
				unregisterReceiver(screenReceiver);
				finish();
			} else {
				switch (requestCode) {
				case 0:
					if (PolicyHandler.policyUpdateRequired) {
						finish();
					} else {
						// A ROOT result is handed to this instance's own caller and this instance
						// finishes, unless it is the top level (parentSid "0"), where the chain
						// stops. Choosing the root entry deep in the tree therefore unwinds every
						// level above the top.
						if (resultCode == RESULT_OK
								&& data != null
								&& data.getStringExtra("ACTION") != null
								&& data.getStringExtra("ACTION").equalsIgnoreCase(
										"ROOT")
								&& !parentSid.equalsIgnoreCase("0")) {
							setResult(RESULT_OK, data);

							finish();
						}
					}
					break;
				case 3:
					if (PolicyHandler.policyUpdateRequired) {
						finish();
					} else {
						if (resultCode == RESULT_OK
								&& data != null
								&& data.getStringExtra("ACTION") != null
								&& data.getStringExtra("ACTION").equalsIgnoreCase(
										"ROOT")
								&& !parentSid.equalsIgnoreCase("0")) {
							setResult(RESULT_OK, data);

							finish();
						}
					}
					// Other instances may have cleared or replaced the shared array, so a
					// message-mode instance puts its own headers back.
					if (!displayFolder) {
						ServerFolder.mailHeaders = null;
						ServerFolder.mailHeaders = mails;
					}
					break;

				case 9:
					// A restore in progress ends this activity with RESULT_OK.
					if (EASSync.flgRestoring)// restore
					{
						setResult(RESULT_OK);
						finish();
					} else {
						if (syncFailed) {
							syncFailed = false;

							// These two errors lead to a retry that first calls syncSettings, and
							// the provisioning error also clears the stored policy. Any other
							// message is shown in an error dialog.
							if (syncError.equals("Device Provisioning required")
									|| syncError
											.equals("Synchronization not enabled")) {
								needsProvisioning = true;
								if (syncError
										.equals("Device Provisioning required"))

									account.setPolicy("");

								syncFolder(folderIndex);
							} else

								showErrorDialog(syncError);
						}
					}
					break;

				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The long-pressed row's view id becomes selectedMailId for the chosen action.
		selectedMailId = ((AdapterView.AdapterContextMenuInfo)menuInfo).targetView.getId();
		menu.clear();
		menu.clearHeader();
		if (displayFolder) {
			new StringBuilder("currentFolder  ").append(currentFolder);
			new StringBuilder("currentFolder  ").append(currentFolder);
			// In folder mode the subfolder entry appears when currentFolder has children or the
			// last up/down move landed on a folder with children. The root entry appears below the
			// top level, and compose appears outside move mode.
			if ((this.currentFolder != null
					&& hasChildFolders(currentFolder.getTitle()))
					|| hasSubfolders)
				menu.add(0, menuSearchSubfolder, 0,
						R.string.search_subfolder_dailog_label).setIcon(
						R.drawable.sub_folder);
			if (!parentSid.equals("0"))
				menu.add(0, menuRootFolder, 0, R.string.root_folder_label)
						.setIcon(R.drawable.root_folder);
			if (!moveMode){
				menu.add(0,20, 0, R.string.comp_mail).setIcon(R.drawable.ic_menu_compose);
				if(mailHeaders!=null && mailHeaders.length>0){
					menu.removeItem(20);
					menu.add(0,20, 0, R.string.comp_mail).setIcon(R.drawable.ic_menu_compose);
				}
			}
		} else {
			// In message mode only reply, reply all and forward are offered.
			menu.add(0, menuReply, 0, R.string.menu_reply);
			menu.add(0, menuReplyAll, 0, R.string.meu_reply_all);
			menu.add(0, menuForward, 0, R.string.menu_forward);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		Intent activityIntent = new Intent(context, ComposeEmail.class);
		Bundle b = new Bundle();
		// Reply, reply all and forward send this MAILID with COMPOSE_TYPE 0, 1 or 2 under requests
		// 4, 5 and 7. Compose (id 20) builds a fresh intent under request 6 without it.
		b.putString("MAILID", "" + selectedMailId);
		
		switch (item.getItemId()) {
		  
		case menuReply:
			
			b.putInt("COMPOSE_TYPE", 0);
			activityIntent.putExtras(b);
			this.startActivityForResult(activityIntent, 4);
			break;
		case menuReplyAll:
			b.putInt("COMPOSE_TYPE", 1);
			activityIntent.putExtras(b);
			this.startActivityForResult(activityIntent, 5);
			break;
		case menuForward:
			b.putInt("COMPOSE_TYPE", 2);
			activityIntent.putExtras(b);
			this.startActivityForResult(activityIntent, 7);
			break;
		case 20:
			activityIntent = new Intent(this, ComposeEmail.class);
			this.startActivityForResult(activityIntent, 6);
			break;
		case menuSearchSubfolder:

			activityIntent = new Intent(this, ServerFolder.class);
			activityIntent.putExtra("DISPLAY_FOLDER", true);
			// currentFolder is set by onCreate in message mode, or by an up/down move in folder
			// mode, before this entry is offered.
			activityIntent.putExtra("DISPLAY_PARENT_SID", currentFolder.getTitle());
			activityIntent.putExtra("DISPLAY_FOLDER_INDEX", folderIndex);
			activityIntent.putExtra("FOLDER_PATH",
					shortenPath(folderPath).toString());
			// In move mode the child keeps the ACTION.MOVE action so it stays in move mode, and it
			// reports back under request 43.
			if (moveMode) {
				activityIntent.setAction("ACTION.MOVE");
				startActivityForResult(activityIntent, requestMoveFolder);
			}else
				this.startActivityForResult(activityIntent, 3);
			break;

		case menuRootFolder:
			Intent resultIntent = new Intent();
			// The ROOT result makes each caller below the top level finish in turn, as handled in
			// onActivityResult.
			resultIntent.putExtra("ACTION", "ROOT");
			setResult(RESULT_OK, resultIntent);

			finish();
		}

		return true;
	}



	@Override
	protected void onDestroy() {
		// monthSet is reset only when the last pause did not see the activity finishing.
		if(!finishing)
			ScheduleManager.monthSet=false;
		// Only message-mode instances clear the shared headers.
		if (!displayFolder)
			ServerFolder.mailHeaders = null;
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {

		}
		getIntent().putExtra("ACTION_SLIDE", true);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// In move mode, back reports RESULT_CANCELED. Otherwise the shared headers are cleared
			// in message mode and the screen receiver is removed before the default back handling
			// finishes the activity.
			if (moveMode) {
				setResult(RESULT_CANCELED);

				finish();
			} else {
				EASSync.flgRestoring = false;
				try {
					if (!displayFolder)
						ServerFolder.mailHeaders = null;

					unregisterReceiver(screenReceiver);
				} catch (Exception e) {

				} finally {
					System.gc();
				}
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		int folderPos = -1;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// In folder mode each up or down move records the highlighted folder as currentFolder
			// and rebuilds folderPath from FOLDER_PATH, appending the folder's name only when it
			// has children. FOLDER_PATH "Inbox" with "Work" highlighted and having subfolders
			// gives "Inbox/Work". The subfolder menu entry and ENTER then use these values.
			hasSubfolders = false;
			if (displayFolder) {
				try {
					ListView l = (ListView) findViewById(R.id.listView);

					// The row's id is its index in EmailFolders.folders, as set by
					// ServerFolder$FolderHeaderView.
					folderPos = ((ServerFolder$FolderHeaderView) l.getSelectedItem())
							.getId();

					if (folderPos < 0)
						break;

					if (EmailFolders.folders == null)
						EmailFolders.folders = MailStore
								.loadFoldersWithParents(this, account.getEmail());

					MailBatch folder = EmailFolders.folders[folderPos];

					if (hasChildFolders(folder.getTitle())) {
						hasSubfolders = true;
						currentFolder = folder;
						folderPath = "";
						if (getIntent().getStringExtra("FOLDER_PATH") != null
								&& getIntent().getStringExtra("FOLDER_PATH")
										.length() > 0)
							folderPath += getIntent()
									.getStringExtra("FOLDER_PATH");
						folderPath += folderPath.length() == 0 ? ""
								: "/";
						folderPath += currentFolder.getHint();
					} else {
						hasSubfolders = false;
						currentFolder = folder;
						folderPath = "";
						if (getIntent().getStringExtra("FOLDER_PATH") != null
								&& getIntent().getStringExtra("FOLDER_PATH")
										.length() > 0)
							folderPath += getIntent()
									.getStringExtra("FOLDER_PATH");
					}
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			return false;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// ENTER or the centre key opens the highlighted folder in message mode, as a tap does.
			// Any exception, such as having no selection, returns false.
			try {
				ListView l = (ListView) findViewById(R.id.listView);

				folderPos = ((ServerFolder$FolderHeaderView) l.getSelectedItem())
						.getId();

				if (folderPos < 0)
					return false;
				if (displayFolder) {

					if (EmailFolders.folders == null) {
						if (moveMode) {
							EmailFolders.folders = MailStore.loadFolderList(this,
									account.getEmail());

						} else
							EmailFolders.folders = MailStore.loadFoldersWithParents(this,
									account.getEmail());

					}
					MailBatch folder = EmailFolders.folders[folderPos];
					Intent activityIntent = new Intent(context,
							ServerFolder.class);
					activityIntent.putExtra("DISPLAY_FOLDER", false);
					activityIntent.putExtra("DISPLAY_PARENT_SID",folder.getTitle());
					activityIntent.putExtra("DISPLAY_FOLDER_INDEX", folderPos);
					activityIntent.putExtra("FOLDER_PATH",
							shortenPath(folderPath).toString());
					this.startActivityForResult(activityIntent, 0);
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Options mirror the context menu, except that the subfolder entry here always uses
		// request 3 and never the move action.
		Intent activityIntent;
		ListView l = (ListView) findViewById(R.id.listView);
		long id = l.getSelectedItemId();
		Bundle b = new Bundle();
		b.putString("MAILID", String.valueOf(id));
		switch (item.getItemId()) {
		case 20:
			activityIntent = new Intent(this, ComposeEmail.class);
			this.startActivityForResult(activityIntent, 6);
			break;
		case menuSearchSubfolder:
			activityIntent = new Intent(this, ServerFolder.class);
			activityIntent.putExtra("DISPLAY_FOLDER", true);
			activityIntent.putExtra("DISPLAY_PARENT_SID",
					currentFolder.getTitle());
			activityIntent.putExtra("DISPLAY_FOLDER_INDEX", folderIndex);
			activityIntent.putExtra("FOLDER_PATH",
					shortenPath(folderPath).toString());
			this.startActivityForResult(activityIntent, 3);
			break;

		case menuRootFolder:
			Intent resultIntent = new Intent();
			resultIntent.putExtra("ACTION", "ROOT");
			setResult(RESULT_OK, resultIntent);

			finish();
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onDestroy reads this value to decide whether to reset ScheduleManager.monthSet.
		finishing=isFinishing();
		// Marks that a pause happened, so the next onResume runs the PIN timeout check.
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		lastPauseTime = cal.getTimeInMillis();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt on every opening. The subfolder entry needs currentFolder with children in
		// message mode, or a highlighted folder with children in folder mode.
		menu.clear();
		if ((this.currentFolder != null
				&& hasChildFolders(currentFolder.getTitle()) && !displayFolder)
				|| hasSubfolders)
			menu.add(0, menuSearchSubfolder, 0,
					R.string.search_subfolder_dailog_label).setIcon(
					R.drawable.sub_folder);
		if (!parentSid.equals("0"))
			menu.add(0, menuRootFolder, 0, R.string.root_folder_label).setIcon(
					R.drawable.root_folder);
		if (!moveMode){
			menu.add(0,20, 0, R.string.comp_mail).setIcon(R.drawable.ic_menu_compose);
			if(mailHeaders!=null && mailHeaders.length>0){
				menu.removeItem(20);
				menu.add(0,20, 0, R.string.comp_mail).setIcon(R.drawable.ic_menu_compose);
			}
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The shared static may have been changed by another instance, so each resume restores
		// this instance's value from its launch intent.
		moveMode = launchIntent != null && moveAction.equals(launchIntent.getAction());

		registerReceiver(wipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));

		try {
			// Removing the receiver first keeps repeated resumes from stacking registrations; the
			// exception thrown when it is not registered is ignored.
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		IntentFilter filterOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filterOn);

		IntentFilter filterOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filterOff);

		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			AccountDatabase db = new AccountDatabase(this);
			Cursor result = null;
			try {
				result = db.queryTable("DB_EAS_ACCOUNT"
						+ HashUtil.keyHash());
				result.moveToFirst();
				String lastLogin = result.getString(result
						.getColumnIndexOrThrow("LAST_LOGIN"));
				int rememberPin = result.getInt(result
						.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTime = result.getInt(result
						.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = result.getString(result
						.getColumnIndexOrThrow("SERVER_TYPE"));
				int sessionTimeout = 0;
				// An inactiveTime above 0 counts in minutes when SERVER_TYPE is "2.5" and in
				// seconds otherwise, so 5 gives 300000 ms or 5000 ms. Failing that, a rememberPin
				// of 1, 3 or 5 gives that many minutes, e.g. 3 gives 180000 ms; any other case
				// leaves 0.
				if (inactiveTime > 0) {
					if ("2.5".equals(serverType))
						sessionTimeout = inactiveTime * 60 * 1000;
					else
						sessionTimeout = inactiveTime * 1000;
				} else if (rememberPin == 1 || rememberPin == 3
						|| rememberPin == 5) {
					sessionTimeout = rememberPin * 60 * 1000;
				}
				result.close();
				Calendar cal = Calendar.getInstance();
				long lastResumeTime = cal.getTimeInMillis();
				long elapsedTicks = lastResumeTime - lastPauseTime;
				if (pinCheckPending) {
					pinCheckPending = false;
					// After the screen went off, PIN entry (request 25) is required only once the
					// timeout has passed. With inactiveTime -1, the rememberPin minutes apply.
					if ((inactiveTime > 0 && elapsedTicks >= sessionTimeout)
							|| (inactiveTime == -1
									&& elapsedTicks >= sessionTimeout && (rememberPin == 1
									|| rememberPin == 3 || rememberPin == 5))) {
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1)
							EASSync.deviceWipe = 3;
						EASSync.passwordExpiration = 1;

						Intent activityIntent = new Intent(this,
								PausePinEntry.class);
						this.startActivityForResult(activityIntent, 25);
					}
				} else if (rememberPin == 0
						|| ((rememberPin == 24) && (!lastLogin.equals(String
								.valueOf(cal.get(Calendar.DATE)))))
						|| (elapsedTicks >= sessionTimeout && (rememberPin == 1
								|| rememberPin == 3 || rememberPin == 5))) {
					EASSync.flgPinEntry = true;
					if (EASSync.deviceWipe == -1)
						EASSync.deviceWipe = 3;
					EASSync.passwordExpiration = 1;

					Intent activityIntent = new Intent(this,
							PausePinEntry.class);
					this.startActivityForResult(activityIntent, 25);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (result != null)
					result.close();
				db.close();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		try {
			// The wipe receiver is only registered between onResume and onStop; the exception
			// thrown when it is not registered is ignored.
			unregisterReceiver(wipeReceiver);
		} catch (Exception e) {
		}
	}

	BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only screen-off matters: it arms the PIN check for the next resume.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
				pinCheckPending = true;

		}
	};
	BroadcastReceiver wipeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast matching the wipe filter closes this screen at once.
			finish();
		}

	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);

	}

	private class LoadThread extends Thread {
		private final ServerFolder activity;
		private int folderIndex = -1;

		public LoadThread(ServerFolder activity, int folderIndex) {
			this.activity = activity;
			this.folderIndex = folderIndex;
		}

		@Override
		public void run() {
			// Runs the blocking sync off the main thread; results come back through loadHandler
			// and finishActivity(9).
			activity.runFolderSync(this.folderIndex);
		}
	}

	private class PingThread extends Thread {
		private final ServerFolder activity;

		public PingThread(ServerFolder activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Only posts message 0, so loadMails itself runs on the main thread.
			activity.loadHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created without a Looper argument while the activity is constructed, so its messages run on
	 * the main thread. It reloads from the database only when the last sync did not fail, and a
	 * restore in progress ends the activity with RESULT_OK instead.
	 */
	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (EASSync.flgRestoring)// restore
			{
				setResult(RESULT_OK);
				finish();
			} else {
				loadMails(!syncFailed);
			}
		}
	};

	/**
	 * Passed to each SyncRunner call made by runFolderSync.
	 */
	Handler syncHandler = new Handler();
}
