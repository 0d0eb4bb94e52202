/*
 * Drives the mail list screen for the current account: an expandable list whose groups 0 to 4 hold
 * the inbox, drafts, outbox, deleted and archive folders, with context and options menus for
 * reading, replying, deleting, moving, flagging, paging and syncing. Most state sits in static
 * fields shared with other screens (account, mailList, expandedGroup, currentFolderKey,
 * checkedItems), and HashUtil.key picks which account's tables are read. Expanding a group starts
 * GroupExpandThread and refreshes start ExpandRefreshThread, while loadFolderItems fills mailList,
 * pages the inbox and signals mHandler. Child activities report back through onActivityResult by
 * request code, and the lifecycle callbacks register receivers, time pauses for PIN re-entry and
 * start the licence check.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.PurchaseDatabase;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mail.SyncParser;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.mobile.widgets.ListWidgetProvider;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.sync2.AccountSession;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.sync2.SyncController;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.email.activity.MessageList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, touch and spinner listener, so one instance handles the refresh
 * and folders buttons in onClick, the four sync buttons in onTouch and the account spinner in
 * onItemSelected.
 */
public class EmailExpList extends ExpandableListActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Filled by loadAccount from the per-account DB_EAS_ACCOUNT table. It is static, so it
     * outlives a recreated activity, and it is set to null on back press and on an account switch
     * so that the next load reads it again.
     */
    static Account account = null;
    /**
     * Built in onCreate only when null and then kept across recreations. Its groups list is
     * indexed by expandedGroup. Back press nulls it, so the next onCreate builds a new adapter.
     */
    static EmailGroupAdapter groupAdapter = null;
    /**
     * Index of the open group, or -1 when none is open. The indexes follow loadFolderItems: 0
     * inbox, 1 drafts, 2 outbox, 3 deleted, 4 archive. onGroupExpand sets it and onGroupCollapse
     * resets it.
     */
    static int expandedGroup = -1;
    /**
     * Folder key of the list on screen, such as tab_inbox or tab_personal_drafts, set by
     * loadFolderItems. It decides which menu entries and which child-click target apply. It is
     * tab_server while a server folder list is open and null after back press.
     */
    public static String currentFolderKey = "";
    /**
     * Group being loaded or refreshed. The options menu and the DEL key read the size of its mails
     * list to decide whether folder actions apply.
     */
    public static EmailUiHandler currentGroup = null;
    /**
     * selectedChild is the position of the last clicked mail. selectedGroup is the group id of the
     * last long-pressed row and picks the folder for Delete all.
     */
    private static int selectedChild = -1, selectedGroup = -1;
    /**
     * Messages of the open folder, and for the inbox only the current page. Every MAILID extra,
     * selectedPosition value and checked item is an index into this array, so it has to be
     * replaced together with the group's list.
     */
    static MailMessage mailList[] = null;
    /**
     * Folder list that EmailFolders and ServerFolder read; it is loaded here just before those
     * activities start.
     */
    static MailBatch folderBatches[] = null;
    public static boolean loaded = false;
    /**
     * screenWidth and screenHeight come from the display metrics in onCreate. pageNumber is the
     * 1-based inbox page of 100 mails, moved by Next, Previous and the Go to dialog.
     */
    public static int screenWidth = 0, screenHeight = 0, pageNumber = 1;
    /**
     * True when this activity was started by a PING intent; back press then also drops
     * PingService.accounts.
     */
    private static boolean fromPing = false;
    /**
     * Value of the EMAIL_THEME setting: 1 selects the background drawable, any other value a light
     * grey background.
     */
    static short emailTheme = 0;
    /**
     * Server ids of the mails checked for a move, filled by MOVE_ITEM before ServerFolder opens.
     * Any exception in onActivityResult resets it to null.
     */
    static String checkedMailIds[] = null;
    /**
     * Set when a PING intent names an account, so the next onResume reloads spinner, account and
     * list even if mEmailAddress already matches.
     */
    private static boolean accountChanged = false;
    /**
     * Passed to SyncRunner.buildDeviceRequest by checkPurchaseStatus; nothing in this class
     * assigns it after the declaration.
     */
    private static short deviceRequestCode = -1;
    /**
     * Positions in mailList, stored as strings, of the mails checked in the list; every reader
     * parses them back with Integer.parseInt. Back press sets it to null, so each user tests for
     * null first.
     */
    static HashSet checkedItems = new HashSet();
    /**
     * Recomputed by refreshTrialState and read by checkPurchaseStatus: trialUpdated when the
     * stored day count changed, trialExpired from day 13.
     */
    static boolean trialUpdated = false, trialExpired = false;
    /** Cleared when a sort order is chosen. */
    static boolean sortPending = false;
    private static Handler staticHandler = new NoopHandler();
    LayoutInflater inflater;
    /**
     * Handler the loaders signal: loadFolderItems sends 101 before loading and 0 after, and the
     * sync methods send 100 on a failure or when a policy update blocks the sync. It is created in
     * onCreate.
     */
    ResyncNoListener mHandler;
    /**
     * Result of isFinishing() in the last onPause; onDestroy uses it to tell a finish from a
     * teardown by the system.
     */
    private boolean mFinished;
    private Intent mIntent;
    /**
     * Partial wake lock taken when an inbox sync is queued. Each sync replaces it, and
     * releaseWakeLock frees it, including the call in onPause.
     */
    PowerManager.WakeLock mWakeLock;
    /**
     * Spinner row of the current account, set while the spinner is filled and on each selection.
     */
    protected int mPosition;
    /**
     * Account key the spinner last showed. onResume compares it with HashUtil.key to notice an
     * account switch made elsewhere.
     */
    protected String mEmailAddress;
    com.a.a.a.a.d mHelper;
    /**
     * Menu item ids shared by the context menu and the options menu. The REQ_CODE_SEARCH, NEXT,
     * PREVVIOUS and GOTO request codes (23 to 26) are also used as menu ids and equal none of
     * these values.
     */
    private final int REPLY_ITEM = 1, REPLY_ALL_ITEM = 2, FORWARD_ITEM = 3,
            DELETE_ITEM = 4, MARK_UNREAD_ITEM = 5, COPY_ARCHIVE_ITEM = 6,
            SEND_ITEM = 10, RESEND_ITEM = 12, UNDELETE_ITEM = 13,
            DELETE_ALL_ITEM = 15, FLAG_ITEM = 16, REF_ITEM = 18,
            SORT_ITEM = 19, SERVER_FOLDERS_ITEM = 20, EXPAND_DRAFTS = 31,
            EXPAND_OUTBOX = 32, EXPAND_ARCHIVE = 33, EXPAND_DELETES = 34,
            COMP_ITEM = 21, UNDELETE_ALL_ITEM = 22, SEARCH_SUBFOLDER_ITEM = 27,
            DELETE_SELECTED_ITEMS = 41, CANCEL_SELECTION_ITEM = 42,
            MOVE_ITEM = 43;
    /**
     * List view of this activity, cached in onCreate and nulled on back press.
     */
    ExpandableListView mExpandableList = null;
    /**
     * While true, onGroupExpand does not start GroupExpandThread. Callers set it around
     * expandGroup(0) when they load or sync the inbox themselves straight after; the expand
     * callback runs inside expandGroup, so the flag is seen in time.
     */
    boolean mInternal = false;
    /**
     * Request codes for child activities. RESULT_SEND is used as a request code and matched in
     * onActivityResult. PausePinEntry is started with the literal 25, which equals
     * REQ_CODE_PREVVIOUS, so its result is handled by that case.
     */
    private final int REQ_CODE_REPLY_MAIL = 2, REQ_CODE_REPLY_ALL_MAIL = 3,
            REQ_CODE_FORWARD_MAIL = 4, REQ_CODE_DRAFTS_MAIL = 5,
            REQ_CODE_OUTBOX_MAIL = 6, REQ_CODE_COMPOSE_MAIL = 7,
            REQ_CODE_SERVER_FOLDER = 8, REQ_CODE_SEARCH = 23,
            REQ_CODE_NEXT = 24, REQ_CODE_PREVVIOUS = 25,
            REQ_CODE_GOTO = 26, RESULT_SEND = 10,
            BILLING_REQUEST_CODE = 10000;
    final String MAILID = "MAILID";
    final Context context = this;
    /**
     * Index into mailList of the mail the next action works on. Child clicks, the context menu,
     * the DEL key and getSelectedId in the options menu all set it.
     */
    long selectedPosition = 0;
    /**
     * Set after a sync fails with the provisioning or not-enabled message; the next syncInbox call
     * runs a settings sync first and clears it.
     */
    boolean needsSettingsSync = false;
    /**
     * Message and failure flag of the last inbox sync. When request code 10 returns they choose
     * between a retry, an error dialog and a success toast.
     */
    String syncMessage = "";
    boolean syncFailed = false;
    private final String openParen = " (", closeParen = ")", slash = "/";
    /**
     * forceReload makes the next inbox load reread PingService.accounts from the store, and that
     * load clears it.
     */
    boolean refreshPending = false, reloadPending = false, forceReload = false;
    /**
     * True right after the spinner switched account, which forces loadFolderItems to reread the
     * inbox cache. Most lifecycle callbacks reset it to false.
     */
    boolean folderSelected = false;
    /**
     * Exclusive end index into PingService.accounts for the inbox page on screen.
     */
    private int pageItemCount = 0;
    /**
     * Number of mails in the inbox cache; the menus offer Next while it exceeds the current page
     * times 100.
     */
    int totalItemCount = 0;
    /**
     * Position the list should move to after an action: the next mail, or the same position when
     * the acted-on position equals mailList.length. Each group expansion resets it to -1.
     */
    long nextSelectedPosition = -1;
    /**
     * Time of the last onPause in milliseconds; onResume measures the pause from it for the PIN
     * rules.
     */
    private long pausedAtMillis = 0;
    /**
     * When true, the next onResume applies only the INACTIVE_TIME test for the PIN prompt;
     * onItemSelected clears it.
     */
    boolean checkPinOnResume = false;
    /**
     * Runs the sync actions of the four bottom buttons. It is created lazily with the account
     * loaded at that time.
     */
    private SyncController timerTask = null;
    /**
     * Counts button touches since the window last gained focus. onTouch acts only while it is 0,
     * so the several touch events of one press start only one sync.
     */
    private int touchGuard = 0;
    /**
     * Action set on the ServerFolder intent started by MOVE_ITEM.
     */
    private final String moveAction = "ACTION.MOVE";
    /**
     * Reply handler attached to every queued inbox sync command.
     */
    CancelButtonListener syncHandler = new CancelButtonListener(this);
    /**
     * Whole days since the stored trial start, written by refreshTrialState.
     */
    int daysElapsed = -1;
    Spinner spinner = null;
    /**
     * Registered in onResume for both screen-off and screen-on broadcasts.
     */
    BroadcastReceiver screenOnReceiver = new ScreenReceiver(this);
    /**
     * Registered in onResume for the com.galmeren.eas.remotewipe broadcast.
     */
    BroadcastReceiver remoteWipeReceiver = new SyncStopReceiver(this);
    /**
     * Receives message 13 for an expired trial and 14 for an updated trial from
     * checkPurchaseStatus.
     */
    Handler messageHandler = new LicenseStatusHandler(this);
    public Handler sendHandler = new SendMailHandler(this);
    /**
     * Receives the result of the settings sync started by syncInbox and syncInboxForAccount.
     */
    Handler settingsHandler = new ProgressForwardHandler2(this);
    com.a.a.a.a.o mBillingUpdateListener = new InventoryCallback(this);
    /**
     * Passed with each purchase started by launchPurchase.
     */
    com.a.a.a.a.m mLicenseCheckerCallback = new PurchaseCheckCallback(this);
    com.a.a.a.a.k billingSetupListener = new BillingListenerStub(this);

    /**
     * Reacts to each child activity by request code, mostly by reloading the folder that activity
     * may have changed. onActivityResult runs before onResume, so clearing EASSync.flgOnPause
     * first keeps the return from counting as a resume after a pause and triggering the PIN
     * prompt. A pending policy update unregisters the screen receiver and finishes before any code
     * is examined. Any exception clears checkedMailIds, and the settings database is closed in
     * every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AccountDatabase mDatabase = new AccountDatabase(this);
        try {
            EASSync.flgOnPause = false;
            if (PolicyHandler.policyUpdateRequired) {
                unregisterReceiver(screenOnReceiver);
                finish();
                return;
            }

            switch (requestCode) {
                // Return from ReadMail, which onChildClick starts with code 1. Nothing more
                // happens unless HashUtil.key is set and holds no character 31.
                case 1:
                    if (PolicyHandler.policyUpdateRequired) {
                        finish();
                        break;
                    }

                    if (HashUtil.key != null
                            && HashUtil.key.indexOf(31) < 0) {
                        // Moves the selection on by one, or keeps it when selectedPosition equals
                        // the list length: with 10 mails and position 4 the next position is 5.
                        if (mailList.length == selectedPosition)
                            nextSelectedPosition = selectedPosition;
                        else
                            nextSelectedPosition = selectedPosition + 1;
                    } else {
                        break;
                    }

                    // Resets ReadMail's change markers: a positive changedCount is zeroed,
                    // otherwise the changed flag is cleared.
                    if (ReadMail.changedCount > 0) {
                        ReadMail.changedCount = 0;
                    } else if (ReadMail.changed) {
                        ReadMail.changed = false;
                    }
                    try {
                        // The inbox reloads through refreshList on a worker thread. Other folders
                        // are reread here with the EASSync.dateLabel sort and pushed straight into
                        // the open group.
                        if (currentFolderKey.trim().equals("tab_inbox")) {
                            refreshList();
                        } else {
                            final MailMessage mails[] = MailStore.loadMessages(context,
                                    EASSync.dateLabel, currentFolderKey, account.getEmail(), "-1");
                            // A null result keeps the old mailList, but the group list is still
                            // rebuilt from mails, so the NullPointerException that follows is
                            // absorbed by the catch below and the group is left as it was.
                            if (mails != null) {
                                mailList = null;
                                mailList = mails;
                            }
                            if (expandedGroup != -1) {
                                EmailUiHandler expGroup = (EmailUiHandler) groupAdapter.groups
                                        .get(expandedGroup);
                                expGroup.mails = new ArrayList(
                                        Arrays.asList(mails));
                                groupAdapter.notifyDataSetChanged();
                                // With the inbox open, notification 1 is cancelled and the
                                // ringtone named by the MAIL_ALERT_TONE setting is stopped; a tone
                                // that cannot be parsed or played is ignored.
                                if (expandedGroup == 0) {
                                    Cursor toneCursor = mDatabase
                                            .queryTable("DB_EAS_SETTINGS"
                                                    + HashUtil.keyHash());
                                    toneCursor.moveToFirst();
                                    String alertTone = toneCursor
                                            .getString(toneCursor
                                                    .getColumnIndexOrThrow("MAIL_ALERT_TONE"));
                                    toneCursor.close();
                                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                                            .cancel(1);
                                    try {
                                        Uri uri = Uri.parse(alertTone);
                                        RingtoneManager.getRingtone(context, uri).stop();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    } catch (NullPointerException e) {
                    }
                    break;

                // Reply, reply-all and forward returns advance the selection the same way and
                // reload the open group.
                case REQ_CODE_REPLY_MAIL:
                case REQ_CODE_REPLY_ALL_MAIL:
                case REQ_CODE_FORWARD_MAIL:
                    if (PolicyHandler.policyUpdateRequired) {
                        finish();
                        break;
                    }

                    if (mailList.length == selectedPosition)
                        nextSelectedPosition = selectedPosition;
                    else
                        nextSelectedPosition = selectedPosition + 1;

                    refreshList();
                    break;

                case REQ_CODE_DRAFTS_MAIL:
                    if (PolicyHandler.policyUpdateRequired) {
                        finish();
                        break;
                    }

                    // MAIL_SEND_ACTION 1 from the draft editor passes the selected draft's local
                    // id to updateFolderItems for tab_personal_drafts before the drafts are
                    // reread.
                    if (data != null) {
                        int sendAction = data.getIntExtra("MAIL_SEND_ACTION",
                                0);
                        if (sendAction == 1) {
                            MailStore
                                    .updateFolderItems(this,
                                            mailList[selectedChild]
                                                    .getLocalId(),
                                            "tab_personal_drafts",
                                            account.getEmail());
                        }
                    }
                    // The drafts are reread by DATE and shown in group 1 whether or not a draft
                    // was sent; a null result ends in the catch.
                    try {
                        final MailMessage mails[] = MailStore.loadMessages(
                                context, "DATE", "tab_personal_drafts",
                                account.getEmail(), "-1");
                        mailList = mails;
                        EmailUiHandler expGroup = (EmailUiHandler) groupAdapter.groups.get(1);
                        expGroup.mails = new ArrayList(Arrays.asList(mails));
                        groupAdapter.notifyDataSetChanged();
                    } catch (NullPointerException pie) {

                    }
                    break;

                case REQ_CODE_OUTBOX_MAIL:
                    if (PolicyHandler.policyUpdateRequired) {
                        finish();
                        break;
                    }

                    // Same as the drafts case with MAIL_SEND_ACTION 2, the outbox folder and group
                    // 2.
                    if (data != null) {
                        int sendAction = data.getIntExtra("MAIL_SEND_ACTION",
                                0);
                        if (sendAction == 2) {
                            MailStore
                                    .updateFolderItems(this,
                                            mailList[selectedChild]
                                                    .getLocalId(),
                                            "tab_personal_outbox",
                                            account.getEmail());
                        }
                    }

                    try {
                        final MailMessage mails[] = MailStore.loadMessages(
                                context, "DATE", "tab_personal_outbox",
                                account.getEmail(), "-1");
                        mailList = mails;
                        EmailUiHandler expGroup = (EmailUiHandler) groupAdapter.groups.get(2);
                        expGroup.mails = new ArrayList(Arrays.asList(mails));
                        groupAdapter.notifyDataSetChanged();
                    } catch (NullPointerException pie) {
                        new StringBuilder("Ignorable ERR(pingHandler):").append(pie.getMessage());
                    }
                    break;

                // After composing, the selection advances; the list reloads only when HashUtil.key
                // is set and holds no character 31.
                case REQ_CODE_COMPOSE_MAIL:
                    new StringBuilder().append("REQ_CODE_COMPOSE_MAIL ").append(HashUtil.key);
                    if (PolicyHandler.policyUpdateRequired) {
                        finish();
                        break;
                    }

                    if (mailList.length == selectedPosition)
                        nextSelectedPosition = selectedPosition;
                    else
                        nextSelectedPosition = selectedPosition + 1;

                    if (HashUtil.key != null
                            && HashUtil.key.indexOf(31) < 0)
                        refreshList();
                    break;

                case REQ_CODE_SERVER_FOLDER:
                    if (PolicyHandler.policyUpdateRequired) {
                        finish();
                        break;
                    }

                    refreshList();
                    break;

                // Request code 10 reports an inbox sync. Unless a restore is running, a failure
                // with the provisioning or not-enabled message asks for a settings sync (unless a
                // policy update is pending), clears the policy key in the provisioning case and
                // retries through refreshAfterSync. Other failures show syncMessage in an error
                // dialog; success shows a centred toast.
                case RESULT_SEND:
                    if (!EASSync.flgRestoring) {
                        if (syncFailed == true) {
                            syncFailed = false;
                            if (syncMessage.equals("Device Provisioning required")
                                    || syncMessage.equals("Synchronization not enabled")) {
                                if (PolicyHandler.policyUpdateRequired == false)
                                    needsSettingsSync = true;
                                if (syncMessage
                                        .equals("Device Provisioning required"))
                                    account.setPolicyKey("");
                                refreshAfterSync();
                            } else {
                                showErrorDialog(R.string.error_label, syncMessage);
                            }

                        } else {
                            Toast toast = Toast.makeText(getBaseContext(), "Email Synchronization completed successfully", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        }
                    }
                    break;

                case REQ_CODE_SEARCH:
                    if (PolicyHandler.policyUpdateRequired) {
                        finish();
                        break;
                    }

                    refreshList();
                    break;

                // Also the request code of PausePinEntry; its return matters only when a policy
                // update is now required.
                case REQ_CODE_PREVVIOUS:
                    if (PolicyHandler.policyUpdateRequired) {
                        unregisterReceiver(screenOnReceiver);
                        finish();
                    }
                    break;

                // Return from ServerFolder started by MOVE_ITEM. On RESULT_OK the SID of the
                // chosen folder is synced if the first COLLECTION entry is EMAIL, otherwise an
                // error dialog explains that the collection is off. currentFolderKey goes back to
                // tab_inbox in every outcome.
                case 43:
                    new StringBuilder().append(data)
                            .append(" MOVE: ").append(resultCode);
                    if (PolicyHandler.policyUpdateRequired) {
                        unregisterReceiver(screenOnReceiver);
                        finish();
                    } else {
                        // Opening the inbox without its loader makes it the open group, which
                        // startFolderSync below looks up through expandedGroup.
                        if (expandedGroup == -1 || expandedGroup > 0) {
                            mInternal = true;
                            mExpandableList.expandGroup(0);
                            mInternal = false;
                        }
                        if (resultCode == RESULT_OK) {
                            new StringBuilder().append(data)
                                    .append("---------------->SID--->")
                                    .append(data.getStringExtra("SID"));
                            String sid = data.getStringExtra("SID");
                            AccountDatabase settingsDatabase = new AccountDatabase(
                                    this);
                            try {
                                Cursor settingsCursor = settingsDatabase.queryTable("DB_EAS_SETTINGS"
                                        + HashUtil.keyHash()
                                );
                                settingsCursor.moveToFirst();
                                String aCollection = settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("COLLECTION"));
                                settingsCursor.close();
                                // COLLECTION is a comma separated list and only its first entry is
                                // tested, so EMAIL,CALENDAR passes and CALENDAR,EMAIL does not.
                                String aColl[] = aCollection.split(",");
                                new StringBuilder()
                                        .append("aCollection[0] ")
                                        .append(aColl[0]);
                                if (aColl[0].equalsIgnoreCase("EMAIL")) {
                                    startFolderSync(sid);
                                } else {
                                    showErrorDialog(R.string.menu_refresh, "Collection not enabled. Check the required collection from the 'What to Sync' option.");
                                }
                            } finally {
                                settingsDatabase.close();
                            }
                        }
                    }

                    currentFolderKey = "tab_inbox";
                    break;
                // Purchase flow result: the response code, purchase JSON and signature are read
                // from the extras, and with RESULT_OK the productId is parsed, printing any JSON
                // error. A null data intent throws and lands in the outer catch.
                case 10001:
                    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                    String purchaseData = data
                            .getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data
                            .getStringExtra("INAPP_DATA_SIGNATURE");
                    if (resultCode == RESULT_OK) {
                        String sku = "";
                        try {
                            sku = new JSONObject(purchaseData)
                                    .getString("productId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            checkedMailIds = null;
            ex.printStackTrace();
        } finally {
            mDatabase.close();
        }
    }

    /**
     * Number of 100-mail pages, rounding up: 250 gives 2 full pages and a remainder of 50, so 3;
     * 200 gives 2; 0 gives 0.
     */
    public static int pageCount(int count) {
        int cnt = 0;
        cnt = count / 100;
        if ((count % 100) > 0) {
            cnt++;
        }
        return cnt;
    }

    /**
     * Opens the clicked mail. Inbox, archive and deleted mails open in ReadMail with code 1;
     * drafts and outbox mails open in ComposeEmail with COMPOSE_TYPE 4 or 5. MAILID carries the
     * child position, an index into mailList. Before any launch SyncKeyStore.restoreSyncState runs
     * for Inbox and ServerFolder.folderSid is set from the AccountSession. Rows with a negative id
     * and every row of group 2 are not consumed.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        boolean flag = false;
        if (id >= 0) {
            selectedChild = childPosition;
            selectedPosition = selectedChild;
            if (groupPosition != 2) {
                flag = true;
                SyncKeyStore syncKeyStore = new SyncKeyStore(context);
                try {
                    syncKeyStore.restoreSyncState(this, "Inbox",
                            account.getEmail(),
                            null);

                    ServerFolder.folderSid = AccountSession.getInstance().getEmail();
                    if (currentFolderKey.equals("tab_inbox")) {
                        Intent intent = new Intent(this, ReadMail.class);
                        final Bundle bundle = new Bundle();
                        bundle.putString("FOLDER", "tab_inbox");
                        bundle.putString("FOLDER_PATH", getString(R.string.label_inbox));
                        bundle.putString("MAILID", String.valueOf(selectedChild));
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);

                    } else if (currentFolderKey.equals("tab_personal_archive")) {
                        final Intent intent = new Intent(this, ReadMail.class);
                        final Bundle bundle = new Bundle();
                        bundle.putString("FOLDER", "tab_personal_archive");
                        bundle.putString("FOLDER_PATH", getString(R.string.label_archive));
                        bundle.putString("MAILID", String.valueOf(selectedChild));
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);

                    } else if (currentFolderKey.equals("tab_personal_deleted")) {
                        final Intent intent = new Intent(this, ReadMail.class);
                        final Bundle bundle = new Bundle();
                        bundle.putString("FOLDER", "tab_personal_deleted");
                        bundle.putString("FOLDER_PATH", getString(R.string.label_deleted_item));
                        bundle.putString("MAILID", String.valueOf(selectedChild));
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);

                    } else if (currentFolderKey.equals("tab_personal_drafts")) {
                        // Drafts also pass the draft's local id as LOCALDB_ID; outbox mails pass
                        // only MAILID.
                        final MailMessage mail = mailList[selectedChild];
                        final Intent intent = new Intent(this, ComposeEmail.class);
                        final Bundle bundle = new Bundle();
                        intent.putExtra("COMPOSE_TYPE", 4);
                        bundle.putString("MAILID", "" + selectedChild);
                        bundle.putString("LOCALDB_ID", mail.getLocalId());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQ_CODE_DRAFTS_MAIL);

                    } else if (currentFolderKey.equals("tab_personal_outbox")) {

                        final Intent intent = new Intent(this, ComposeEmail.class);
                        final Bundle bundle = new Bundle();
                        intent.putExtra("COMPOSE_TYPE", 5);
                        bundle.putString("MAILID", "" + selectedChild);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQ_CODE_OUTBOX_MAIL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The key store is closed in every outcome, including a failed launch.
                    syncKeyStore.close();
                }
            }
        }

        return flag;
    }

    @Override
    public void onClick(View selectedView) {
        // Refresh button: opens the inbox without its loader and syncs through refreshAfterSync
        // when the first COLLECTION entry is EMAIL. If the settings read fails, aCollection stays
        // empty, "".split(",") yields one empty entry, and the error dialog is shown instead.
        switch (selectedView.getId()) {
            case R.id.btnRef:
                AccountDatabase b = new AccountDatabase(this);
                String aCollection = "";
                try {
                    if (expandedGroup == -1 || expandedGroup > 0) {
                        mInternal = true;
                        mExpandableList.expandGroup(0);
                        mInternal = false;
                    }
                    Cursor settingsCursor = b.queryTable("DB_EAS_SETTINGS" + HashUtil.keyHash());
                    settingsCursor.moveToFirst();
                    aCollection = settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("COLLECTION"));
                    settingsCursor.close();
                } catch (Exception e) {

                } finally {
                    b.close();
                }
                String aColl[] = aCollection.split(",");
                if (aColl[0].equalsIgnoreCase("EMAIL")) {
                    this.refreshAfterSync();
                } else {
                    showErrorDialog(R.string.menu_refresh, "Collection not enabled. Check the required collection from the 'What to Sync' option.");
                }
                break;

            // Folders button: loads the folder tree into folderBatches for EmailFolders, opens it
            // and finishes this screen.
            case R.id.btnCom:// folders button
                folderBatches = MailStore.loadFoldersWithParents(this, account.getEmail());
                Intent intent = new Intent(this, EmailFolders.class);
                startActivity(intent);
                finish();
                break;

            default:
                break;

        }
    }

    /**
     * Runs the action picked in a long-press menu. Mail actions use selectedPosition, set in
     * onCreateContextMenu, as the index into mailList. Reply, reply-all, forward, delete, mark
     * unread, copy to archive and search return true; the rest break out and return false, as does
     * any exception, which is only printed. The settings database opened for refresh is closed in
     * finally.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AccountDatabase lp = null;
        try {
            switch (item.getItemId()) {

                // COMPOSE_TYPE is 0 here, 1 for reply-all and 2 for forward; MAILID is the
                // position as a string.
                case REPLY_ITEM: {
                    Intent intent = new Intent(this, ComposeEmail.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("COMPOSE_TYPE", 0);
                    bundle.putString("MAILID", "" + selectedPosition);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQ_CODE_REPLY_MAIL);
                    return true;
                }

                case REPLY_ALL_ITEM: {
                    Intent intent = new Intent(this, ComposeEmail.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("COMPOSE_TYPE", 1);
                    bundle.putString("MAILID", "" + selectedPosition);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQ_CODE_REPLY_ALL_MAIL);
                    return true;
                }

                case FORWARD_ITEM: {
                    Intent intent = new Intent(this, ComposeEmail.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("COMPOSE_TYPE", 2);
                    bundle.putString("MAILID", "" + selectedPosition);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQ_CODE_FORWARD_MAIL);
                    return true;
                }

                case DELETE_ITEM:
                    confirmDelete();
                    return true;

                // Send validates the draft's addresses first; resend sends the outbox without a
                // check.
                case SEND_ITEM:
                    sendSelectedMail();
                    break;

                case RESEND_ITEM:
                    sendPendingMail();
                    break;

                // Same refresh rule as the refresh button, except that a failed settings read
                // throws here and the item returns false.
                case REF_ITEM:
                    if (expandedGroup == -1 || expandedGroup > 0) {
                        mInternal = true;
                        mExpandableList.expandGroup(0);
                        mInternal = false;
                    }
                    lp = new AccountDatabase(this);

                    Cursor settingsCursor = lp.queryTable("DB_EAS_SETTINGS" + HashUtil.keyHash());
                    settingsCursor.moveToFirst();
                    String collection = settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("COLLECTION"));
                    settingsCursor.close();
                    String aColl[] = collection.split(",");
                    if (aColl[0].equalsIgnoreCase("EMAIL")) {
                        this.refreshAfterSync();
                    } else {
                        showErrorDialog(R.string.menu_refresh, "Collection not enabled. Check the required collection from the 'What to Sync' option.");
                    }
                    break;

                // Opens the inbox without its loader, then shows dialog 0, the sort order list.
                case SORT_ITEM: {
                    if (expandedGroup == -1 || expandedGroup > 0) {
                        mInternal = true;
                        mExpandableList.expandGroup(0);
                        mInternal = false;
                    }
                    showDialog(0);
                    break;
                }

                // Toggles the read state, then reads the flag back from the in-memory message: "0"
                // adds one to PingService.syncCount, anything else subtracts one. A mail reading
                // "0" after the toggle raises a count of 7 to 8.
                case MARK_UNREAD_ITEM:
                    if (mailList.length == selectedPosition)
                        nextSelectedPosition = selectedPosition;
                    else
                        nextSelectedPosition = selectedPosition + 1;
                    MailStore.toggleReadStatus(context,
                            mailList[(int) selectedPosition]
                    );
                    if (mailList[(int) selectedPosition].getReadFlag()
                            .trim()
                            .equals("0")) {
                        PingService.syncCount++;
                    } else {
                        PingService.syncCount--;
                    }
                    refreshList();
                    return true;

                // Meeting requests, cancellations and the three meeting responses are refused by
                // their message class. Other mails are inserted into tab_personal_archive, and on
                // success folderSelected is cleared and the open group reloaded on this thread
                // before the alert.
                case COPY_ARCHIVE_ITEM:
                    String s = "IPM.Schedule.Meeting.Request",
                            s1 = "IPM.Schedule.Meeting.Canceled",
                            s2 = "IPM.Schedule.Meeting.Resp.Neg",
                            s3 = "IPM.Schedule.Meeting.Resp.Pos",
                            s4 = "IPM.Schedule.Meeting.Resp.Tent";
                    if (!(mailList[(int) selectedPosition].getMessageClass().equals(s)
                            || mailList[(int) selectedPosition].getMessageClass().equals(s1)
                            || mailList[(int) selectedPosition].getMessageClass().equals(s2)
                            || mailList[(int) selectedPosition].getMessageClass().equals(s3) || mailList[(int) selectedPosition]
                            .getMessageClass().equals(s4))) {
                        boolean flag = MailStore.insertLocalEmail(context,
                                mailList[(int) selectedPosition],
                                "tab_personal_archive", "", account.getEmail());
                        if (flag) {
                            folderSelected = false;
                            loadFolderItems();
                            MailStore.showAlert(context, getString(R.string.menu_copy_archive), getString(R.string.success_copy_archive));
                        } else {
                            MailStore.showAlert(context, getString(R.string.menu_copy_archive), getString(R.string.warning_copy_archive));
                        }
                        return true;
                    } else {
                        MailStore.showAlert(context, getString(R.string.menu_copy_archive), getString(R.string.meeting_copy_archive));
                        return true;
                    }

                // Empties the local deleted folder through MailStore.deleteFolder, then rebuilds
                // the inbox cache and its count and reloads the open group.
                case UNDELETE_ALL_ITEM:
                    new StringBuilder().append("mExpandedGroup ").append(expandedGroup);
                    MailStore.deleteFolder(context, "tab_personal_deleted",
                            account.getEmail());
                    PingService.accounts = MailStore.loadMessages(this,
                            EASSync.dateLabel, "tab_inbox", account.getEmail(), "-1");
                    PingService.syncCount = MailStore.countItems(context, account.getEmail());
                    new StringBuilder().append("mExpandedGroup ").append(expandedGroup);
                    refreshList();

                    break;

                // The group menus offer Delete all only on groups 1, 2 and 4, which map to drafts,
                // outbox and archive. The folder key is captured now for SetButtonListener, which
                // runs on OK.
                case DELETE_ALL_ITEM: {
                    new StringBuilder().append("mExpandedGroup ").append(expandedGroup);

                    switch (selectedGroup) {
                        case 1:
                            currentFolderKey = "tab_personal_drafts";
                            break;
                        case 2:
                            currentFolderKey = "tab_personal_outbox";
                            break;
                        case 4:
                            currentFolderKey = "tab_personal_archive";
                            break;
                        default:
                            break;
                    }
                    String folder = currentFolderKey;
                    AlertDialog.Builder deleteAll = new AlertDialog.Builder(
                            context);
                    deleteAll
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.menu_delete_all)
                            .setMessage(R.string.delete_all_warning)
                            .setPositiveButton(android.R.string.ok,
                                    new SetButtonListener(this,
                                            folder))
                            .setNegativeButton(R.string.cancel_button,
                                    null).create().show();
                    break;
                }

                // Opens the top level of the server folder tree, parent SID "0", after loading
                // folderBatches; currentFolderKey stays tab_server until the next folder load.
                case SERVER_FOLDERS_ITEM: {
                    currentFolderKey = "tab_server";
                    folderBatches = MailStore.loadFoldersWithParents(this,
                            account.getEmail());
                    Intent intent = new Intent(this, ServerFolder.class);
                    intent.putExtra("DISPLAY_FOLDER", true);
                    intent.putExtra("DISPLAY_PARENT_SID", "0");
                    startActivityForResult(intent, REQ_CODE_SERVER_FOLDER);
                    break;
                }

                // New mail; its return reloads the list when the account key allows.
                case COMP_ITEM: {
                    Intent intent = new Intent(this, ComposeEmail.class);
                    startActivityForResult(intent, REQ_CODE_COMPOSE_MAIL);
                    break;
                }

                case REQ_CODE_SEARCH:
                    startActivityForResult(new Intent(context, SearchMail.class), REQ_CODE_SEARCH);
                    return true;

                // Pages move one step and the inbox reloads; loadFolderItems steps pageNumber back
                // when the previous page ends exactly at the last mail.
                case REQ_CODE_NEXT:
                    pageNumber++;
                    refreshList();
                    break;

                case REQ_CODE_PREVVIOUS:
                    pageNumber--;
                    refreshList();
                    break;

                case REQ_CODE_GOTO:
                    showGotoPageDialog();
                    break;

                // Lists the inbox's subfolders: the inbox batch's title is sent as
                // DISPLAY_PARENT_SID, its link parsed as an int as DISPLAY_FOLDER_INDEX and its
                // hint as FOLDER_PATH. The inbox cache is dropped first, so the inbox is reread
                // when shown again; a non-numeric link throws and the item returns false.
                case SEARCH_SUBFOLDER_ITEM: {
                    currentFolderKey = "tab_server";
                    folderBatches = MailStore.loadFoldersWithParents(this, account.getEmail());
                    MailBatch inbox = MailStore.findInboxFolder(this,
                            account.getEmail());
                    Intent intent = new Intent(this, ServerFolder.class);
                    intent.putExtra("DISPLAY_FOLDER", true);
                    intent.putExtra("DISPLAY_PARENT_SID", inbox.getTitle());
                    intent.putExtra("DISPLAY_FOLDER_INDEX",
                            Integer.parseInt(inbox.getLink()));
                    intent.putExtra("FOLDER_PATH", inbox.getHint());
                    resetInboxItems();
                    startActivityForResult(intent, REQ_CODE_SERVER_FOLDER);
                    break;
                }
                case FLAG_ITEM:
                    showFlagDialog();
                    break;

                // Restores one mail from the local deleted folder by server id; a read flag of "0"
                // adds one to PingService.syncCount before the inbox cache is rebuilt.
                case UNDELETE_ITEM:
                    MailStore.clearFolderEntries(context,
                            mailList[(int) selectedPosition]
                                    .getServerId(), "tab_personal_deleted", account.getEmail());
                    if (mailList[(int) selectedPosition].getReadFlag()
                            .trim()
                            .equals("0")) {
                        PingService.syncCount++;
                    }
                    PingService.accounts = MailStore.loadMessages(this, EASSync.dateLabel, "tab_inbox", account.getEmail(), "-1");
                    refreshList();
                    break;

                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (lp != null) {
                lp.close();
            }
        }

        return false;
    }

    /**
     * Builds the screen: picks a layout by density, cancels any SyncController timer, starts the
     * licence check, loads the account named by HashUtil.key or by a PING intent, wires the
     * buttons, theme, account spinner and list, and opens a group. Exceptions in the list setup
     * are printed and the footer buttons are still wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EASSync.flgOnPause = false;
        fromPing = false;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // API 14 and above on screens of at least 320 dpi get the HD layout.
        if (android.os.Build.VERSION.SDK_INT >= 14 && metrics.densityDpi >= 320) {
            setContentView(R.layout.email_expandablelist_hd);
        } else {
            setContentView(R.layout.email_expandablelist);
        }

        // A timer left running by SyncController is cancelled and cleared before the screen is
        // built.
        if (SyncController.timer != null) {
            SyncController.timer.cancel();
            SyncController.timer = null;
        }

        // While the licence dialog has not been shown, the waiting and busy flags are reset and
        // LicenseCheckRunnable runs on its own thread.
        if (EASSync.flgMenuShown == false) {
            EASSync.flgWaiting = false;
            EASSync.flgBusy = false;
            new Thread(new LicenseCheckRunnable(this)).start();
        }

        folderSelected = false;

        mIntent = null;
        mIntent = getIntent();
        // A PING intent names the account to show in its EMAIL extra: HashUtil.key switches to it,
        // the account reloads and accountChanged may be set so onResume refreshes the spinner. The
        // open group is forgotten so the inbox opens below.
        if (mIntent != null && mIntent.getStringExtra("ACTION") != null && mIntent.getStringExtra("ACTION").equalsIgnoreCase("PING")) {
            String name = mIntent.getStringExtra("EMAIL");
            fromPing = true;
            if (name != null) {
                if (name != HashUtil.key) {
                    accountChanged = true;
                }
                HashUtil.key = name;
                account = null;
                loadAccount();
            }
            expandedGroup = -1;
        }

        ((LinearLayout) findViewById(R.id.titlelay)).setVisibility(View.VISIBLE);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.exprellayout);

        // Runs even after the PING branch loaded an account, rebuilding account from the current
        // HashUtil.key.
        loadAccount();

        Button con = (Button) findViewById(R.id.con1);
        con.setVisibility(View.VISIBLE);
        con.setClickable(true);
        con.setFocusable(true);
        con.setEnabled(true);
        // Created once per instance with the account just loaded; onTouch also creates it when
        // missing.
        if (timerTask == null) {
            timerTask = new SyncController(this, account);
        }
        con.setOnTouchListener(this);
        Button rs = (Button) findViewById(R.id.rs1);
        rs.setVisibility(View.VISIBLE);
        rs.setClickable(true);
        rs.setFocusable(true);
        rs.setEnabled(true);
        rs.setOnTouchListener(this);
        Button cal = (Button) findViewById(R.id.cal1);
        cal.setVisibility(View.VISIBLE);
        cal.setClickable(true);
        cal.setFocusable(true);
        cal.setEnabled(true);
        cal.setOnTouchListener(this);
        // Only account types 13 and 17 show the tasks button; onItemSelected and onResume hide it
        // for other types.
        switch (account.getAccountType()) {
            case 17:
            case 13:
                Button tasks = (Button) findViewById(R.id.ts1);
                tasks.setVisibility(View.VISIBLE);
                tasks.setClickable(true);
                tasks.setFocusable(true);
                tasks.setEnabled(true);
                tasks.setOnTouchListener(this);
                break;
            default:
                break;
        }

        ((ImageButton) findViewById(R.id.btnRef)).setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.btnCom)).setVisibility(View.VISIBLE);

        ((ImageButton) findViewById(R.id.btnRef)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.btnCom)).setOnClickListener(this);

        try {
            mHandler = new ResyncNoListener(this);
            try {
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
                if (groupAdapter == null)
                    groupAdapter = new EmailGroupAdapter(this);
                inflater = null;
                inflater = getLayoutInflater();
                mExpandableList = null;
                mExpandableList = getExpandableListView();

                // EMAIL_THEME comes from the per-account settings table; a missing column leaves
                // emailTheme at 0, and cursor and database are closed either way.
                AccountDatabase cDatabase = new AccountDatabase(context);
                Cursor c = null;
                emailTheme = 0;
                c = cDatabase.queryTable("DB_EAS_SETTINGS"
                        + HashUtil.keyHash());
                try {
                    c.moveToFirst();
                    emailTheme = (short) c
                            .getInt(c.getColumnIndexOrThrow("EMAIL_THEME"));
                } catch (IllegalArgumentException hex) {
                    hex.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                    cDatabase.close();
                }

                mExpandableList
                        .setBackgroundColor(Color.TRANSPARENT);
                if (emailTheme == 1) {
                    layout.setBackground(getResources().getDrawable(R.drawable.background37));
                } else {
                    layout.setBackgroundColor(Color.LTGRAY);
                }

                loadAccountSpinner();

                getExpandableListView().setGroupIndicator(getResources()
                        .getDrawable(R.drawable.expander_ic_folder));
                setListAdapter(groupAdapter);
                mExpandableList
                        .setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
                mExpandableList.setLongClickable(true);
                mExpandableList.setCacheColorHint(Color.TRANSPARENT);
                // Long presses on group and mail rows reach onCreateContextMenu.
                registerForContextMenu(mExpandableList);
                // Which group opens: a PING intent opens the inbox with its loader. An
                // ACTION_SLIDE intent reopens the remembered group, clearing expandedGroup first
                // so onGroupExpand records it again, and opens nothing when none is remembered.
                // Otherwise the inbox opens only when no group is open.
                if (getIntent() != null
                        && getIntent().getStringExtra("ACTION") != null
                        && getIntent().getStringExtra("ACTION")
                        .equalsIgnoreCase("PING")) {
                    expandedGroup = -1;
                    currentFolderKey = "tab_inbox";
                    mExpandableList.expandGroup(0);
                } else if (getIntent() != null
                        && getIntent().getBooleanExtra("ACTION_SLIDE", false)) {
                    if (expandedGroup >= 0) {
                        int tmp = expandedGroup;
                        expandedGroup = -1;
                        mExpandableList.expandGroup(tmp);
                    }
                } else if (expandedGroup == -1) {
                    mExpandableList.expandGroup(0);
                }
            } catch (IllegalStateException ie) {
                ie.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((LinearLayout) findViewById(R.id.footer_organize)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.foldersBtn)).setOnClickListener(new FoldersClickListener(this));
        ((Button) findViewById(R.id.sortBtn)).setOnClickListener(new ShowDialogClickListener(this));
    }

    /**
     * Builds the long-press menu. On a group row the id picks folder options: the inbox gets
     * compose, refresh, search, server folders, sort, paging and subfolder search; drafts, outbox
     * and archive get compose, server folders and Delete all; deleted gets Undelete all instead.
     * On a child row of a non-empty group the menu is rebuilt with mail actions for
     * currentFolderKey. Protocol 2.5 accounts never get search, subfolder search or flag.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        try {
            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

            selectedGroup = (int) info.id;

            if (info.id == 0) {
                menu.setHeaderTitle("Inbox Options");
                menu.add(0, COMP_ITEM, 0, R.string.menu_compose_mail);
                menu.add(0, REF_ITEM, 0, R.string.menu_refresh);
                if (!account.getProtocolVersion().equals("2.5"))
                    menu.add(0, REQ_CODE_SEARCH, 0, R.string.search_string);
                menu.add(0, SERVER_FOLDERS_ITEM, 0,
                        R.string.server_folder);
                menu.add(0, SORT_ITEM, 0, R.string.menu_sort);
                // Paging for at most five pages: page 1 gets Next and Go to only with more than
                // 100 mails; pages 2 to 4 get Previous, Next while totalItemCount exceeds the page
                // times 100, and Go to; page 5 has no Next. With 250 mails page 2 shows Previous,
                // Next and Go to, and page 3 only Previous and Go to.
                if (totalItemCount > 100 && pageNumber == 1) {
                    menu.add(0, REQ_CODE_NEXT, 0, "Next");
                    menu.add(0, REQ_CODE_GOTO, 0, "Go to Page");
                } else if (pageNumber == 2) {
                    menu.add(0, REQ_CODE_PREVVIOUS, 0, "Previous");
                    if (totalItemCount > 200)
                        menu.add(0, REQ_CODE_NEXT, 0, "Next");
                    menu.add(0, REQ_CODE_GOTO, 0, "Go to Page");
                } else if (pageNumber == 3) {
                    menu.add(0, REQ_CODE_PREVVIOUS, 0, "Previous");
                    if (totalItemCount > 300)
                        menu.add(0, REQ_CODE_NEXT, 0, "Next");
                    menu.add(0, REQ_CODE_GOTO, 0, "Go to Page");
                } else if (pageNumber == 4) {
                    menu.add(0, REQ_CODE_PREVVIOUS, 0, "Previous");
                    if (totalItemCount > 400)
                        menu.add(0, REQ_CODE_NEXT, 0, "Next");
                    menu.add(0, REQ_CODE_GOTO, 0, "Go to Page");
                } else if (pageNumber == 5) {
                    menu.add(0, REQ_CODE_PREVVIOUS, 0, "Previous");
                    menu.add(0, REQ_CODE_GOTO, 0, "Go to Page");
                }
                if (!account.getProtocolVersion().equals("2.5"))
                    menu.add(0, SEARCH_SUBFOLDER_ITEM, 0,
                            R.string.search_subfolder_dailog_label);
            } else if (info.id == 1) {
                menu.setHeaderTitle("Draft Options");
                menu.add(0, COMP_ITEM, 0, R.string.menu_compose_mail);
                menu.add(0, SERVER_FOLDERS_ITEM, 0,
                        R.string.server_folder);
                menu.add(0, DELETE_ALL_ITEM, 0, R.string.menu_delete_all);
            } else if (info.id == 2) {
                menu.setHeaderTitle("Outbox Options");
                menu.add(0, COMP_ITEM, 0, R.string.menu_compose_mail);
                menu.add(0, SERVER_FOLDERS_ITEM, 0,
                        R.string.server_folder);
                menu.add(0, DELETE_ALL_ITEM, 0, R.string.menu_delete_all);
            } else if (info.id == 3) {
                menu.setHeaderTitle("Deleted Items Options");
                menu.add(0, COMP_ITEM, 0, R.string.menu_compose_mail);
                menu.add(0, SERVER_FOLDERS_ITEM, 0,
                        R.string.server_folder);
                menu.add(0, UNDELETE_ALL_ITEM, 0,
                        R.string.menu_undelete_all);
            } else if (info.id == 4) {
                menu.setHeaderTitle("Archive Options");
                menu.add(0, COMP_ITEM, 0, R.string.menu_compose_mail);
                menu.add(0, SERVER_FOLDERS_ITEM, 0,
                        R.string.server_folder);
                menu.add(0, DELETE_ALL_ITEM, 0, R.string.menu_delete_all);
            }

            // The packed position tells a group row from a child row; only child rows replace the
            // group menu.
            int type = ExpandableListView.getPackedPositionType(info.packedPosition);
            if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

                getExpandableListView();

                long uPackedPosition = info.packedPosition;

                int groupPosition = ExpandableListView
                        .getPackedPositionGroup(uPackedPosition);

                int childPosition = ExpandableListView
                        .getPackedPositionChild(uPackedPosition);

                EmailUiHandler expGroup = (EmailUiHandler) groupAdapter.getGroup(groupPosition);
                // On an empty group the group menu built above stays and no mail is selected.
                if (expGroup.mails == null || expGroup.mails.size() == 0) {
                    return;
                }
                selectedPosition = childPosition;
                // Clearing drops the group options and header added above so only mail actions
                // remain.
                menu.clear();
                menu.clearHeader();
                if (currentFolderKey.equalsIgnoreCase("tab_inbox")) {
                    menu.add(0, REPLY_ITEM, 0, R.string.menu_reply);
                    menu.add(0, REPLY_ALL_ITEM, 0, R.string.meu_reply_all);
                    menu.add(0, FORWARD_ITEM, 0, R.string.menu_forward);
                    new StringBuilder().append("getAccount_Type  ").append(account.getAccountType());
                    menu.add(0, DELETE_ITEM, 0, R.string.menu_delete);
                    menu.add(0, MARK_UNREAD_ITEM, 0, R.string.menu_mark_unread);
                    if (!account.getProtocolVersion().equals("2.5"))
                        menu.add(0, FLAG_ITEM, 0, R.string.menu_flag);
                    menu.add(0, COPY_ARCHIVE_ITEM, 0,
                            R.string.menu_copy_archive);
                } else if (currentFolderKey.equalsIgnoreCase("tab_personal_drafts")) {
                    menu.add(0, SEND_ITEM, 0, R.string.menu_send);
                    menu.add(0, DELETE_ITEM, 0, R.string.menu_delete);
                } else if (currentFolderKey.equalsIgnoreCase("tab_personal_outbox")) {
                    menu.add(0, RESEND_ITEM, 0, R.string.menu_resend);
                    menu.add(0, DELETE_ITEM, 0, R.string.menu_delete);
                } else if (currentFolderKey.equalsIgnoreCase("tab_personal_deleted")) {
                    menu.add(0, UNDELETE_ITEM, 0,
                            R.string.menu_undelete);
                } else if (currentFolderKey.equalsIgnoreCase("tab_personal_archive")) {

                    menu.add(0, REPLY_ITEM, 0, R.string.menu_reply);
                    menu.add(0, REPLY_ALL_ITEM, 0, R.string.meu_reply_all);
                    menu.add(0, FORWARD_ITEM, 0, R.string.menu_forward);
                    menu.add(0, DELETE_ITEM, 0, R.string.menu_delete);
                }
            }
        } catch (OutOfMemoryError ome) {
            ome.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the managed dialogs by id: 0 sort order, 5 and 6 licence purchase, 4, 7 and 8 help,
     * 19 loading progress. Ids 5 and 6 show a licence list when ScheduleManager.licensingEnabled
     * is true and a billing message otherwise; 5 cannot be cancelled and quits on its negative
     * button, 6 can be put off. Unknown ids and exceptions yield null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        try {
            switch (id) {
                case 0:
                    // The sort list starts on the choice stored in EASSync.syncRetries.
                    dialog = new AlertDialog.Builder(context)
                            .setTitle(R.string.sort_by_dialog)
                            .setSingleChoiceItems(R.array.sort_mails,
                                    EASSync.syncRetries, new SortOrderClickListener(this))
                            .setPositiveButton(R.string.ok_button, new DismissDialogListener2(this))
                            .setNegativeButton(R.string.cancel_button, new NoOpClickListener(this)).create();
                    return dialog;
                case 5: {
                    if (ScheduleManager.licensingEnabled) {
                        dialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.unlicensed_dialog_title)
                                .setSingleChoiceItems(R.array.licensing_values,
                                        0, null)
                                .setPositiveButton(R.string.buylic_button,
                                        new SubscriptionChoiceListener(this))
                                .setNegativeButton(R.string.quit_button,
                                        new ExitSyncClickListener(this))
                                .setCancelable(false)
                                .setOnKeyListener(
                                        new BlockKeyListener2(this))
                                .create();
                    } else {
                        dialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.unlicensed_dialog_title)
                                .setMessage(
                                        R.string.unlicensed_dialog_billingbody)
                                .setPositiveButton(R.string.buylic_button,
                                        new InAppPurchaseListener(this))
                                .setNegativeButton(R.string.quit_button,
                                        new ExitSyncConfirmListener(this))
                                .setCancelable(false)
                                .setOnKeyListener(
                                        new BlockKeyDialogListener(this))
                                .create();
                    }
                    break;
                }
                case 6: {
                    if (ScheduleManager.licensingEnabled) {
                        dialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.unlicensed_dialog_title)
                                .setSingleChoiceItems(R.array.licensing_values,
                                        0, null)
                                .setPositiveButton(R.string.buylic_button,
                                        new PurchaseChoiceListener(this))
                                .setNegativeButton(R.string.buylater_button,
                                        null).setCancelable(true).create();
                    } else {
                        dialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.unlicensed_dialog_title)
                                .setMessage(
                                        R.string.unlicensed_dialog_billingbody)
                                .setPositiveButton(R.string.buylic_button,
                                        new InAppRestoreListener(this))
                                .setNegativeButton(R.string.buylater_button,
                                        null).setCancelable(true).create();
                    }
                    break;
                }
                case 7:
                    return createHelpDialog(R.string.cannot_connect_title,
                            R.string.cannot_connect_message);
                case 8:
                    return createHelpDialog(
                            R.string.subscriptions_not_supported_title,
                            R.string.subscriptions_not_supported_message);
                case 4:
                    return createHelpDialog(
                            R.string.billing_not_supported_title,
                            R.string.billing_not_supported_message);
                case 19: {
                    ProgressDialog dlg = new ProgressDialog(this);
                    dlg.setMessage("Please wait while loading...");
                    dlg.setIndeterminate(true);
                    dlg.setCancelable(true);
                    dialog = dlg;
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
            dialog = null;
        }
        return dialog;
    }

    /**
     * A destroy not preceded by a finishing onPause clears ScheduleManager.monthSet. Each receiver
     * is unregistered in its own try block because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, as after back press already
     * removed them.
     */
    @Override
    protected void onDestroy() {

        if (mFinished != true)
            ScheduleManager.monthSet = false;
        super.onDestroy();
        if (mHelper != null)
            mHelper.a();
        mHelper = null;

        try {
            unregisterReceiver(remoteWipeReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(screenOnReceiver);
        } catch (Exception e) {
        }
        try {
            unregisterReceiver(remoteWipeReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Fills the account spinner from DB_EAS_ACCOUNTSLIST with one inflated row per account, its
     * tag the full stored key and its label the key cut at character 31 when that character
     * appears after position 0. mPosition becomes the row whose key equals HashUtil.key ignoring
     * case; when none matches it keeps its old value. The spinner is the screen width minus 160
     * pixels wide.
     */
    private void loadAccountSpinner() {
        Cursor cursor = null;
        spinner = (Spinner) findViewById(R.id.Spinner01);
        spinner.setVisibility(View.VISIBLE);
        spinner.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels - 160;

        ArrayList accountList = new ArrayList();
        RecordDatabase accountSettingsDatabase = new RecordDatabase(getApplicationContext());
        String records[] = {"EMAIL", "ISDEFAULT"};
        try {
            cursor = accountSettingsDatabase.queryRecords("DB_EAS_ACCOUNTSLIST", records);
            LayoutInflater inflater = getLayoutInflater();

            if (cursor.moveToFirst()) {
                int index = 0;
                do {
                    View row = new View(this);
                    row = inflater.inflate(R.layout.spinnerentry, null);
                    TextView aliasName = (TextView) row.findViewById(R.id.accnameTv);

                    String emailAddress = cursor.getString(cursor.getColumnIndex("EMAIL"));
                    int posAt = emailAddress.indexOf(31);
                    row.setTag(emailAddress);
                    if (emailAddress.equalsIgnoreCase(HashUtil.key)) {
                        mPosition = index;
                    }
                    if (posAt > 0) {
                        emailAddress = emailAddress.substring(0, posAt);
                    }
                    aliasName.setText(emailAddress);
                    accountList.add(row);
                    index++;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            accountSettingsDatabase.close();
        }
        AccountSpinnerAdapter adapter = new AccountSpinnerAdapter(this, this,
                accountList);
        adapter.setDropDownViewResource(R.layout.spinnerentry);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        mEmailAddress = HashUtil.key;
        // When the spinner reports this selection, onItemSelected finds the key unchanged and only
        // clears folderSelected.
        spinner.setSelection(mPosition);
    }

    /**
     * Clears the checks, the inbox flag and expandedGroup. It also runs when onGroupExpand
     * collapses the previous group.
     */
    @Override
    public void onGroupCollapse(int groupPosition) {
        super.onGroupCollapse(groupPosition);
        clearCheckedItems();
        SyncManager.unusedFlag = false;
        expandedGroup = -1;
    }

    /**
     * Keeps one group open by collapsing the previous one, records the new group and sets
     * SyncManager.unusedFlag for the inbox only. Unless mInternal is set, GroupExpandThread starts
     * to load the group.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        super.onGroupExpand(groupPosition);
        try {
            nextSelectedPosition = -1;
            if (expandedGroup != -1 && expandedGroup != groupPosition) {
                if (mExpandableList != null) {
                    mExpandableList.collapseGroup(expandedGroup);
                }
            }

            // Must come after collapseGroup, since the collapse callback resets expandedGroup to
            // -1.
            expandedGroup = groupPosition;
            if (groupPosition == 0) {
                SyncManager.unusedFlag = true;
            } else {
                SyncManager.unusedFlag = false;
            }
            if (!mInternal) {
                GroupExpandThread getThr = new GroupExpandThread(this);
                getThr.start();
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Switches account when the picked row's tag differs from HashUtil.key. A key with character
     * 31 after position 0 opens MessageList with the number after that character, parsed as a
     * long, and finishes. Otherwise the account and inbox cache are dropped, the PIN rules may
     * start PausePinEntry, the list reloads with folderSelected set, the account reloads and the
     * tasks button shows for types 13 and 17 only. Picking the current account just clears
     * folderSelected.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View view, int arg2, long arg3) {
        String selectedEmailAddress = view.getTag().toString();
        mPosition = arg2;
        mEmailAddress = selectedEmailAddress;
        if (!HashUtil.key.equalsIgnoreCase(selectedEmailAddress)) {
            HashUtil.key = selectedEmailAddress;
            if (selectedEmailAddress.indexOf(31) > 0) {
                MessageList.openAccount(this, Long.parseLong(HashUtil.key.substring(HashUtil.key.indexOf(31) + 1)));
                this.finish();
                folderSelected = false;
                return;
            }
            account = null;
            // The inbox cache belongs to the previous account, so it is dropped before the reload.
            PingService.accounts = null;
            AccountDatabase msk = new AccountDatabase(this);
            if (msk.equals(new AccountDatabase(this))) {
                Cursor bsk = null;
                try {
                    bsk = msk.queryTable("DB_EAS_ACCOUNT"
                            + HashUtil.keyHash());
                    bsk.moveToFirst();
                    String format = bsk.getString(bsk
                            .getColumnIndexOrThrow("LAST_LOGIN"));
                    int rememberPin = bsk.getInt(bsk
                            .getColumnIndexOrThrow("REMEMBER_PIN"));
                    int inaTime = bsk.getInt(bsk
                            .getColumnIndexOrThrow("INACTIVE_TIME"));
                    String accType = bsk.getString(bsk
                            .getColumnIndexOrThrow("SERVER_TYPE"));
                    // REMEMBER_PIN counts hours here: 3 gives 3 × 60 × 60 × 1000 = 10,800,000 ms.
                    long first = rememberPin * 60 * 60 * 1000;

                    bsk.close();
                    Calendar cal = Calendar.getInstance();
                    // Time since ScheduleManager.lastUpdated in milliseconds.
                    long current = cal.getTimeInMillis()
                            - ScheduleManager.lastUpdated;
                    long timer;
                    // INACTIVE_TIME counts minutes for SERVER_TYPE 2.5 and seconds otherwise, so 5
                    // gives 300,000 or 5,000 ms; without it the REMEMBER_PIN hours apply.
                    if (inaTime > 0) {
                        if ("2.5".equals(accType)) {
                            timer = inaTime * 60 * 1000;
                        } else {
                            timer = inaTime * 1000;
                        }
                    } else {
                        timer = first;
                    }

                    checkPinOnResume = false;
                    // The first test asks for the PIN once INACTIVE_TIME has passed, or with
                    // INACTIVE_TIME -1 once REMEMBER_PIN 1, 3 or 5 hours passed. The second asks
                    // when REMEMBER_PIN is 0, when it is 24 and LAST_LOGIN differs from today's
                    // day of month, or when the timer passed with 1, 3 or 5. Example:
                    // INACTIVE_TIME 0, REMEMBER_PIN 3, four hours elapsed: 14,400,000 ≥
                    // 10,800,000, so the second branch opens PausePinEntry with code 25.
                    if (inaTime > 0 && current >= timer
                            || inaTime == -1 && current >= first
                            && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)) {
                        EASSync.flgPinEntry = true;
                        if (EASSync.deviceWipe == -1)
                            EASSync.deviceWipe = 3;
                        EASSync.passwordExpiration = 1;
                        startActivityForResult(
                                new Intent(this,
                                        PausePinEntry.class), 25);
                    } else if (rememberPin == 0
                            || rememberPin == 24 && !format
                            .equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))
                            || current >= timer
                            && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)) {
                        EASSync.flgPinEntry = true;
                        if (EASSync.deviceWipe == -1)
                            EASSync.deviceWipe = 3;
                        EASSync.passwordExpiration = 1;
                        startActivityForResult(
                                new Intent(this,
                                        PausePinEntry.class), 25);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bsk != null) {
                        bsk.close();
                    }
                    msk.close();
                }
            }

            // Makes loadFolderItems reread the inbox cache for the new account.
            folderSelected = true;

            refreshList();
            loadAccount();
            Button btnTasks = (Button) findViewById(R.id.ts1);
            switch (account.getAccountType()) {
                case 17:
                case 13:
                    if (btnTasks.getVisibility() != View.VISIBLE) {
                        btnTasks.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
                    if (btnTasks.getVisibility() != View.GONE) {
                        btnTasks.setVisibility(View.GONE);
                    }
                    break;
            }
        } else {
            folderSelected = false;
        }
    }

    /**
     * Back with checked mails only clears the checks and returns false without the default
     * handling. Otherwise back nulls the static list state so the next onCreate rebuilds
     * everything, sets SyncRunner.stopped, marks the intent with ACTION_SLIDE and unregisters both
     * receivers before passing the key on. SyncRunner.stopped is cleared first on every key press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        SyncRunner.stopped = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (checkedItems != null && checkedItems.size() > 0) {
                    if (groupAdapter != null) {
                        groupAdapter.notifyDataSetChanged();
                    }
                    checkedItems.clear();
                    return false;
                }
                checkedItems = null;
                currentFolderKey = null;
                account = null;
                groupAdapter = null;
                inflater = null;
                mExpandableList = null;
                mailList = null;
                folderBatches = null;
                expandedGroup = -1;
                if (fromPing) {
                    PingService.accounts = null;
                }
                SyncRunner.stopped = true;
                SyncManager.unusedFlag = false;
                getIntent().putExtra("ACTION_SLIDE", true);
                try {
                    unregisterReceiver(screenOnReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    unregisterReceiver(remoteWipeReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * DEL on a selected row asks to delete the mail at that row, unless the deleted folder is open
     * or the current group has no mails; the row's view id is used as the mailList position. It
     * returns true once the row case matched and false for other selections, and the default
     * handling runs only after an exception.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                try {
                    if (getExpandableListView() != null && getExpandableListView().getSelectedView() != null) {
                        long viewId = getExpandableListView().getSelectedView().getId();
                        if (getExpandableListView().getSelectedItemId() < 0 && viewId >= 0) {
                            if (!currentFolderKey.equalsIgnoreCase("tab_personal_deleted")
                                    && currentGroup.mails.size() != 0) {
                                selectedPosition = (int) viewId;
                                confirmDelete();
                            }
                            return true;
                        }
                        return false;
                    }
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Runs the action picked from the options menu. flag is true when the list's selected id is 0
     * or more while getSelectedItemId is negative, the state this code treats as one mail
     * selected; without it single-mail actions show the select_one_mail alert. Unlike the context
     * menu, nearly every path returns true, and the settings database is closed in finally.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ExpandableListView expandableListView = getExpandableListView();
        selectedPosition = expandableListView.getSelectedId();
        boolean flag = false;
        AccountDatabase nae = new AccountDatabase(this);
        try {
            if (expandableListView.getSelectedId() >= 0
                    && expandableListView.getSelectedItemId() < 0)
                flag = true;
            switch (item.getItemId()) {
                case REPLY_ITEM:
                    if (!flag) {
                        MailStore.showAlert(this, getString(R.string.menu_reply), getString(R.string.select_one_mail));
                        return true;
                    }
                    Intent intent = new Intent(this, ComposeEmail.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("COMPOSE_TYPE", 0);
                    bundle.putString("MAILID", "" + selectedPosition);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQ_CODE_REPLY_MAIL);
                    return true;

                case REPLY_ALL_ITEM:
                    if (!flag) {
                        MailStore.showAlert(this, getString(R.string.meu_reply_all), getString(R.string.select_one_mail));
                        return true;
                    }
                    Intent intentReplyAll = new Intent(this,
                            ComposeEmail.class);
                    Bundle bundleReplyAll = new Bundle();
                    bundleReplyAll.putInt("COMPOSE_TYPE", 1);
                    bundleReplyAll.putString("MAILID", "" + selectedPosition);
                    intentReplyAll.putExtras(bundleReplyAll);
                    startActivityForResult(intentReplyAll,
                            REQ_CODE_REPLY_ALL_MAIL);
                    return true;

                case FORWARD_ITEM:
                    if (!flag) {
                        MailStore.showAlert(this, getString(R.string.menu_forward), getString(R.string.select_one_mail));
                        return true;
                    }
                    Intent iForward = new Intent(this, ComposeEmail.class);
                    Bundle bForward = new Bundle();
                    bForward.putInt("COMPOSE_TYPE", 2);
                    bForward.putString("MAILID", "" + selectedPosition);
                    iForward.putExtras(bForward);
                    startActivityForResult(iForward, REQ_CODE_FORWARD_MAIL);
                    return true;

                case DELETE_ITEM:
                    if (!flag) {
                        MailStore.showAlert(this, getString(R.string.menu_delete), getString(R.string.select_one_mail));
                        return true;
                    }
                    confirmDelete();
                    return true;

                case MARK_UNREAD_ITEM:
                    if (!flag) {
                        MailStore.showAlert(this, getString(R.string.menu_mark_unread), getString(R.string.select_one_mail));
                        return true;
                    }
                    MailStore.toggleReadStatus(context,
                            mailList[(int) selectedPosition]
                    );
                    if (mailList[(int) selectedPosition].getReadFlag()
                            .trim()
                            .equals("0")) {
                        PingService.syncCount++;
                    } else {
                        PingService.syncCount--;
                    }

                    refreshList();
                    return true;

                case COPY_ARCHIVE_ITEM:
                    if (!flag) {
                        MailStore.showAlert(this, getString(R.string.menu_copy_archive), getString(R.string.select_one_mail));
                        return true;
                    }
                    String mt = "IPM.Schedule.Meeting.Request",
                            mtC = "IPM.Schedule.Meeting.Canceled",
                            mtNeg = "IPM.Schedule.Meeting.Resp.Neg",
                            mtPos = "IPM.Schedule.Meeting.Resp.Pos",
                            mtTent = "IPM.Schedule.Meeting.Resp.Tent";
                    if (!(mailList[(int) selectedPosition].getMessageClass().equals(mt)
                            || mailList[(int) selectedPosition].getMessageClass().equals(mtC)
                            || mailList[(int) selectedPosition].getMessageClass().equals(mtNeg)
                            || mailList[(int) selectedPosition].getMessageClass().equals(mtPos) || mailList[(int) selectedPosition]
                            .getMessageClass().equals(mtTent))) {
                        boolean flg = MailStore.insertLocalEmail(context,
                                mailList[(int) selectedPosition],
                                "tab_personal_archive", "", account.getEmail());
                        if (!flg) {
                            MailStore.showAlert(context, getString(R.string.menu_copy_archive), getString(R.string.warning_copy_archive));
                            return true;
                        } else {
                            folderSelected = false;
                            loadFolderItems();
                            MailStore.showAlert(context, getString(R.string.menu_copy_archive), getString(R.string.success_copy_archive));
                        }
                        return true;
                    } else {
                        MailStore.showAlert(context, getString(R.string.menu_copy_archive), getString(R.string.meeting_copy_archive));
                        return true;
                    }

                case SEND_ITEM:
                    if (!flag) {
                        MailStore.showAlert(this,
                                getString(R.string.title_send_mail), getString(R.string.select_one_mail));
                        return true;
                    }
                    sendSelectedMail();
                    return true;
                case RESEND_ITEM:
                    if (!flag) {
                        MailStore.showAlert(this,
                                getString(R.string.title_send_mail), getString(R.string.select_one_mail));
                        break;
                    }
                    sendPendingMail();
                    return true;

                // Unlike the context-menu variant, the unread count is recomputed with countItems
                // instead of incremented.
                case UNDELETE_ITEM:
                    MailStore.clearFolderEntries(context,
                            mailList[(int) selectedPosition]
                                    .getServerId(), "tab_personal_deleted", account.getEmail());
                    PingService.accounts = MailStore.loadMessages(this, EASSync.dateLabel, "tab_inbox", account.getEmail(), "-1");
                    PingService.syncCount = MailStore.countItems(context, account.getEmail());
                    refreshList();
                    return true;

                // Unlike the context menu, the folder is always the current one;
                // DeleteFolderListener runs on OK.
                case DELETE_ALL_ITEM: {
                    String folder = null;
                    folder = currentFolderKey;
                    AlertDialog.Builder deleteAll = new AlertDialog.Builder(
                            context);
                    deleteAll
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.menu_delete_all)
                            .setMessage(R.string.delete_all_warning)
                            .setPositiveButton(android.R.string.ok,
                                    new DeleteFolderListener(this,
                                            folder))
                            .setNegativeButton(R.string.cancel_button,
                                    null).create().show();

                    return true;
                }

                case FLAG_ITEM:
                    showFlagDialog();
                    return true;

                // Same refresh rule as the refresh button; the database opened at the top is
                // closed in finally.
                case REF_ITEM: {
                    if (expandedGroup == -1 || expandedGroup > 0) {
                        mInternal = true;
                        mExpandableList.expandGroup(0);
                        mInternal = false;
                    }

                    Cursor settingsCursor = nae.queryTable("DB_EAS_SETTINGS" + HashUtil.keyHash());
                    settingsCursor.moveToFirst();
                    String collection = settingsCursor.getString(settingsCursor.getColumnIndexOrThrow("COLLECTION"));
                    settingsCursor.close();
                    String aColl[] = collection.split(",");
                    if (aColl[0].equalsIgnoreCase("EMAIL")) {
                        this.refreshAfterSync();
                    } else {
                        showErrorDialog(R.string.menu_refresh, "Collection not enabled. Check the required collection from the 'What to Sync' option.");

                    }
                    return true;
                }

                case SORT_ITEM: {
                    if (expandedGroup == -1 || expandedGroup > 0) {
                        mInternal = true;
                        mExpandableList.expandGroup(0);
                        mInternal = false;
                    }
                    showDialog(0);
                    return true;
                }

                // The four expand items open one local folder group directly, collapsing the open
                // one first; onGroupExpand then starts its loader.
                case EXPAND_DRAFTS:
                    if (expandedGroup != 1) {
                        if (expandedGroup != -1)
                            mExpandableList.collapseGroup(expandedGroup);
                        mExpandableList.expandGroup(1);
                    }
                    return true;

                case EXPAND_OUTBOX:
                    if (expandedGroup != 2) {
                        if (expandedGroup != -1)
                            mExpandableList.collapseGroup(expandedGroup);
                        mExpandableList.expandGroup(2);
                    }
                    return true;

                case EXPAND_ARCHIVE:
                    if (expandedGroup != 4) {
                        if (expandedGroup != -1)
                            mExpandableList.collapseGroup(expandedGroup);
                        mExpandableList.expandGroup(4);
                    }
                    return true;

                case EXPAND_DELETES:
                    if (expandedGroup != 3) {
                        if (expandedGroup != -1)
                            mExpandableList.collapseGroup(expandedGroup);
                        mExpandableList.expandGroup(3);
                    }
                    return true;
                // The options-menu variant also drops the inbox cache before opening the tree.
                case SERVER_FOLDERS_ITEM: {
                    currentFolderKey = "tab_server";
                    folderBatches = MailStore.loadFoldersWithParents(this,
                            account.getEmail());
                    Intent serverFolderList = new Intent(this,
                            ServerFolder.class);
                    serverFolderList.putExtra("DISPLAY_FOLDER", true);
                    serverFolderList.putExtra("DISPLAY_PARENT_SID", "0");
                    resetInboxItems();
                    startActivityForResult(serverFolderList,
                            REQ_CODE_SERVER_FOLDER);
                    return true;
                }

                case COMP_ITEM: {
                    startActivityForResult(new Intent(this,
                            ComposeEmail.class), REQ_CODE_COMPOSE_MAIL);
                    return true;
                }

                case UNDELETE_ALL_ITEM:
                    MailStore.deleteFolder(context, "tab_personal_deleted",
                            account.getEmail());
                    PingService.accounts = MailStore.loadMessages(this,
                            EASSync.dateLabel, "tab_inbox", account.getEmail(), "-1");
                    PingService.syncCount = MailStore.countItems(context, account.getEmail());
                    refreshList();
                    return true;

                case REQ_CODE_SEARCH:
                    startActivityForResult(new Intent(context, SearchMail.class), REQ_CODE_SEARCH);
                    return true;

                case REQ_CODE_NEXT:
                    pageNumber++;
                    refreshList();
                    return true;

                case REQ_CODE_PREVVIOUS:
                    pageNumber--;
                    refreshList();
                    return true;

                case REQ_CODE_GOTO:
                    showGotoPageDialog();
                    return true;

                // Unlike the context-menu variant, the inbox cache is kept.
                case SEARCH_SUBFOLDER_ITEM: {
                    currentFolderKey = "tab_server";
                    folderBatches = MailStore.loadFoldersWithParents(this,
                            account.getEmail());
                    MailBatch inbox = MailStore.findInboxFolder(this,
                            account.getEmail());
                    Intent intentSearch = new Intent(this, ServerFolder.class);
                    intentSearch.putExtra("DISPLAY_FOLDER", true);
                    intentSearch
                            .putExtra("DISPLAY_PARENT_SID", inbox.getTitle());
                    intentSearch.putExtra("DISPLAY_FOLDER_INDEX",
                            Integer.parseInt(inbox.getLink()));
                    intentSearch.putExtra("FOLDER_PATH", inbox.getHint());
                    startActivityForResult(intentSearch, REQ_CODE_SERVER_FOLDER);
                    return true;

                }

                case DELETE_SELECTED_ITEMS: {
                    applyFolderAction();
                    return true;
                }

                // Turns the checked positions into server ids in checkedMailIds, then opens
                // ServerFolder with moveAction and code 43, whose result starts the folder sync.
                // Without checked mails nothing happens.
                case MOVE_ITEM: {
                    if (checkedItems != null && checkedItems.size() > 0) {
                        checkedMailIds = null;
                        checkedMailIds = new String[checkedItems.size()];
                        Iterator iterator = checkedItems.iterator();
                        new StringBuilder().append(" mChecked ")
                                .append(checkedItems);
                        int idx = 0;
                        while (iterator.hasNext()) {
                            // Each checked position is parsed back to an int and mapped to that
                            // mail's server id, one slot per checked mail.
                            checkedMailIds[idx] = mailList[Integer.parseInt((String) iterator
                                    .next())].getServerId();
                            new StringBuilder().append("Items[in ]").append(
                                    checkedMailIds[idx]
                            );
                            idx++;
                        }
                        currentFolderKey = "tab_server";
                        folderBatches = null;
                        // The move target list comes from loadFolderList, not
                        // loadFoldersWithParents.
                        folderBatches = MailStore.loadFolderList(this, account.getEmail());
                        Intent moveIntent = new Intent(this, ServerFolder.class);
                        moveIntent.putExtra("DISPLAY_FOLDER", true);
                        moveIntent.putExtra("DISPLAY_PARENT_SID", "0");
                        moveIntent.setAction(moveAction);
                        startActivityForResult(moveIntent, 43);
                    }
                    return true;
                }

                case CANCEL_SELECTION_ITEM: {
                    groupAdapter.notifyDataSetChanged();
                    clearCheckedItems();
                    return true;
                }
                default:
                    return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        } finally {
            nae.close();
        }
        return true;
    }

    /**
     * Records the pause time for onResume, drops the checks, dismisses the loading dialog and
     * releases the wake lock. dismissDialog throws when dialog 19 was never shown, hence the
     * catch. The adapter is notified only when not finishing and the key holds no character 31.
     */
    @Override
    protected void onPause() {

        super.onPause();
        try {
            folderSelected = false;
            touchGuard = 0;
            this.dismissDialog(19);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mFinished = this.isFinishing();
        if (checkedItems != null) {
            checkedItems.clear();
            if (!mFinished && HashUtil.key != null
                    && HashUtil.key.indexOf(31) < 0)
                groupAdapter.notifyDataSetChanged();
        }
        EASSync.flgOnPause = true;
        Calendar ab = Calendar.getInstance();
        ab.setTime(ab.getTime());
        pausedAtMillis = ab.getTimeInMillis();
        releaseWakeLock();
    }

    /**
     * Rebuilds the options menu each time it opens. With checked mails it offers the bulk action,
     * Undelete in the deleted folder and Delete elsewhere, plus Cancel and, in the inbox, Move;
     * three checked inbox mails give labels ending in (3). Otherwise entries depend on the list
     * selection and currentFolderKey, and any exception is printed with the entries added so far
     * kept.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (account == null)
            loadAccount();
        int folderCount = 0;
        new StringBuilder().append(currentFolderKey).append(" mChecked ")
                .append(checkedItems);
        if (checkedItems != null && checkedItems.size() > 0) {
            if (currentFolderKey.equalsIgnoreCase("tab_personal_deleted"))
                menu.add(
                        0,
                        DELETE_SELECTED_ITEMS,
                        0,
                        getString(R.string.menu_undelete) + "(" + checkedItems.size() + ")").setIcon(R.drawable.ic_menu_delete
                );
            else
                menu.add(
                        0,
                        DELETE_SELECTED_ITEMS,
                        0,
                        getString(R.string.delete_action) + "(" + checkedItems.size() + ")").setIcon(R.drawable.ic_menu_delete
                );
            menu.add(0, CANCEL_SELECTION_ITEM, 0, R.string.cancel_button).setIcon(R.drawable.ic_menu_delete
            );
            if (currentFolderKey.equalsIgnoreCase("tab_inbox"))
                menu.add(
                        0,
                        MOVE_ITEM,
                        0,
                        getString(R.string.move_action) + "(" + checkedItems.size() + ")").setIcon(R.drawable.ic_menu_copy_to_archives
                );
        } else {
            AccountDatabase msk = new AccountDatabase(this);
            try {
                MailBatch ib = MailStore.findInboxFolder(this,
                        account.getEmail());
                // Counts folder rows whose PARENTID is the inbox batch's title; subfolder search
                // appears only when this is above 0.
                Cursor crs = msk.queryWhere("DB_EAS_FOLDERS"
                        + HashUtil.keyHash(), "PARENTID", ib.getTitle());
                folderCount = crs.getCount();
                crs.close();
                menu.add(0, COMP_ITEM, 0, R.string.comp_mail).setIcon(R.drawable.ic_menu_compose
                );

                ExpandableListView eList = getExpandableListView();
                // Neither id set, so only list-wide actions appear: compose, refresh, search and
                // sort.
                if ((eList.getSelectedId() < 0)
                        && (eList.getSelectedItemId() < 0)) {
                    menu.add(0, REF_ITEM, 0, R.string.menu_refresh).setIcon(R.drawable.ic_menu_refresh
                    );
                    if (!account.getProtocolVersion().equals("2.5"))
                        menu.add(0, REQ_CODE_SEARCH, 0, R.string.search_string).setIcon(android.R.drawable.ic_menu_search
                        );
                    menu.add(0, SORT_ITEM, 0, R.string.menu_sort).setIcon(R.drawable.ic_menu_sort
                    );
                } else if ((eList.getSelectedId() >= 0)
                        && (eList.getSelectedItemId() >= 0)) {
                    // When both ids are 0 or more, the inbox tools and paging appear only for
                    // selected id 0, following the same paging rule as the context menu.
                    if (eList.getSelectedId() == 0) {
                        if (folderCount > 0)
                            menu.add(0, SEARCH_SUBFOLDER_ITEM, 0,
                                    R.string.search_subfolder_dailog_label).setIcon(R.drawable.root_folder
                            );
                        menu.add(0, REF_ITEM, 0, R.string.menu_refresh).setIcon(R.drawable.ic_menu_refresh
                        );
                        if (!account.getProtocolVersion().equals("2.5"))
                            menu.add(0, REQ_CODE_SEARCH, 0, R.string.search_string).setIcon(android.R.drawable.ic_menu_search
                            );
                        menu.add(0, SORT_ITEM, 0, R.string.menu_sort).setIcon(R.drawable.ic_menu_sort
                        );
                        if (totalItemCount > 100 && pageNumber == 1) {
                            menu.add(0, REQ_CODE_NEXT, 0, "Next");
                            menu.add(0, REQ_CODE_GOTO, 0, "Go to Page");
                        } else if (pageNumber == 2) {
                            menu.add(0, REQ_CODE_PREVVIOUS, 0, "Previous");
                            if (totalItemCount > 200)
                                menu.add(0, REQ_CODE_NEXT, 0, "Next");
                            menu.add(0, REQ_CODE_GOTO, 0, "Go to Page");
                        } else if (pageNumber == 3) {
                            menu.add(0, REQ_CODE_PREVVIOUS, 0, "Previous");
                            if (totalItemCount > 300)
                                menu.add(0, REQ_CODE_NEXT, 0, "Next");
                            menu.add(0, REQ_CODE_GOTO, 0, "Go to Page");
                        } else if (pageNumber == 4) {
                            menu.add(0, REQ_CODE_PREVVIOUS, 0, "Previous");
                            if (totalItemCount > 400)
                                menu.add(0, REQ_CODE_NEXT, 0, "Next");
                            menu.add(0, REQ_CODE_GOTO, 0, "Go to Page");
                        } else if (pageNumber == 5) {
                            menu.add(0, REQ_CODE_PREVVIOUS, 0, "Previous");
                            menu.add(0, REQ_CODE_GOTO, 0, "Go to Page");
                        }
                    }
                } else {
                    // Remaining case, which the code treats as a single mail selected: actions
                    // follow currentFolderKey, and for the local folders only while currentGroup
                    // has mails.
                    if (currentFolderKey.equalsIgnoreCase("tab_inbox")) {
                        if (folderCount > 0)
                            menu.add(0, SEARCH_SUBFOLDER_ITEM, 0,
                                    R.string.search_subfolder_dailog_label).setIcon(android.R.drawable.ic_menu_delete
                            );
                        menu.add(0, REF_ITEM, 0, R.string.menu_refresh).setIcon(R.drawable.ic_menu_refresh
                        );
                        menu.add(0, SORT_ITEM, 0, R.string.menu_sort).setIcon(R.drawable.ic_menu_sort
                        );
                        menu.add(0, REPLY_ITEM, 0, R.string.menu_reply).setIcon(R.drawable.ic_menu_reply
                        );
                        menu.add(0, REPLY_ALL_ITEM, 0, R.string.meu_reply_all).setIcon(R.drawable.ic_menu_replyall
                        );
                        menu.add(0, FORWARD_ITEM, 0, R.string.menu_forward).setIcon(R.drawable.ic_menu_forward
                        );
                        menu.add(0, DELETE_ITEM, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete
                        );
                        menu.add(0, MARK_UNREAD_ITEM, 0, R.string.menu_mark_unread).setIcon(R.drawable.ic_menu_unmark
                        );
                        if (!account.getProtocolVersion().equals("2.5"))
                            menu.add(0, FLAG_ITEM, 0, R.string.menu_flag).setIcon(R.drawable.ic_menu_set_flag
                            );
                        menu.add(0, COPY_ARCHIVE_ITEM, 0,
                                R.string.menu_copy_archive).setIcon(R.drawable.ic_menu_copy_to_archives
                        );
                    } else {
                        if (currentFolderKey
                                .equalsIgnoreCase("tab_personal_drafts")) {
                            if (currentGroup.mails.size() > 0) {
                                menu.add(0, SEND_ITEM, 0, R.string.menu_send).setIcon(android.R.drawable.ic_menu_send
                                );
                                menu.add(0, DELETE_ITEM, 0, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete
                                );
                                menu.add(0, DELETE_ALL_ITEM, 0,
                                        R.string.menu_delete_all).setIcon(R.drawable.ic_menu_delete_all
                                );
                            }
                        } else {
                            if (currentFolderKey
                                    .equalsIgnoreCase("tab_personal_outbox")) {
                                if (currentGroup.mails.size() > 0) {
                                    menu.add(0, RESEND_ITEM, 0,
                                            R.string.menu_resend).setIcon(R.drawable.ic_menu_resend
                                    );
                                    menu.add(0, DELETE_ITEM, 0,
                                            R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete
                                    );
                                    menu.add(0, DELETE_ALL_ITEM, 0,
                                            R.string.menu_delete_all).setIcon(R.drawable.ic_menu_delete_all
                                    );
                                }
                            } else {
                                if (currentFolderKey
                                        .equalsIgnoreCase("tab_personal_deleted")) {
                                    if (currentGroup.mails.size() > 0) {
                                        menu.add(0, UNDELETE_ITEM, 0,
                                                R.string.menu_undelete).setIcon(R.drawable.ic_menu_undelete
                                        );
                                        menu.add(0, UNDELETE_ALL_ITEM, 0,
                                                R.string.menu_undelete_all).setIcon(R.drawable.ic_menu_undelete_all
                                        );
                                    }
                                } else {
                                    if (currentFolderKey
                                            .equalsIgnoreCase("tab_personal_archive")) {
                                        if (currentGroup.mails.size() > 0) {
                                            menu.add(0, REPLY_ITEM, 0,
                                                    R.string.menu_reply).setIcon(R.drawable.ic_menu_reply
                                            );
                                            menu.add(0, REPLY_ALL_ITEM, 0,
                                                    R.string.meu_reply_all).setIcon(R.drawable.ic_menu_replyall
                                            );
                                            menu.add(0, FORWARD_ITEM, 0,
                                                    R.string.menu_forward).setIcon(R.drawable.ic_menu_forward
                                            );
                                            menu.add(0, DELETE_ITEM, 0,
                                                    R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete
                                            );
                                            menu.add(0, DELETE_ALL_ITEM, 0,
                                                    R.string.menu_delete_all).setIcon(R.drawable.ic_menu_delete_all
                                            );
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                msk.close();
            }
        }
        return true;
    }

    /**
     * Shows the list hidden by onStop and restores the inbox flag when the inbox is still open.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        folderSelected = false;
        this.getExpandableListView().setVisibility(View.VISIBLE);
        if (expandedGroup == 0) {
            SyncManager.unusedFlag = true;
        }
    }

    /**
     * Cancels any SyncController timer, resets the touch guard and loading dialog, and registers
     * the receivers. If HashUtil.key changed since the spinner last showed it, or a PING set
     * accountChanged, the spinner, account, inbox cache, list and tasks button are refreshed.
     * After a pause the PIN rules run against the time since onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        folderSelected = false;
        if (SyncController.timer != null) {
            SyncController.timer.cancel();
            SyncController.timer = null;
        }
        // dismissDialog throws when dialog 19 was never shown, so the exception is ignored.
        try {
            touchGuard = 0;
            this.dismissDialog(19);
        } catch (Exception e) {
        }
        registerReceiver(remoteWipeReceiver, new IntentFilter(
                "com.galmeren.eas.remotewipe"));
        // register for screen off/on receiver
        try {
        	// Unregistering first keeps the screen receiver from being registered twice; the same
        	// receiver then takes both the screen-off and screen-on filters.
        	unregisterReceiver(screenOnReceiver);
        } catch (Exception e) {
        }
        IntentFilter offFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOnReceiver, offFilter);
        IntentFilter onFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenOnReceiver, onFilter);

        // Keys holding character 31 are skipped; for others a mismatch with mEmailAddress means
        // the account was switched outside this screen.
        if (HashUtil.key != null && HashUtil.key.indexOf(31) < 0
                && (accountChanged || mEmailAddress == null || !mEmailAddress.equalsIgnoreCase(HashUtil.key))) {
            accountChanged = false;
            mEmailAddress = HashUtil.key;
            loadAccountSpinner();
            if (account == null) {
                // The account reloads when missing or when it belongs to another address than
                // HashUtil.key.
                loadAccount();
            } else if (!account.getEmail().equalsIgnoreCase(HashUtil.key)) {
                account = null;
                loadAccount();
            }

            // The old account's inbox cache is dropped before refreshList reloads.
            PingService.accounts = null;
            refreshList();

            Button btnTasks = (Button) findViewById(R.id.ts1);
            switch (account.getAccountType()) {
                case 17:
                case 13:
                    btnTasks.setVisibility(View.VISIBLE);
                    break;

                default:
                    btnTasks.setVisibility(View.GONE);
                    break;
            }
        }

        // flgOnPause is set by onPause and cleared by onCreate and onActivityResult, so this runs
        // only when the screen returns from a pause without an activity result.
        if (EASSync.flgOnPause) {
            EASSync.flgOnPause = false;
            if (HashUtil.key != null && HashUtil.key.indexOf(31) < 0) {
                AccountDatabase msk = new AccountDatabase(this);
                Cursor bsk = null;
                try {
                    bsk = msk.queryTable("DB_EAS_ACCOUNT"
                            + HashUtil.keyHash());
                    bsk.moveToFirst();
                    String format = bsk.getString(bsk
                            .getColumnIndexOrThrow("LAST_LOGIN"));
                    int rememberPin = bsk.getInt(bsk
                            .getColumnIndexOrThrow("REMEMBER_PIN"));
                    int inaTime = bsk.getInt(bsk
                            .getColumnIndexOrThrow("INACTIVE_TIME"));
                    String accType = bsk.getString(bsk
                            .getColumnIndexOrThrow("SERVER_TYPE"));
                    // Here REMEMBER_PIN 1, 3 or 5 counts minutes, so 5 gives 300,000 ms; other
                    // values leave timer at 0 unless INACTIVE_TIME is set, counted in seconds or,
                    // for SERVER_TYPE 2.5, minutes.
                    long timer = 0;
                    if (inaTime > 0) {
                        if ("2.5".equals(accType)) {
                            timer = inaTime * 60 * 1000;
                        } else {
                            timer = inaTime * 1000;
                        }
                    } else if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5) {
                        timer = rememberPin * 60 * 1000;
                    }

                    bsk.close();
                    Calendar cal = Calendar.getInstance();
                    long current = cal.getTimeInMillis() - pausedAtMillis;
                    // With checkPinOnResume only the INACTIVE_TIME test and, for INACTIVE_TIME -1,
                    // the REMEMBER_PIN timer apply. Otherwise REMEMBER_PIN 0 always asks, 24 asks
                    // once LAST_LOGIN differs from today's day of month (stored 14, today 15), and
                    // 1, 3 or 5 ask once the pause reached the timer: REMEMBER_PIN 5 and a six
                    // minute pause give 360,000 ≥ 300,000, so PausePinEntry opens with code 25.
                    if (checkPinOnResume) {
                        checkPinOnResume = false;
                        if (inaTime > 0 && current >= timer
                                || inaTime == -1 && current >= timer
                                && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)) {
                            EASSync.flgPinEntry = true;
                            if (EASSync.deviceWipe == -1)
                                EASSync.deviceWipe = 3;

                            EASSync.passwordExpiration = 1;
                            startActivityForResult(
                                    new Intent(
                                            this,
                                            PausePinEntry.class), 25);
                        }

                    } else if (rememberPin == 0
                            || rememberPin == 24 && !format
                            .equals(String
                                    .valueOf(cal
                                            .get(Calendar.DAY_OF_MONTH)))
                            || current >= timer
                            && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)) {
                        EASSync.flgPinEntry = true;
                        if (EASSync.deviceWipe == -1)
                            EASSync.deviceWipe = 3;

                        EASSync.passwordExpiration = 1;
                        startActivityForResult(
                                new Intent(
                                        this,
                                        PausePinEntry.class), 25);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bsk != null) {
                        bsk.close();
                    }
                    msk.close();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Hides the list while stopped; onRestart shows it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.getExpandableListView().setVisibility(View.GONE);
        SyncManager.unusedFlag = false;
    }

    /**
     * Handles touches on the four sync buttons. The first touch after focus returns shows the
     * loading dialog and starts the matching SyncController action: polling for rs1, the contacts,
     * calendar and tasks checks for con1, cal1 and ts1. Later touches return false until
     * touchGuard is reset, and touches while finishing or on other views are not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = true;
        if (timerTask == null) {
            timerTask = new SyncController(this, account);
        }
        if (touchGuard == 0) {
            touchGuard++;
        } else {
            return false;
        }
        if (this.isFinishing()) {
            return false;
        }
        switch (v.getId()) {
            case R.id.rs1:
                showDialog(19);
                EASSync.flgRestoring = false;
                timerTask.startPolling();
                break;

            case R.id.con1:
                showDialog(19);
                EASSync.flgRestoring = false;
                timerTask.checkContactsSync();
                break;

            case R.id.cal1:
                showDialog(19);
                EASSync.flgRestoring = false;
                timerTask.checkCalendarSync();
                break;

            case R.id.ts1:
                showDialog(19);
                EASSync.flgRestoring = false;
                timerTask.checkTasksSync();
                break;

            default:
                result = false;
        }
        return result;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Regaining focus, such as after the loading dialog closes, lets the next button touch
     * through.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            touchGuard = 0;
    }

    /**
     * Builds a non-cancelable warning with OK and a learn-more button that opens the help URL.
     * %lang% and %region% in R.string.help_url are replaced by the default locale's language and
     * country in lower case, so an en_US locale gives en and us.
     */
    private Dialog createHelpDialog(int titleResId, int messageResId) {
        String helpUrl;
        helpUrl = getString(R.string.help_url);
        if (helpUrl.contains("%lang%") || helpUrl.contains("%region%")) {
            Locale loc = Locale.getDefault();
            helpUrl = helpUrl.replace("%lang%", loc.getLanguage().toLowerCase());
            helpUrl = helpUrl.replace("%region%", loc.getCountry().toLowerCase());
        }

        final Uri helpUri;
        helpUri = Uri.parse(helpUrl);

        AlertDialog.Builder alertBuilder;
        alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(titleResId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageResId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.learn_more, new OpenUriListener(this, helpUri));

        return alertBuilder.setOnKeyListener(new BlockKeyDialogListenerTwo(this)).create();
    }

    /**
     * Starts a purchase of sku through mHelper, choosing one of two calls by itemType and passing
     * mLicenseCheckerCallback; any exception, including one from a null mHelper, is only printed.
     */
    public final void launchPurchase(String itemType, String sku) {
        try {
            if (itemType == "inapp") {
                mHelper.a(this, sku, mLicenseCheckerCallback, "");
            } else {
                mHelper.b(this, sku, mLicenseCheckerCallback, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides which licence message to post, setting EASSync.flgDone first. A PURCHASE_STATUS of
     * true in the LICENSE_STATUS preferences sets EASSync.flgBusy, and with flgBusy set nothing is
     * posted. Otherwise an expired trial posts 13 once, guarded by flgMenuShown; an updated trial
     * posts 14 while flgWaiting is set and builds a device request with deviceRequestCode.
     */
    public final void checkPurchaseStatus() {
        EASSync.flgDone = true;
        SharedPreferences pref = getApplicationContext().getSharedPreferences("LICENSE_STATUS", 0); // 0 - for private mode

        if (pref.getBoolean("PURCHASE_STATUS", false)) {
            EASSync.flgBusy = true;
        }

        if (!EASSync.flgBusy) {
            if (trialExpired || trialUpdated) {
                if (trialExpired) {
                    if (!EASSync.flgMenuShown) {
                        EASSync.flgMenuShown = true;
                        messageHandler.sendEmptyMessage(13);
                    }
                } else {
                    if (!EASSync.flgBusy) {
                        if (EASSync.flgWaiting) {
                            EASSync.flgMenuShown = true;
                            messageHandler.sendEmptyMessage(14);
                            try {
                                // SyncRunner.getInstance runs before buildDeviceRequest;
                                // SyncException and any other failure are swallowed.
                                SyncRunner.getInstance(getApplication());
                                SyncRunner.buildDeviceRequest(deviceRequestCode);
                            } catch (SyncException e) {
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the open group's mails. It marks the group unloaded, makes it currentGroup, empties it
     * and sends 101 to mHandler, fills mailList by group, copies a non-empty result into the
     * group, marks it loaded and sends 0. synchronized keeps two loads on this activity from
     * interleaving. With no group open, or a null from the store, the exception is printed and the
     * group stays unloaded.
     */
    public final synchronized void loadFolderItems() {
        try {
            if (account == null)
                loadAccount();
            EmailUiHandler expGroup = (EmailUiHandler) groupAdapter.groups
                    .get(expandedGroup);
            expGroup.loaded = false;
            currentGroup = expGroup;
            expGroup.mails.clear();
            mHandler.sendEmptyMessage(101);
            switch (expandedGroup) {
                // Inbox: stops PingService.ringtone, cancels notification 1 and reuses
                // PingService.accounts as a cache unless it is null, forceReload is set or an
                // account was just picked in the spinner.
                case 0:
                    try {
                        PingService.ringtone.stop();
                    } catch (Exception ex) {

                    }
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                            .cancel(1);
                    currentFolderKey = "tab_inbox";
                    if (PingService.accounts == null || forceReload || folderSelected) {
                        forceReload = false;
                        PingService.accounts = null;
                        PingService.accounts = MailStore.loadMessages(this, EASSync.dateLabel, "tab_inbox", account.getEmail(), "-1");
                        PingService.syncCount = MailStore.countItems(context, account.getEmail());
                    }
                    // Both counts start as the cache size; the switch below narrows pageItemCount
                    // to the end of the page.
                    totalItemCount = PingService.accounts.length;
                    pageItemCount = totalItemCount;
                    // If the previous page ends exactly at the last mail, the page steps back: 200
                    // mails on page 3 give 200 == (3 − 1) × 100, so page 2 is shown.
                    if (pageNumber > 1 && pageItemCount == (pageNumber - 1) * 100)
                        pageNumber = pageNumber - 1;
                    int i = 0;
                    // pages hold 100 mails each; the fifth page shows the rest
                    if (totalItemCount > 99) {
                        switch (pageNumber) {
                            case 1:
                                i = 0;
                                if (totalItemCount > 99)
                                    pageItemCount = 100;
                                else
                                    pageItemCount = totalItemCount;
                                break;
                            case 2:
                                i = 100;
                                if (totalItemCount > 199)
                                    pageItemCount = 200;
                                else
                                    pageItemCount = totalItemCount;
                                break;
                            case 3:
                                i = 200;
                                if (totalItemCount > 299)
                                    pageItemCount = 300;
                                else
                                    pageItemCount = totalItemCount;
                                break;
                            case 4:
                                i = 300;
                                if (totalItemCount > 399)
                                    pageItemCount = 400;
                                else
                                    pageItemCount = totalItemCount;
                                break;
                            case 5:
                                i = 400;
                                pageItemCount = totalItemCount;
                                break;
                            default:
                                i = 0;
                                break;
                        }
                    }

                    // mailList holds only the page, so positions used by menus and clicks are
                    // relative to the page.
                    mailList = new MailMessage[pageItemCount - i];
                    int k = 0;
                    for (; i < pageItemCount; i++) {
                        mailList[k] = PingService.accounts[i];
                        k++;
                    }
                    break;

                // Groups 1 to 4 set their own folder key and read mailList with the folder
                // argument tab_personal.
                case 1:
                    currentFolderKey = "tab_personal_drafts";
                    mailList = MailStore.loadMessages(this, EASSync.dateLabel, "tab_personal", account.getEmail(), "-1");
                    break;

                case 2:
                    currentFolderKey = "tab_personal_outbox";
                    mailList = MailStore.loadMessages(this, EASSync.dateLabel, "tab_personal", account.getEmail(), "-1");
                    break;

                case 3:
                    currentFolderKey = "tab_personal_deleted";
                    mailList = MailStore.loadMessages(this, EASSync.dateLabel, "tab_personal", account.getEmail(), "-1");
                    break;

                case 4:
                    currentFolderKey = "tab_personal_archive";
                    mailList = MailStore.loadMessages(this, EASSync.dateLabel, "tab_personal", account.getEmail(), "-1");
                    break;

                default:
                    break;
            }
            // An empty result leaves the group's list as cleared above.
            if (mailList.length > 0) {
                expGroup.mails = null;
                expGroup.mails = new ArrayList(Arrays.asList(mailList));
            }
            expGroup.loaded = true;
            mHandler.sendEmptyMessage(0);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Reads the first row of the per-account DB_EAS_ACCOUNT table, named with HashUtil.keyHash(),
     * into a new Account. account is replaced before the query, so after any failure it is a new
     * Account holding only the fields set before the error.
     */
    final void loadAccount() {
        AccountDatabase lp = new AccountDatabase(this
                .getApplicationContext());
        Cursor rsCursor = null;
        try {
            account = new Account();
            rsCursor = lp.queryTable("DB_EAS_ACCOUNT"
                    + HashUtil.keyHash());

            rsCursor.moveToFirst();
            account.setServerName(rsCursor.getString(rsCursor
                    .getColumnIndexOrThrow("SERVER_NAME")));
            account.setSsl(rsCursor.getInt(rsCursor
                    .getColumnIndexOrThrow("SSL")));
            account.setUserName(rsCursor.getString(rsCursor
                    .getColumnIndexOrThrow("USERNAME")));
            account.setPassword(rsCursor.getString(rsCursor
                    .getColumnIndexOrThrow("PASSWORD")));
            account.setDomain(rsCursor.getString(rsCursor
                    .getColumnIndexOrThrow("DOMAIN")));
            account.setServerType(rsCursor.getString(rsCursor
                    .getColumnIndexOrThrow("SERVER_TYPE")));

            account.setEmail(rsCursor.getString(rsCursor
                    .getColumnIndexOrThrow("EMAIL")));
            account.setPolicyKey(rsCursor.getString(rsCursor
                    .getColumnIndexOrThrow("POLICY")));
            account.setSignature(rsCursor.getString(rsCursor
                    .getColumnIndexOrThrow("SIGNATURE")));

            account.setIgnoreSsl(rsCursor.getInt(rsCursor
                    .getColumnIndexOrThrow("IGNORE_SSL")));
            account.setAttachmentsEnabled(rsCursor.getInt(rsCursor
                    .getColumnIndexOrThrow("ATT_ENABLED")));

            account.setPin(rsCursor.getString(rsCursor
                    .getColumnIndexOrThrow("PIN")));
            account.setConfirmPin(rsCursor.getString(rsCursor
                    .getColumnIndexOrThrow("CONFIRM_PIN")));

            account.setAccountType(rsCursor.getShort(rsCursor
                    .getColumnIndexOrThrow("ACCOUNT_TYPE")));

            rsCursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rsCursor != null) {
                rsCursor.close();
            }
            lp.close();
        }
    }

    /**
     * Empties the open group and starts ClearSyncFlagThread, synchronized with the other loaders.
     * If the group lookup throws IndexOutOfBoundsException the list is left as it is but the
     * thread still starts; a NullPointerException, for example with groupAdapter null after back
     * press, skips everything.
     */
    public final synchronized void refreshAfterSync() {
        try {
            try {
                EmailUiHandler expGroup = (EmailUiHandler) groupAdapter.groups
                        .get(expandedGroup);
                expGroup.loaded = false;
                currentGroup = expGroup;
                expGroup.mails.clear();

                groupAdapter.notifyDataSetChanged();
            } catch (IndexOutOfBoundsException ex) {
            }
            EASSync.flgRestoring = false;
            ClearSyncFlagThread subTask = new ClearSyncFlagThread(this);
            subTask.start();
        } catch (NullPointerException npe) {
        }
    }

    /**
     * Empties the open group, makes it currentGroup and reloads it on ExpandRefreshThread; nothing
     * happens when no group is open. It returns before the thread loads, so callers cannot read
     * new data from mailList right after.
     */
    public final void refreshList() {
        try {
            if (expandedGroup != -1) {
                EmailUiHandler expGroup = (EmailUiHandler) groupAdapter.groups
                        .get(expandedGroup);
                expGroup.loaded = false;
                currentGroup = expGroup;
                expGroup.mails.clear();
                final ExpandRefreshThread subTask = new ExpandRefreshThread(this);
                subTask.start();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalStateException ie) {
            ie.printStackTrace();
        }
    }

    /**
     * Asks before deleting the mail at selectedPosition. The mail and folder key are captured now
     * and handed to DeleteConfirmListener with EmailBox.currentBox, so a later change of selection
     * does not change what is deleted. A position outside mailList throws before the dialog
     * appears.
     */
    private void confirmDelete() {
        String folder = "";
        folder = currentFolderKey;
        long selectedPos = selectedPosition;
        if (mailList.length == selectedPosition)
            nextSelectedPosition = selectedPosition;
        else
            nextSelectedPosition = selectedPosition + 1;
        MailMessage temp = mailList[(int) selectedPos];

        new AlertDialog.Builder(this)
                .setTitle(R.string.menu_delete)
                .setMessage(R.string.delete_warning)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok,
                        new DeleteConfirmListener(EmailBox.currentBox, folder,
                                temp))
                .setNegativeButton(R.string.cancel_button, null).create()
                .show();
    }

    /**
     * Shows message under the given title; OK runs ExitDialogListener3.
     */
    final void showErrorDialog(int titleResId, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(titleResId)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new ExitDialogListener3(this));

        alert.create().show();
    }

    /**
     * Offers a jump over the inbox cache: 430 mails give pageCount 5, shown after the goto_string
     * text and passed to GotoPageListener.
     */
    final void showGotoPageDialog() {
        int pages = pageCount(PingService.accounts.length);
        LayoutInflater factory = LayoutInflater.from(this);
        View gotoDialogView = factory.inflate(R.layout.goto_page, null);
        gotoDialogView.setMinimumHeight(80);

        String pageLabel = getString(R.string.goto_string) + pages;
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.goto_label).setMessage(pageLabel)
                .setView(gotoDialogView)
                .setPositiveButton(android.R.string.ok, new GotoPageListener(this, pages))
                .setNegativeButton(android.R.string.cancel, new GotoCancelListener(this)).create();

        alert.show();
    }

    /**
     * WakeLock.release throws when the lock is not held, for example after an earlier release, so
     * errors are only printed; a null lock is skipped.
     */
    final void releaseWakeLock() {
        if (mWakeLock != null) {
            try {
                mWakeLock.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Queues an inbox sync for the current account. It swaps in a fresh partial wake lock, runs a
     * settings sync first when needsSettingsSync is set, then either reports a required policy
     * update through mHandler message 100 or sends SyncCommand 106 for folder Inbox to the
     * account's CommandWorker. The lock stays held after queuing until releaseWakeLock runs,
     * including from onPause. A SyncException releases the lock, sets syncFailed, records the
     * message, sends 100 and asks PingService to START_SYNC for HashUtil.key.
     */
    final synchronized void syncInbox() {
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The lock from an earlier sync is released before a new one is taken, so it is not
            // left held.
            releaseWakeLock();
            mWakeLock = null;
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ExampleSync Tag");
            mWakeLock.acquire();
            try {
                syncMessage = "";
                if (needsSettingsSync) {
                    needsSettingsSync = false;
                    SyncRunner.getInstanceForKey(getApplication(), account.getEmail());
                    SyncRunner.syncSettings(account, settingsHandler);
                }

                if (PolicyHandler.policyUpdateRequired == true) {
                    syncMessage = "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.";
                    releaseWakeLock();
                    this.mHandler.sendEmptyMessage(100);
                } else {
                    syncMessage = "";
                    MailBatch fb = new MailBatch();
                    fb.setHint("Inbox");
                    SyncParser.processedCount = 0;
                    // HashUtil.map gets TRUE for HashUtil.key and SyncScheduler.syncFlags FALSE
                    // for the account email before the command is queued; a failure sets the map
                    // entry to FALSE.
                    HashUtil.map.put(HashUtil.key, Boolean.TRUE);

                    SyncScheduler.syncFlags.put(account.getEmail(), Boolean.FALSE);

                    SyncCommand fetchCommand = new SyncCommand();

                    fetchCommand.account = account;
                    fetchCommand.replyHandler = syncHandler;
                    fetchCommand.context = context;
                    fetchCommand.appContext = getApplication();
                    fetchCommand.command = 106;
                    fetchCommand.folderId = "Inbox";
                    // The sync key is the title of a fresh MailBatch whose hint was set to Inbox.
                    fetchCommand.syncKey = fb.getTitle();
                    fetchCommand.callback = mHandler;

                    // Sends the command asynchronously
                    CommandWorker worker = CommandWorker.getWorker(account.getEmail());
                    // Results come back through syncHandler and mHandler, not from this call.
                    worker.enqueue(fetchCommand);
                }
            } catch (SyncException ex) {
                releaseWakeLock();
                syncFailed = true;
                HashUtil.map.put(HashUtil.key, Boolean.FALSE);
                syncMessage = ex.getMessage();
                this.mHandler.sendEmptyMessage(100);
                Intent query = new Intent(context, PingService.class);
                query.setAction("START_SYNC");
                query.putExtra("EMAIL", HashUtil.key);

                context.startService(query);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as syncInbox, except that HashUtil.map is keyed by the account's email and the
     * PingService START_SYNC intent carries no EMAIL extra.
     */
    final synchronized void syncInboxForAccount() {

        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            releaseWakeLock();
            mWakeLock = null;
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ExampleSync Tag");
            mWakeLock.acquire();
            try {
                syncMessage = "";
                if (needsSettingsSync) {
                    needsSettingsSync = false;
                    SyncRunner.getInstanceForKey(getApplication(), account.getEmail());
                    SyncRunner.syncSettings(account, settingsHandler);
                }

                if (PolicyHandler.policyUpdateRequired == true) {
                    syncMessage = "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.";

                    releaseWakeLock();
                    this.mHandler.sendEmptyMessage(100);
                } else {
                    syncMessage = "";

                    MailBatch fb = new MailBatch();
                    fb.setHint("Inbox");
                    SyncParser.processedCount = 0;
                    HashUtil.map.put(account.getEmail(), Boolean.TRUE);
                    SyncScheduler.syncFlags.put(account.getEmail(), Boolean.FALSE);

                    SyncCommand fetchCommand = new SyncCommand();

                    fetchCommand.account = account;
                    fetchCommand.replyHandler = syncHandler;
                    fetchCommand.context = context;
                    fetchCommand.appContext = getApplication();
                    fetchCommand.command = 106;
                    fetchCommand.folderId = "Inbox";
                    fetchCommand.syncKey = fb.getTitle();
                    fetchCommand.callback = mHandler;

                    // Sends the command asynchronously
                    CommandWorker worker = CommandWorker.getWorker(account.getEmail());
                    worker.enqueue(fetchCommand);
                }

            } catch (SyncException ex) {
                releaseWakeLock();
                syncFailed = true;
                HashUtil.map.put(account.getEmail(), Boolean.FALSE);
                syncMessage = ex.getMessage();
                this.mHandler.sendEmptyMessage(100);
                Intent query = new Intent(context, PingService.class);
                query.setAction("START_SYNC");

                context.startService(query);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Empties the open group as refreshAfterSync does and starts FolderSyncThread for folder fid,
     * with the same exception handling.
     */
    private synchronized void startFolderSync(final String fid) {
        try {
            try {
                EmailUiHandler expGroup = (EmailUiHandler) groupAdapter.groups
                        .get(expandedGroup);
                expGroup.loaded = false;
                currentGroup = expGroup;
                expGroup.mails.clear();
                groupAdapter.notifyDataSetChanged();
            } catch (IndexOutOfBoundsException essp) {

            }
            EASSync.flgRestoring = false;
            new FolderSyncThread(this, fid).start();
        } catch (NullPointerException npe) {

        }
    }

    /**
     * Shown by validateRecipients when an address fails MailStore.isValidEmail.
     */
    private void showAddressWarning() {

        new AlertDialog.Builder(context)
                .setTitle(R.string.comp_mail)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.ok_button, null)
                .setMessage(R.string.email_address_warning).create().show();
    }

    /**
     * Applies the open folder's bulk action to each checked mail, looked up in mailList by its
     * string position. Inbox mails go to deleted via moveToDeleted, lowering PingService.syncCount
     * for flag "0" and refreshing the list widget; archive passes the server id, outbox and drafts
     * the local id to updateFolderItems; deleted mails are restored with clearFolderEntries,
     * raising the count. Each failure is printed and the loop goes on. Afterwards the inbox cache
     * reloads, the list refreshes and the checks clear; a null checkedItems skips all of it.
     */
    private void applyFolderAction() {
        int action = -1;
        String currentFolder = currentFolderKey;
        // Folder key to action: inbox 0, archive 1, outbox 2, drafts 3, deleted 4, anything else
        // -1, which does no per-mail work.
        if (currentFolder.equalsIgnoreCase("tab_inbox"))
            action = 0;
        else if (currentFolder.equalsIgnoreCase("tab_personal_archive"))
            action = 1;
        else if (currentFolder.equalsIgnoreCase("tab_personal_outbox"))
            action = 2;
        else if (currentFolder.equalsIgnoreCase("tab_personal_drafts"))
            action = 3;
        else if (currentFolder.equalsIgnoreCase("tab_personal_deleted"))
            action = 4;
        else
            action = -1;
        if (checkedItems != null) {
            Iterator iterator = checkedItems.iterator();
            if (action != -1) {
                while (iterator.hasNext()) {
                    MailMessage msg = mailList[Integer.parseInt((String) iterator
                            .next())];
                    switch (action) {
                        case 0:
                            try {
                                MailStore.moveToDeleted(context, msg, "");
                                if (msg.getReadFlag()
                                        .trim()
                                        .equals("0")) {
                                    PingService.syncCount--;
                                }
                                // notifyAppWidgetViewDataChanged exists from API 11, so older
                                // devices skip the widget update.
                                if (Build.VERSION.SDK_INT >= 11) {
                                    try {
                                        AppWidgetManager widgetManager = AppWidgetManager
                                                .getInstance(context);
                                        ComponentName thisWidget = new ComponentName(
                                                context,
                                                ListWidgetProvider.class);
                                        int[] appWidgetIds = widgetManager
                                                .getAppWidgetIds(thisWidget);
                                        widgetManager
                                                .notifyAppWidgetViewDataChanged(
                                                        appWidgetIds,
                                                        R.id.widget_inbox_list
                                                );
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case 1:
                            try {
                                MailStore.updateFolderItems(context,
                                        msg.getServerId(),
                                        "tab_personal_archive",
                                        account.getEmail());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case 2:
                            try {
                                MailStore.updateFolderItems(context,
                                        msg.getLocalId(),
                                        "tab_personal_outbox",
                                        account.getEmail());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case 3:
                            try {
                                MailStore.updateFolderItems(context,
                                        msg.getLocalId(),
                                        "tab_personal_drafts",
                                        account.getEmail());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case 4:
                            try {
                                MailStore.clearFolderEntries(context,
                                        msg.getServerId(),
                                        "tab_personal_deleted",
                                        account.getEmail());
                                if (msg.getReadFlag()
                                        .trim()
                                        .equals("0")) {
                                    PingService.syncCount++;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            PingService.accounts = null;
            PingService.accounts = MailStore.loadMessages(this, EASSync.dateLabel, "tab_inbox", account.getEmail(), "-1");
            refreshList();
            checkedItems.clear();
        }
    }

    /**
     * Sends the selected draft only when its addresses pass validateRecipients.
     */
    private void sendSelectedMail() {
        if (validateRecipients(mailList[(int) selectedPosition])) {
            launchSendMail();
        }
    }

    /**
     * Checks To, Cc and Bcc in turn. Each field is trimmed and split on commas, and every part
     * must pass MailStore.isValidEmail; the first failure shows the address warning and returns
     * false. Parts are passed as split, so with "one, two" the second part is " two" with its
     * leading space. configCount becomes 1 once a non-empty field passes.
     */
    private boolean validateRecipients(MailMessage mail) {
        boolean flag = false;
        int configCount = 0;
        String[] _addresses = null;
        String address = mail.getTo().trim();
        _addresses = address.split(",");
        // An empty field is skipped; splitting an empty string still yields one empty part, which
        // this length test keeps from being validated.
        if (address.length() > 0) {
            for (int i = 0; i < _addresses.length; i++) {
                if (!MailStore.isValidEmail(_addresses[i])) {
                    showAddressWarning();
                    return flag;
                } else {
                    configCount = 1;
                    continue;
                }
            }
        }
        address = mail.getCc().trim();
        _addresses = null;
        _addresses = address.split(",");
        if (address.length() > 0) {
            for (int j = 0; j < _addresses.length; j++) {
                if (!MailStore.isValidEmail(_addresses[j])) {
                    showAddressWarning();
                    return flag;
                } else {
                    configCount = 1;
                    continue;
                }
            }
        }
        address = mail.getBcc().trim();
        _addresses = null;
        _addresses = address.split(",");
        if (address.length() > 0) {
            for (int j = 0; j < _addresses.length; j++) {
                if (!MailStore.isValidEmail(_addresses[j])) {
                    showAddressWarning();
                    return flag;
                } else {
                    configCount = 1;
                    continue;
                }
            }
        }
        // configCount stays 0 only when all three fields are empty, which shows address_warning
        // and returns false.
        if (configCount == 0) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.comp_mail)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.address_warning)
                    .setPositiveButton(android.R.string.ok, null).create()
                    .show();
            return flag;
        } else {
            flag = true;
            return flag;
        }
    }

    /**
     * Tests for null because back press nulls checkedItems.
     */
    private static void clearCheckedItems() {
        if (checkedItems != null) {
            checkedItems.clear();
        }
    }

    /**
     * Drops the inbox cache and empties group 0, so the next inbox load rereads the store. When
     * the inbox is open, mailList is dropped too and the adapter is told its data is invalid.
     */
    static void resetInboxItems() {

        PingService.accounts = null;
        EmailUiHandler expGroup = (EmailUiHandler) groupAdapter.getGroup(0);
        expGroup.mails.clear();
        if (expandedGroup == 0) {
            mailList = null;

            groupAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Returns true in every case.
     */
    static boolean alwaysEnabled() {
        return true;
    }

    /**
     * Shows ProgressView with request code 9 and sends the outbox on SendPendingThread;
     * onActivityResult has no case for 9, so its return only hits the default.
     */
    private void sendPendingMail() {
        Intent progress = new Intent(this, ProgressView.class);
        progress.putExtra("PROGRESSBAR_LABEL",
                getString(R.string.msg_sending_mail));
        progress.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
        startActivityForResult(progress, 9);
        SendPendingThread thread = new SendPendingThread(this);
        thread.start();
    }

    /**
     * Same as sendPendingMail, but SendMailThread gets the selected position, captured before the
     * thread starts.
     */
    final void launchSendMail() {
        Intent progress = new Intent(this, ProgressView.class);
        progress.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
        progress.putExtra("PROGRESSBAR_LABEL",
                getString(R.string.msg_sending_mail));
        startActivityForResult(progress, 9);
        int position = (int) this.selectedPosition;
        SendMailThread thread = new SendMailThread(this, position);
        thread.start();
    }

    /**
     * Shows the flag choices for the selected mail with its state checked. The list runs opposite
     * to the status values: status 0 checks item 2, 1 checks 1, 2 checks 0, and any other status
     * checks nothing (-1). PriorityChoiceListener receives the choice and the OK listener the
     * mail.
     */
    private void showFlagDialog() {

        int checkedItem = -1;
        final MailMessage mail = mailList[(int) selectedPosition];

        switch (mail.getFlagStatus()) {
            case 0:
                checkedItem = 2;
                break;
            case 1:
                checkedItem = 1;
                break;
            case 2:
                checkedItem = 0;
                break;
            default:
                break;
        }
        AlertDialog.Builder diag = new AlertDialog.Builder(this);
        diag.setTitle(R.string.menu_flag);

        diag.setSingleChoiceItems(R.array.flag, checkedItem,
                new PriorityChoiceListener(this, mail))
                .setPositiveButton(R.string.ok_button,
                        new DeleteMailListener(this, mail))
                .setNegativeButton(R.string.cancel_button,
                        new IgnoreClickListener(this)).create().show();

    }

    /**
     * Works out the trial state from DB_PURCHASE. An empty table is created with the current time
     * as S_DATE and NOOFDAYS 0, and only trialUpdated is set. Otherwise whole days since S_DATE go
     * into daysElapsed: 13 or more marks the trial expired, a value unlike NOOFDAYS marks it
     * updated, and either case stores the new count. It is static and takes the activity for its
     * context and daysElapsed field.
     */
    static void refreshTrialState(EmailExpList sValues) {
        int storedValue = 0;
        long currentTime = 0;
        trialUpdated = false;
        trialExpired = false;
        PurchaseDatabase purchaseDb = new PurchaseDatabase(sValues.getApplicationContext());
        try {
            Calendar cal = Calendar.getInstance();
            currentTime = cal.getTimeInMillis();
            long date = 0;
            if (purchaseDb.countRows("DB_PURCHASE") <= 0) {
                trialUpdated = true;
                trialExpired = false;
                purchaseDb.createTable("DB_PURCHASE");
                purchaseDb.open();
                String[] values = new String[]{String.valueOf(currentTime), "0"};
                String[] colNames = new String[]{"S_DATE", "NOOFDAYS"};
                purchaseDb.insertRow("DB_PURCHASE", colNames, values);
            } else {
                Cursor cursor = purchaseDb.queryTable("DB_PURCHASE");
                if (cursor.moveToFirst()) {
                    date = Long.parseLong(cursor.getString(cursor.getColumnIndex("S_DATE")));
                    storedValue = Integer.parseInt(cursor.getString(cursor.getColumnIndex("NOOFDAYS")));
                }
                cursor.close();
                long got = (currentTime - date);
                // Integer division drops the partial day: 10 days and 5 hours after S_DATE give
                // 10, and with NOOFDAYS 9 the trial is marked updated and 10 is stored.
                sValues.daysElapsed = (int) (got / (24 * 60 * 60 * 1000));
                if (sValues.daysElapsed >= 13) {
                    trialExpired = true;
                    trialUpdated = true;
                } else if (sValues.daysElapsed != storedValue) {
                    trialUpdated = true;
                }
                if (trialUpdated || trialExpired) {
                    String[] values = new String[]{"" + sValues.daysElapsed};
                    String[] colNames = new String[]{"NOOFDAYS"};
                    purchaseDb.updateRows("DB_PURCHASE", colNames, values);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The purchase database is closed whether or not the update succeeded.
            purchaseDb.close();
        }
    }

}
