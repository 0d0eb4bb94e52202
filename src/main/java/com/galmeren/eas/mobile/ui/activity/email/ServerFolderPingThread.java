package com.galmeren.eas.mobile.ui.activity.email;

import com.galmeren.eas.mobile.service.PingService;

final class ServerFolderPingThread extends Thread {
    final ServerFolder serverFolder;

    ServerFolderPingThread(final ServerFolder serverFolder) {
        this.serverFolder = serverFolder;
    }

    @Override
    public final void run() {
        try {
            // Takes PingService.accounts as the mail headers. It reports 0 to loadHandler on
            // success and 1 on any exception.
            ServerFolder.mailHeaders = PingService.accounts;
            this.serverFolder.mails = ServerFolder.mailHeaders;
            this.serverFolder.loadHandler.sendEmptyMessage(0);
        } catch (Exception ex) {
            this.serverFolder.loadHandler.sendEmptyMessage(1);
        }
    }
}
