/*
 * Carries MessageView's view changes onto the thread whose Looper it was built on, which is the
 * activity's thread in onCreate. Each public helper packs a boolean into arg1 (1 or 0), or a URL
 * into obj, and queues a message. handleMessage unpacks these, changes the activity's views, and
 * also reacts to the numeric status codes.
 */
package com.galmeren.email.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/**
 * Carries MessageView's screen updates to the main thread. Codes: 5 body not loaded, 6 message
 * not loaded, 10 attachment loading, 12 no viewer for the attachment, 19 attachment ready (obj is
 * its id); 100-103 are this class's own view updates.
 */
final class MessageViewHandler extends Handler {
    /**
     * The codes start at 100 so they stay apart from the status codes in the same switch.
     */
    private static final int MSG_ATTACHMENT_BUTTONS = 100;
    private static final int MSG_ATTACHMENT_PROGRESS = 101;
    private static final int MSG_LOADING_PROGRESS = 102;
    private static final int MSG_LOAD_URL = 103;

    final MessageView messageView;

    MessageViewHandler(MessageView messageView) {
        this.messageView = messageView;
    }

    public void setAttachmentButtonsEnabled(boolean enabled) {
        obtainMessage(MSG_ATTACHMENT_BUTTONS, enabled ? 1 : 0, 0).sendToTarget();
    }

    public void showAttachmentProgress(boolean show) {
        obtainMessage(MSG_ATTACHMENT_PROGRESS, show ? 1 : 0, 0).sendToTarget();
    }

    public void showLoadingProgress(boolean show) {
        obtainMessage(MSG_LOADING_PROGRESS, show ? 1 : 0, 0).sendToTarget();
    }

    public void loadUrl(String url) {
        obtainMessage(MSG_LOAD_URL, url).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 5:
            Toast.makeText(messageView, "The message text could not be loaded.", Toast.LENGTH_LONG).show();
            break;
        case 6:
            new AlertDialog.Builder(messageView)
                    .setMessage("The message could not be loaded from the server.")
                    .setPositiveButton(android.R.string.ok, new MessageViewDismissListener(messageView))
                    .show();
            break;
        case 10:
            Toast.makeText(messageView, "Loading attachment\u2026", Toast.LENGTH_SHORT).show();
            break;
        case 12:
            Toast.makeText(messageView, "No app can open this attachment.", Toast.LENGTH_LONG).show();
            break;
        case 19:
            // obj must be a Long. viewAttachment looks it up in the attachments map and ignores
            // ids it does not know.
            messageView.viewAttachment(((Long) msg.obj).longValue());
            break;
        case MSG_ATTACHMENT_BUTTONS:
            // Every child of attachmentsView is enabled or disabled, not only the buttons made by
            // addAttachment.
            for (int i = 0; i < messageView.attachmentsView.getChildCount(); i++) {
                messageView.attachmentsView.getChildAt(i).setEnabled(msg.arg1 == 1);
            }
            break;
        case MSG_ATTACHMENT_PROGRESS:
            messageView.attachmentProgress.setVisibility(msg.arg1 == 1 ? View.VISIBLE : View.GONE);
            break;
        case MSG_LOADING_PROGRESS:
            messageView.loadingProgress.setVisibility(msg.arg1 == 1 ? View.VISIBLE : View.GONE);
            break;
        case MSG_LOAD_URL:
            if (messageView.webView != null) {
                messageView.webView.loadUrl((String) msg.obj);
            }
            break;
        default:
            // Codes not listed here go to Handler's default handling.
            super.handleMessage(msg);
        }
    }
}
