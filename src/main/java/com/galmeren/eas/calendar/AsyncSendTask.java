/*
 * Hands a MeetingResponseMailer's send call to a background thread and discards any exception
 * thrown while sending.
 */
package com.galmeren.eas.calendar;

final class AsyncSendTask implements Runnable {
    final MeetingResponseMailer owner;

    AsyncSendTask(MeetingResponseMailer instance) {
        this.owner = instance;
    }

    @Override
    public final void run() {
        try {
            this.owner.send();
        }
        catch (Exception e) {
            // failures while sending are ignored
        }
    }
}
