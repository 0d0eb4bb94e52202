/*
 * Timer task that, on each run, posts an empty message with code 5 to the owner's email message
 * handler.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import java.util.TimerTask;

final class PollTimerTask extends TimerTask {
    final ComposeRecipientTextWatcher owner;

    PollTimerTask(final ComposeRecipientTextWatcher owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.email.messageHandler.sendEmptyMessage(5);
    }
}
