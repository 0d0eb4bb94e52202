/*
 * Sets the same five-minute lock limit on a worker thread, but only cancels the lock timer and
 * leaves the controller running.
 */
package com.galmeren.eas.mobile.ui.activity;

final class DeviceLockResetRunnable implements Runnable {
    private final DeviceLockResetTask task;
    
    DeviceLockResetRunnable(DeviceLockResetTask task) {
        this.task = task;
    }
    
    @Override
    public final void run() {
        task.controller.policyManager.setMaximumTimeToLock(task.controller.adminComponent, 300000L);
        if (task.controller.lockTimer != null) {
            task.controller.lockTimer.cancel();
        }
    }
}
