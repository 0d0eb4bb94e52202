/*
 * Runs on a worker thread: it sets the policy manager's maximum time to lock to 300000 ms, five
 * minutes, for the admin component, then, only if a lock timer exists, cancels it and finishes the
 * controller.
 */
package com.galmeren.eas.mobile.ui.activity;

final class DeviceLockFinishRunnable implements Runnable {
    private final DeviceLockFinishTask task;
    
    DeviceLockFinishRunnable(DeviceLockFinishTask task) {
        this.task = task;
    }
    
    @Override
    public final void run() {
        task.controller.policyManager.setMaximumTimeToLock(
                task.controller.adminComponent, 300000L);
        if (task.controller.lockTimer != null) {
            task.controller.lockTimer.cancel();
            task.controller.finish();
        }
    }
}
