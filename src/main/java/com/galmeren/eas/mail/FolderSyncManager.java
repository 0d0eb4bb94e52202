package com.galmeren.eas.mail;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.http.RetryingRequester;
import com.galmeren.eas.request.RequestBuilder;
import com.galmeren.eas.mobile.provider.AttachmentProvider;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.email.ComposeAttachment;
import com.galmeren.eas.mobile.ui.activity.email.MailStore;
import com.galmeren.eas.mobile.widgets.ListWidgetProvider;
import com.galmeren.eas.response.WbxmlEncoder;
import com.galmeren.eas.sync2.AccountSession;
import com.galmeren.eas.sync2.FolderSyncStore;
import com.galmeren.eas.util.Base64Coder;
import com.galmeren.eas.util.HashUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Folder Sync Manager. Syncs email messages of a given folder with the
 * server. Performs following operations: <br>
 * <br>
 * 1. Full/Partial Sync<br>
 * 2. Fetch message data<br>
 * 3. Update email read status on the server<br>
 * 4. Delete email on the server<br>
 * 5. Search and settings requests<br>
 *
 */
public final class FolderSyncManager {
	static FolderSyncManager instance = null;
	Context context;
	Account account;
	String folder;
	String folderKey;
	Handler syncHandler;
	private String syncKey = "";
	public static boolean syncing = false;
	public static short retryLimit = 3;
	
	private static ConcurrentHashMap instances = new ConcurrentHashMap();
	
	boolean estimateMode = false;
	
	/** Receives the request to continue a sync. */
	public Handler handler;
	
	private LooperThread syncThread = new LooperThread(this);

	/**
	 * Creates and returns the shared instance.
	 */
	public static FolderSyncManager getInstance() {
		if (instance == null) {
			instance = new FolderSyncManager();
		}
		return instance;
	}
	
	/**
	 * Creates and returns the instance kept for the given account.
	 */
	public static FolderSyncManager getInstanceFor(String accountId) {
		if (instances == null) {
			instances = new ConcurrentHashMap();
		}
		FolderSyncManager fsm ;
		if (instances != null && !instances.containsKey(accountId)) {
			fsm = new FolderSyncManager();
			instances.put(accountId, fsm);
		} else {
			fsm = (FolderSyncManager)instances.get(accountId);
		}
		return fsm;
	}

	/**
	 * Constructor.
	 */
	public FolderSyncManager() {
		syncThread.start();
	}

	/**
	 * Fetch the details of a message.
	 * 
	 * @param account
	 *            Account to use
	 * @param collectionID
	 *            Folder id
	 * @param serverID
	 *            Server id of the message
	 * @param mimeSupport
	 *            MIME support value
	 * @param bodyPreference
	 *            Body preference value
	 * @return MailMessage the mail message object.
	 */
	public static MailMessage fetchMessage(Context context, Account account,
			String collectionID, String serverID, String mimeSupport,
			String bodyPreference) {		
		
		String cmd = "ItemOperations";
		if (account.getProtocolVersion().equals("2.5")) {
			cmd = "Sync";
		}
		RetryingRequester rr = new RetryingRequester();
		if (!account.getProtocolVersion().equals("2.5")) {
			rr.prepare();
		}
		Vector data = WbxmlEncoder.getInstance().encode(RequestBuilder.getInstance()
				.buildItemOperations(context, account, collectionID, serverID,
						mimeSupport, bodyPreference));
		Vector response =rr.sendWithRetry(context, account, cmd , data);
		MailMessage mailObj = null;
						
		if (!EASSync.flgRestoring && response != null) {
			if (account.getProtocolVersion().equals("2.5")) {
				mailObj = SyncParser
						.getInstance().parseHeader(account, response);
			} else if (response.size() > 0) {
				mailObj = new MailMessage();
				mailObj.setCategory((String) response.elementAt(0));
				mailObj.setCharset("0");				
			}
		}
		System.gc();
		return mailObj;
	}

	/**
	 * Fetch the details of a message using the given policy type.
	 * 
	 * @param account
	 *            Account to use
	 * @param collectionID
	 *            Folder id
	 * @param serverID
	 *            Server id of the message
	 * @param className
	 *            Class name of the item
	 * @param policyType
	 *            Policy type of the request
	 * @return MailMessage the mail message object.
	 */
	public static MailMessage fetchMessageWithPriority(Context context,
			Account account, String collectionID, String serverID,
			String className, short policyType) {		
		
		String cmd = "ItemOperations";
		if (account.getProtocolVersion().equals("2.5")) {
			cmd = "Sync";
		}
		RetryingRequester rr = new RetryingRequester();
		rr.setPolicyType(policyType);
		
		Vector data =WbxmlEncoder.getInstance().encode(RequestBuilder.getInstance()
				.buildPriorityItemOperations(context, account, collectionID, serverID,
						className));
		Vector response =rr.sendWithRetry(context, account, cmd , data);
		
		
		MailMessage mailObj = null;
		
		if (!EASSync.flgRestoring && response != null && response.size() > 0) {
			mailObj = new MailMessage();
			mailObj.setCategory((String) response.elementAt(0));
		}
		System.gc();
		return mailObj;
	}

	/**
	 * Fetch the settings of the account from the server.
	 * 
	 * @param context
	 *            Application context
	 * @param account
	 *            Account to use
	 * @return Vector the details of settings.
	 */
	public static Vector fetchSettings(Context context, Account account) {
		Vector settingsDetails = new Vector();
		RetryingRequester rr = new RetryingRequester();
		Vector data =WbxmlEncoder.getInstance().encode(RequestBuilder.getInstance()
				.buildSettingsRequest());
		Vector response =rr.sendWithRetry(context, account, "Settings" , data);
		
		if ((!EASSync.flgRestoring) && response != null) {
			settingsDetails = SyncParser.getInstance()
					.extractFields(response);
		}
		return settingsDetails;
	}
	
	/**
	 * Clears all account data on the device because it is out of sync with the server.
	 * @param context
	 * @param accountID
	 */
	private static void clearAccountData(Context context, String accountID) {
		MailDatabase2 db = new MailDatabase2(context);
		try {
		
			PingService.accounts = null;
			SyncParser.processedCount = 0;
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(1);
			db.clearTable("DB_EAS_EMAIL" + HashUtil.hashOf(accountID));
			db.clearTable("DB_EAS_READSTATUS"
					+ HashUtil.hashOf(accountID));
			db.clearTable("DB_EAS_DELETEDITEMS"
					+ HashUtil.hashOf(accountID));
			File[] list = context
					.getDatabasePath("Attachment.db_att")
					.listFiles();
			if (list != null) {
				for (int count = 0; count < list.length; count++) {
					list[count].delete();
				}
			}
			AttachmentProvider.deleteAllAttachments();
			
			FolderSyncStore.getInstance().updateSyncKey(context, "Inbox", "0",
					accountID, null);
			
		} finally {
			db.close();
		}
	}	
	
	/**
	 * If there are more than 500 items in a folder, decrements the retry limit
	 * while it is above one.
	 * @param totalItems the item count in a given folder
	 * @return true if the limit was decremented, false otherwise
	 */
	private static boolean shouldThrottle(int totalItems) {
		boolean ret = false;
		try {
			if ((totalItems > 500) && (retryLimit > 1)) {
				retryLimit--;
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return ret;
	}	
	
	/**
	 * If there are fewer than 500 items in a folder, moves the stored email
	 * filter of the account one step further.
	 * 
	 * @param context The app. context
	 * @param totalItems the item count in a given folder
	 * @param accountId the selected account to set the value
	 * @return true if the filter was changed, false otherwise
	 */
	private static boolean upgradeFilterSettings(Context context, int totalItems,
			String accountId) {
		boolean ret = false;
		AccountDatabase adb = new AccountDatabase(context);
		try {
			if (totalItems < 500) {
				try {
					final Cursor cursor = adb.queryTable("DB_EAS_SETTINGS"
							+ HashUtil.hashOf(accountId));
					cursor.moveToFirst();
					final int columnIndex = cursor
							.getColumnIndexOrThrow("EMAIL_FILTERS");
					int filterByDays = cursor.getInt(columnIndex);
					cursor.close();
					
					String[] colNames = new String[1];
					String[] colValues = new String[1];
					
					colNames[0] = "EMAIL_FILTERS";
					
					colValues[0] = String.valueOf(filterByDays);
					
					new StringBuilder("").append(colValues[0]);
					switch (filterByDays) {
					case 1:
						colValues[0] = "2";
						ret = true;
						break;
					case 2:
						colValues[0] = "3";
						ret = true;
						break;
					case 3:
						colValues[0] = "4";
						ret = true;
						break;
					case 4:
						colValues[0] = "5";
						ret = true;
						break;
					case 5:
						colValues[0] = "5";
						break;						
					}
					new StringBuilder("").append(colValues[0]);
					
					adb.updateRecord("DB_EAS_SETTINGS" + HashUtil.hashOf(accountId),
							colNames, colValues);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			adb.close();
		}
		return ret;
	}		
	
	/**
	 * Update the Out of Office settings on the server.
	 * 
	 * @param context
	 *            Application context
	 * @param account
	 *            Account to use
	 * @param internalMessage
	 *            reply to senders inside the organization
	 * @param externalMessage
	 *            reply to external senders
	 * @param oofState
	 *            0 off, 1 on, 2 within the start and end times
	 * @param appliesTo
	 *            internal, known external, unknown external replies on (1) or off (0)
	 * @param startTime
	 *            start time
	 * @param endTime
	 *            end time
	 * @return true if a response was received.
	 */
	public static boolean updateSettings(Context context, Account account,
			String internalMessage, String externalMessage, String oofState,
			int[] appliesTo, String startTime, String endTime) {
		RetryingRequester rr = new RetryingRequester();
		Vector data =WbxmlEncoder.getInstance().encode(RequestBuilder.getInstance()
				.buildSettings(internalMessage, externalMessage, oofState, appliesTo,
						startTime, endTime));
		Vector response =rr.sendWithRetry(context, account, "Settings" , data);
		
		if ((!EASSync.flgRestoring) && response != null) {
			int templen = response.indexOf("<Status>", response
					.indexOf("<Status>") + 1);
			((String) response.elementAt(templen + 1)).toString();
			return true;
		}
		return false;
	}

	/**
	 * Builds the MIME text of a message together with its attachments.
	 * 
	 * @param message
	 *            the message to build
	 * @param attachments
	 *            attachments to add, may be null
	 * @return String the MIME text.
	 * @throws SyncException
	 *             if the device runs out of memory while encoding attachments
	 */
	public static String buildMimeMessage(MailMessage message,
			ArrayList attachments) throws SyncException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("X-Priority: ");
		buffer.append(message.getPriority());
		boolean multipart;
		if (attachments != null && attachments.size() > 0) {
			multipart = true;
			buffer.append("\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; ");
			buffer.append("boundary=\"--=_MAILCLIENT_000_000F_01C28FF2.C6CD5C00\"");
		} else {
			buffer.append("\r\nContent-Type: text/plain; charset=utf-8");
			multipart = false;
		}
		buffer.append("\r\n");
		buffer.append("Subject: ");
		buffer.append(message.getSubject());
		buffer.append("\r\n");
		String toList = message.getToList();
		String ccList = message.getCcList();
		String bccList = message.getBccList();
		String body = message.getBody();
		if (!toList.trim().equals("")) {
			buffer.append("To: ");
			buffer.append(toList + "\r\n");
		}
		if (!ccList.trim().equals("")) {
			buffer.append("Cc: ");
			buffer.append(ccList + "\r\n");
		}
		if (!bccList.trim().equals("")) {
			buffer.append("Bcc: ");
			buffer.append(bccList + "\r\n");
		}
		if (multipart) {
			buffer.append("\r\n----=_MAILCLIENT_000_000F_01C28FF2.C6CD5C00\r\n");
			buffer.append("Content-Type: text/plain; charset=utf-8\r\n");
			buffer.append("Content-Transfer-Encoding: 8bit\r\n");
			buffer.append("X-MimeOLE: Produced By Microsoft MimeOLE V6.00.2800.1106\r\n");
		}
		buffer.append("\r\n");
		if (!body.trim().equals("")) {
			buffer.append(body);
		}
		if (message.getMailType() == 5) {
			buffer.append(message.getOriginalBody());
		}
		buffer.append("\r\n");
		if (multipart) {
			int size = attachments.size();
			if (size > 0) {
				try {
					for (int count = 0; count < size; count++) {
						ComposeAttachment attachment = (ComposeAttachment) attachments
								.get(count);
						buffer.append("\r\n----=_MAILCLIENT_000_000F_01C28FF2.C6CD5C00");
						buffer.append("\r\nContent-Type: ");
						// the picker's type; a file it gives none for goes as plain bytes
						buffer.append(attachment.mimeType.length() > 0 ? attachment.mimeType : "application/octet-stream");
						buffer.append(";\r\n");
						buffer.append("\tname=\"");
						buffer.append(attachment.fileName);
						buffer.append("\"\r\nContent-Transfer-Encoding: BASE64\r\n");
						buffer.append("Content-Disposition: attachment;\r\n");
						buffer.append("\tfilename=\"");
						buffer.append(attachment.fileName);
						buffer.append("\"\r\n\r\n");
						buffer.append(Base64Coder.encode(attachment.data,
								attachment.data.length));
						// release the attachment once it has been encoded
						attachments.set(count, null);
					}
					buffer.append("\r\n----=_MAILCLIENT_000_000F_01C28FF2.C6CD5C00--\r\n");
				} catch (OutOfMemoryError e) {
					throw new SyncException(
							"Device is running Out of Memory, remove some of the attachments and try again");
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Builds a list holding the value and the extra text once for every entry.
	 * 
	 * @param value
	 *            value written for every entry
	 * @param entries
	 *            the entries
	 * @param extra
	 *            extra text written for every entry
	 * @return String the built list.
	 */
	public static String buildEntryList(String value, String[] entries,
			String extra) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("");
		for (String entry : entries) {
			buffer.append("");
			buffer.append("");
			buffer.append(entry);
			buffer.append("");
			buffer.append("");
			buffer.append(value);
			buffer.append("");
			buffer.append("");
			buffer.append(extra);
			buffer.append("");
			buffer.append("");
		}
		return buffer.append("").toString();
	}

	
	/**
	 * Sends a folder sync request. On success the response is handed to the
	 * parser; if the sync key is not valid, the account data is cleared and
	 * the folder is synced again.
	 * 
	 * @param context
	 *            Application context
	 * @param account
	 *            Account to use
	 * @param collectionName
	 *            Folder name
	 * @param collectionID
	 *            Folder id
	 */
	private synchronized void performSync(Context context, 
			Account account,String collectionName,
			String collectionID, Handler syncHandler) {

		if (EASSync.flgRestoring) {
			return;
		}

		RetryingRequester rr = new RetryingRequester();
		Vector data = WbxmlEncoder.getInstance().encode(RequestBuilder.getInstance()
				.buildFolderSync(context, collectionName, collectionID,
						account));
		Vector response = rr.sendWithRetry(context, account, "Sync", data);

		if (EASSync.flgRestoring) {
			return;
		}

		if (response != null) {// networkavailable
			int index = response.indexOf("<Status>");
			String subResponse = (String) response
					.elementAt(index + 1);
			subResponse = subResponse.toString();

			if (subResponse.equals("1")) {// success
				index = response.indexOf("<SyncKey>");
				if (index > 0) {
					SyncParser.getInstance().fetchAttachment(context, 
							response, collectionName, account, collectionID);
				}
			} else if (subResponse.equals("3")) {
				index = response.indexOf("<Status>");
				if (index > 0) {
					if (syncHandler != null) {
						syncHandler.sendEmptyMessage(27);
					}
					clearAccountData(context, account.getAccountId());
					syncFolder(context, account, collectionName,collectionID, syncHandler);
				}
			}
		}// networkavailable
	}
	
	/**
	 * Fetches the item estimate of a folder. Depending on the item count the
	 * email filter or the retry limit is adjusted and the estimate fetched
	 * again, otherwise the sync loop runs.
	 */
	private synchronized void fetchItemEstimate(Context context,
			Account account,String collectionName,
			String collectionID, Handler syncHandler) {
		
		if (EASSync.flgRestoring) {
			return;
		}

		RetryingRequester rr = new RetryingRequester();
		Vector data = WbxmlEncoder.getInstance().encode(RequestBuilder.getInstance()
				.buildItemEstimate(context, collectionName, collectionID,
						account));
		Vector response =rr.sendWithRetry(context, account, "GetItemEstimate" , data);

		if (EASSync.flgRestoring) {
			return;
		}

		if (response != null) {// networkavailable
			int index = response.indexOf("<Status>");
			String subResponse = (String) response
					.elementAt(index + 1);
			subResponse = subResponse.toString();

			if (subResponse.equals("1")) { // success
				int totalItems=0;
				if (response.contains("<Estimate>")) {
					subResponse = (String) response
							.elementAt(response
									.indexOf("<Estimate>") + 1);
					subResponse = subResponse.toString();
					totalItems = Integer.parseInt(subResponse);
				}
				response.removeAllElements();
				
				if (totalItems > 0) {
					if (collectionName.equalsIgnoreCase("Inbox")) {
						//if we could apply a fallback to the filter settings, then keep evaluating the next case
						if (upgradeFilterSettings(context, totalItems,
								account.getAccountId())) {
							fetchItemEstimate(context, 
									account, collectionName, collectionID,
									syncHandler);
						} else {
							syncLoop(context, 
									account, collectionName, collectionID,
									syncHandler);
						}
					} else {
						if (shouldThrottle(totalItems)) {
							fetchItemEstimate(context, 
									account, collectionName, collectionID,
									syncHandler);
						} else {
							syncLoop(context, 
									account, collectionName, collectionID,
									syncHandler);
						}
					}
				}
			} else if (subResponse.equals("4")) {
				response.removeAllElements();
				if (syncHandler != null)
					syncHandler.sendEmptyMessage(27);
				clearAccountData(context, account.getAccountId());
				performSync(context, 
						account, collectionName, collectionID, syncHandler);
			} else if ((response.indexOf("Email") >= 0)
					|| (Double.parseDouble(account
							.getProtocolVersion()) > Double
							.parseDouble("12.0"))) {
				subResponse = (String) response
						.elementAt(response
								.indexOf("<SyncKey>") + 1);
				response.removeAllElements();
				subResponse = subResponse.toString();
				if (!subResponse.startsWith("<")) {
					if (collectionName.equals("Inbox")) {
						FolderSyncStore.getInstance().updateSyncKey(context, 
						  						"Inbox",subResponse, account.getAccountId(),null);	
					} else { // other than inbox tabs
						FolderSyncStore.getInstance().updateSyncKey(context, 
								"SFolders",subResponse, account.getAccountId(),collectionID);					
					}
				}
			}
		}
	}

	/**
	 * Searches the server and collects the found messages.
	 * 
	 * @param searchType
	 *            type of the search
	 * @param searchValue
	 *            value to search for
	 * @param startPoint
	 *            start of the search
	 * @param endPoint
	 *            end of the search
	 * @param isGAL
	 *            search flag passed to the request
	 * @param itemCount
	 *            start of the requested range
	 * @return Vector the found messages, or null if the search was not done
	 */
	public final Vector searchMail(Context context, Account account, 
			String searchType, String searchValue, 
			String startPoint, String endPoint, boolean isGAL, 
			int itemCount) {
		
		Vector mailMsgs = new Vector();

		if (!EASSync.flgRestoring) {
			RetryingRequester rr = new RetryingRequester();
			Vector data = WbxmlEncoder.getInstance()
					.encode(RequestBuilder.getInstance().buildSearch(
							searchType, searchValue, startPoint, endPoint,
							isGAL, itemCount, account));
			Vector response = rr.sendWithRetry(context, account, "Search", data);

			if (!EASSync.flgRestoring && (response != null)) {// data sync ends
				MailMessage[] returnMailMsg = null;
				int index = response.indexOf("<Status>",
						response.indexOf("<Status>") + 1);
				String subResponse = (String) response
						.elementAt(index + 1);
				subResponse = subResponse.toString();
				if (subResponse.equals("1")) {// success
					returnMailMsg = SyncParser.getInstance().parseItems(
							response);
					if (returnMailMsg != null) {
						int size = returnMailMsg.length;
						for (int i = 0; i < size && !EASSync.flgRestoring; i++) {
							mailMsgs.addElement(returnMailMsg[i]);
						}
					}
					if (!((String) response.lastElement()).equals("<Total>")) {
						index = Integer.parseInt(((String) response
								.elementAt(response.indexOf("<Total>") + 1)).toString().trim()); //total
						int fetchNextCount = itemCount + 24;
						if ((index > fetchNextCount) && (fetchNextCount < 100)) {
							Vector nextMsgs = searchMail(context, account, searchType, searchValue, 
									startPoint, endPoint, isGAL, fetchNextCount);
							if (nextMsgs != null) {
								mailMsgs.addAll(nextMsgs);
							}
						}
					}					
				}// success
			} else {
				mailMsgs = null;
			}// data sync ends
		} else {
			mailMsgs = null;
		}// EmailSyncCancelled check ends
		return mailMsgs;
	}

	/**
	 * Syncs a folder with the server. Also updates the read status and
	 * deletes emails on the server, and records the last sync time of the
	 * inbox.
	 * 
	 * @param account
	 *            Account to use
	 * @param collectionName
	 *            Folder name
	 * @param collectionID
	 *            Folder id
	 * @param syncHandler
	 *            Handler to notify, may be null
	 */
	public synchronized final void syncFolder(Context context, 
			Account account, String collectionName,
			String collectionID, Handler syncHandler) {

		SyncKeyStore skDB = new SyncKeyStore(context);
		MailDatabase2 mdb = new MailDatabase2(context);

		try {
			if (EASSync.flgRestoring) {
				return;
			}
			
			if (syncHandler != null) {
				// sending EmailSyncStarted message to refresh mail List.
				syncHandler.sendEmptyMessage(11);
			}
			
			if (collectionName.trim().equals("Inbox")) {
				skDB.restoreSyncState(context, "Inbox", account
						.getAccountId(), null);
			} else {
				skDB.restoreSyncState(context, "SFolders", account
						.getAccountId(), collectionID);
			}

			// performSync
			estimateMode = false;
			if (AccountSession.getInstance().getServer() != null && 
					AccountSession.getInstance().getServer().equals("0")) {
				estimateMode = true;
				performSync(context, 
						account, collectionName, collectionID, syncHandler);
			}

			if (syncHandler != null) {
				// sending EmailSyncProgressDialogComplete message to refresh
				// mail List.
				syncHandler.sendEmptyMessage(12);
			}			

			if ( collectionName.trim().equals("Inbox") ||
					collectionName.trim().equals("SFolders") ) {
				if (mdb.countTableRows("DB_EAS_READSTATUS"
						+ HashUtil.hashOf(account.getAccountId())) > 0) {
					updateMailStatus(context, 
							account, collectionName, collectionID, syncHandler);
					mdb.clearTable("DB_EAS_READSTATUS"
							+ HashUtil.hashOf(account.getAccountId()));
				}
				if (mdb.countTableRows("DB_EAS_DELETEDITEMS"
						+ HashUtil.hashOf(account.getAccountId())) > 0) {
					deleteMails(context, 
							account, collectionName, collectionID, syncHandler);
					Cursor cursor = mdb.queryTable("DB_EAS_DELETEDITEMS"
							+ HashUtil.hashOf(account.getAccountId()));
					cursor.moveToFirst();
					if (cursor.moveToFirst()) {
						do {
							mdb.deleteRows("DB_EAS_EMAIL" + HashUtil.hashOf(account
									.getAccountId()), "MAILID", cursor.getString(cursor
									.getColumnIndexOrThrow("MAILID")));
							mdb.insertRow("DB_EAS_LOCAL_EMAIL"
									+ HashUtil.hashOf(account.getAccountId()),
									"MAILID", cursor.getString(cursor
											.getColumnIndexOrThrow("MAILID")),
									"FOLDER_NAME", "tab_personal_deleted");
						} while (cursor.moveToNext());
					}
					cursor.close();
					mdb.clearTable("DB_EAS_DELETEDITEMS"
							+ HashUtil.hashOf(account.getAccountId()));
				}
			}
			
			//sync Loop with throttle
			if (estimateMode ) {
				switch (account.getPolicyType()) {
					case 14:
					case 15:
					case 16:
					case 17:
						syncLoop(context, 
									account, collectionName, collectionID,
									syncHandler);
						break;
					default:
						fetchItemEstimate(context, 
								account, collectionName, collectionID,
								syncHandler);
						break;
				}
			} else {
				syncLoop(context, 
						account, collectionName, collectionID,
						syncHandler);
			}
			
			// updating the error and lastsync fields
			if (collectionName.trim().equals("Inbox")) {
				if (!EASSync.flgRestoring) {
					final Calendar calendar = Calendar.getInstance();
					calendar.setTime(calendar.getTime());
					final String date1 = TimeZoneHelper.getInstance(context)
							.formatTime(calendar.getTimeInMillis(), true);
					String[] columnNames = new String[2];
					columnNames[0] = "LAST_SYNC";
					columnNames[1] = "ERROR";

					String[] columnValues = new String[2];
					columnValues[0] = date1;
					columnValues[1] = "";

					skDB.updateSyncKeysByName("Inbox", columnNames,
							columnValues, account.getAccountId());
				} else {
					String[] columnNames = new String[1];
					columnNames[0] = "ERROR";

					String[] columnValues = new String[1];
					columnValues[0] = "Email Sync Cancelled";

					skDB.updateSyncKeysByName("Inbox", columnNames,
							columnValues, account.getAccountId());
				}
			}

			if (syncHandler != null) {
				System.gc();
				PingService.accounts = MailStore.loadMessages(context, 
						EASSync.dateLabel, "tab_inbox", account.getAccountId(), "-1");
				PingService.syncCount = MailStore.countItems(context, account.getAccountId());
				if (Build.VERSION.SDK_INT >= 11) {
					try {
						AppWidgetManager mgr = AppWidgetManager
								.getInstance(context);
						ComponentName cn = new ComponentName(context,
								ListWidgetProvider.class);
						mgr.notifyAppWidgetViewDataChanged(
								mgr.getAppWidgetIds(cn),
								R.id.widget_inbox_list);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		} finally {
			skDB.close();
			mdb.close();
		}
	}
	
	/**
	 * Sends the given command to the server.
	 * 
	 * @return true if the server answered with success.
	 */	
	public synchronized final boolean runCommand(Context context, Account account, 
			String id, String classname, int filterType,
			String className, String command) {
		RetryingRequester rr = new RetryingRequester();
		Vector dataFlag = new Vector();
		if ("".trim().length() > 0) {
			dataFlag = WbxmlEncoder.getInstance().encode("");
		}
		dataFlag.add(classname);
		dataFlag.add(id);
		dataFlag.add(String.valueOf(filterType));
		dataFlag.add(className);
		
		Vector response =rr.sendWithRetry(context, account, command , dataFlag);
		
		if (!EASSync.flgRestoring) {// EmailSyncCancelled check ends
			if (response != null) {// data sync ends
				if (response.size() > 0) {
					String statusCode = ((String) response.elementAt(0)).toString();
					return statusCode.equals("Success");
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Sends pending read status changes and deletions of the inbox to the server.
	 */
	public final void applyPendingChanges(Context context, Account account,
			String collectionName, String collectionID, Handler syncHandler) {
		MailDatabase2 mdb = new MailDatabase2(context);
		try {
			if (!EASSync.flgRestoring
					&& collectionName.trim().equals("Inbox")) {
				if (mdb.countTableRows("DB_EAS_READSTATUS"
						+ HashUtil.hashOf(account.getAccountId())) > 0) {
					if (account.getPolicyType() != 15) {
						updateMailStatus(context, 
								account, collectionName, collectionID,
								syncHandler);
					}
					mdb.clearTable("DB_EAS_READSTATUS"
							+ HashUtil.hashOf(account.getAccountId()));
				}

				if (mdb.countTableRows("DB_EAS_DELETEDITEMS"
						+ HashUtil.hashOf(account.getAccountId())) > 0) {
					deleteMails(context, 
							account, collectionName, collectionID,
							syncHandler);
					final Cursor cursor = mdb.queryTable("DB_EAS_DELETEDITEMS"
							+ HashUtil.hashOf(account.getAccountId()));
					cursor.moveToFirst();
					if (cursor.moveToFirst()) {
						do {
							mdb.deleteRows("DB_EAS_EMAIL" + HashUtil.hashOf(account
									.getAccountId()), "MAILID", cursor.getString(cursor
									.getColumnIndexOrThrow("MAILID")));
							mdb.insertRow("DB_EAS_LOCAL_EMAIL"
									+ HashUtil.hashOf(account.getAccountId()),
									"MAILID", cursor.getString(cursor
											.getColumnIndexOrThrow("MAILID")),
									"FOLDER_NAME", "tab_personal_deleted");
						} while (cursor.moveToNext());
					}
					cursor.close();
					mdb.clearTable("DB_EAS_DELETEDITEMS"
							+ HashUtil.hashOf(account.getAccountId()));
				}
			}
		} finally {
			mdb.close();
		}
	}
	
	/**
	 * Handles the main email sync loop.
	 * @param context
	 * @param account
	 * @param collectionName
	 * @param collectionID
	 */
	public final void syncLoop(Context context,
							Account account, String collectionName,
							String collectionID, Handler syncHandler)
	{
		while (!EASSync.flgRestoring) {// EmailSyncCancelled check starts

			if (syncHandler != null) {
				// sending EmailSyncIntermediateProgressDialogComplete message
				// to refresh mail List.
				syncHandler.sendEmptyMessage(7);
			}
			boolean returnStatus = false;
			RetryingRequester rr = new RetryingRequester();
			Vector dataMode =WbxmlEncoder.getInstance().encode(RequestBuilder.getInstance()
					.buildSyncRequest(context, 
							account, collectionName, collectionID));			
			Vector response =rr.sendWithRetry(context, account, "Sync" , dataMode);
			if (EASSync.flgRestoring || response == null || response.size() <= 0) {
				break;
			}

			String subResponse;
			int index = response.indexOf("<Status>");
			subResponse = (String) response
					.elementAt(index + 1);
			subResponse = subResponse.toString();
			if (!subResponse.equals("1")) {
				if (subResponse.equals("3")) {//sync key is not valid
					if (syncHandler != null) {
						syncHandler.sendEmptyMessage(27);
					}
					clearAccountData(context, account.getAccountId());
					performSync(context, 
							account, collectionName,
							collectionID, syncHandler);
				}
				break;
			}

			int containerSize = response.size();
			if ((containerSize <= 11 || !((String) response.elementAt(10)).equals("1"))
					&& (containerSize <= 11 || !((String) response.elementAt(8)).equals("1"))) {
				if ((response.indexOf("Email") >= 0)
						|| (Double.parseDouble(account
								.getProtocolVersion()) > Double
								.parseDouble("12.0"))) {
					subResponse = ((String) response
							.elementAt(response
									.indexOf("<SyncKey>") + 1)).toString();
					if (!subResponse.startsWith("<")) {
						if (collectionName.equals("Inbox")) {
							FolderSyncStore.getInstance().updateSyncKey(context, 
							   						"Inbox", subResponse, account.getAccountId(),	null);								
						} else { // other than inbox tabs
							FolderSyncStore.getInstance().updateSyncKey(context, 
							   						"SFolders", subResponse, account.getAccountId(),collectionID);								
						}
					}
				}
				break;
			}

			// reading the sync key
			syncKey = ((String) response
					.elementAt(response
							.indexOf("<SyncKey>") + 1)).toString();
			subResponse = ((String) response
					.elementAt(response
							.indexOf("<SyncKey>") + 1)).toString();
			if (response.contains("<MoreAvailable>")) {
				boolean hasEntries = response.indexOf("<Commands>") > 0;
				if (hasEntries) {
					returnStatus = SyncParser.getInstance()
							.syncMessages(context, 
									account, response, collectionName, syncHandler,
									collectionID);
				}
				response.removeAllElements();
				if (!returnStatus && !EASSync.flgRestoring && !subResponse.startsWith("<")) {
					if (collectionName.equals("Inbox")) {
						FolderSyncStore.getInstance().updateSyncKey(context, 
						   						"Inbox", subResponse, account.getAccountId(),null);
					} else {
						FolderSyncStore.getInstance().updateSyncKey(context, 
						   						"SFolders", subResponse, account.getAccountId(),collectionID);										
					}
				}
				if (hasEntries || returnStatus) {
					continue;
				}
				// hand the remaining work over to the sync thread
				this.context = context;
				this.account = account;
				this.folder = collectionName;
				this.folderKey = collectionID;
				this.syncHandler = syncHandler;
				handler.sendEmptyMessage(1);
			} else if (!((String) response.elementAt(11)).equals("<Commands>")
					&& !((String) response.elementAt(9)).equals("<Commands>")) {
				if ((response.indexOf("Email") >= 0)
						|| (Double.parseDouble(account
								.getProtocolVersion()) > Double
								.parseDouble("12.0"))) {
					subResponse = ((String) response
							.elementAt(response
									.indexOf("<SyncKey>") + 1)).toString();
					response.removeAllElements();
					if (!subResponse.startsWith("<")) {
						if (collectionName.equals("Inbox")) {
							FolderSyncStore.getInstance().updateSyncKey(context, 
							   						"Inbox", subResponse, account.getAccountId(),null);																												
						} else {
							FolderSyncStore.getInstance().updateSyncKey(context, 
							   						"SFolders",subResponse, account.getAccountId(),collectionID);	
						}
					}
				}
			} else {
				syncKey = ((String) response
						.elementAt(response
								.indexOf("<SyncKey>") + 1)).toString();
				subResponse = ((String) response
						.elementAt(response
								.indexOf("<SyncKey>") + 1)).toString();

				returnStatus = SyncParser.getInstance()
						.syncMessages(context, 
								account, response, collectionName, syncHandler,
								collectionID);
				response.removeAllElements();
				if (returnStatus) {
					continue;
				}
				if (!EASSync.flgRestoring && !subResponse.startsWith("<")) {
					if (collectionName.equals("Inbox")) {
						FolderSyncStore.getInstance().updateSyncKey(context, 
						   						"Inbox", subResponse, account.getAccountId(),null);										
					} else {
						FolderSyncStore.getInstance().updateSyncKey(context, 
						   						"SFolders", subResponse, account.getAccountId(),collectionID);
					}
				}
			}
			break;
		}//for loop
	}
		
	/**
	 * Sends the changed read status of emails to the server.
	 *    
	 * @param account
	 *            Account to use
	 * @param collectionName
	 *            Folder name
	 * @param collectionID
	 *            Folder id
	 * @param syncHandler
	 *            Handler to notify, may be null
	 */
	public final void updateMailStatus(Context context, 
			Account account, String collectionName,
			String collectionID, Handler syncHandler) {
		if (EASSync.flgRestoring) {
			return;
		}

		boolean returnStatus = false;
		RetryingRequester rr = new RetryingRequester();
		Vector dataMode = WbxmlEncoder.getInstance().encode(RequestBuilder.getInstance()
				.buildMailStatus(context, account));
		Vector response = rr.sendWithRetry(context, account, "Sync", dataMode);
		new StringBuilder("callForMailStatusUpdate EmailSync response--> \n")
				.append(response);

		if (!EASSync.flgRestoring && response != null && response.size() > 0) {// data
																				// sync
																				// ends

			String subResponse;
			int index = response.indexOf("<Status>");
			subResponse = (String) response
					.elementAt(index + 1);
			subResponse = subResponse.toString();
			if (subResponse.equals("1")) {
				int containerSize = response.size();
				if (((containerSize > 11)
						&& ((String)response.elementAt(10)).equals("1"))
						|| ((containerSize > 11)
						&& ((String)response.elementAt(8)).equals("1"))) {
					syncKey = ((String) response.elementAt(response
							.indexOf("<SyncKey>") + 1)).toString();
					subResponse = ((String) response
							.elementAt(response
									.indexOf("<SyncKey>") + 1)).toString();
					if (response.indexOf("<Commands>") <= 0 && 
						 !((String) response.elementAt(11)).equals("<Commands>")
						 && !((String) response.elementAt(9)).equals("<Commands>")) {
						if ((response.indexOf("Email") >= 0)
								|| (Double.parseDouble(account
										.getProtocolVersion()) > Double
										.parseDouble("12.0"))) {
							subResponse = ((String) response
									.elementAt(response
											.indexOf("<SyncKey>") + 1)).toString();
							response.removeAllElements();
							if (!subResponse.startsWith("<")) {
								if (collectionName.equals("Inbox")) {
									FolderSyncStore.getInstance().updateSyncKey(context, 
									   						"Inbox", subResponse, account.getAccountId(),null);							
								} else { // other than inbox tabs
									FolderSyncStore.getInstance().updateSyncKey(context, 
									   						"SFolders", subResponse, account.getAccountId(),collectionID);							
								}
							}
						}
					} else {
						syncKey = ((String) response.elementAt(response
								.indexOf("<SyncKey>") + 1)).toString();
						subResponse = ((String) response
								.elementAt(response
										.indexOf("<SyncKey>") + 1)).toString();

						returnStatus = SyncParser.getInstance()
								.syncMessages(context, 
										account, response, collectionName, syncHandler,
										collectionID);
						response.removeAllElements();
						if (!returnStatus) {
							if (!EASSync.flgRestoring) {
								if (!subResponse.startsWith("<")) {
									if (collectionName.equals("Inbox")) {
										FolderSyncStore.getInstance().updateSyncKey(context, 
										   						"Inbox", subResponse, account.getAccountId(),null);	
									} else {
										FolderSyncStore.getInstance().updateSyncKey(context, 
										   						"SFolders", subResponse, account.getAccountId(),collectionID);
									}
								}
							}// EmailSyncCancelled check ends

						} else {
							syncLoop(context, 
									account, collectionName, collectionID,
									syncHandler);
						}
					}
				} else if ((response.indexOf("Email") >= 0)
						|| (Double.parseDouble(account
								.getProtocolVersion()) > Double
								.parseDouble("12.0"))) {
					subResponse = (String) response
							.elementAt(response
									.indexOf("<SyncKey>") + 1);
					subResponse = subResponse.toString();
					if (!subResponse.startsWith("<")) {
						if (collectionName.equals("Inbox")) {
							FolderSyncStore.getInstance().updateSyncKey(context, 
							   						"Inbox", subResponse, account.getAccountId(),	null);
						} else { // other than inbox tabs
							FolderSyncStore.getInstance().updateSyncKey(context, 
							   						"SFolders", subResponse, account.getAccountId(),collectionID);
						}
					}
				}

			} else if (subResponse.equals("3")) {//sync key is not valid
				if (syncHandler != null) {
					syncHandler.sendEmptyMessage(27);
				}
				clearAccountData(context, account.getAccountId());
				performSync(context, 
						account, collectionName,
						collectionID, syncHandler);
			}
		}// data sync ends

	}

	
	/**
	 * Deletes the mails on the server and stores the new sync key.
	 * 
	 * @param account
	 *            Account to use
	 * @param collectionName
	 *            Folder name
	 * @param collectionID
	 *            Folder id
	 * @param syncHandler
	 *            Handler to notify, may be null
	 */
	public final void deleteMails(Context context, 
			Account account, String collectionName,
			String collectionID, Handler syncHandler) {

		if (EASSync.flgRestoring) {
			return;
		}

		boolean returnStatus = false;
		RetryingRequester rr = new RetryingRequester();
		// pack data for sync
		Vector dataMode =WbxmlEncoder.getInstance().encode(RequestBuilder.getInstance()
				.buildDeleteMails(context, account));
		Vector response =rr.sendWithRetry(context, account, "Sync" , dataMode);
		new StringBuilder("callForDeleteMails EmailSync response--> \n")
				.append(response);

		if (!EASSync.flgRestoring && response != null && response.size() > 0) {// data
																				// sync
																				// ends

			String subResponse;
			int index = response.indexOf("<Status>");
			subResponse = (String) response
					.elementAt(index + 1);
			subResponse = subResponse.toString();
			if (subResponse.equals("1")) {
				int containerSize = response.size();
				if (((containerSize > 11)
						&& ((String)response.elementAt(10)).equals("1"))
						|| ((containerSize > 11)
						&& ((String)response.elementAt(8)).equals("1"))) {

					syncKey = ((String) response.elementAt(response
							.indexOf("<SyncKey>") + 1)).toString();
					subResponse = ((String) response
							.elementAt(response
									.indexOf("<SyncKey>") + 1)).toString();
					if (response.indexOf("<Commands>") <= 0 && 
						!((String) response.elementAt(11)).equals("<Commands>")
						&& !((String) response.elementAt(9)).equals("<Commands>"))
					{
						if (response.indexOf("Email") >= 0
								|| Double.parseDouble(account
										.getProtocolVersion()) > Double
										.parseDouble("12.0")) {
							subResponse = ((String) response
									.elementAt(response
											.indexOf("<SyncKey>") + 1)).toString();
							response.removeAllElements();
							if (!subResponse.startsWith("<")) {
								if (collectionName.equals("Inbox")) {
									FolderSyncStore.getInstance().updateSyncKey(context, 
									   						"Inbox", subResponse, account.getAccountId(),null);								    
								} else {
									FolderSyncStore.getInstance().updateSyncKey(context, 
									   						"SFolders", subResponse, account.getAccountId(),collectionID);								
								}
							}
						}
					} else {

						syncKey = ((String) response.elementAt(response
								.indexOf("<SyncKey>") + 1)).toString();
						subResponse = ((String) response
								.elementAt(response
										.indexOf("<SyncKey>") + 1)).toString();
						returnStatus = SyncParser.getInstance()
								.syncMessages(context, 
										account, response, collectionName, syncHandler,
										collectionID);
						response.removeAllElements();
						if (!returnStatus) {
							if (!EASSync.flgRestoring) {
								if (!subResponse.startsWith("<")) {
									if (collectionName.equals("Inbox")) {
										FolderSyncStore.getInstance().updateSyncKey(context, 
										   						"Inbox", subResponse, account.getAccountId(),null);										
									} else {
										FolderSyncStore.getInstance().updateSyncKey(context, 
										   						"SFolders", subResponse, account.getAccountId(),collectionID);										
									}
								}
							} // EmailSyncCancelled check ends
						} else {
							syncLoop(context, 
									account, collectionName, collectionID,
									syncHandler);
						}
					}
				} else if (response.indexOf("Email") >= 0
						|| Double.parseDouble(account
								.getProtocolVersion()) > Double
								.parseDouble("12.0")) {
					subResponse = (String) response
							.elementAt(response
									.indexOf("<SyncKey>") + 1);
					subResponse = subResponse.toString();
					if (!subResponse.startsWith("<")) {
						if (collectionName.equals("Inbox")) {
							FolderSyncStore.getInstance().updateSyncKey(context, 
							   						"Inbox", subResponse, account.getAccountId(),collectionID);								
						} else {
							FolderSyncStore.getInstance().updateSyncKey(context, 
							   						"SFolders", subResponse, account.getAccountId(),collectionID);							
						}
					}
				}
			} else if (subResponse.equals("3")) {//sync key is not valid
				if (syncHandler != null) {
					syncHandler.sendEmptyMessage(27);
				}
				clearAccountData(context, account.getAccountId());
				performSync(context, 
						account, collectionName,
						collectionID, syncHandler);
			}
		}// data sync ends
	}

}
