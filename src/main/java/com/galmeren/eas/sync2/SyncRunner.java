/*
 * Routes Exchange ActiveSync operations from the app to the mail, contact, calendar, task and
 * request helpers, and most static methods first throw SyncException when the active network is
 * not connected. Each constructor call sets the static appContext and, when any identity field is
 * still null, refills the device identity fields; the static methods rely on getInstance or
 * getInstanceForKey having run first. Many steps are skipped while EASSync.flgRestoring is set,
 * and several flows run ContactSync2.syncFolders before their type-specific sync. Per-key
 * instances live in instancesByKey, and their synchronized syncAllCollections reads the account's
 * enabled collection list from its settings table and runs each sync in turn.
 */
package com.galmeren.eas.sync2;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.SyncManager;
import com.galmeren.eas.calendar.CalendarEvent;
import com.galmeren.eas.calendar.CalendarSync;
import com.galmeren.eas.contacts.ContactSync;
import com.galmeren.eas.contacts.ContactSync2;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.http.RetryingRequester;
import com.galmeren.eas.mail.FolderSyncManager;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mail.SyncParser;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.email.MailStore;
import com.galmeren.eas.reminder.Task;
import com.galmeren.eas.reminder.TaskSync;
import com.galmeren.eas.request.RequestBuilder;
import com.galmeren.eas.response.WbxmlEncoder;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one shared device identity and a map of per-key instances; syncAllCollections is the only
 * instance method, and every other operation is static.
 */
public final class SyncRunner {
	/**
	 * Set by both constructors, so the most recently built instance's context wins;
	 * isNetworkConnected and the methods that use it fail with NullPointerException if no instance
	 * was ever created.
	 */
	private static Context appContext;
	private static SyncRunner instance = null;
	/**
	 * Sent with buildDeviceRequest; it is filled in the constructor only while any of the three
	 * identity fields is null.
	 */
	public static String deviceId = null;
	private static String phoneNumber = null;
	private static String operatorName = null;
	public static boolean stopped = false;
	public static boolean offline = false;
    /**
     * Filled by getInstanceForKey; removeInstance sets it to null once its last entry is removed,
     * and getInstanceForKey then creates a new map.
     */
    public static ConcurrentHashMap instancesByKey= new ConcurrentHashMap();
	private SyncRunner(Context context) {
		SyncRunner.appContext = context;
		// read the phone identity once
		if (deviceId == null || phoneNumber == null || operatorName == null) {
			TelephonyManager phoneMgr = (TelephonyManager) appContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = loadDeviceName(appContext);
			deviceId = phoneMgr.getDeviceId();

			// Falls back to the subscriber id when no line number is given; if that is null too,
			// phoneNumber stays null and this block runs again on the next construction.
			phoneNumber = phoneMgr.getLine1Number();
			if (phoneNumber == null) {
				phoneNumber = phoneMgr.getSubscriberId();
			}
			operatorName = phoneMgr.getNetworkOperatorName();
		}

	}

    /**
     * The byte argument only selects this overload for getInstanceForKey; its value is never read,
     * and the body matches the one-argument constructor.
     */
    private SyncRunner(Context context,byte i) {
        SyncRunner.appContext = context;
        // read the phone identity once
        if (deviceId == null || phoneNumber == null || operatorName == null) {
            TelephonyManager phoneMgr = (TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = loadDeviceName(appContext);
            deviceId = phoneMgr.getDeviceId();

            phoneNumber = phoneMgr.getLine1Number();
            if (phoneNumber == null) {
                phoneNumber = phoneMgr.getSubscriberId();
            }
            operatorName = phoneMgr.getNetworkOperatorName();
        }

    }

    private String cachedName="";
    private String cachedKey="";
	
	/**
	 * Uses the shared appContext rather than a caller context to fetch the event through
	 * CalendarSync.
	 */
	public static CalendarEvent loadItem(Account account, CalendarEvent ce)
            throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		return CalendarSync.getInstance().fetchEvent(appContext, account ,ce);
	}
	
	public static MailMessage fetchFolder(Context context ,Account account,String collId,
			String lid,String attch,String msgType) throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		MailMessage attachmentInfo=FolderSyncManager.getInstance().fetchMessage(context, account, collId, lid, attch, msgType);
		
		return attachmentInfo;
	}
	
	public static MailMessage fetchFolderByType(Context context ,Account account,String collId,
												String lid,String attch,short msgType) throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		// The instance for the account key is obtained before the static fetch; its return value
		// is not kept.
		FolderSyncManager.getInstanceFor(account.getKey());
		MailMessage attachmentInfo=FolderSyncManager.fetchMessageWithPriority(context, account, collId, lid, attch, msgType);

		return attachmentInfo;
	}

	
    /**
     * Creates the instance on the first call only; later calls return it and ignore their context
     * argument, though getInstanceForKey can still replace appContext.
     */
    public static SyncRunner getInstance(Context context) {
		if (instance == null) {
				instance = new SyncRunner(context);
		}
		return instance;
	}

    /**
     * Returns the instance stored under key, creating and storing one on first use; a null key
     * makes ConcurrentHashMap throw NullPointerException.
     */
    public static SyncRunner getInstanceForKey(Context context,String key){
       // Needed because removeInstance drops the map to null when its last entry goes.
       if(instancesByKey==null) {
           instancesByKey=new ConcurrentHashMap();
       }
        if(instancesByKey!=null&&instancesByKey.containsKey(key)==false){
                SyncRunner sri=new SyncRunner(context,(byte)0);
                instancesByKey.put(key,sri);
                return sri;
        }else {
            SyncRunner sri=(SyncRunner)instancesByKey.get(key);
            return sri;
        }

    }

	public static Task syncResultItem(Account account, Task tr) throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		return TaskSync.getInstance().fetchTaskItem(appContext, account, tr);
		
	}

	public static  String convertString(String str)
            throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		return new RetryingRequester().execute(str);
	}
	
	
	public static String convertStringPair(String ja,String str)
            throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		return new RetryingRequester().execute(ja,str);
	}
	
	/**
	 * Sends the identity read in the constructor along with the request code; the values are null
	 * if no instance was created or telephony supplied none.
	 */
	public static String  buildDeviceRequest( short shortRequest) throws SyncException{
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}	
		
		return new RetryingRequester().executeWithDevice(deviceId, phoneNumber, operatorName, shortRequest);
	}
	
	
	public static Vector listItems(Context context , Account account) throws SyncException{
		Vector settingsInfo=new Vector();
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		
		FolderSyncManager.getInstanceFor(account.getKey());
		settingsInfo = FolderSyncManager.fetchSettings(context, account);

		return settingsInfo;
	}
	
	public static Vector moveItems(Context context , Account account, String cId,String[] lids, String toId) throws SyncException{
		Vector settingsInfo=new Vector();
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		// Builds the request that moves the items in lids from collection cId to toId, then
		// encodes it to WBXML and sends it as the MoveItems command.
		String moveRequest = RequestBuilder.getInstance().buildMoveItems(cId, lids, toId);
		Vector vcSetng;
		settingsInfo=new Vector();
		RetryingRequester requester = new RetryingRequester();
		vcSetng = requester.sendWithRetry(context, account, "MoveItems", WbxmlEncoder.getInstance().encode(moveRequest));
			if (!EASSync.flgRestoring && vcSetng != null) {
				new StringBuilder("moveitems response ").append(vcSetng);
			}
		
		return settingsInfo;
	}
	

	
	public static void runContactSync(Context context, Account account,
                                      String query) throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
 
		ContactSync2.getInstance().searchGal(context, account, query);
	}
	
	
	public static void prepareAccount(Account account)
            throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}

		// Folder sync runs only while no restore is in progress, but the network check still comes
		// first, so a restore without a network still throws.
		if(!EASSync.flgRestoring){
			ContactSync2.getInstance().syncFolders(appContext, account);}
	}
	
	public static void syncCalendar(Account account,
                                    Handler uiHandler) throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}

		if(!EASSync.flgRestoring){
			// A null handler selects the true flag for syncFoldersAndEvents, and a given handler
			// selects the false flag.
			if(uiHandler == null)
				CalendarSync.getInstance().syncFoldersAndEvents(appContext, account, uiHandler, true);
			else
				CalendarSync.getInstance().syncFoldersAndEvents(appContext, account, uiHandler, false);
		}
	}
	
	public static void updateCalendarEvent(Account account, CalendarEvent event,
                                 int code, String text) throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		// code and text fill the same argument positions that sendMeetingRequest uses for the mail
		// status and the attendees.
		CalendarSync.getInstance().sendEventMail(appContext, account, event, code, text);
	}
	 
	/**
	 * Returns true only when the active network's state is CONNECTED; a missing
	 * ConnectivityManager or no active network counts as disconnected, and connecting, suspended
	 * or unknown states also return false.
	 */
	public static boolean isNetworkConnected() {
		NetworkInfo.State network = NetworkInfo.State.DISCONNECTED;
		ConnectivityManager cntMgr = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cntMgr != null && cntMgr.getActiveNetworkInfo() != null) {
			network = cntMgr.getActiveNetworkInfo().getState();
		}
		if (network == NetworkInfo.State.CONNECTED) {
			return true;
		}
		return false;
	}
	
	public static boolean syncItemsByIds(Context context ,Account account, String syncKey, String collectionId, String itemId, 
			int[] idArray, String query, String cmd) throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		FolderSyncManager.getInstance().updateSettings(context,account, syncKey, collectionId, itemId,idArray, query, cmd);
		
		return false;
	}
	
	/**
	 * Answers a meeting request by sending MeetingResponse, reading the server status from the
	 * returned token vector and, when the event was stored, mailing the reply and deleting the
	 * request message. Returns true whenever no exception is thrown.
	 */
	public static boolean sendMeetingResponse(Account account, int responseStatus,
                                              MailMessage mailMessage, int flgSend, Handler uiHandler) throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		if(uiHandler != null)
			uiHandler.sendEmptyMessage(14);
		// Folders are synced even during a restore; only the steps below are skipped then.
		ContactSync2.getInstance().syncFolders(appContext, account);
		
		if(!EASSync.flgRestoring){
			FolderSyncManager.getInstance();
			Context context = appContext;
			// The request is built from the message id and account key, encoded to WBXML and sent
			// with retries.
			Vector respNew = new RetryingRequester().sendWithRetry(context, account, "MeetingResponse", WbxmlEncoder.getInstance().encode(RequestBuilder.getInstance().buildMeetingResponse(context, responseStatus, mailMessage.getId(), account.getKey())));
		
			if (!EASSync.flgRestoring && respNew != null) {
				CalendarEvent ce1 = null;
				try {
					SyncParser.getInstance();
					int respSize = respNew.size();
					// The response vector holds tokens in order, with a tag such as <Status>
					// followed by its value; five or fewer tokens are treated as no usable answer
					// and change nothing.
					if (respSize > 5) {
						String temp = "<Status>";
						if (respNew.contains(temp)) {
							int lid = respNew.indexOf(temp);
							String respStatus = "";
							// lid must be positive, so a <Status> tag at index 0 leaves respStatus
							// empty and nothing is stored or deleted.
							if (lid > 0)
								respStatus = respNew
										.elementAt(lid + 1).toString().trim();

							if (!respStatus.equals("")) {
								// A non-numeric status throws NumberFormatException, which the
								// catch below turns into SyncException.
								int status = Integer.parseInt(respStatus);
								switch (status) {
									// Status 1 stores the message as an event under the id that
									// follows <CalendarId>; a response status of 2 is recorded as
									// 3, while 1 stays 1 and 3 stays 3.
									case 1:
										int sttus = respNew.indexOf("<CalendarId>");
										if (sttus > 0)
											temp = (respNew.elementAt(sttus + 1))
													.toString().trim();
										ce1 = SyncParser.storeMessage(context, account,
												mailMessage, responseStatus == 2 ? 3 : responseStatus,
                                                temp);
										break;
									// Any other status removes the request message locally and
									// leaves ce1 null, so no reply mail is sent.
									default:
										MailStore.deleteMessage(context, mailMessage);
										break;
								}
							}
						}
					}
				}catch (NumberFormatException ie) {
					throw new SyncException(
							"NumberFormatException: " + ie.toString());
				}
				
				if(ce1 != null){
					// Posts to the static ProgressView handler, not the uiHandler argument, so
					// this happens even when uiHandler is null.
					ProgressView.uiHandler.sendEmptyMessage(15);
					// The reply kind is responseStatus plus 3, so a responseStatus of 1 gives 4.
					String strMailReq = RequestBuilder.getInstance().buildMailRequest(context, account, ce1, responseStatus + 3, ce1.getSubject());
					Vector settingsInfo = new Vector();
					// SendMail takes a vector of the mail request, an empty second entry and the
					// send flag as text, in that order.
					settingsInfo.add(strMailReq);
					settingsInfo.add("");
					settingsInfo.add(String.valueOf(flgSend));
					if(!EASSync.flgRestoring)
						respNew = new RetryingRequester().sendWithRetry(context, account, "SendMail", settingsInfo);
					if (!EASSync.flgRestoring && respNew != null) {
						// The request message is deleted only after SendMail returns a non-null
						// response.
						MailStore.deleteMessage(context, mailMessage);
					}
				}
			}
		}
		return true;
	}
	
	public static boolean sendAttachment(Account account, MailMessage mailMessage, String syncKey,
			int cmd, ArrayList atsRefs) throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		FolderSyncManager.getInstance();
		Context context = appContext;
		RetryingRequester requester = new RetryingRequester();
		try {
			// Builds the MIME text from the message and attachment references; an OutOfMemoryError
			// anywhere in this block is reported as SyncException.
			String strCollMail = FolderSyncManager.buildMimeMessage(mailMessage, atsRefs);
			Vector settingsInfo = new Vector();
			settingsInfo.add(strCollMail);
			strCollMail = "";
			
			// A size of 0 addresses the source item by collection and item id, with getContact()
			// as the collection; any other size uses the long id. For contact 5 and id 5:3 this
			// gives &CollectionId=5&ItemId=5:3, otherwise &LongId=5:3.
			switch(mailMessage.getSize()){
			case 0:{
				strCollMail = "&CollectionId=" + mailMessage.getContact() + "&ItemId=" ;
				break;
			}
			default:{
				strCollMail = "&LongId=" ;
			}
			}
			settingsInfo.add(strCollMail+mailMessage.getId());
			// The vector sent holds the MIME text, the id fragment and cmd as text; syncKey goes
			// in the position where other calls pass the command name.
			settingsInfo.add(String.valueOf(cmd));
			requester.sendWithRetry(context, account, syncKey, settingsInfo);
		} catch (OutOfMemoryError e) {
			throw new SyncException("Device is running Out of Memory, remove some of the attachments and try again");
		}
		return true;
		
	}
	
	public static boolean runCommandOnAccount(Account account, String syncKey, String collectionId, int cmd,
			String fileReference, String ext) throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		boolean isSendAsync = FolderSyncManager.getInstance()
				.runCommand(appContext, account, syncKey, collectionId, cmd, fileReference, ext);
		return isSendAsync;
	}
	
	/**
	 * Returns null rather than an empty array when the search yields null or no messages, or when
	 * a restore is in progress; otherwise the messages in search order.
	 */
	public static MailMessage[] fetchItems(Context context, Account account, String syncKey,
			String appName, String folderId, String itemIds, boolean isProg)
            throws SyncException {
		MailMessage[] result = null;
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		Vector messages=new Vector();
		messages = FolderSyncManager.getInstance().searchMail(context, account, syncKey, appName, folderId, itemIds,isProg,0);
		int messageCount = 0;
		if(!EASSync.flgRestoring){
			if(messages != null){
				messageCount = messages.size();
			}
			if (messageCount > 0) {
				result = new MailMessage[messageCount];
				for (int i = 0; i < messageCount; i++) {
					// Each element must be a MailMessage, or the cast throws ClassCastException.
					result[i] = (MailMessage) messages.elementAt(i);
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads a persistent device name from the app-private file deviceName, creating it on first
	 * use; returns null if an existing unreadable file cannot be recreated, if the file is empty,
	 * or if an IOException occurs before a value is set.
	 */
	private static String loadDeviceName(Context context) {

		String devId = null;
		try {
			File localfile = context.getFileStreamPath("deviceName");

			// An existing but unreadable file also enters this branch, but createNewFile then
			// returns false and devId stays null.
			if (!localfile.exists() || !localfile.canRead()) {

				if (localfile.createNewFile()) {
					BufferedWriter w = new BufferedWriter(new FileWriter(
							localfile), 128);

					// Prefers androidc followed by the hashed telephony id; without a telephony id
					// it writes android followed by the current time in milliseconds, so that name
					// differs each time the file is created.
					String id = computeDeviceId(context);
					if (id != null) {
						devId = "androidc" + id;
						w.write(devId);
					} else {
						devId = "android" + System.currentTimeMillis();
						w.write(devId);
					}
					w.close();
				}
			} else {
				BufferedReader r = new BufferedReader(
						new FileReader(localfile), 128);
				// Only the first line is read; an empty file gives null.
				devId = r.readLine();
				r.close();
			}
		} catch (IOException e) {
			// Failures are printed, and the method returns whatever devId already held, so a
			// failed write after devId was set still returns that name.
			e.printStackTrace();
		}

		return devId;
	}
	
	public static void applySyncSettings(Context context, Account account) throws SyncException {
		// Delegates ping handling to the account-keyed SyncManager from the sync package, not the
		// imported account SyncManager; no network check is made here, and both the caller's
		// context and appContext are passed.
		com.galmeren.eas.sync.SyncManager.getInstance(account.getKey()).handlePing(context, account, appContext);
	}
	
	public static void runContactCommand(Context context, Account account,
                                         String searchKey) throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		ContactSync2.getInstance().fetchGalResults(context, account, searchKey);
	}
	
	/**
	 * Syncs every enabled collection of the account, as command 145 does on its worker.
	 */
	public static void syncAccount(Account account, Handler uiHandler) throws SyncException {
		// Uses the instance keyed by the account email, so syncs for the same email run one at a
		// time on that instance; passes Inbox as the command type with no details.
		getInstanceForKey(appContext, account.getEmail()).syncAllCollections(account, "Inbox", null, uiHandler);
	}

	/**
	 * Mails a meeting request, update or cancellation for the event to its attendees.
	 */
	public static void sendMeetingRequest(Account account, CalendarEvent event, int mailStatus,
			String attendees) {
		// Makes no network check, unlike updateCalendarEvent, which calls the same method.
		CalendarSync.getInstance().sendEventMail(appContext, account, event, mailStatus, attendees);
	}

	public static void removeInstance(String key)
	{
		// A null key or a null map is ignored.
		if(instancesByKey!=null&&key!=null)
		{
			instancesByKey.remove(key);
			// Once the last entry is removed, the map itself becomes null, and getInstanceForKey
			// recreates it.
			if(instancesByKey.size()==0){
				instancesByKey=null;
			}
		}
		
	}

	/**
	 * Asks the server for its supported versions and stores one on the account, chosen from the
	 * last entry of the comma-separated list.
	 */
	public static void checkProtocolVersion(Account account) throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		SyncManager.getInstance();
		Context context = appContext;
		if (!EASSync.flgRestoring) {
			Vector v = new RetryingRequester().queryVersion(context, account,"Version");
			if (!EASSync.flgRestoring && v != null) {
				// Only the first response element is read; an empty vector throws
				// ArrayIndexOutOfBoundsException.
				String version = ((String) v.elementAt(0)).toString();
				if (version != null) {
					String[] parts = version.split(",");
					if (parts.length > 0) {
						// The last listed version decides, so 2.0,2.5,12.0 gives 12.0; a
						// non-numeric entry makes parseDouble throw NumberFormatException.
						String supportedVers = parts[parts.length - 1].trim();
						double _vers = Double.parseDouble(supportedVers);
						// Anything below 2.5, such as a list ending in 2.0, throws SyncException
						// with the server's full version text appended.
						if (_vers >= 2.5) {
							if (!supportedVers.equals("2.5")) {
								// Exactly 12.0 and 12.1 are kept; any other value containing 12,
								// such as 12.5, becomes 12.1; a value starting with 2.5, such as
								// 2.50, stays 2.5; every other value of at least 2.5, such as
								// 14.0, becomes 12.1.
								if (supportedVers.equals("12.0")) {
									account.setProtocolVersion("12.0");
								} else if (supportedVers.equals("12.1")) {
									account.setProtocolVersion("12.1");
								} else if (supportedVers.indexOf("12") >= 0) {
									account.setProtocolVersion("12.1");
								} else if (supportedVers.startsWith("12")) {
									account.setProtocolVersion("12.0");
								} else {
									if (!supportedVers.startsWith("2.5")) {
										if (supportedVers.startsWith("12.1")) {
											account.setProtocolVersion("12.1");
										} else {
											account.setProtocolVersion("12.1");
										}
									} else {
										account.setProtocolVersion("2.5");
									}
								}
							} else {
								account.setProtocolVersion("2.5");
							}
						} else {
							throw new SyncException(context.getString(R.string.exc_unsupported_prot_version) + version);
						}
					} else {
						// A text made only of commas splits into no parts and selects 2.5.
						account.setProtocolVersion("2.5");
					}
				} else {
					// A null first element selects 2.5.
					account.setProtocolVersion("2.5");
				}
			}
		}
	}

	public static void syncTasks(Account account,
                                 Handler uiHandler) throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}

		// Folder sync runs before the restore check, so it happens even during a restore.
		ContactSync2.getInstance().syncFolders(appContext, account);
		if(!EASSync.flgRestoring){
			TaskSync.getInstance().syncTasks(appContext, account, uiHandler);
		}
	}

	
	public static void syncEmail(Account account, String commandType, String commandDetails,
                                 Handler uiHandler) throws SyncException {
			if (!isNetworkConnected()) {
				throw new SyncException("Network not available, Try again later");
			}
		// The handler gets code 14 before folder sync begins.
		if(uiHandler!=null)
		uiHandler.sendEmptyMessage(14);
		
			ContactSync2.getInstance().syncFolders(appContext, account);
			if(!EASSync.flgRestoring){
				FolderSyncManager.getInstance().syncFolder(appContext, account, commandType,commandDetails,uiHandler);
			}
	}
	
	/**
	 * Derives a numeric id from the SHA-1 hash of the telephony device id.
	 * 
	 * @param context
	 * @return the id, or null if no device id is available
	 */
	private static String computeDeviceId(Context context) {
		String deviceId = null;

		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any failure to get the telephony id, whether a missing service, a null id or a
			// thrown exception, yields null, so loadDeviceName falls back to a time-based name.
			if (tm == null) {
				return null;
			}

			deviceId = tm.getDeviceId();
			if(deviceId == null){
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		
		MessageDigest sha1;
		try {
			sha1 = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		// SHA-1 gives 20 bytes, so idHash[19] is the last byte.
		final byte[] idHash = sha1.digest(ScheduleManager.toUtf8Bytes(deviceId));

		// The low four bits of the last byte pick an offset from 0 to 15, so the four bytes read,
		// index through index+3, end at byte 18 at most.
		final int index = idHash[19] & 0x0f;
		// Joins four bytes big-endian with the top bit cleared, giving 0 to 2147483647; bytes
		// 0x9a,0x01,0x02,0x03 give 0x1a010203, which is 436273667.
		final int value = (idHash[index] & 0x7f) << 24 | (idHash[index + 1] & 0xff) << 16 | (idHash[index + 2] & 0xff) << 8 | (idHash[index + 3] & 0xff);

		return Integer.toString(value);
	}
	
	
	  
	public static void syncContacts(Account account,
                                    Handler uiHandler) throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		// Reset before folder sync even when the restore flag later skips the contact sync.
		ContactSync.newContactCount =0;
		ContactSync2.getInstance().syncFolders(appContext, account);
		if (!EASSync.flgRestoring) {
			ContactSync2.getInstance().performContactSync(
					appContext, account, uiHandler);
		}
	}
	
	public static void syncEmailFolder(Account account, String syncKey, String collectionId,
                                       Handler uiHandler) throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		ContactSync2.getInstance().syncFolders(appContext, account);
		if(!EASSync.flgRestoring){
			// The given sync key and collection id are passed to applyPendingChanges after folder
			// sync.
			FolderSyncManager.getInstance().applyPendingChanges(appContext, account,syncKey,collectionId,uiHandler);
		}
	}
	
	public static void syncSettings(Account account,
                                    Handler uiHandler) throws SyncException {
		if (!isNetworkConnected()) {
			throw new SyncException("Network not available, Try again later");
		}
		try {
			if(!EASSync.flgRestoring){
			SyncManager.getInstance().syncAccount(appContext,account, uiHandler);
			}
		}catch (Exception e) {			
			e.printStackTrace();
			throw new SyncException(e.getMessage());
		}
	}
	
	
    /**
     * Synchronized on the instance, so two calls on the same keyed instance run one after the
     * other, while instances for different keys can run at the same time.
     */
    public final synchronized void syncAllCollections(Account account,String commandType, String commandDetails,
                                                Handler uiHandler) throws SyncException {
        if (!isNetworkConnected()) {
            throw new SyncException("Network not available, Try again later");
        }
        // The database is closed in the finally block, even when a sync throws.
        AccountDatabase db = new AccountDatabase(appContext);
        try {

        // comma separated list of the collections enabled for this account
        Cursor cr = db.queryTable("DB_EAS_SETTINGS" + HashUtil.hashOf(account.getKey()));
        // Expects the settings table to hold a row; only the first row's COLLECTION value is used.
        cr.moveToFirst();
        String settings = cr.getString(cr.getColumnIndexOrThrow("COLLECTION"));
        cr.close();
        // Entries are compared without trimming, so EMAIL, CONTACT gives a second entry of "
        // CONTACT", which matches no branch.
        String[] str = settings.split(",");
        int length = str.length;
        ContactSync.newContactCount =0;
        new StringBuilder("Coll: ").append(EASSync.flgRestoring).append(str[0]).append(": ")
                .append(!EASSync.flgRestoring && str[0].trim().equalsIgnoreCase("TASKS"));
        // Each list length from 1 to 4 has its own branch; lengths of 5 or more do nothing after
        // the settings read.
        switch (length) {
            // With one entry, that entry alone picks the sync, and folder sync runs first even
            // during a restore.
            case 1: {
                if (uiHandler != null)
                    uiHandler.sendEmptyMessage(14);

                ContactSync2.getInstance().syncFolders(appContext, account);

                if (!EASSync.flgRestoring && str[0].equalsIgnoreCase("EMAIL")) {
                    FolderSyncManager.getInstance().syncFolder(appContext, account, commandType,
                            commandDetails, uiHandler);
                } else if (!EASSync.flgRestoring && str[0].equalsIgnoreCase("CONTACT")) {
                    if (uiHandler != null)
                        uiHandler.sendEmptyMessage(1);
                    ContactSync2.getInstance().performContactSync(appContext,
                            account, uiHandler);
                } else if (!EASSync.flgRestoring && str[0].equalsIgnoreCase("CALENDAR")) {
                    if (uiHandler != null)
                        uiHandler.sendEmptyMessage(8);

                    // Any calendar exception is printed and swallowed, so it never stops this
                    // method; failures in email, contact or task sync propagate and skip the later
                    // collections.
                    try {
                    	CalendarSync.getInstance().syncFoldersAndEvents(appContext,
                    			account, uiHandler, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!EASSync.flgRestoring && str[0].equalsIgnoreCase("TASKS")) {
                    TaskSync.getInstance().syncTasks(appContext, account, uiHandler);
                }

            }
            break;
            // With two entries the first may be any of the four types, but the second is checked
            // only for CONTACT, CALENDAR and TASKS, so EMAIL listed second is not synced.
            case 2: {
                if (uiHandler != null)
                    uiHandler.sendEmptyMessage(14);
                ContactSync2.getInstance().syncFolders(appContext, account);

                if (!EASSync.flgRestoring && str[0].equalsIgnoreCase("EMAIL")) {
                    FolderSyncManager.getInstance().syncFolder(appContext, account, commandType,
                            commandDetails, uiHandler);
                } else if (!EASSync.flgRestoring && str[0].equalsIgnoreCase("CONTACT")) {
                    ContactSync2.getInstance().performContactSync(appContext,
                            account, uiHandler);
                } else if (!EASSync.flgRestoring && str[0].equalsIgnoreCase("CALENDAR")) {
                    if (uiHandler != null)
                        uiHandler.sendEmptyMessage(8);
                    try {
                    	CalendarSync.getInstance().syncFoldersAndEvents(appContext,
                    			account, uiHandler, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!EASSync.flgRestoring && str[0].equalsIgnoreCase("TASKS")) {
                	TaskSync.getInstance().syncTasks(appContext, account, uiHandler);
                }

                if (!EASSync.flgRestoring && str[1].equalsIgnoreCase("CONTACT")) {
                    ContactSync2.getInstance().performContactSync(appContext,
                            account, uiHandler);
                } else if (!EASSync.flgRestoring && str[1].equalsIgnoreCase("CALENDAR")) {
                    if (uiHandler != null)
                        uiHandler.sendEmptyMessage(8);
                    try {
						CalendarSync.getInstance().syncFoldersAndEvents(appContext, account, uiHandler, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!EASSync.flgRestoring && str[1].equalsIgnoreCase("TASKS")) {
                    TaskSync.getInstance().syncTasks(appContext, account, uiHandler);
                }
            }
            break;
            // With three entries the positions narrow further: the third entry is checked only for
            // CALENDAR and TASKS.
            case 3: {
                if (uiHandler != null)
                    uiHandler.sendEmptyMessage(14);
                ContactSync2.getInstance().syncFolders(appContext, account);

                if (!EASSync.flgRestoring && str[0].equalsIgnoreCase("EMAIL")) {
                    FolderSyncManager.getInstance().syncFolder(appContext, account, commandType,
                            commandDetails, uiHandler);
                } else if (!EASSync.flgRestoring && str[0].equalsIgnoreCase("CONTACT")) {
                    ContactSync2.getInstance().performContactSync(appContext,
                            account, uiHandler);
                } else if (!EASSync.flgRestoring && str[0].equalsIgnoreCase("CALENDAR")) {
                    if (uiHandler != null)
                        uiHandler.sendEmptyMessage(8);
                    try {
						CalendarSync.getInstance().syncFoldersAndEvents(appContext, account, uiHandler, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!EASSync.flgRestoring && str[0].equalsIgnoreCase("TASKS")) {
                	TaskSync.getInstance().syncTasks(appContext, account, uiHandler);
                }

                if (!EASSync.flgRestoring && str[1].equalsIgnoreCase("CONTACT")) {
                    ContactSync2.getInstance().performContactSync(appContext,
                            account, uiHandler);
                } else if (!EASSync.flgRestoring && str[1].equalsIgnoreCase("CALENDAR")) {
                    if (uiHandler != null)
                        uiHandler.sendEmptyMessage(8);
                    try {
						CalendarSync.getInstance().syncFoldersAndEvents(appContext, account,
                            uiHandler, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!EASSync.flgRestoring && str[1].equalsIgnoreCase("TASKS")) {
                	TaskSync.getInstance().syncTasks(appContext, account, uiHandler);
                }

                if (!EASSync.flgRestoring && str[2].equalsIgnoreCase("CALENDAR")) {
                    if (uiHandler != null)
                        uiHandler.sendEmptyMessage(8);
                    try {
						CalendarSync.getInstance().syncFoldersAndEvents(appContext, account, uiHandler, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!EASSync.flgRestoring && str[2].equalsIgnoreCase("TASKS")) {
                	TaskSync.getInstance().syncTasks(appContext, account, uiHandler);
                }
            }
            break;
            // With four entries the names are not read; email, contact and calendar sync all run
            // unless a restore is in progress.
            case 4: {

                if (uiHandler != null)
                    uiHandler.sendEmptyMessage(14);
                ContactSync2.getInstance().syncFolders(appContext, account);

                if (!EASSync.flgRestoring ) {
                    FolderSyncManager.getInstance().syncFolder(appContext, account, commandType,
                            commandDetails, uiHandler);
                }

                if (!EASSync.flgRestoring ) {
                    ContactSync2.getInstance().performContactSync(appContext,
                            account, uiHandler);
                }

                if (!EASSync.flgRestoring ) {

                    if (uiHandler != null)
                        uiHandler.sendEmptyMessage(8);
                    try {
						CalendarSync.getInstance().syncFoldersAndEvents(appContext, account, uiHandler, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Tasks are skipped when the account's sync flags equal 14, 15 or 16.
                if (!EASSync.flgRestoring && account.getSyncFlags()!=14 && account.getSyncFlags()!=16 
                		&&account.getSyncFlags()!=15)  {
                	TaskSync.getInstance().syncTasks(appContext, account, uiHandler);
                }
            }
            break;
            default:
                break;

        }
        }finally {
            db.close();

        }

    }
}
