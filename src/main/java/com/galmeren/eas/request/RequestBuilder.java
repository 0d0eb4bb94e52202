/*
 * Builds every ActiveSync request this client sends, plus the MIME meeting messages that go out
 * through SendMail. Each public builder first looks up the collection id and sync key through
 * loadKey, and some read account settings through setting. It then assembles the markup from the
 * open, close, tag and empty helpers. Most Sync requests go through syncCollection, which decides
 * which elements appear from two things: whether the key is "0" and whether commands were passed.
 * Protocol 2.5 accounts get Class elements and simpler body options instead of AirSyncBase ones.
 * Callers build command fragments first (buildChangeCommand, buildEventRequest,
 * buildDeleteCommand) and pass them to buildBatch, buildSendMailRequest or buildUploadRequest.
 */
package com.galmeren.eas.request;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.calendar.CalendarEvent;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.reminder.Task;
import com.galmeren.eas.sync2.AccountSession;
import com.galmeren.eas.util.HashUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds the ActiveSync requests as the text WbxmlEncoder encodes: each tag is written between
 * the group separator (0x1D) and the record separator (0x1E) as "\u001DName\u001E" ...
 * "\u001D/Name\u001E", an empty element as "\u001DName/\u001E", text in between as it is. The root
 * element declares its own code page as the default namespace and the other pages it uses with
 * one-letter prefixes ("A:Name"). Sync requests declare A = AirSyncBase, M = Email,
 * C = Contacts, D = Contacts2, E = Calendar, T = Tasks, so the command fragments callers build
 * may use those.
 * SendMail bodies (buildMailRequest, buildEventMailRequest) are MIME text sent as they are.
 * Sync keys and collection ids are read from SyncKeyStore ("0" before the first sync).
 */
public final class RequestBuilder {
	/**
	 * Created on the first getInstance call and shared afterwards; the class has no instance
	 * fields, so every caller gets the same stateless object.
	 */
	private static RequestBuilder instance = null;

	/**
	 * Opens every Sync request this class builds and declares all the prefixes at once, so a
	 * command fragment built for any collection can use A, M, C, D, E or T without the root
	 * changing.
	 */
	private static final String SYNC_ROOT = "\u001DSync xmlns=\"AirSync:\" xmlns:A=\"AirSyncBase:\" xmlns:M=\"Email:\""
			+ " xmlns:C=\"Contacts:\" xmlns:D=\"Contacts2:\" xmlns:E=\"Calendar:\" xmlns:T=\"Tasks:\"\u001E";
	/**
	 * Sent as WindowSize on every Sync whose key is not "0", which limits how many changes the
	 * server returns in one reply.
	 */
	private static final String WINDOW_SIZE = "25";

	public static RequestBuilder getInstance() {
		if (instance == null) {
			instance = new RequestBuilder();
		}
		return instance;
	}

	/**
	 * Namespaced names pass through unchanged: open("A:Body") gives GS, "A:Body", RS.
	 */
	static String open(String name) {
		return "\u001D" + name + "\u001E";
	}

	static String close(String name) {
		return "\u001D/" + name + "\u001E";
	}

	/**
	 * Used where the element's presence alone carries the meaning, such as DeepTraversal, the
	 * AppliesTo markers and the M:DateReceived property in search bounds.
	 */
	static String empty(String name) {
		return "\u001D" + name + "/\u001E";
	}

	/**
	 * A null value writes the open and close tags with nothing between them rather than the text
	 * "null"; tag("SyncKey", "0") gives open SyncKey, "0", close SyncKey.
	 */
	static String tag(String name, String value) {
		return open(name) + (value == null ? "" : value) + close(name);
	}

	/**
	 * Only the exact string "2.5" counts; any other version, including null, takes the
	 * newer-protocol path everywhere in this class.
	 */
	private static boolean is25(Account account) {
		return "2.5".equals(account.getProtocolVersion());
	}

	/**
	 * { collection id, sync key } of a collection ("Inbox", "Calendar", "Contacts", "Tasks",
	 * "Folders", or "SFolders" with the folder's server id).
	 */
	private static String[] loadKey(Context context, String collection, String accountId, String folderId) {
		SyncKeyStore store = new SyncKeyStore(context);
		try {
			// The result comes back through the session's email and server fields, read after
			// restoreSyncState. Resetting them to "" and "0" first means that if the restore sets
			// nothing, the caller sees an empty id and a first-sync key instead of values left
			// behind by an earlier collection.
			AccountSession.getInstance().setEmail("");
			AccountSession.getInstance().setServer("0");
			store.restoreSyncState(context, collection, accountId, folderId);
		} catch (Exception e) {
			// Errors are printed and swallowed, so the defaults set above still reach the caller.
			e.printStackTrace();
		} finally {
			store.close();
		}
		String id = AccountSession.getInstance().getEmail();
		String key = AccountSession.getInstance().getServer();
		// For a mail subfolder the folder's server id is itself the collection id, so it replaces
		// whatever the session holds.
		if (folderId != null && collection.equalsIgnoreCase("SFolders")) {
			id = folderId;
		}
		// Both parts are trimmed. A null id becomes "", and a null or blank key becomes "0",
		// meaning never synced; for example, a stored key " 42 " is returned as "42".
		return new String[] { id == null ? "" : id.trim(), key == null || key.trim().length() == 0 ? "0" : key.trim() };
	}

	/** A column of the account's DB_EAS_SETTINGS row, or def. */
	private static String setting(Context context, Account account, String column, String def) {
		AccountDatabase db = new AccountDatabase(context);
		Cursor cursor = null;
		try {
			// Each account has its own settings table: the base name followed by the hash of the
			// account id.
			cursor = db.queryTable("DB_EAS_SETTINGS" + HashUtil.hashOf(account.getAccountId()));
			// Only the first row is read; an empty table, a missing column (getColumnIndexOrThrow
			// throws) or any other error all fall through to def.
			if (cursor != null && cursor.moveToFirst()) {
				String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
				// A blank stored value also counts as unset; for example, an empty EMAIL_FILTERS
				// gives the caller's default "3".
				if (value != null && value.trim().length() > 0) {
					return value.trim();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return def;
	}

	/**
	 * One Sync collection: class (2.5 only), key, id, GetChanges (not on the first sync), window,
	 * options, then the commands (may be empty).
	 */
	private static String syncCollection(Account account, String className, String[] key, String options,
			String commands) {
		StringBuffer buf = new StringBuffer();
		buf.append(SYNC_ROOT).append(open("Collections")).append(open("Collection"));
		// Class inside Collection is written only for 2.5; later protocol versions identify the
		// collection by id alone.
		if (is25(account)) {
			buf.append(tag("Class", className));
		}
		buf.append(tag("SyncKey", key[1]));
		buf.append(tag("CollectionId", key[0]));
		// With key "0" this is a first sync, so only SyncKey and CollectionId are written and any
		// options or commands passed in are not sent. For example, key {"5", "0"} yields Sync,
		// Collections, Collection, SyncKey 0, CollectionId 5 and the closing tags.
		if (!key[1].equals("0")) {
			buf.append(tag("DeletesAsMoves", "1"));
			// GetChanges is asked for only when nothing is being uploaded; a request carrying
			// commands sends just those.
			if (commands.length() == 0) {
				buf.append(tag("GetChanges", "1"));
			}
			buf.append(tag("WindowSize", WINDOW_SIZE));
			// Options is written even when the options text is empty, producing an empty element
			// pair.
			buf.append(open("Options")).append(options).append(close("Options"));
			if (commands.length() > 0) {
				buf.append(open("Commands")).append(commands).append(close("Commands"));
			}
		}
		buf.append(close("Collection")).append(close("Collections")).append(close("Sync"));
		return buf.toString();
	}

	/** Body options: truncated plain text on 2.5, AirSyncBase body preference later. */
	private static String bodyOptions(Account account, String type, String size) {
		// On 2.5 the type and size arguments are ignored and a fixed Truncation of "4" is sent.
		if (is25(account)) {
			return tag("Truncation", "4");
		}
		// Callers pass type "1" and size "5120", which asks for a plain-text body cut at 5120
		// bytes.
		return open("A:BodyPreference") + tag("A:Type", type) + tag("A:TruncationSize", size) + close("A:BodyPreference");
	}

	private static String mailOptions(Context context, Account account) {
		// The mail filter comes from the account's EMAIL_FILTERS setting, or "3" when it is unset.
		return tag("FilterType", setting(context, account, "EMAIL_FILTERS", "3")) + bodyOptions(account, "1", "5120");
	}

	private static String[] mailKey(Context context, Account account, String collectionName, String collectionID) {
		// A null name, the name "Inbox", or a null id all use the Inbox's stored key. A non-blank
		// id given alongside then replaces the Inbox's collection id while the Inbox key stays.
		if (collectionName == null || collectionName.equals("Inbox") || collectionID == null) {
			String[] key = loadKey(context, "Inbox", account.getAccountId(), null);
			if (collectionID != null && collectionID.trim().length() > 0) {
				key[0] = collectionID;
			}
			return key;
		}
		// Any other named folder uses the key stored for that subfolder, and its id is the folder
		// id itself (see loadKey).
		return loadKey(context, "SFolders", account.getAccountId(), collectionID);
	}

	// ---------------------------------------------------------------- FolderSync

	/** FolderSync with the stored folder hierarchy key. */
	public final String buildFolderSync(Context context, String accountKey) {
		// Only the key is used, and it is "0" when no hierarchy key is stored, which asks the
		// server for the whole folder list.
		String key = loadKey(context, "Folders", accountKey, null)[1];
		return "\u001DFolderSync xmlns=\"FolderHierarchy:\"\u001E" + tag("SyncKey", key) + close("FolderSync");
	}

	/**
	 * Same request as buildFolderSync with two arguments.
	 */
	public final String buildFolderSyncRequest(Context context, String accountKey) {
		return buildFolderSync(context, accountKey);
	}

	// ---------------------------------------------------------------- Provision

	/**
	 * Provision: without a policy key the request for the policy (the reply's PolicyKey is
	 * temporary); with it, the acknowledgement (Status 1) that gives the final key.
	 */
	public final String buildProvisionRequest(Account account, String policyKey) {
		// The policy format asked for depends on the protocol version: XML for 2.5, WBXML for
		// later versions.
		String type = is25(account) ? "MS-WAP-Provisioning-XML" : "MS-EAS-Provisioning-WBXML";
		StringBuffer buf = new StringBuffer("\u001DProvision xmlns=\"Provision:\"\u001E");
		buf.append(open("Policies")).append(open("Policy")).append(tag("PolicyType", type));
		// A blank key counts as none, so this becomes the first request without an
		// acknowledgement.
		if (policyKey != null && policyKey.trim().length() > 0) {
			buf.append(tag("PolicyKey", policyKey.trim())).append(tag("Status", "1"));
		}
		buf.append(close("Policy")).append(close("Policies")).append(close("Provision"));
		return buf.toString();
	}

	// ---------------------------------------------------------------- Mail

	/** First Sync (key 0) of a mail folder. */
	public final String buildFolderSync(Context context, String collectionName, String collectionID, Account account) {
		String[] key = mailKey(context, account, collectionName, collectionID);
		// The key is forced to "0" whatever is stored, so syncCollection writes only the key and
		// the collection id.
		key[1] = "0";
		return syncCollection(account, "Email", key, "", "");
	}

	/** Sync of a mail folder with its stored key. */
	public final String buildSyncRequest(Context context, Account account, String collectionName, String collectionID) {
		// If no key is stored yet, the key is "0" and this too produces a first-sync request
		// without options.
		return syncCollection(account, "Email", mailKey(context, account, collectionName, collectionID),
				mailOptions(context, account), "");
	}

	/** GetItemEstimate of a mail folder. */
	public final String buildItemEstimate(Context context, String collectionName, String collectionID, Account account) {
		String[] key = mailKey(context, account, collectionName, collectionID);
		// This is the same filter setting mailOptions reads, so estimates and syncs cover the same
		// date window.
		String filter = setting(context, account, "EMAIL_FILTERS", "3");
		StringBuffer buf = new StringBuffer("\u001DGetItemEstimate xmlns=\"GetItemEstimate:\" xmlns:A=\"AirSync:\"\u001E");
		buf.append(open("Collections")).append(open("Collection"));
		// On 2.5, Class, CollectionId, FilterType and SyncKey sit directly in Collection. Later
		// versions put SyncKey first and wrap FilterType in AirSync Options.
		if (is25(account)) {
			buf.append(tag("Class", "Email")).append(tag("CollectionId", key[0]));
			buf.append(tag("A:FilterType", filter)).append(tag("A:SyncKey", key[1]));
		} else {
			buf.append(tag("A:SyncKey", key[1])).append(tag("CollectionId", key[0]));
			buf.append(open("A:Options")).append(tag("A:FilterType", filter)).append(close("A:Options"));
		}
		buf.append(close("Collection")).append(close("Collections")).append(close("GetItemEstimate"));
		return buf.toString();
	}

	/** Read / flag changes of DB_EAS_READSTATUS as Sync Change commands on the Inbox. */
	public final String buildMailStatus(Context context, Account account) {
		StringBuffer commands = new StringBuffer();
		MailDatabase2 db = new MailDatabase2(context);
		Cursor cursor = null;
		try {
			// Each row of the account's read-status table becomes one Change on the item whose
			// server id is MAILID.
			cursor = db.queryTable("DB_EAS_READSTATUS" + HashUtil.hashOf(account.getAccountId()));
			if (cursor != null && cursor.moveToFirst()) {
				do {
					commands.append(open("Change"));
					commands.append(tag("ServerId", cursor.getString(cursor.getColumnIndexOrThrow("MAILID"))));
					commands.append(open("ApplicationData"));
					commands.append(tag("M:Read", cursor.getString(cursor.getColumnIndexOrThrow("READ_STATUS"))));
					// Flags are sent only on versions after 2.5; on 2.5 only the read state goes
					// up.
					if (!is25(account)) {
						int flag = cursor.getInt(cursor.getColumnIndexOrThrow("FLAG"));
						commands.append(open("M:Flag"));
						// Flag 0 writes an empty M:Flag, while flag 1 sends FlagStatus 1 alone.
						// Flag 2 sends FlagStatus 2 plus the FlagType text "for Follow Up".
						if (flag > 0) {
							commands.append(tag("M:FlagStatus", Integer.toString(flag)));
							if (flag == 2) {
								commands.append(tag("M:FlagType", "for Follow Up"));
							}
						}
						commands.append(close("M:Flag"));
					}
					commands.append(close("ApplicationData"));
					commands.append(close("Change"));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		// Always targets the Inbox key; when the table has no rows the commands are empty and this
		// becomes a plain GetChanges sync.
		return syncCollection(account, "Email", mailKey(context, account, "Inbox", null), mailOptions(context, account),
				commands.toString());
	}

	/** Deleted mails of DB_EAS_DELETEDITEMS as Sync Delete commands on the Inbox. */
	public final String buildDeleteMails(Context context, Account account) {
		StringBuffer commands = new StringBuffer();
		MailDatabase2 db = new MailDatabase2(context);
		Cursor cursor = null;
		try {
			cursor = db.queryTable("DB_EAS_DELETEDITEMS" + HashUtil.hashOf(account.getAccountId()));
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// Each MAILID row becomes a Delete command built by buildDeleteCommand.
					commands.append(buildDeleteCommand(cursor.getString(cursor.getColumnIndexOrThrow("MAILID"))));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		// As in buildMailStatus, an empty table yields a plain Inbox sync with GetChanges.
		return syncCollection(account, "Email", mailKey(context, account, "Inbox", null), mailOptions(context, account),
				commands.toString());
	}

	/**
	 * The full message: ItemOperations Fetch, or on 2.5 a Sync Fetch.
	 */
	public final String buildItemOperations(Context context, Account account, String collectionID, String serverID,
			String mimeSupport, String bodyPreference) {
		if (is25(account)) {
			// For 2.5, the fetch goes through Sync, with MIMESupport written unprefixed inside the
			// Sync Options.
			return fetchBySync(context, account, "Email", collectionID, serverID, tag("MIMESupport", mimeSupport));
		}
		// Here the A prefix is AirSync and B is AirSyncBase, as declared by the itemOperations
		// root.
		String options = tag("A:MIMESupport", mimeSupport) + open("B:BodyPreference") + tag("B:Type", bodyPreference)
				+ close("B:BodyPreference");
		return itemOperations(collectionID, serverID, options);
	}

	/** The message as MIME. */
	public final String buildPriorityItemOperations(Context context, Account account, String collectionID,
			String serverID, String className) {
		if (is25(account)) {
			// The given class is passed through, so non-mail items can be fetched the same way on
			// 2.5.
			return fetchBySync(context, account, className, collectionID, serverID, tag("MIMESupport", "2"));
		}
		// MIMESupport "2" with body type "4" asks for the whole message as MIME.
		String options = tag("A:MIMESupport", "2") + open("B:BodyPreference") + tag("B:Type", "4")
				+ close("B:BodyPreference");
		return itemOperations(collectionID, serverID, options);
	}

	private static String itemOperations(String collectionID, String serverID, String options) {
		// Store is always Mailbox, and the Options element is left out entirely when no options
		// are given.
		return "\u001DItemOperations xmlns=\"ItemOperations:\" xmlns:A=\"AirSync:\" xmlns:B=\"AirSyncBase:\"\u001E"
				+ open("Fetch") + tag("Store", "Mailbox") + tag("A:CollectionId", collectionID)
				+ tag("A:ServerId", serverID) + (options.length() > 0 ? open("Options") + options + close("Options") : "")
				+ close("Fetch")
				+ close("ItemOperations");
	}

	private static String fetchBySync(Context context, Account account, String className, String collectionID,
			String serverID, String options) {
		// Mail uses the stored Inbox entry; other classes such as Calendar, Contacts or Tasks use
		// their class name as the store key.
		String collection = "Email".equals(className) ? "Inbox" : className;
		// inInbox is true when no id is given, when the item is not mail, or when the id equals
		// the stored Inbox id; it selects which stored key mail uses.
		boolean inInbox = collectionID == null || collectionID.trim().length() == 0 || !"Inbox".equals(collection)
				|| collectionID.trim().equals(loadKey(context, "Inbox", account.getAccountId(), null)[0]);
		// For mail outside the Inbox the name "SFolders" makes mailKey load that subfolder's key.
		// For example, collectionID "7" that is not the Inbox id gives the key stored for folder
		// 7.
		String[] key = "Inbox".equals(collection) ? mailKey(context, account, inInbox ? null : "SFolders", collectionID)
				: loadKey(context, collection, account.getAccountId(), null);
		if (collectionID != null && collectionID.trim().length() > 0) {
			// A non-blank id given by the caller always becomes the collection id sent, whichever
			// key was loaded.
			key[0] = collectionID;
		}
		StringBuffer buf = new StringBuffer(SYNC_ROOT);
		// Unlike syncCollection, Class is always written here and the stored key is sent even when
		// it is "0".
		buf.append(open("Collections")).append(open("Collection")).append(tag("Class", className));
		buf.append(tag("SyncKey", key[1])).append(tag("CollectionId", key[0]));
		buf.append(open("Options")).append(options).append(close("Options"));
		buf.append(open("Commands")).append(open("Fetch")).append(tag("ServerId", serverID)).append(close("Fetch"))
				.append(close("Commands"));
		buf.append(close("Collection")).append(close("Collections")).append(close("Sync"));
		return buf.toString();
	}

	/**
	 * Mailbox search in the order SearchMail passes its fields (through SyncRunner.fetchItems and
	 * FolderSyncManager.searchMail): the folder's server id, the received-date range (start to
	 * end, when given), the text, and whether subfolders are searched too; twenty-four results
	 * from itemCount, the step FolderSyncManager.searchMail pages by.
	 */
	public final String buildSearch(String folderId, String startDate, String endDate, String text,
			boolean subfolders, int itemCount, Account account) {
		// The range is inclusive on both ends, so 24 results: itemCount 0 gives "0-23", and 24
		// gives "24-47".
		String range = itemCount + "-" + (itemCount + 23);
		StringBuffer buf = new StringBuffer("\u001DSearch xmlns=\"Search:\" xmlns:A=\"AirSync:\" xmlns:M=\"Email:\"\u001E");
		buf.append(open("Store")).append(tag("Name", "Mailbox")).append(open("Query")).append(open("And"));
		buf.append(tag("A:Class", "Email"));
		// A blank folder id or "ALL" leaves out CollectionId, so every folder is searched.
		if (folderId != null && folderId.trim().length() > 0 && !folderId.equalsIgnoreCase("ALL")) {
			buf.append(tag("A:CollectionId", folderId.trim()));
		}
		// FreeText is always written; a null text gives an empty element.
		buf.append(tag("FreeText", text));
		if (startDate != null && startDate.trim().length() > 0) {
			// Each date bound names the M:DateReceived property with an empty element and then its
			// Value; the dates are trimmed and otherwise sent as given.
			buf.append(open("GreaterThan")).append(empty("M:DateReceived")).append(tag("Value", startDate.trim()))
					.append(close("GreaterThan"));
		}
		if (endDate != null && endDate.trim().length() > 0) {
			buf.append(open("LessThan")).append(empty("M:DateReceived")).append(tag("Value", endDate.trim()))
					.append(close("LessThan"));
		}
		buf.append(close("And")).append(close("Query"));
		buf.append(open("Options")).append(tag("Range", range));
		// DeepTraversal extends the search into the folder's subfolders.
		if (subfolders) {
			buf.append(empty("DeepTraversal"));
		}
		buf.append(close("Options"));
		buf.append(close("Store")).append(close("Search"));
		return buf.toString();
	}

	private static String galSearch(String query, String range) {
		// range takes the form "first-last", both inclusive.
		return "\u001DSearch xmlns=\"Search:\"\u001E" + open("Store") + tag("Name", "GAL") + tag("Query", query)
				+ open("Options") + tag("Range", range) + close("Options") + close("Store") + close("Search");
	}

	/** Out of Office state (Settings Oof Get). */
	public final String buildSettingsRequest() {
		// Asks for the reply texts as plain text.
		return "\u001DSettings xmlns=\"Settings:\"\u001E" + open("Oof") + open("Get") + tag("BodyType", "Text")
				+ close("Get") + close("Oof") + close("Settings");
	}

	/**
	 * Out of Office state to set (Settings Oof Set), as OutOfOffice passes it through
	 * FolderSyncManager.updateSettings: the internal and external reply texts, the OofState
	 * (0 off, 1 on, 2 within the dates), whether the internal, known external and unknown external
	 * replies are on, and the start and end times (sent when given).
	 */
	public final String buildSettings(String internalMessage, String externalMessage, String oofState,
			int[] appliesTo, String startTime, String endTime) {
		StringBuffer buf = new StringBuffer("\u001DSettings xmlns=\"Settings:\"\u001E");
		buf.append(open("Oof")).append(open("Set")).append(tag("OofState", oofState));
		// Times are written only when both are non-empty; if either is missing neither is sent.
		if (startTime != null && startTime.length() > 0 && endTime != null && endTime.length() > 0) {
			buf.append(tag("StartTime", startTime)).append(tag("EndTime", endTime));
		}
		// All three audiences are always written, in this order, and are matched by index to
		// appliesTo.
		String[] audiences = { "AppliesToInternal", "AppliesToExternalKnown", "AppliesToExternalUnknown" };
		for (int i = 0; i < audiences.length; i++) {
			buf.append(open("OofMessage")).append(empty(audiences[i]));
			// A null or short appliesTo leaves the missing audiences disabled; for example, {1}
			// enables internal replies and sends "0" for both external ones.
			buf.append(tag("Enabled", appliesTo != null && appliesTo.length > i ? Integer.toString(appliesTo[i]) : "0"));
			// The internal audience gets internalMessage, and both external audiences share
			// externalMessage.
			buf.append(tag("ReplyMessage", i == 0 ? internalMessage : externalMessage)).append(tag("BodyType", "Text"));
			buf.append(close("OofMessage"));
		}
		buf.append(close("Set")).append(close("Oof")).append(close("Settings"));
		return buf.toString();
	}

	/** MoveItems of the given messages from one folder to another. */
	public final String buildMoveItems(String srcFolder, String[] ids, String dstFolder) {
		StringBuffer buf = new StringBuffer("\u001DMoveItems xmlns=\"Move:\"\u001E");
		// A null ids array gives an empty MoveItems; otherwise each id gets its own Move with the
		// same source and destination.
		for (int i = 0; ids != null && i < ids.length; i++) {
			buf.append(open("Move")).append(tag("SrcMsgId", ids[i])).append(tag("SrcFldId", srcFolder))
					.append(tag("DstFldId", dstFolder)).append(close("Move"));
		}
		buf.append(close("MoveItems"));
		return buf.toString();
	}

	/** Ping of the Inbox and the other collections, leaving out those whose key mismatched. */
	public final String buildPing(Context context, boolean keyMismatch, boolean contactsKeyMismatch,
			boolean calendarKeyMismatch, boolean tasksKeyMismatch, Account account) {
		StringBuffer folders = new StringBuffer();
		// Each row pairs the stored collection name with the class sent in Ping, and is matched by
		// index to the skip flags.
		String[][] collections = { { "Inbox", "Email" }, { "Contacts", "Contacts" }, { "Calendar", "Calendar" },
				{ "Tasks", "Tasks" } };
		boolean[] skip = { keyMismatch, contactsKeyMismatch, calendarKeyMismatch, tasksKeyMismatch };
		for (int i = 0; i < collections.length; i++) {
			if (skip[i]) {
				continue;
			}
			String[] key = loadKey(context, collections[i][0], account.getAccountId(), null);
			// Collections with no stored id or still at key "0" are also left out, since they have
			// not completed a first sync.
			if (key[0].length() == 0 || key[1].equals("0")) {
				continue;
			}
			folders.append(open("Folder")).append(tag("Id", key[0])).append(tag("Class", collections[i][1]))
					.append(close("Folder"));
		}
		// The heartbeat is read from PingService.pingInterval at call time, and Folders is omitted
		// when no collection qualifies.
		return "\u001DPing xmlns=\"Ping:\"\u001E"
				+ tag("HeartbeatInterval", Integer.toString(com.galmeren.eas.mobile.service.PingService.pingInterval))
				+ (folders.length() > 0 ? open("Folders") + folders.toString() + close("Folders") : "") + close("Ping");
	}

	/** MeetingResponse to the invitation mailId in the Inbox: the program's 1 accept, 2 decline go out as 1, 3. */
	public final String buildMeetingResponse(Context context, int responseStatus, String mailId, String accountKey) {
		// The invitation is looked up in the Inbox collection whose id is stored for this account.
		String inbox = loadKey(context, "Inbox", accountKey, null)[0];
		return "\u001DMeetingResponse xmlns=\"MeetingResponse:\"\u001E" + open("Request")
				+ tag("UserResponse", Integer.toString(responseStatus == 2 ? 3 : responseStatus)) + tag("CollectionId", inbox)
				+ tag("RequestId", mailId) + close("Request") + close("MeetingResponse");
	}

	// ---------------------------------------------------------------- Contacts

	public final String buildContactInitSync(Context context, Account account) {
		String[] key = loadKey(context, "Contacts", account.getAccountId(), null);
		// The stored key is ignored so the collection starts over from key "0".
		key[1] = "0";
		return syncCollection(account, "Contacts", key, "", "");
	}

	public final String buildContactInitSyncV15(Context context, Account account) {
		// Same request as buildContactInitSync.
		return buildContactInitSync(context, account);
	}

	public final String buildContactSync(Context context, Account account) {
		return syncCollection(account, "Contacts", loadKey(context, "Contacts", account.getAccountId(), null),
				bodyOptions(account, "1", "5120"), "");
	}

	public final String buildContactSyncV15(Context context, Account account) {
		// Same request as buildContactSync.
		return buildContactSync(context, account);
	}

	/** Sync of the Contacts collection carrying the given commands (Add / Change / Delete). */
	public final String buildBatch(Context context, String commands, Account account) {
		// Null commands become "", which makes this a plain GetChanges sync of Contacts.
		return syncCollection(account, "Contacts", loadKey(context, "Contacts", account.getAccountId(), null),
				bodyOptions(account, "1", "5120"), commands == null ? "" : commands);
	}

	public final String buildGalSearch(String searchKeyword) {
		// Asks for up to 100 entries, range 0 to 99.
		return galSearch(searchKeyword, "0-99");
	}

	/** GAL entry of one name. */
	public final String buildGalFetch(Context context, String fileAs, String accountKey) {
		// Range "0-0" returns only the first match.
		return galSearch(fileAs, "0-0");
	}

	// ---------------------------------------------------------------- Calendar

	public final String buildInitialSyncRequest(Context context, Account account) {
		String[] key = loadKey(context, "Calendar", account.getAccountId(), null);
		// First calendar sync: the key is forced to "0".
		key[1] = "0";
		return syncCollection(account, "Calendar", key, "", "");
	}

	public final String buildSyncRequest(Context context, Account account) {
		// FilterType "0" asks for calendar items without a date limit.
		return syncCollection(account, "Calendar", loadKey(context, "Calendar", account.getAccountId(), null),
				tag("FilterType", "0") + bodyOptions(account, "1", "5120"), "");
	}

	/** Sync of the Calendar collection carrying the given commands. */
	public final String buildSendMailRequest(Context context, String commands, Account account) {
		// With null or empty commands this is a plain GetChanges sync of the Calendar collection.
		return syncCollection(account, "Calendar", loadKey(context, "Calendar", account.getAccountId(), null),
				tag("FilterType", "0") + bodyOptions(account, "1", "5120"), commands == null ? "" : commands);
	}

	/** Add (eventStatus 1, ClientId) or Change (ServerId) of an event; getClientId holds the id. */
	public final String buildEventRequest(CalendarEvent event, int eventStatus, Account account) {
		// Any eventStatus other than 1 produces a Change.
		String command = eventStatus == 1 ? "Add" : "Change";
		StringBuffer buf = new StringBuffer(open(command));
		// The same getClientId value is sent as the ClientId of an Add or the ServerId of a
		// Change.
		buf.append(tag(eventStatus == 1 ? "ClientId" : "ServerId", event.getClientId()));
		buf.append(open("ApplicationData"));
		// appendIf trims each value and skips it when null or blank, so absent fields are simply
		// omitted.
		appendIf(buf, "E:TimeZone", event.getTimeZone());
		appendIf(buf, "E:AllDayEvent", event.getAllDay());
		// 2.5 sends the notes as E:Body. Later versions wrap them in an AirSyncBase Body of type
		// 1, plain text, sent untrimmed.
		if (is25(account)) {
			appendIf(buf, "E:Body", event.getNotes());
		} else if (event.getNotes() != null && event.getNotes().length() > 0) {
			buf.append(open("A:Body")).append(tag("A:Type", "1")).append(tag("A:Data", event.getNotes()))
					.append(close("A:Body"));
		}
		appendIf(buf, "E:BusyStatus", event.getBusyStatus());
		appendIf(buf, "E:OrganizerName", event.getOrganizerName());
		appendIf(buf, "E:OrganizerEmail", event.getOrganizerEmail());
		// DtStamp is always present: the event's own timestamp, or the current UTC time.
		buf.append(tag("E:DtStamp", stamp(event.getTimestamp())));
		appendIf(buf, "E:EndTime", event.getEndTime());
		appendIf(buf, "E:Location", event.getLocation());
		appendIf(buf, "E:Reminder", event.getReminder());
		appendIf(buf, "E:Sensitivity", event.getSensitivity());
		appendIf(buf, "E:Subject", event.getTitle());
		appendIf(buf, "E:StartTime", event.getStartTime());
		appendIf(buf, "E:MeetingStatus", event.getMeetingStatus());
		String attendees = event.getAttendees();
		if (attendees != null && attendees.trim().length() > 0) {
			buf.append(open("E:Attendees"));
			// stored as email~name~status~type groups joined by "~"
			String[] list = attendees.split("~");
			// Attendees are read in groups of four and only email and name are sent. For example,
			// "a@x~Ann~0~1~b@y~~0~1" gives Ann at a@x, and b@y named b@y because its name is
			// blank.
			for (int i = 0; i < list.length; i += 4) {
				String address = list[i].trim();
				if (address.length() > 0) {
					String name = i + 1 < list.length && list[i + 1].trim().length() > 0 ? list[i + 1].trim() : address;
					buf.append(open("E:Attendee")).append(tag("E:Email", address)).append(tag("E:Name", name))
							.append(close("E:Attendee"));
				}
			}
			buf.append(close("E:Attendees"));
		}
		// A blank type or "-1" means the event does not repeat, and no Recurrence block is
		// written.
		if (event.getRecurType() != null && event.getRecurType().trim().length() > 0
				&& !event.getRecurType().trim().equals("-1")) {
			buf.append(open("E:Recurrence"));
			buf.append(tag("E:Type", event.getRecurType().trim()));
			appendIf(buf, "E:Until", event.getRecurUntil());
			appendIf(buf, "E:Occurrences", event.getRecurOccurrence());
			appendIf(buf, "E:Interval", event.getRecurInterval());
			appendIf(buf, "E:DayOfWeek", event.getRecurDayOfWeek());
			appendIf(buf, "E:DayOfMonth", event.getRecurDayInMonth());
			appendIf(buf, "E:WeekOfMonth", event.getRecurInstance());
			appendIf(buf, "E:MonthOfYear", event.getRecurMonth());
			buf.append(close("E:Recurrence"));
		}
		appendIf(buf, "E:UID", event.getUid());
		buf.append(close("ApplicationData")).append(close(command));
		return buf.toString();
	}

	public final String buildDeleteRequest(String serverId) {
		return buildDeleteCommand(serverId);
	}

	/** ItemOperations Fetch of one calendar item, with its body when withBody. */
	public final String buildItemOperationsRequest(Context context, Account account, String serverId, boolean withBody) {
		// Fetches from the Calendar collection id stored for the account; withBody adds a
		// plain-text body preference.
		String calendar = loadKey(context, "Calendar", account.getAccountId(), null)[0];
		String options = withBody ? open("B:BodyPreference") + tag("B:Type", "1") + close("B:BodyPreference") : "";
		return itemOperations(calendar, serverId, options);
	}

	/**
	 * Meeting request (mailStatus 1 new, 2 update) or cancellation (3) of an event to its
	 * attendees, as a MIME message with a text/calendar part; 4 is a received meeting's decline
	 * to its organizer.
	 */
	public final String buildEventMailRequest(Context context, Account account, CalendarEvent event, int mailStatus,
			String attendees) {
		// A decline goes through buildMailRequest with status 6. Because that method treats
		// anything but 4 as declined, this yields PARTSTAT DECLINED and the subject "Declined: "
		// plus the title.
		if (mailStatus == 4)
			return buildMailRequest(context, account, event, 6, event.getTitle());
		// Status 3 cancels; any other status is sent as a REQUEST.
		String method = mailStatus == 3 ? "CANCEL" : "REQUEST";
		StringBuffer ics = new StringBuffer();
		ics.append("BEGIN:VCALENDAR\r\nMETHOD:").append(method).append("\r\nPRODID:-//ActiveSync//EN\r\nVERSION:2.0\r\n");
		// UID falls back to the client id when the event has no UID.
		ics.append("BEGIN:VEVENT\r\nUID:").append(nz(event.getUid()).length() > 0 ? event.getUid() : nz(event.getClientId()));
		// DTSTAMP is the current time, and DTSTART and DTEND are the stored texts as they are.
		ics.append("\r\nDTSTAMP:").append(stamp(null)).append("\r\nDTSTART:").append(nz(event.getStartTime()));
		ics.append("\r\nDTEND:").append(nz(event.getEndTime())).append("\r\nSUMMARY:").append(nz(event.getTitle()));
		ics.append("\r\nLOCATION:").append(nz(event.getLocation()));
		ics.append("\r\nORGANIZER:MAILTO:").append(account.getEmail());
		// Uses the same four-field attendee groups as buildEventRequest, taking only addresses.
		// For example, "a@x~Ann~0~1~b@y~Bob~0~1" gives two ATTENDEE lines and To "a@x,b@y".
		String[] list = nz(attendees).split("~");
		String to = "";
		for (int i = 0; i < list.length; i += 4) {
			if (list[i].trim().length() > 0) {
				ics.append("\r\nATTENDEE;ROLE=REQ-PARTICIPANT;RSVP=TRUE:MAILTO:").append(list[i].trim());
				to += (to.length() > 0 ? "," : "") + list[i].trim();
			}
		}
		if (mailStatus == 3) {
			ics.append("\r\nSTATUS:CANCELLED");
		}
		ics.append("\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
		// The subject prefix is "Canceled: " for 3, "Updated: " for 2, and none for 1.
		String subject = (mailStatus == 3 ? "Canceled: " : mailStatus == 2 ? "Updated: " : "") + nz(event.getTitle());
		return mime(account.getEmail(), to, subject, nz(event.getNotes()), method,
				ics.toString());
	}

	/**
	 * Reply to the organiser of a meeting: status 4 accepted, 5 declined (the program's response
	 * plus 3).
	 */
	public final String buildMailRequest(Context context, Account account, CalendarEvent event, int status,
			String subject) {
		// Any status other than 4 is sent as declined.
		String partstat = status == 4 ? "ACCEPTED" : "DECLINED";
		String prefix = status == 4 ? "Accepted: " : "Declined: ";
		String organizer = nz(event.getOrganizerEmail());
		StringBuffer ics = new StringBuffer();
		ics.append("BEGIN:VCALENDAR\r\nMETHOD:REPLY\r\nPRODID:-//ActiveSync//EN\r\nVERSION:2.0\r\n");
		ics.append("BEGIN:VEVENT\r\nUID:").append(nz(event.getUid()));
		ics.append("\r\nDTSTAMP:").append(stamp(null)).append("\r\nDTSTART:").append(nz(event.getStartTime()));
		ics.append("\r\nDTEND:").append(nz(event.getEndTime())).append("\r\nSUMMARY:").append(nz(subject));
		// The reply goes to the organiser and names only this account as the attendee with its
		// answer.
		ics.append("\r\nORGANIZER:MAILTO:").append(organizer);
		ics.append("\r\nATTENDEE;PARTSTAT=").append(partstat).append(":MAILTO:").append(account.getEmail());
		ics.append("\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
		// The text part is empty; the answer travels in the calendar part.
		return mime(account.getEmail(), organizer, prefix + nz(subject), "", "REPLY", ics.toString());
	}

	private static String mime(String from, String to, String subject, String text, String method, String ics) {
		// The boundary is made unique per message from the current time in milliseconds.
		String boundary = "----=_Part_" + System.currentTimeMillis();
		StringBuffer buf = new StringBuffer();
		buf.append("From: ").append(from).append("\r\nTo: ").append(to).append("\r\nSubject: ").append(subject);
		// Formatted in US English in the device's default time zone.
		buf.append("\r\nDate: ").append(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date()));
		// The message has a plain-text part followed by a calendar part; the calendar text already
		// ends in CRLF, so the closing boundary starts on its own line.
		buf.append("\r\nMIME-Version: 1.0\r\nContent-Type: multipart/alternative; boundary=\"").append(boundary)
				.append("\"\r\n\r\n");
		buf.append("--").append(boundary).append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(text)
				.append("\r\n");
		buf.append("--").append(boundary).append("\r\nContent-Type: text/calendar; method=").append(method)
				.append("; charset=UTF-8\r\n\r\n").append(ics);
		buf.append("--").append(boundary).append("--\r\n");
		return buf.toString();
	}

	// ---------------------------------------------------------------- Tasks

	public final String buildTaskInitialSyncRequest(Context context, Account account) {
		String[] key = loadKey(context, "Tasks", account.getAccountId(), null);
		// First task sync: the key is forced to "0".
		key[1] = "0";
		return syncCollection(account, "Tasks", key, "", "");
	}

	public final String buildTaskSyncRequest(Context context, Account account) {
		// Regular task sync with the stored key and the version's body options.
		return syncCollection(account, "Tasks", loadKey(context, "Tasks", account.getAccountId(), null),
				bodyOptions(account, "1", "5120"), "");
	}

	/** Sync of the Tasks collection carrying the given commands. */
	public final String buildUploadRequest(Context context, String commands, Account account) {
		// Null commands give a plain GetChanges sync of Tasks.
		return syncCollection(account, "Tasks", loadKey(context, "Tasks", account.getAccountId(), null),
				bodyOptions(account, "1", "5120"), commands == null ? "" : commands);
	}

	/** Add (ClientId) or Change (ServerId) of a task; command is "Add" or "Change". */
	public final String buildChangeCommand(Task task, String command, Account account) {
		// Any command other than exactly "Add" produces a Change.
		boolean add = "Add".equals(command);
		StringBuffer buf = new StringBuffer(open(add ? "Add" : "Change"));
		// For a task not yet on the server this field holds the local client id, which is why it
		// is sent as ClientId.
		buf.append(tag(add ? "ClientId" : "ServerId", task.getServerId()));
		buf.append(open("ApplicationData"));
		if (task.getNotes() != null && task.getNotes().length() > 0) {
			if (is25(account)) {
				buf.append(tag("T:Body", task.getNotes()));
			} else {
				buf.append(open("A:Body")).append(tag("A:Type", "1")).append(tag("A:Data", task.getNotes()))
						.append(close("A:Body"));
			}
		}
		// Complete is always sent; DateCompleted only when the task is complete (1), so reopening
		// a task drops it.
		buf.append(tag("T:Complete", Integer.toString(task.getComplete())));
		appendIf(buf, "T:DateCompleted", task.getComplete() == 1 ? task.getDateCompleted() : null);
		appendIf(buf, "T:DueDate", task.getDueDate());
		appendIf(buf, "T:UtcDueDate", task.getUtcDueDate());
		// Importance carries the priority: 0 low, 1 normal, 2 high.
		buf.append(tag("T:Importance", Integer.toString(task.getPriority())));
		// A blank type or "-1" means a single task. Otherwise the Recurrence block always ends
		// with Regenerate and DeadOccur, even when they are 0.
		if (task.getRecurType() != null && task.getRecurType().trim().length() > 0
				&& !task.getRecurType().trim().equals("-1")) {
			buf.append(open("T:Recurrence"));
			buf.append(tag("T:Type", task.getRecurType().trim()));
			appendIf(buf, "T:Start", task.getRecurStart());
			appendIf(buf, "T:Until", task.getRecurUntil());
			appendIf(buf, "T:Occurrences", task.getRecurOccurrence());
			appendIf(buf, "T:Interval", task.getRecurInterval());
			appendIf(buf, "T:DayOfMonth", task.getRecurDayInMonth());
			appendIf(buf, "T:DayOfWeek", task.getRecurDayOfWeek());
			appendIf(buf, "T:WeekOfMonth", task.getRecurInstance());
			appendIf(buf, "T:MonthOfYear", task.getRecurMonth());
			buf.append(tag("T:Regenerate", Integer.toString(task.getRegenerate())));
			buf.append(tag("T:DeadOccur", Integer.toString(task.getDeadOccur())));
			buf.append(close("T:Recurrence"));
		}
		buf.append(tag("T:ReminderSet", Integer.toString(task.getReminderSet())));
		// ReminderTime is sent only while ReminderSet is 1.
		appendIf(buf, "T:ReminderTime", task.getReminderSet() == 1 ? task.getReminderTime() : null);
		buf.append(tag("T:Sensitivity", Integer.toString(task.getSensitivity())));
		appendIf(buf, "T:StartDate", task.getStartDate());
		appendIf(buf, "T:UtcStartDate", task.getUtcStartDate());
		// Subject is always written, empty when the task has none.
		buf.append(tag("T:Subject", nz(task.getSubject())));
		buf.append(close("ApplicationData")).append(close(add ? "Add" : "Change"));
		return buf.toString();
	}

	/** Delete command of one item (tasks, events, mails). */
	public final String buildDeleteCommand(String serverId) {
		// Shared by mail, calendar and task deletes; a null id gives an empty ServerId element.
		return open("Delete") + tag("ServerId", serverId) + close("Delete");
	}

	/** ItemOperations Fetch of one task, with its body when withBody. */
	public final String buildFetchRequest(Context context, Account account, String serverId, boolean withBody) {
		// Fetches from the Tasks collection id stored for the account; withBody adds a plain-text
		// body preference.
		String tasks = loadKey(context, "Tasks", account.getAccountId(), null)[0];
		String options = withBody ? open("B:BodyPreference") + tag("B:Type", "1") + close("B:BodyPreference") : "";
		return itemOperations(tasks, serverId, options);
	}

	// ---------------------------------------------------------------- helpers

	private static void appendIf(StringBuffer buf, String name, String value) {
		// Values are trimmed before writing, and blank ones leave no element at all.
		if (value != null && value.trim().length() > 0) {
			buf.append(tag(name, value.trim()));
		}
	}

	private static String nz(String value) {
		return value == null ? "" : value;
	}

	/** The given stamp, or now in the protocol's compact UTC form. */
	private static String stamp(String value) {
		// A caller's stamp is only trimmed. Otherwise the current time is written in UTC as
		// yyyyMMdd'T'HHmmss'Z', fixed to UTC so the trailing Z is accurate whatever the device's
		// time zone.
		if (value != null && value.trim().length() > 0) {
			return value.trim();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}
}
