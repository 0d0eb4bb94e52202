/*
 * Turns result messages from a calendar sync into feedback on the event view, with message.what
 * choosing the outcome. Codes 1 and 4 show the errMsg text as a toast and finish the view with
 * result -1, except while restoring. Code 0 splits the provisioning and sync-disabled notices,
 * which restart or complete the sync, from real errors, which are logged and shown in a dialog.
 * Each message opens its own SyncKeyStore, which the finally block closes.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.util.HashUtil;

final class CalendarSyncHandler extends Handler
{
    final CalendarDayEventView view;

    CalendarSyncHandler(CalendarDayEventView calendarview)
    {
        super();
        view = calendarview;
    }

    public final void handleMessage(Message message)
    {
        (new StringBuilder("********** CEV ")).append(message.what);
        // Closed in the finally block on each path, including the return after an exception.
        SyncKeyStore synckeystore = new SyncKeyStore(CalendarDayEventView.context);
        Toast toast;
        try
        {
        switch(message.what)
        {
        case 2: // '\002'
        case 3: // '\003'
        // Codes 2, 3 and any unknown code do nothing.
        default:
            break;

        case 4: // '\004'
            // While restoring, a code-4 message is ignored and the view stays open.
            if(!EASSync.flgRestoring)
            {
                toast = Toast.makeText(CalendarDayEventView.context, message.getData().getString("errMsg"), 0);
                toast.setGravity(1, 0, 0);
                toast.show();
                view.setResult(-1);
                view.finish();
            }
            break;

        case 1: // '\001'
            // While restoring, code 1 finishes the view silently, with no toast.
            if(EASSync.flgRestoring)
            {
                view.setResult(-1);
                view.finish();
            } else
            {
                toast = Toast.makeText(CalendarDayEventView.context, message.getData().getString("errMsg"), 0);
                toast.setGravity(1, 0, 0);
                toast.show();
                view.setResult(-1);
                view.finish();
            }
            break;

        case 0: // '\0'
            // Only these two exact texts count as recoverable; any other text, including a missing
            // one, takes the error branch.
            if(!"Device Provisioning required".equals(message.getData().getString("errMsg")) && !"Synchronization not enabled".equals(message.getData().getString("errMsg")))
            {
                view.errorOccurred = true;
                // The error is logged only in foreground mode; the dialog is shown in both modes.
                if(!view.backgroundMode)
                    synckeystore.insertLog("Calendar", new String[] {
                        "ERROR"
                    }, new String[] {
                        message.getData().getString("errMsg")
                    }, HashUtil.key);
                CalendarDayEventView calendardayeventview = view;
                String s = message.getData().getString("errMsg");
                // Falls back to the text Error when the message carries no errMsg.
                if(s == null)
                    s = "Error";
                (new AlertDialog.Builder(CalendarDayEventView.context)).setTitle("ERROR").setIcon(android.R.drawable.ic_dialog_alert).setMessage(s).setPositiveButton(android.R.string.ok, new CalendarDayEventDialogClickListener(calendardayeventview)).create().show();
            } else
            {
                // Requests a settings resync, which CalendarSyncThread performs and clears, unless
                // a policy update is pending.
                if(!PolicyHandler.policyUpdateRequired)
                    view.resyncPending = true;
                // Clears the stored policy key so that provisioning is done again.
                if(message.getData().getString("errMsg").equals("Device Provisioning required"))
                    view.account.setPolicyKey("");
                // The foreground view restarts the sync, while background mode only completes it.
                if(!view.backgroundMode)
                    view.restartSync();
                else
                    view.completeSync();
            }
            break;
        }
        }
        catch(Exception exception)
        {
            // Any failure is printed and swallowed, and the store is still closed.
            exception.printStackTrace();
            return;
        }
        finally
        {
            synckeystore.close();
        }
    }
}
