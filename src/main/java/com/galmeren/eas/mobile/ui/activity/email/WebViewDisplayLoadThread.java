package com.galmeren.eas.mobile.ui.activity.email;

final class WebViewDisplayLoadThread extends Thread {
    final WebViewDisplay webViewDisplay;

    WebViewDisplayLoadThread(final WebViewDisplay webViewDisplay) {
        this.webViewDisplay = webViewDisplay;
    }

    @Override
    public final void run() {
        // Runs WebViewDisplay.access$1400 on a background thread.
        WebViewDisplay.access$1400(this.webViewDisplay);
    }
}
