/*
 * Timer task whose run starts a fresh thread with DeviceLockResetRunnable, keeping the policy
 * change off the timer's own thread.
 */
package com.galmeren.eas.mobile.ui.activity;

import java.util.TimerTask;

final class DeviceLockResetTask extends TimerTask {
    final DeviceLock.Controller controller;
    
    DeviceLockResetTask(DeviceLock.Controller controller) {
        this.controller = controller;
    }
    
    @Override
    public final void run() {
        (new Thread(new DeviceLockResetRunnable(this))).start();
    }
}
