/*
 * Holds one attachment viewer and passes it to the static download routine when started; each
 * download needs a new instance, since a Thread starts only once.
 */
package com.galmeren.eas.mobile.ui.activity.email;

final class WebViewDisplayLoadThread extends Thread {
    final WebViewDisplay webViewDisplay;

    WebViewDisplayLoadThread(final WebViewDisplay webViewDisplay) {
        this.webViewDisplay = webViewDisplay;
    }

    @Override
    public final void run() {
        // Runs WebViewDisplay.downloadAttachment on a background thread.
        WebViewDisplay.downloadAttachment(this.webViewDisplay);
    }
}
