/*
 * Shows one stored message and lets the user step through the other messages of its mailbox.
 * onCreate reads the message and mailbox ids from the intent, starts a load for the message
 * (MessageLoadTask, or AlternateMessageLoadTask in search mode) and a MessageCursorTask for the
 * mailbox list. reloadUiFromMessage and reloadUiFromSearchMessage take a loaded message, show its
 * header and start a MessageBodyTask for it. messageId is the shared state that ties these steps
 * together: moveBy rewrites it from messageCursor, and resetLoadState must run before each new
 * load so the previous message's tasks and attachment buttons go.
 */
package com.galmeren.email.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.email.Controller;
import com.galmeren.email.provider.Attachment;
import com.galmeren.email.provider.Message2;
import com.galmeren.email.provider.SearchMessage;

import java.io.File;
import java.util.HashMap;

/**
 * Shows one message of an IMAP/POP account: header, body (HTML, or the text as HTML) with its
 * inline images, and a button per attachment. Reply, reply all, forward, delete, and the previous
 * and next message of the same mailbox. Launched with SACTION it shows a search result instead.
 */
public class MessageView extends Activity implements View.OnClickListener {
    /**
     * Compared case-insensitively with the launching intent's action; any other action, or none,
     * selects the regular message load.
     */
    public static final String SACTION = "com.android.email.activity.MessageView.SACTION";
    private static final String EXTRA_MESSAGE_ID = "com.galmeren.email.MessageView_message_id";
    private static final String EXTRA_MAILBOX_ID = "com.galmeren.email.MessageView_mailbox_id";

    /**
     * Read once in onCreate; every later reload uses it to choose between the search load and the
     * regular load.
     */
    String launchAction;

    /**
     * The message now shown. messageKey is set together with it in onCreate and moveBy, so the two
     * are always equal; loadAttachment is given messageKey.
     */
    long messageId;
    long messageKey;
    /**
     * Starts as the intent extra, or -1 when that extra is missing, and is replaced by the mailbox
     * of each loaded message.
     */
    long mailboxKey;
    long accountId;
    MessageViewHandler handler;
    ContentObserver observer;
    /**
     * Column 0 must hold the message id, since findPosition and moveBy read it. A null or closed
     * cursor makes both previous and next unavailable.
     */
    Cursor messageCursor;
    MessageCursorTask cursorTask;
    MessageLoadTask loadTask;
    AlternateMessageLoadTask alternateLoadTask;
    MessageBodyTask bodyTask;
    Dialog confirmDialog;
    WebView webView;
    /**
     * htmlBody and processedHtml both receive the same page in reloadUiFromBody, and both are
     * cleared on reset.
     */
    String htmlBody;
    String processedHtml;
    LinearLayout attachmentsView;
    View attachmentProgress;
    View loadingProgress;
    private TextView subjectView;
    private TextView fromView;
    private TextView toView;
    private TextView dateView;
    private Button previousButton;
    private Button nextButton;
    Controller controller;
    /**
     * Lets handler code 19, which carries only an attachment id, find the Attachment again. It is
     * cleared together with the buttons in resetLoadState.
     */
    private final HashMap<Long, Attachment> attachments = new HashMap<Long, Attachment>();

    /**
     * Sets no intent action, so the activity opens in regular mode, not search mode.
     */
    public static void actionView(Context context, long messageId, long mailboxId) {
        Intent intent = new Intent(context, MessageView.class);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(EXTRA_MAILBOX_ID, mailboxId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_message_view);
        launchAction = getIntent().getAction();
        controller = Controller.getInstance(this);
        handler = new MessageViewHandler(this);
        observer = new MessageViewContentObserver(this, handler);
        subjectView = (TextView) findViewById(R.id.email_view_subject);
        fromView = (TextView) findViewById(R.id.email_view_from);
        toView = (TextView) findViewById(R.id.email_view_to);
        dateView = (TextView) findViewById(R.id.email_view_date);
        attachmentsView = (LinearLayout) findViewById(R.id.email_view_attachments);
        attachmentProgress = findViewById(R.id.email_view_attachment_progress);
        loadingProgress = findViewById(R.id.email_view_loading_progress);
        previousButton = (Button) findViewById(R.id.email_view_previous);
        nextButton = (Button) findViewById(R.id.email_view_next);
        webView = (WebView) findViewById(R.id.email_view_body);
        webView.setWebViewClient(new MessageViewWebClient(this, (byte) 0));
        // Stops the WebView from fetching network resources, so remote images or scripts that a
        // message body refers to are not loaded.
        webView.getSettings().setBlockNetworkLoads(true);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        findViewById(R.id.email_view_reply).setOnClickListener(this);
        findViewById(R.id.email_view_reply_all).setOnClickListener(this);
        findViewById(R.id.email_view_forward).setOnClickListener(this);
        findViewById(R.id.email_view_delete).setOnClickListener(this);

        // Defaults to Long.MIN_VALUE when the extra is missing; messageKey copies it at once.
        messageId = getIntent().getLongExtra(EXTRA_MESSAGE_ID, Long.MIN_VALUE);
        messageKey = messageId;
        mailboxKey = getIntent().getLongExtra(EXTRA_MAILBOX_ID, -1L);
        // The message load starts before the mailbox list task, so the body does not wait for
        // navigation data.
        reloadContent();
        cursorTask = new MessageCursorTask(this, messageId);
        cursorTask.execute(new Void[0]);
    }

    private boolean isSearchResult() {
        return launchAction != null && launchAction.equalsIgnoreCase(SACTION);
    }

    /**
     * Loads the current message from the start.
     */
    void reloadContent() {
        // Cancels the tasks of the previous message and removes its buttons before the new tasks
        // start.
        resetLoadState();
        if (isSearchResult()) {
            alternateLoadTask = new AlternateMessageLoadTask(this, messageId);
            alternateLoadTask.execute(new Void[0]);
        } else {
            loadTask = new MessageLoadTask(this, messageId);
            loadTask.execute(new Void[0]);
        }
    }

    /**
     * Stops the loads in progress and clears what the last message left.
     */
    void resetLoadState() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (alternateLoadTask != null) {
            alternateLoadTask.cancel(true);
            alternateLoadTask = null;
        }
        if (bodyTask != null) {
            bodyTask.cancel(true);
            bodyTask = null;
        }
        htmlBody = null;
        processedHtml = null;
        attachments.clear();
        attachmentsView.removeAllViews();
    }

    private void showHeader(String subject, String from, String to, long timeStamp) {
        subjectView.setText(subject);
        fromView.setText(from);
        toView.setText(to);
        // timeStamp is in milliseconds since the epoch; the flags show the date, the time and the
        // year.
        dateView.setText(DateUtils.formatDateTime(this, timeStamp,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR));
    }

    void reloadUiFromMessage(Message2 message, boolean replaceExisting) {
        accountId = message.accountKey;
        mailboxKey = message.mailboxKey;
        showHeader(message.subject, message.fromList, message.toList, message.timeStamp);
        // Only unread messages are marked read. Search results never go through this step.
        if (!message.flagRead) {
            controller.setMessageRead(message.id);
        }
        // Kept in bodyTask so that resetLoadState can cancel it.
        bodyTask = new MessageBodyTask(this, message.id);
        bodyTask.execute(new Object[0]);
    }

    void reloadUiFromSearchMessage(SearchMessage message, boolean replaceExisting) {
        accountId = message.accountKey;
        mailboxKey = message.mailboxKey;
        showHeader(message.subject, message.fromList, message.toList, message.timeStamp);
        bodyTask = new MessageBodyTask(this, message.id);
        bodyTask.execute(new Object[0]);
    }

    /**
     * Shows the body; a text-only body is shown as preformatted HTML.
     */
    void reloadUiFromBody(String text, String html) {
        if (html == null) {
            // The text is HTML-escaped, so "a<b" shows literally. pre-wrap keeps the line breaks
            // but wraps long lines; null text gives an empty block.
            html = "<html><body><pre style=\"white-space:pre-wrap;font-family:sans-serif\">"
                    + (text == null ? "" : TextUtils.htmlEncode(text)) + "</pre></body></html>";
        }
        htmlBody = html;
        processedHtml = html;
        webView.loadDataWithBaseURL("email://", html, "text/html", "utf-8", null);
    }

    /**
     * Loads the attachments: inline images go into the body, the others get a button.
     */
    void startInlineImageTask() {
        new InlineImageTask(this, (byte) 0).execute(new Long[] {Long.valueOf(messageId)});
    }

    void addAttachment(final Attachment attachment) {
        // A repeated id replaces the map entry but still adds a second button.
        attachments.put(Long.valueOf(attachment.id), attachment);
        Button button = new Button(this);
        // The label holds the file name and its size in short form, for example "report.pdf (1.2
        // MB)".
        button.setText(attachment.fileName + " (" + android.text.format.Formatter.formatShortFileSize(this, attachment.size) + ")");
        button.setOnClickListener(new MessageViewAttachmentListener(this, attachment));
        attachmentsView.addView(button);
    }

    /**
     * The attachment's file is ready; it is opened when message 19 arrives.
     */
    void onAttachmentLoaded(long attachmentId) {
        Attachment attachment = attachments.get(Long.valueOf(attachmentId));
        if (attachment != null) {
            // The size is refreshed from the file at the content URI's path. File.length gives 0
            // when that file does not exist, and an unknown id is ignored.
            attachment.size = new File(Uri.parse(attachment.contentUri).getPath()).length();
        }
    }

    void viewAttachment(long attachmentId) {
        Attachment attachment = attachments.get(Long.valueOf(attachmentId));
        if (attachment != null) {
            // The viewer gets the file, the MIME type and the handler; an unknown id does nothing.
            new AttachmentViewer(this, new File(Uri.parse(attachment.contentUri).getPath()),
                    attachment.mimeType, handler);
        }
    }

    void onLoadFinished() {
        attachmentProgress.setVisibility(View.GONE);
    }

    /**
     * Enables previous and next by the message's place among those of its mailbox.
     */
    void updateNavigationButtons() {
        int position = findPosition();
        previousButton.setEnabled(position > 0);
        // Example with 5 rows: at position 0 previous is off and next is on; at 4 next is off; at
        // -1 both are off. The position >= 0 test runs first, so a null cursor is never asked for
        // its count.
        nextButton.setEnabled(position >= 0 && position < messageCursor.getCount() - 1);
    }

    private int findPosition() {
        if (messageCursor == null || messageCursor.isClosed()) {
            return -1;
        }
        // Linear scan starting before the first row. Afterwards the cursor sits on the match or
        // past the end, and moveBy relies on this by moving from the returned position.
        for (messageCursor.moveToPosition(-1); messageCursor.moveToNext(); ) {
            if (messageCursor.getLong(0) == messageId) {
                return messageCursor.getPosition();
            }
        }
        return -1;
    }

    private boolean moveBy(int offset) {
        int position = findPosition();
        // Example: at position 3 with offset 1 the cursor moves to row 4. If that row does not
        // exist the method returns false and messageId stays unchanged.
        if (position < 0 || !messageCursor.moveToPosition(position + offset)) {
            return false;
        }
        messageId = messageCursor.getLong(0);
        messageKey = messageId;
        // The screen refresh is posted to the handler rather than done here.
        handler.post(new MessageViewUpdater(this));
        updateNavigationButtons();
        return true;
    }

    void closeCursor() {
        if (messageCursor != null) {
            // The observer is unregistered before close. Setting the field to null makes
            // findPosition return -1 afterwards.
            messageCursor.unregisterContentObserver(observer);
            messageCursor.close();
            messageCursor = null;
        }
    }

    /**
     * Deletes the message and shows the next one, or closes when there is none.
     */
    void deleteMessage() {
        // The id is saved first, because moveBy replaces messageId.
        long deleted = messageId;
        // Tries the next message first, then the previous one. The activity closes only when
        // neither exists, and deletion is requested in every case.
        if (!moveBy(1) && !moveBy(-1)) {
            finish();
        }
        controller.deleteMessage(deleted);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.email_view_previous) {
            moveBy(-1);
        } else if (id == R.id.email_view_next) {
            moveBy(1);
        } else if (id == R.id.email_view_reply) {
            MessageCompose.actionReply(this, messageId, false);
        } else if (id == R.id.email_view_reply_all) {
            MessageCompose.actionReply(this, messageId, true);
        } else if (id == R.id.email_view_forward) {
            MessageCompose.actionForward(this, messageId);
        } else if (id == R.id.email_view_delete) {
            // Kept in confirmDialog so that onDestroy can dismiss it if it is still showing.
            confirmDialog = new AlertDialog.Builder(this)
                    .setMessage("Delete this message?")
                    .setPositiveButton(android.R.string.ok, new MessageViewConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, new MessageViewCancelListener(this))
                    .setOnKeyListener(new MessageViewKeyListener(this))
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        // Load tasks and the list task are cancelled before the cursor closes, so no task is left
        // holding the mailbox list.
        resetLoadState();
        if (cursorTask != null) {
            cursorTask.cancel(true);
        }
        closeCursor();
        super.onDestroy();
    }
}
