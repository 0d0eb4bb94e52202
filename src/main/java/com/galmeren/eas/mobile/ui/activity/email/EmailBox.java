package com.galmeren.eas.mobile.ui.activity.email;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncCommand;

import java.util.Iterator;

/**
 * The mail list of the folder chosen in EmailFolders' drawer: the Inbox, another server folder or
 * one of the local folders (drafts, outbox, deleted items, archives). A tap opens ReadMail on the
 * row's position; a long press toggles the row in EmailFolders' selection.
 *
 * Its handler (refreshHandler = messageHandler = handler) takes 1000 (draw the folder's messages),
 * 6 (read the folder again from the store, after a delete or a new sort order), 1002 (sync the
 * folder with the server), 1003 (move the selected mails to EmailFolders.folders[arg1]) and 106
 * (sync finished: read again).
 */
public class EmailBox extends Fragment {

	static Context context;

	/** The fragment showing a list, and its rows. */
	static EmailBox currentBox;
	static EmailBox store;

	/** The folder shown; its messages are the rows. */
	static MailBatch selectedFolder;
	static MailBatch currentFolder;
	static MailBatch boxState;

	static Handler refreshHandler;
	static Handler messageHandler;
	static Handler handler;

	/** Cleared by EmailFolders when it closes. */
	static Bundle savedState;
	static MailMessage[] savedItems;

	MailMessage[] items;
	int selectedPosition = -1;
	private ListView listView;
	private MailHeaderAdapter adapter;

	public EmailBox() {
	}

	public EmailBox(Context context, MailBatch folder) {
		EmailBox.context = context;
		currentBox = this;
		store = this;
		setFolder(folder);
		refreshHandler = messageHandler = handler = new BoxHandler();
	}

	private static void setFolder(MailBatch folder) {
		selectedFolder = folder;
		currentFolder = folder;
		boxState = folder;
	}

	/** Shows another folder in the open list. */
	static void showFolder(MailBatch folder) {
		setFolder(folder);
		if (currentBox != null && currentBox.listView != null) {
			currentBox.listView.setSelection(0);
		}
		if (handler != null) {
			if (boxState != null) {
				boxState.messages = null;
			}
			handler.sendEmptyMessage(6);
		}
	}

	/** Store tab of the folder shown: tab_inbox, tab_server or the local tab. */
	static String currentTab() {
		if (selectedFolder == null || selectedFolder.getHint().equalsIgnoreCase("Inbox")) {
			return "tab_inbox";
		}
		if (selectedFolder.getHint().startsWith("Local -")) {
			return EmailFolders.currentTab;
		}
		return "tab_server";
	}

	/** Name of the folder shown, as ReadMail and the compose screen pass it on. */
	final String folderPath() {
		return selectedFolder == null ? "Inbox" : selectedFolder.getHint();
	}

	/** Reads the folder's mails from the store. */
	static void loadMailList() {
		if (selectedFolder == null || EmailFolders.account == null) {
			return;
		}
		String tab = currentTab();
		EmailFolders.currentTab = tab;
		String serverKey = tab.equals("tab_server") ? selectedFolder.getTitle() : "-1";
		MailMessage[] mails = MailStore.loadMessages(context, EASSync.dateLabel, tab,
				EmailFolders.account.getAccountId(), serverKey);
		if (tab.equals("tab_inbox")) {
			PingService.accounts = mails;
		}
		selectedFolder.messages = mails;
		if (currentBox != null) {
			currentBox.items = mails;
		}
	}

	/** New mail arrived: reload the open list. */
	public static void refreshList() {
		if (refreshHandler != null) {
			refreshHandler.sendEmptyMessage(1000);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.maillist, container, false);
		listView = (ListView) view.findViewById(R.id.listInbox);
		listView.setOnItemClickListener(new EmailBoxItemClickListener(this));
		listView.setOnItemLongClickListener(new EmailBoxItemLongClickListener(this));
		if (context == null) {
			context = getActivity();
		}
		if (handler == null) {
			refreshHandler = messageHandler = handler = new BoxHandler();
		}
		currentBox = this;
		store = this;
		handler.sendEmptyMessage(6);
		return view;
	}

	/** Rebuilds the rows from items; selected rows are highlighted. */
	final void drawList() {
		if (listView == null) {
			return;
		}
		adapter = new MailHeaderAdapter();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				MailHeaderView row = new MailHeaderView(context, items[i], i, "");
				if (EmailFolders.selectedItems != null
						&& EmailFolders.selectedItems.contains(String.valueOf(i))) {
					row.setBackgroundColor(Color.LTGRAY);
				}
				adapter.addHeader(row);
			}
		}
		listView.setAdapter(adapter);
	}

	/** Opens the mail at selectedPosition. */
	final void getMailDetails() {
		if (items == null || selectedPosition < 0 || selectedPosition >= items.length) {
			return;
		}
		Intent intent = new Intent(context, ReadMail.class);
		Bundle bundle = new Bundle();
		bundle.putString("FOLDER", currentTab());
		bundle.putString("FOLDER_PATH", folderPath());
		bundle.putString("MAILID", String.valueOf(selectedPosition));
		// Drafts and Outbox open the compose screen with their compose type and local id
		// (EmailExpList hands on the local id for Drafts only)
		if (currentTab().equals("tab_personal_drafts") || currentTab().equals("tab_personal_outbox")) {
			intent = new Intent(context, ComposeEmail.class);
			intent.putExtra("COMPOSE_TYPE", currentTab().equals("tab_personal_drafts") ? 4 : 5);
			bundle.putString("LOCALDB_ID", items[selectedPosition].getLocalId());
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		handler.sendEmptyMessage(6);
	}

	/** Asks the account's worker to sync the folder shown (command 106). */
	static void syncFolder() {
		if (selectedFolder == null || EmailFolders.account == null || !currentTab().startsWith("tab_inbox")
				&& !currentTab().equals("tab_server")) {
			handler.sendEmptyMessage(6);
			return;
		}
		SyncCommand command = new SyncCommand();
		command.account = EmailFolders.account;
		command.context = context;
		command.appContext = context.getApplicationContext();
		command.command = 106;
		// The Inbox goes by its name and stored key, as the other screens queue it; another folder
		// by its name and server id.
		command.folderId = currentTab().equals("tab_inbox") ? "Inbox" : selectedFolder.getHint();
		command.syncKey = currentTab().equals("tab_inbox") ? "" : selectedFolder.getTitle();
		command.replyHandler = handler;
		command.callback = handler;
		CommandWorker.getWorker(EmailFolders.account.getEmail()).enqueue(command);
	}

	/** Moves the selected mails to the folder at index in EmailFolders.folders (MoveItems). */
	static void moveSelected(final int index) {
		if (EmailFolders.folders == null || index < 0 || index >= EmailFolders.folders.length
				|| selectedFolder == null || selectedFolder.messages == null) {
			return;
		}
		final String[] ids = new String[EmailFolders.selectedItems.size()];
		int i = 0;
		for (Iterator iterator = EmailFolders.selectedItems.iterator(); iterator.hasNext(); i++) {
			ids[i] = selectedFolder.messages[Integer.parseInt((String) iterator.next())].getServerId();
		}
		EmailFolders.selectedItems.clear();
		final String fromId = selectedFolder.getTitle();
		final String toId = EmailFolders.folders[index].getTitle();
		new EmailBoxMoveThread(fromId, ids, toId).start();
	}

	/** Reads the folder again on a worker thread; EmailBoxLoaderTask then posts 1000. */
	static void reload() {
		if (boxState != null) {
			if (boxState.loading) {
				return;
			}
			boxState.loading = true;
		}
		new Thread(new EmailBoxLoaderTask()).start();
	}

	static final class BoxHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				if (currentBox == null || selectedFolder == null) {
					break;
				}
				// The Inbox rows are the array the screens reload into PingService.accounts.
				if (currentTab().equals("tab_inbox") && PingService.accounts != null) {
					selectedFolder.messages = PingService.accounts;
				}
				if (selectedFolder.messages == null && !selectedFolder.loading) {
					reload();
				}
				currentBox.items = selectedFolder.messages;
				currentBox.drawList();
				break;
			case 6:
			case 106:
				reload();
				break;
			case 1002:
				syncFolder();
				break;
			case 1003:
				moveSelected(msg.arg1);
				break;
			}
		}
	}
}
