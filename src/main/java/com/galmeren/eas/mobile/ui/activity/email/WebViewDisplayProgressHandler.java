/*
 * Handler that forwards each message's code to ProgressView.uiHandler as an empty message,
 * dropping it while EASSync.flgRestoring is set. Only the code reaches the progress view, not its
 * arguments or data.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

final class WebViewDisplayProgressHandler extends Handler {
    final WebViewDisplay webViewDisplay;

    WebViewDisplayProgressHandler(final WebViewDisplay webViewDisplay) {
        this.webViewDisplay = webViewDisplay;
    }

    @Override
    public final void handleMessage(final Message message) {
        if (!EASSync.flgRestoring) {
            ProgressView.uiHandler.sendEmptyMessage(message.what);
        }
    }
}
