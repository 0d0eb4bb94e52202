/*
 * Runs queued SyncCommand requests for one account on a dedicated background thread, one at a time
 * in arrival order. getWorker returns the thread for an account email, creating and starting it on
 * first use, and enqueue appends a command and wakes that thread. run reads the head command
 * without removing it and dispatches on its numeric code to the SyncRunner looked up by the
 * account email. It then reports through a Handler Message whose Bundle carries the email under
 * "EMAIL", and only then calls dequeue. With an empty queue the thread waits on the queue's
 * monitor, and the static stopped flag is checked by every worker's loop.
 */
package com.galmeren.eas.sync2;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.galmeren.eas.reminder.Task;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @file CommandWorker.java
 * @brief Thread to execute the synchronization process
 */
public final class CommandWorker extends Thread {
    /**
     * Set only by command 149, to the Task returned by syncResultItem; it keeps that value until
     * the next 149 command overwrites it.
     */
    public Task request;
    /**
     * Shared by all workers: once true, each loop exits the next time it reaches its while check.
     */
    public static boolean stopped = false;

    /**
     * The thread starts inside the constructor, so every worker handed out by getWorker is already
     * running and waiting for work.
     */
    private CommandWorker() {
        start();
    }

    /**
     * Maps an account email to its worker; a key present here means its thread has already been
     * started.
     */
    private static ConcurrentHashMap<String, CommandWorker> workers = new ConcurrentHashMap<String, CommandWorker>();

    /**
     * Repeated calls with the same email return the same worker, so commands for one account run
     * in sequence while different accounts run in parallel.
     */
    public final static CommandWorker getWorker(String accountEmail) {
        // one worker thread per account
        if (workers == null) {
            // removeWorker sets the map to null once its last entry goes, so the map is rebuilt
            // here before use.
            workers = new ConcurrentHashMap<String, CommandWorker>();
        }
        final CommandWorker worker;
        // An email not yet in the map gets a new worker; otherwise the existing one is returned.
        if (workers != null && !workers.containsKey(accountEmail)) {
            worker = new CommandWorker();
            workers.put(accountEmail, worker);
        } else {
            worker = workers.get(accountEmail);
        }

        return worker;
    }

    /**
     * FIFO of SyncCommand objects guarded by its own monitor; the command being run stays at index
     * 0 until its branch calls dequeue.
     */
    private ArrayList queue = new ArrayList();

    /**
     * notify wakes the worker if it is blocked in the idle wait at the end of run.
     */
    public final void enqueue(SyncCommand command) {
        synchronized (queue) {
            queue.add(command);
            queue.notify();
        }
    }

    /**
     * Removes index 0, which is always the command run has just handled; every branch of run calls
     * this after its work, so the next command becomes the head.
     */
    private void dequeue() {
        synchronized (queue) {
            queue.remove(0);
            queue.notify();
        }
    }

    /**
     * Only drops the map entry; the removed thread is neither stopped nor signalled and keeps
     * serving its own queue.
     */
    public static void removeWorker(String accountEmail) {
        if (workers != null && accountEmail != null) {
            workers.remove(accountEmail);
            if (workers.size() == 0) {
                workers = null;
            }
        }
    }

    public final void run() {
        // Declared outside the loop so the outer catch can still see which code failed.
        int command = 0;
        while (!stopped) {

            if (queue.size() > 0) {
                {
                    // the lock is held only to take the command, so that enqueue does not wait for the sync
                    SyncCommand cmd;
                    synchronized (queue) {
                        // Reads the head without removing it; removal happens only in dequeue
                        // after the command has run.
                        cmd = (SyncCommand) queue.get(0);
                    }
                    command = cmd.command;
                    SyncRunner schain = null;
                    // A new Message and Bundle are built for each command; on success message.what
                    // echoes the command code.
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    try {
                        Log.d("RemoSync: " ,"Command Type : "+command);
                        switch (command) {
                            // Checks the protocol version, sends an empty message with code 2 as a
                            // progress notice, then syncs settings and finally replies with 100.
                            case 100: {
                                // The runner is looked up by the account email, so a command for
                                // one account always goes to that account's runner.
                                schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                schain.checkProtocolVersion(cmd.account);
                                cmd.replyHandler.sendEmptyMessage(2);
                                schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                schain.syncSettings(cmd.account,cmd.replyHandler);

                                message.what = 100;

                                bundle.putString("EMAIL", cmd.account.getEmail());
                                message.setData(bundle);
                                cmd.replyHandler.sendMessage(message);

                                dequeue();
                                break;
                            }
                            case 101: {
                                // Same as 100 without the protocol check and the progress notice.
                                schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                schain.syncSettings(cmd.account,cmd.replyHandler);

                                message.what = 101;

                                bundle.putString("EMAIL", cmd.account.getEmail());
                                message.setData(bundle);
                                cmd.replyHandler.sendMessage(message);

                                dequeue();
                                break;
                            }
                            case 115: {
                                schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                // If this throws, the outer catch still replies with 115 rather
                                // than 0, so the receiver tells failure apart by the "errMsg" key.
                                schain.runContactSync(cmd.context, cmd.account, cmd.folderId);

                                message.what = 115;
                                bundle.putString("EMAIL", cmd.account.getEmail());
                                message.setData(bundle);
                                cmd.replyHandler.sendMessage(message);

                                dequeue();
                                break;
                            }
                            case 116: {
                                schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                // Unlike 115, a failure here is reported with code 0 by the outer
                                // catch.
                                schain.runContactCommand(cmd.context, cmd.account, cmd.folderId);

                                message.what = 116;
                                bundle.putString("EMAIL", cmd.account.getEmail());
                                message.setData(bundle);
                                cmd.replyHandler.sendMessage(message);

                                dequeue();
                                break;
                            }
                            case 106: {
                                schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                // Passes the caller's callback Handler down to the runner;
                                // completion is still reported on replyHandler.
                                schain.syncEmail(cmd.account, cmd.folderId, cmd.syncKey, cmd.callback);
                                message.what = 106;
                                bundle.putString("EMAIL", cmd.account.getEmail());
                                message.setData(bundle);
                                cmd.replyHandler.sendMessage(message);
                                dequeue();
                                break;
                            }
                            case 107: {
                                schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                // Contacts sync with the caller's callback; completion goes to
                                // replyHandler.
                                schain.syncContacts(cmd.account,cmd.callback);
                                message.what = 107;
                                bundle.putString("EMAIL", cmd.account.getEmail());
                                message.setData(bundle);
                                cmd.replyHandler.sendMessage(message);
                                dequeue();
                                break;
                            }
                            case 109: {
                                schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                // Calendar sync with the caller's callback; completion goes to
                                // replyHandler.
                                schain.syncCalendar(cmd.account,cmd.callback);
                                message.what = 109;
                                bundle.putString("EMAIL", cmd.account.getEmail());
                                message.setData(bundle);
                                cmd.replyHandler.sendMessage(message);
                                dequeue();
                                break;
                            }
                            case 119: {
                                schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                // Reuses the pageOffset, state and pageSize fields of the command
                                // as the meeting-response arguments.
                                schain.sendMeetingResponse(cmd.account,cmd.pageOffset, cmd.state,cmd.pageSize,cmd.callback);
                                message.what = 119;
                                bundle.putString("EMAIL", cmd.account.getEmail());
                                message.setData(bundle);
                                cmd.replyHandler.sendMessage(message);
                                dequeue();
                                break;
                            }
                            case 149: {
                                schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                // Keeps the runner's returned Task in the request field before
                                // replying.
                                request=schain.syncResultItem(cmd.account,cmd.request);
                                message.what = 149;
                                bundle.putString("EMAIL", cmd.account.getEmail());
                                message.setData(bundle);
                                cmd.replyHandler.sendMessage(message);
                                dequeue();
                                break;
                            }
                            case 150: {
                                schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                // The settings field carries the CalendarEvent, together with
                                // pageOffset and folderId.
                                schain.updateCalendarEvent(cmd.account,cmd.settings,cmd.pageOffset,cmd.folderId);
                                message.what = 150;
                                bundle.putString("EMAIL", cmd.account.getEmail());
                                message.setData(bundle);
                                cmd.replyHandler.sendMessage(message);
                                dequeue();
                                break;
                            }
                            case 144: {
                                schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                // Runs the runner's prepareAccount step and replies with 144.
                                schain.prepareAccount(cmd.account);
                                message.what = 144;

                                bundle.putString("EMAIL", cmd.account.getEmail());
                                message.setData(bundle);
                                cmd.replyHandler.sendMessage(message);
                                dequeue();
                                break;
                            }
                            case 145: {
                                schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                // The collection name is fixed as "Inbox" whatever folderId the
                                // command carries.
                                schain.syncAllCollections(cmd.account,"Inbox",cmd.syncKey,cmd.callback);
                                message.what = 145;

                                bundle.putString("EMAIL", cmd.account.getEmail());
                                message.setData(bundle);
                                cmd.replyHandler.sendMessage(message);

                                dequeue();
                                break;
                            }
                            case 146: {
                                schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                // Same call as 106, but completion is sent to cmd.callback instead
                                // of replyHandler, so callback must be set for this code.
                                schain.syncEmail(cmd.account,cmd.folderId,cmd.syncKey,cmd.callback);
                                message.what = 146;

                                bundle.putString("EMAIL", cmd.account.getEmail());
                                message.setData(bundle);
                                cmd.callback.sendMessage(message);
                                dequeue();
                                break;
                            }
                            case 147: {
                                schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                // Same work and reply as 109, only under code 147.
                                schain.syncCalendar(cmd.account,cmd.callback);
                                message.what = 147;
                                bundle.putString("EMAIL", cmd.account.getEmail());
                                message.setData(bundle);
                                cmd.replyHandler.sendMessage(message);
                                dequeue();
                                break;
                            }
                            case 151: {
                                try{
                                    schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                    // Runs without a callback and catches its own errors: failure
                                    // replies with 153 and "errMsg", so the outer catch is not
                                    // reached for errors thrown inside this block.
                                    schain.syncEmail(cmd.account,cmd.folderId,cmd.syncKey,null);
                                    message.what = 151;
                                    bundle.putString("EMAIL", cmd.account.getEmail());
                                    message.setData(bundle);
                                    cmd.replyHandler.sendMessage(message);

                                    dequeue();
                                }catch(Exception e){
                                    bundle.putString("errMsg",e.getMessage());
                                    bundle.putString("EMAIL", cmd.account.getEmail());
                                    message.setData(bundle);
                                    message.what = 153;
                                    cmd.replyHandler.sendMessage(message);
                                    dequeue();
                                }
                                break;
                            }
                            case 154: {
                                try{
                                    schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                    // Contacts without a callback; a failure also replies with
                                    // 153, the same code as the email branch, so the receiver
                                    // cannot tell the two apart by code alone.
                                    schain.syncContacts(cmd.account,null);
                                    message.what = 154;
                                    bundle.putString("EMAIL", cmd.account.getEmail());
                                    message.setData(bundle);
                                    cmd.replyHandler.sendMessage(message);

                                    dequeue();
                                }catch(Exception e){
                                    bundle.putString("errMsg",e.getMessage());
                                    bundle.putString("EMAIL", cmd.account.getEmail());
                                    message.setData(bundle);
                                    message.what = 153;
                                    cmd.replyHandler.sendMessage(message);
                                    dequeue();
                                }
                                break;
                            }
                            case 156: {
                                try{
                                    schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                    // Calendar without a callback; a failure here replies with
                                    // 157.
                                    schain.syncCalendar(cmd.account,null);
                                    message.what = 156;
                                    bundle.putString("EMAIL", cmd.account.getEmail());
                                    message.setData(bundle);
                                    cmd.replyHandler.sendMessage(message);

                                    dequeue();
                                }catch(Exception e){
                                    bundle.putString("errMsg",e.getMessage());
                                    bundle.putString("EMAIL", cmd.account.getEmail());
                                    message.setData(bundle);
                                    message.what = 157;
                                    cmd.replyHandler.sendMessage(message);
                                    dequeue();
                                }
                                break;
                            }
                            case 148: {
                                schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                // Tasks sync with the caller's callback; completion goes to
                                // replyHandler.
                                schain.syncTasks(cmd.account,cmd.callback);
                                message.what = 148;
                                bundle.putString("EMAIL", cmd.account.getEmail());
                                message.setData(bundle);
                                cmd.replyHandler.sendMessage(message);
                                dequeue();
                                break;
                            }
                            case 158: {
                                try{
                                    schain =  SyncRunner.getInstanceForKey(cmd.appContext,cmd.account.getEmail());
                                    // Tasks without a callback; a failure here replies with 159.
                                    schain.syncTasks(cmd.account,null);
                                    message.what = 158;
                                    bundle.putString("EMAIL", cmd.account.getEmail());
                                    message.setData(bundle);
                                    cmd.replyHandler.sendMessage(message);

                                    dequeue();
                                }catch(Exception e){
                                    bundle.putString("errMsg",e.getMessage());
                                    bundle.putString("EMAIL", cmd.account.getEmail());
                                    message.setData(bundle);
                                    message.what = 159;
                                    cmd.replyHandler.sendMessage(message);
                                    dequeue();
                                }
                                break;
                            }
                            case 160: {
                                // The bundle is filled but no message is sent; the command is only
                                // removed from the queue.
                                bundle.putString("EMAIL", cmd.account.getEmail());
                                message.setData(bundle);
                                dequeue();
                                break;
                            }
                            default:
                                // Unknown codes are removed without any reply, so one bad command
                                // cannot block the queue.
                                dequeue();
                                break;
                        }
                    } catch (Exception e) {
                        // Reached by any exception from a branch that has no try of its own; the
                        // reply carries "errMsg" and "EMAIL", and the head is still removed so the
                        // loop moves on.
                        e.printStackTrace();
                        bundle.putString("errMsg",e.getMessage());
                        bundle.putString("EMAIL", cmd.account.getEmail());
                        message.setData(bundle);
                        // Example: a failing 106 replies with what = 0, while a failing 115
                        // replies with what = 115, the same code as its success.
                        if (command == 115)
                            message.what = 115;
                        else
                            message.what = 0;

                        cmd.replyHandler.sendMessage(message);
                        dequeue();
                    }
                }
            }

            //sleep
            synchronized (queue) {
                // The size check and the wait run under the same lock that enqueue holds while
                // adding and notifying, so a command added before the check is seen and not slept
                // through.
                if (queue.size() == 0) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {

                        // An interrupt is only printed; the loop then rechecks stopped and the
                        // queue.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
