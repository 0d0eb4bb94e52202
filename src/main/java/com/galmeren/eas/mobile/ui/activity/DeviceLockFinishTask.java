package com.galmeren.eas.mobile.ui.activity;

import java.util.TimerTask;

/**
 * Timer task that, when fired, starts a new thread running DeviceLockFinishRunnable, so the policy
 * call and finish happen off the timer thread.
 */
final class DeviceLockFinishTask extends TimerTask {
    final DeviceLock.Controller controller;
    
    DeviceLockFinishTask(DeviceLock.Controller controller) {
        this.controller = controller;
    }
    
    @Override
    public final void run() {
        (new Thread(new DeviceLockFinishRunnable(this))).start();
    }
}
